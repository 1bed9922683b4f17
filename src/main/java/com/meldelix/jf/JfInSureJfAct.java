/*
 * Lets the user confirm or reject the record whose id arrives in the intent extras. Rejecting
 * opens JfProbmAct and passes on uid, id and pwd. Confirming sends a GET to sub3.do. If that
 * returns flag "1", a second GET to select_do_work_all.do follows, its JSON is saved through
 * SaveOrGetDaiBanInfo, and Jf_PjAct opens. NetWork sends every response or error into the handle
 * Handler. There msg.what is the request tag: 1 for the submit, 2 for the follow-up fetch and 0
 * for any network error.
 */
package com.meldelix.jf;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.meldelix.SqlDB.SaveOrGetDaiBanInfo;
import com.meldelix.base.BaseAct;
import com.meldelix.main.R;
import com.meldelix.utils.ActUtil;
import com.meldelix.utils.Contants;
import com.meldelix.utils.JsonUtils;

import org.json.JSONObject;

public class JfInSureJfAct extends BaseAct implements OnClickListener{
	
	private Button btn_insure,btn_juj;
	private ImageView img_back;
	RequestQueue ReQueue;
	String UID,PWD,ID,url;
	Contants contans;	
	ActUtil actuil;	
	/**
	 * MoveToNewAct pairs these keys with the value array by position, so the values must always be
	 * given in the order UID, ID, PWD.
	 */
	String keys[]={"uid","id","pwd"};
	SaveOrGetDaiBanInfo saveOrGetDaiBanInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.layout_jf_insure);
		AddAct(this);
		saveOrGetDaiBanInfo=new SaveOrGetDaiBanInfo();
		actuil=ActUtil.getActUtil();
		ReQueue=Volley.newRequestQueue(this);
		findView();
		// The caller must supply an extras bundle; getExtras returns null when there is none, and
		// the getString calls below would then throw.
		Bundle bundle=getIntent().getExtras();
		UID=bundle.getString("uid");
		PWD=bundle.getString("pwd");
		ID=bundle.getString("id");
	}

	private void findView(){
		btn_insure=(Button)findViewById(R.id.btn_jf_insure_qr);
		btn_juj=(Button)findViewById(R.id.btn_jf_insure_jj);
		img_back=(ImageView)findViewById(R.id.img_jf_Insure_back);
		
		btn_insure.setOnClickListener(this);
		btn_juj.setOnClickListener(this);
		img_back.setOnClickListener(this);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.layout_jf_insure, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_jf_Insure_back:
			finish();
			break;
		case R.id.btn_jf_insure_jj:
			actuil.MoveToNewAct(JfInSureJfAct.this, JfProbmAct.class, keys, new String[]{UID,ID,PWD});
			break;
		case R.id.btn_jf_insure_qr:
			// Only the password is percent-encoded; ID and UID are appended as they are. Each tap
			// sends a new request, so a double tap submits twice.
			url="http://app.service.example/hgy_app_service/submit/sub3.do"+"?bid="+ID+"&uid="+UID+"&password="+Uri.encode(PWD);
			NetWork(1, url);
			break;
		default:
			break;
		}
	}
	/**
	 * On success, tag becomes msg.what so the handler knows which request answered; every failure
	 * is sent as what 0 whatever the tag was. Volley delivers both callbacks on the main thread.
	 */
	private void NetWork(final int tag,final String url){
		JsonObjectRequest getRequest = new JsonObjectRequest(Method.GET, url, null, 
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						  Log.d("Response", response.toString());
						  Message message=handle.obtainMessage(tag, response);
						  handle.sendMessage(message);
					}
				}, new Response.ErrorListener() {
		        @Override
		        public void onErrorResponse(VolleyError error) {
		            Log.d("Error.Response", error+"");
		            Message message=handle.obtainMessage(0, error);
		            handle.sendMessage(message);
		        }
		});
		ReQueue.add(getRequest);
	}
	
	Handler handle=new Handler(){
		public void handleMessage(android.os.Message msg) {
			// msg.obj+"" turns the JSONObject, or the VolleyError for what 0, into text, and flag
			// is parsed from it before the branch is known.
			String info=msg.obj+"";
			String flag=JsonUtils.getJSONString(info, "flag");
			if(msg.what==0){
				Toast.makeText(JfInSureJfAct.this, "当前网络不给力！", 50).show();
			}
			
			if (msg.what==1) {
				// Only flag "1" continues to the follow-up fetch; flags other than "1", "-3", "-4"
				// and "-6" are ignored without any message.
				if (flag.equals("1")) {
					url="http://app.service.example/hgy_app_service/dowork/select_do_work_all.do"+"?uid="+UID+"&isnew=1&close_time=0";
					NetWork(2, url);
				}else if (flag.equals("-3")) {
					Toast.makeText(JfInSureJfAct.this, "参数为空或格式不对！", 50).show();
						} else if (flag.equals("-4")) {
							Toast.makeText(JfInSureJfAct.this, "系统维护中！", 50).show();
						} else if (flag.equals("-6")) {
							Toast.makeText(JfInSureJfAct.this, "用户不存在，没有操作的权限！", 50).show();
						}
			}
			
			if (msg.what==2) {
				if (flag.equals("1")) {
						// The fetched JSON is stored before moving to Jf_PjAct. If the flag is not
						// "1", nothing is saved and the screen stays open.
						saveOrGetDaiBanInfo.SaveDaiBanInfo(JfInSureJfAct.this, info);
						actuil.MoveToNewAct(JfInSureJfAct.this, Jf_PjAct.class, keys, new String[]{UID,ID,PWD});
						}
				}
			}
	};
}
