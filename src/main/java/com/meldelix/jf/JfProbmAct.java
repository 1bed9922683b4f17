/*
 * Collects a free-text reason for refusing the record whose id arrives in the extras and submits
 * it. The trimmed, URL-encoded text goes with bid, uid and the encoded password to sub5.do. If
 * that returns flag "1", select_do_work_all.do is fetched through the same NetWork and Handler
 * pair, its JSON is saved through SaveOrGetDaiBanInfo, and a dialog confirms the submission.
 * msg.what carries the request tag: 1 for the submit, 2 for the fetch. Errors arrive as what 0,
 * and this handler has no branch for them.
 */
package com.meldelix.jf;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.widget.EditText;
import android.widget.ImageView;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class JfProbmAct extends BaseAct implements OnClickListener{
	
	private Button btn_tijiao;
	private ImageView img_back;
	private EditText edt_dis;
	private TextView txt_count;
	SaveOrGetDaiBanInfo saveOrGetDaiBanInfo;
	ActUtil actuil;
	RequestQueue ReQueue;
	String UID,PWD,ID,REFUSAL_REASONS,url;
 	Contants contans;
 	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.layout_jf_probm);
		AddAct(this);
		saveOrGetDaiBanInfo=new SaveOrGetDaiBanInfo();
		actuil=ActUtil.getActUtil();
		ReQueue=Volley.newRequestQueue(this);
		findView();
		// Requires extras with uid, id and pwd; a missing bundle makes getString throw.
		Bundle bundle=getIntent().getExtras();
		UID=bundle.getString("uid");
		ID=bundle.getString("id");
		PWD=bundle.getString("pwd");
	}

	private void findView(){
		btn_tijiao=(Button)findViewById(R.id.btn_jf_Ptj);
		txt_count=(TextView)findViewById(R.id.txt_count);
		img_back=(ImageView)findViewById(R.id.img_jf_Pro_back);
		edt_dis=(EditText)findViewById(R.id.edt_jf_p_wt);
		
		btn_tijiao.setOnClickListener(this);
		img_back.setOnClickListener(this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.layout_jf_probm, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_jf_Pro_back:
			finish();
			break;
		case R.id.btn_jf_Ptj:
			// Trimming first means "  no water  " is sent as "no water". An empty box still
			// submits, with an empty refusal_reason.
			REFUSAL_REASONS=edt_dis.getText().toString().trim();
			try {
				// URLEncoder turns spaces into '+', so "no water" becomes "no+water". UTF-8 is
				// always supported, so the catch keeps the unencoded text only in theory.
				REFUSAL_REASONS=URLEncoder.encode(REFUSAL_REASONS,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// The reason was already encoded by URLEncoder; the password is encoded here with
			// Uri.encode, and bid and uid are appended as they are.
			url="http://app.service.example/hgy_app_service/submit/sub5.do"+"?bid="+ID+"&refusal_reason="+REFUSAL_REASONS+"&uid="+UID+"&password="+Uri.encode(PWD);
			NetWork(1, url);
			break;
		default:
			break;
		}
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
		            // The error is passed as its string, but handleMessage only acts on what 1 and
		            // 2, so a network failure shows nothing to the user.
		            Message message=handle.obtainMessage(0, error.toString());
		            handle.sendMessage(message);
		        }
		});
		ReQueue.add(getRequest); 
	}
	
	 Handler handle=new Handler(){
		public void handleMessage(android.os.Message msg) {
			String info=msg.obj+"";
			// For an error message, flag is parsed from the error text, but no branch uses it.
			String flag=JsonUtils.getJSONString(info, "flag");
			
			// Only flag "1" moves on; codes other than "1", "-3", "-4" and "-6" leave the screen
			// unchanged without a message.
			if (msg.what==1) {
				if (flag.equals("1")) {
					url="http://app.service.example/hgy_app_service/dowork/select_do_work_all.do"+"?uid="+UID+"&isnew=1&close_time=0";
					NetWork(2, url);
				}else if (flag.equals("-3")) {
					Toast.makeText(JfProbmAct.this, "参数为空或格式不对！", 50).show();
					} else if (flag.equals("-4")) {
						Toast.makeText(JfProbmAct.this, "系统维护中！", 50).show();
					} else if (flag.equals("-6")) {
						Toast.makeText(JfProbmAct.this, "用户不存在，没有操作的权限！", 50).show();
					}
				}
			
			if (msg.what==2) {
				if (flag.equals("1")) {
					saveOrGetDaiBanInfo.SaveDaiBanInfo(JfProbmAct.this, info);
					// The fetch can finish after the user has left. Showing a dialog on a
					// finishing activity can fail because its window token is gone, so the code
					// returns after saving.
					if (isFinishing()) return;
					final AlertDialog.Builder Dialog=new AlertDialog.Builder(JfProbmAct.this);
					Dialog.setTitle("提示").setMessage("问题已提交，我们会尽快为您解决，请耐心等待！").
					setPositiveButton("知道了",new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Acknowledging calls BaseAct.Exit() rather than just finishing this
							// screen.
							BaseAct.Exit();
						}
					});
					Dialog.setNegativeButton("取消",new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Dialog.setCancelable(true);
						}
					});
					// Set before create(), so the back key and outside taps cannot dismiss the
					// dialog; only its two buttons close it.
					Dialog.setCancelable(false);
					Dialog.create().show();
					}
			  }
			}
	};
}
