/*
 * Lets a user reset a forgotten password in two server round trips: one click asks the server to
 * send a verification code to the entered phone, and a second click sends that code together with
 * a new password. Both clicks build a GET URL and pass it to RePwdNetwork, whose Volley callbacks
 * post the JSON reply or the error to yzmhandle with what set to 1 (code request), 2 (reset) or 0
 * (failure). yzmhandle reads the reply's flag and shows a toast, or after a successful reset a
 * dialog leading to LoginAct or MainAct. TimeCount locks the code button for a minute after each
 * code request.
 */
package com.meldelix.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.meldelix.base.BaseAct;
import com.meldelix.main.MainAct;
import com.meldelix.main.R;
import com.meldelix.utils.ActUtil;
import com.meldelix.utils.Contants;
import com.meldelix.utils.JsonUtils;
import com.meldelix.utils.MyPreferences;

import org.json.JSONObject;

public class BackCodeAct extends BaseAct implements View.OnClickListener{
	/**
	 * Countdown started on each code request; it keeps the code button unclickable while it runs.
	 */
	private TimeCount time;  
	private Button btn_back_pwd,btn_yzm;
	private EditText edit_pwd,edit_tel,edit_yzm;
	private ImageView img_back_back;
	Contants constans;
	RequestQueue reQueue;
	/**
	 * strTel is set only when the code button is clicked, and the reset request reuses it, so the
	 * code button has to be pressed before the reset button.
	 */
	String url,strTel;
	MyPreferences myPreferences;
	private ActUtil acuilt;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.layout_back_code);
		AddAct(this);
		acuilt = ActUtil.getActUtil();
		reQueue = Volley.newRequestQueue(this);
		myPreferences = MyPreferences.getPreferences();
		myPreferences.init(this);
		findView();
		edit_tel.setText(myPreferences.getTel());//自动填写手机号码
		// 60000 ms total with a 1000 ms tick gives one onTick per second for a minute; it is only
		// constructed here and started in onClick.
		time = new TimeCount(60000, 1000);//时间倒计数，1分钟
	}
	
	private void findView() {
		btn_back_pwd = (Button) findViewById(R.id.btn_back_pwd);
		btn_yzm = (Button) findViewById(R.id.btn_back_yzm);
		edit_pwd = (EditText) findViewById(R.id.edt_back_pwd);
		edit_tel = (EditText) findViewById(R.id.edt_back_tel);
		edit_yzm = (EditText) findViewById(R.id.edt_back_yzm);
		
		btn_back_pwd.setOnClickListener(this);
		btn_yzm.setOnClickListener(this);
		
		img_back_back = (ImageView) findViewById(R.id.img_back_back);
		img_back_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Back arrow returns to LoginAct with Tag 2 and flag 1, which makes LoginAct
				// prefill both the stored phone and the stored password.
				Intent intent = new Intent(BackCodeAct.this,LoginAct.class);
				Bundle bundle = new Bundle();
				bundle.putString("Tag", "2");
				bundle.putString("flag", "1");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.layout_back_code, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back_pwd:
			//找回密码
			String stryzm = edit_yzm.getText().toString().trim();
			String strpwd = edit_pwd.getText().toString().trim();
			// Only the code and the new password are checked here; the phone comes from strTel,
			// captured at the last code request, not from the current field text.
			if (strpwd.isEmpty() || stryzm.isEmpty()) {
				Toast.makeText(this, "所有的信息不能为空！", 50).show();
			}else {
				// Only the password is URI-encoded; the phone and the code are appended as typed.
				url = "http://app.service.example/hgy_app_service/user/find_pwd.do"+"?phone="+strTel+"&vcode="+stryzm+"&password="+Uri.encode(strpwd);
				Log.i("找回密码——-------url", "phone="+strTel);
				RePwdNetwork(2,url);
			}
			break;
		case R.id.btn_back_yzm:
			//获取验证码
			strTel = edit_tel.getText().toString().trim();
			if (strTel.equals("")) {
				Toast.makeText(this, "手机号码不能为空！", 50).show();
			}else {
				// The countdown starts before the request is sent, so the button stays locked for
				// the full minute even if the request fails.
				time.start();
				url = "http://app.service.example/hgy_app_service/user/reset_vcard.do"+"?phone="+strTel;
				RePwdNetwork(1,url);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Every server reply from RePwdNetwork ends up here; what tells which request it answers, and
	 * a flag value that matches no branch shows nothing.
	 */
	Handler yzmhandle = new Handler(){
		public void handleMessage(Message msg) {
			// msg.obj is the response JSONObject, or the VolleyError when what is 0, and it is
			// turned into a string before the flag is read.
			String flag = JsonUtils.getJSONString(String.valueOf(msg.obj), "flag");
			//得到验证码
			if (msg.what == 0) {
				Toast.makeText(BackCodeAct.this, "当前网络不给力哦！", 50).show();
			}
			if (msg.what == 1) {
				if (flag.equals("1")) {
					Toast.makeText(BackCodeAct.this, "验证码已发送，请及时查收！", 50).show();
				}else if (flag.equals("-102")) {
					Toast.makeText(BackCodeAct.this, "验证码次数用完！", 50).show();
				}else if (flag.equals("-103")) {
					Toast.makeText(BackCodeAct.this, "手机号码格式不对！", 50).show();
				}else if (flag.equals("-105")) {
					Toast.makeText(BackCodeAct.this, "短信发送失败！", 50).show();
				}
			}
			//找回密码
			if (msg.what == 2) {
				if (flag.equals("1")) {
					Toast.makeText(BackCodeAct.this, "密码修改成功！", 50).show();//跳转到登录
					AlertDialog.Builder dialog = new AlertDialog.Builder(BackCodeAct.this);
					dialog.setTitle("温馨提示：");
					// After a successful reset the user chooses between logging in now and
					// continuing to MainAct.
					dialog.setPositiveButton("立即登录", new DialogInterface.OnClickListener() {//修改密码后返回登录
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent2 = new Intent(BackCodeAct.this,LoginAct.class);
							Bundle bundle = new Bundle();
							bundle.putString("Tag", "2");
							// flag 2 makes LoginAct keep the stored phone but clear the password
							// field, so the new password has to be typed in.
							bundle.putString("flag", "2");
							intent2.putExtras(bundle);
							startActivity(intent2);
						}
					});
					dialog.setNegativeButton("下次再登录", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							acuilt.MoveToNewAct(BackCodeAct.this, MainAct.class);
						}
					});
					// Without this, tapping outside would close the dialog and leave the user on
					// this screen with no navigation.
					dialog.setCancelable(false);//不可点击其他地方让它消失
					dialog.show();
				}else if (flag.equals("-1")) {
					Toast.makeText(BackCodeAct.this, "该用户不存在！", 50).show();
				}else if (flag.equals("-5")) {
					Toast.makeText(BackCodeAct.this, "异常错误！", 50).show();
				}else if (flag.equals("-101")) {
					Toast.makeText(BackCodeAct.this, "验证码验证失败！", 50).show();
				}else if (flag.equals("-102")) {
					Toast.makeText(BackCodeAct.this, "验证码次数用完！", 50).show();
				}else if (flag.equals("-103")) {
					Toast.makeText(BackCodeAct.this, "手机号码格式不对！", 50).show();
				}else if (flag.equals("-104")) {
					Toast.makeText(BackCodeAct.this, "验证码超时！", 50).show();
				}
			}
		};
	};
	
	/**
	 * tag becomes the Message what on success, so the handler can tell a code reply (1) from a
	 * reset reply (2); every failure is posted as 0 with the error object.
	 */
	private void RePwdNetwork(final int tag,String url) {
		JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET, url, null,
		        new Response.Listener<JSONObject>() {
		            @Override
		            public void onResponse(JSONObject response) {
		                Log.d("Response", response.toString());
		                // The reply is passed on through the Handler so that the toasts and
		                // dialogs are shown from the handler's looper, the thread this activity
		                // was created on.
		                Message message = yzmhandle.obtainMessage(tag, response);
		                yzmhandle.sendMessage(message);
		                
		            }
		        }, new Response.ErrorListener() {
		            @Override
		            public void onErrorResponse(VolleyError error) {
		                Log.d("Error.Response", String.valueOf(error));
		                Message message = yzmhandle.obtainMessage(0, error);
		                yzmhandle.sendMessage(message);
		            }
		        });
		reQueue.add(getRequest);
	}
	
	// 定义一个倒计时的内部类(计时器)  
	class TimeCount extends CountDownTimer {        
	    /**
	     * millisInFuture is the total time and countDownInterval the gap between onTick calls,
	     * both in milliseconds.
	     */
	    public TimeCount(long millisInFuture, long countDownInterval) {  
	        super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔  
	    }        
	    @Override  
	    public void onFinish() {//计时完毕时触发  
	        // Puts back the original label and unlocks the button once the minute is over.
	        btn_yzm.setText("获取验证码");  
	        btn_yzm.setClickable(true);  
	    }        
	    @Override  
	    public void onTick(long millisUntilFinished){//计时过程显示  
	        btn_yzm.setClickable(false);  
	        // Integer division rounds down, so 59400 ms remaining shows as 59 seconds.
	        btn_yzm.setText("剩余"+millisUntilFinished /1000+"秒");  
	    }  
	}  
}
