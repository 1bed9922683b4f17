/*
 * Shows the refusal reason and reply passed in the extras, and lets the user confirm or call a
 * service line. On creation it fetches get_repair_phone.do with tag 3 and puts the returned
 * "datas" value on the call button. Both the confirm layout and btn_tj send the same sub3.do
 * request (tag 1). If that returns flag "1", select_do_work_all.do is fetched (tag 2), saved
 * through SaveOrGetDaiBanInfo, and Jf_PjAct opens with uid, id and pwd. Both call controls confirm
 * with a dialog and then dial bxtel directly.
 */
package com.meldelix.jf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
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

public class JfReHfAct extends BaseAct implements OnClickListener{
	
	/**
	 * bxtel stays null until the tag 3 fetch succeeds; a call before then builds the URI
	 * "tel:null".
	 */
	String UID,PWD,ID,REFUSAL_REASONS,url,WORK_REPLY,reply_PHONE,bxtel;
	RequestQueue ReQueue;
 	Contants contans;
 	/**
 	 * Positional keys for MoveToNewAct; the matching values must be given as UID, ID, PWD.
 	 */
 	String[] keys={"uid","id","pwd"};
	SaveOrGetDaiBanInfo saveOrGetDaiBanInfo;
	
	private ImageView img_back;
	private RelativeLayout layout_sf;
	private RelativeLayout layout_tel;
	private TextView txt_dis,txt_dis1,txt_tel;
	Button btn_tj,btn_jfhf_tel;
	ActUtil actuil;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.layout_jf_rehf);
		AddAct(this);
		actuil=ActUtil.getActUtil();
		ReQueue=Volley.newRequestQueue(this);
		saveOrGetDaiBanInfo=new SaveOrGetDaiBanInfo();
		// findView must run before the setText calls below and before the phone fetch, whose
		// handler writes to btn_jfhf_tel.
		findView();
		Bundle bundle=getIntent().getExtras();
		UID=bundle.getString("uid");
		PWD=bundle.getString("pwd");
		ID=bundle.getString("id");
		// A missing refusal_reason or work_reply key gives null, which the TextView shows as
		// empty.
		REFUSAL_REASONS=bundle.getString("refusal_reason");
		WORK_REPLY=bundle.getString("work_reply");
		txt_dis.setText(REFUSAL_REASONS);
		txt_dis1.setText(WORK_REPLY);
		// The phone request starts as soon as the screen opens; the answer arrives later on the
		// main thread through handle with what 3.
		NetWork(3, "http://app.service.example/hgy_app_service/repair/get_repair_phone.do");
	}

	private void findView(){
		layout_sf=(RelativeLayout)findViewById(R.id.layout_jf_Hf_qr);
		layout_tel=(RelativeLayout)findViewById(R.id.layout_jf_tel);
		txt_dis=(TextView)findViewById(R.id.txt_dis);
		txt_dis1=(TextView)findViewById(R.id.txt_dis1);
		btn_tj=(Button)findViewById(R.id.btn_jfhf_tj);
		btn_jfhf_tel=(Button)findViewById(R.id.btn_jfhf_tel);
		img_back=(ImageView)findViewById(R.id.img_jf_ReHf_back);
		
		layout_tel.setOnClickListener(this);
		btn_jfhf_tel.setOnClickListener(this);
		layout_sf.setOnClickListener(this);
		img_back.setOnClickListener(this);
		btn_tj.setOnClickListener(this);
	}
	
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
		            // The error object goes to the handler as what 0, which shows a toast whatever
		            // request failed, the phone lookup included.
		            Message message=handle.obtainMessage(0, error);
		            handle.sendMessage(message);
		        }
		});
		ReQueue.add(getRequest);
	}
		
	Handler handle=new Handler(){
	public void handleMessage(android.os.Message msg) {
		// The error object or JSONObject is turned into text before flag is parsed, so what 0
		// messages are parsed too.
		String info=msg.obj+"";
		String flag=JsonUtils.getJSONString(info, "flag");
		if(msg.what==0){
			Toast.makeText(JfReHfAct.this, "网络不给力哦！", 50).show();
		}
		if (msg.what==1) {
			if (flag.equals("1")) {
				// This local url hides the field, so the field keeps the last submit URL.
				String url="http://app.service.example/hgy_app_service/dowork/select_do_work_all.do?uid="+UID+"&isnew=1&close_time=0";
				NetWork(2, url);
			}else if (flag.equals("-3")) {
				Toast.makeText(JfReHfAct.this, "参数为空或格式不对！", 50).show();
					} else if (flag.equals("-4")) {
						Toast.makeText(JfReHfAct.this, "系统维护中！", 50).show();
					} else if (flag.equals("-6")) {
						Toast.makeText(JfReHfAct.this, "用户不存在，没有操作的权限！", 50).show();
					}
			}
		if (msg.what==2) {
			if (flag.equals("1")) {
					saveOrGetDaiBanInfo.SaveDaiBanInfo(JfReHfAct.this, info);
					actuil.MoveToNewAct(JfReHfAct.this, Jf_PjAct.class, keys, new String[]{UID,ID,PWD});
					}
			}
		if (msg.what==3) {
			if (flag.equals("1")) {
				// The phone number is taken as the text of "datas" and shown after the hotline
				// prefix; if the flag is not "1", the button keeps its layout text.
				bxtel=JsonUtils.getJSONString(info, "datas");
				btn_jfhf_tel.setText("服务热线："+bxtel);
				}
			}
		}
	};
		
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_jf_ReHf_back:
			finish();
			break;
		case R.id.layout_jf_tel:
			final AlertDialog.Builder Dialog1=new AlertDialog.Builder(this);
			Dialog1.setTitle("温馨提示").setMessage("你确定要拨打该电话吗？").
			setPositiveButton("确定",new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent1=new Intent();
					// ACTION_CALL dials without asking again, so this needs the CALL_PHONE
					// permission; without it startActivity throws a SecurityException.
					intent1.setAction(Intent.ACTION_CALL);
					intent1.setData(Uri.parse("tel:"+bxtel));
					startActivity(intent1);
				}
			});
			Dialog1.setNegativeButton("取消",new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Dialog1.setCancelable(true);
				}
			});
			// Unlike the dialog in JfProbmAct, this one keeps the default cancelable setting, so
			// the back key also closes it.
			Dialog1.create().show();
			break;
		// layout_sf and btn_tj send identical requests, and neither disables itself, so repeated
		// taps submit more than once and can open Jf_PjAct more than once.
		case R.id.layout_jf_Hf_qr:
			url="http://app.service.example/hgy_app_service/submit/sub3.do"+"?bid="+ID+"&uid="+UID+"&password="+Uri.encode(PWD);
			NetWork(1, url);
			break;
		case R.id.btn_jfhf_tj:
			url="http://app.service.example/hgy_app_service/submit/sub3.do"+"?bid="+ID+"&uid="+UID+"&password="+Uri.encode(PWD);
			NetWork(1, url);
			break;
		// Same confirmation and direct call as the layout_jf_tel case, so either control dials
		// bxtel.
		case R.id.btn_jfhf_tel:
			final AlertDialog.Builder Dialog=new AlertDialog.Builder(this);
			Dialog.setTitle("温馨提示").setMessage("你确定要拨打该电话吗？").
			setPositiveButton("确定",new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent1=new Intent();
					intent1.setAction(Intent.ACTION_CALL);
					intent1.setData(Uri.parse("tel:"+bxtel));
					startActivity(intent1);
				}
			});
			Dialog.setNegativeButton("取消",new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Dialog.setCancelable(true);
				}
			});
			Dialog.create().show();
			break;
		default:
			break;
		}
	}

}
