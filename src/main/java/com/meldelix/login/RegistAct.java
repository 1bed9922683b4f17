/*
 * Registers a user by phone number in two server round trips. The first button sends the phone to
 * request a code and starts a 60-second countdown that keeps that button disabled; the second
 * sends phone, password, code and sex to the registration endpoint. RegistNetWork issues each call
 * as a Volley GET and passes the JSON reply or the error to the Handler, tagged 1 for the code
 * request, 2 for registration and 0 for any failure. The handler reads the reply's "flag" and
 * shows the matching toast, and on registration success asks whether to log in now.
 */
package com.meldelix.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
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
import android.widget.RadioGroup;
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
import com.meldelix.network.MyNetWork;
import com.meldelix.utils.ActUtil;
import com.meldelix.utils.Contants;
import com.meldelix.utils.JsonUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class RegistAct extends BaseAct implements View.OnClickListener {

	private Button btn_yzm;
	private Button btn_zc;
	private ActUtil actuilt;
	/**
	 * The single countdown built in onCreate: each code request starts it, a -106 reply cancels
	 * it, and its ticks and finish set btn_yzm's label and clickability.
	 */
	private TimeCount time;
	private EditText edit_tel;
	private EditText edit_yzm;
	private EditText edit_pwd;
	private RadioGroup rg_sex;
	private RequestQueue reQueue;
	ImageView img_back;
	MyNetWork mynetwork;
	Contants contants;
	String url;
	/**
	 * strsex is set to "男" by findView before any click is possible; strtel holds the phone from
	 * the last code request and is reused by registration; strpwd is URL-encoded in place just
	 * before sending.
	 */
	String strsex = "";
	String strtel = "";
	String stryzm = "";
	String strpwd = "";
	/**
	 * Receives the messages RegistNetWork posts: msg.what picks the request (0 failure, 1 code
	 * request, 2 registration) and msg.obj is the JSONObject reply or the VolleyError.
	 */
	Handler handle = new Handler() {

		public void handleMessage(android.os.Message msg) {
			// Parsed for every message, but only compared in the what 1 and what 2 branches.
			String flag = JsonUtils.getJSONString(String.valueOf(msg.obj),
					"flag");

			if (msg.what == 0) {
				Toast.makeText(RegistAct.this, "当前网络不给力哦！", 50).show();
			}

			if (msg.what == 1) {
				if (flag.equals("1")) {
					Toast.makeText(RegistAct.this, "验证码已发送，请及时查收！", 50).show();
				} else if (flag.equals("-102")) {
					Toast.makeText(RegistAct.this, "验证码次数用完！", 50).show();
				} else if (flag.equals("-103")) {
					Toast.makeText(RegistAct.this, "手机号码格式不对！", 50).show();
				} else if (flag.equals("-105")) {
					Toast.makeText(RegistAct.this, "短信发送失败！", 50).show();
				} else if (flag.equals("-106")) {
					Toast.makeText(RegistAct.this, "用户已注册过！", 50).show();
					// cancel() does not call onFinish, so the button text and clickability are
					// restored here by hand.
					time.cancel();
					btn_yzm.setText("获取验证码");
					btn_yzm.setClickable(true);
				}
			}

			if (msg.what == 2) {
				if (flag.equals("1")) {
					Toast.makeText(RegistAct.this, "恭喜你，你已经注册成功！", 50)
							.show();

					// Both dialog buttons leave this screen; setCancelable(false) below means back
					// cannot dismiss it and leave the user on the filled form.
					AlertDialog.Builder Dialog = new AlertDialog.Builder(RegistAct.this);
					Dialog.setTitle("提示").setMessage("您需要现在就登陆吗？")
							.setPositiveButton("立即登录", new DialogInterface.OnClickListener() {

								// Sends LoginAct Tag "1", flag "2" and the phone and password;
								// strpwd here is already the URL-encoded value made in onClick.
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// 继续登陆状态保持
									actuilt.MoveToNewAct(
											RegistAct.this,
											LoginAct.class,
											new String[] { "Tag", "flag",
													"tel", "pwd" },
											new String[] { "1", "2", strtel,
													strpwd });

								}
							});
					Dialog.setNegativeButton("暂不登录",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									actuilt.MoveToNewAct(RegistAct.this,
											MainAct.class);
								}
							});
					Dialog.setCancelable(false);
					Dialog.create().show();

				} else if (flag.equals("-1")) {
					Toast.makeText(RegistAct.this, "该用户不存在！", 50).show();
				} else if (flag.equals("-5")) {
					Toast.makeText(RegistAct.this, "异常错误！", 50).show();
				} else if (flag.equals("-101")) {
					Toast.makeText(RegistAct.this, "验证码验证失败！", 50).show();
				} else if (flag.equals("-103")) {
					Toast.makeText(RegistAct.this, "手机号码格式不对！", 50).show();
				} else if (flag.equals("-104")) {
					Toast.makeText(RegistAct.this, "验证码超时！", 50).show();
				} else if (flag.equals("-106")) {
					Toast.makeText(RegistAct.this, "用户已经注册！", 50).show();
				}
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.layout_regist);
		AddAct(this);

		reQueue = Volley.newRequestQueue(this);
		actuilt = ActUtil.getActUtil();
		findView();

		// 60000 ms total with one tick per 1000 ms.
		time = new TimeCount(60000, 1000);

	}

	/*
	 * 获取对象
	 */
	private void findView() {
		btn_yzm = (Button) findViewById(R.id.btn_zc_yzm);
		btn_zc = (Button) findViewById(R.id.btn_zc_regist);
		edit_tel = (EditText) findViewById(R.id.edt_zc_tel);
		edit_yzm = (EditText) findViewById(R.id.edt_zc_yzm);
		edit_pwd = (EditText) findViewById(R.id.edt_zc_pwds);

		btn_yzm.setOnClickListener(this);
		btn_zc.setOnClickListener(this);

		img_back = (ImageView) findViewById(R.id.img_zc_back);
		img_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Returns to LoginAct with Tag "1" and flag "1", with no credentials, unlike the
				// "2" sent after a successful registration.
				actuilt.MoveToNewAct(RegistAct.this, LoginAct.class, new String[]{"Tag","flag"}, new String[]{"1","1"});

			}
		});

		// Default used when the radio group is never touched.
		strsex = "男";
		rg_sex = (RadioGroup) findViewById(R.id.rg_zc_sex);
		rg_sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				strsex = "";
				// Any checked id other than rd1 counts as "女".
				if (checkedId == R.id.rd1) {
					strsex = "男";
				} else {
					strsex = "女";
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.regist, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The countdown starts before the request is sent, so after a network error the button
		// stays disabled until the 60 seconds run out.
		case R.id.btn_zc_yzm:
			strtel = edit_tel.getText().toString().trim();

			if (strtel.equals("")) {
				Toast.makeText(this, "手机号码不能为空！", 50).show();
			} else {
				time.start();
				url = "http://app.community-service.example/app_service/user/reg_vcard.do"
						+ "?phone=" + strtel;
				RegistNetWork(1, url);
			}
			break;
		case R.id.btn_zc_regist:
			// The phone is not re-read here: registration sends strtel from the last code request,
			// so editing the phone field afterwards has no effect.
			stryzm = edit_yzm.getText().toString().trim();
			strpwd = edit_pwd.getText().toString().trim();
			String sex = "";

			// Shows one toast for each empty field, so several can appear at once.
			if (stryzm.equals("") || strsex.equals("") || strpwd.equals("")) {
				// 没有填写验证码
				if (stryzm.equals(""))
					Toast.makeText(this, "验证码不能为空！", 50).show();
				if (strtel.equals(""))
					Toast.makeText(this, "电话号码不能为空！", 50).show();
				if (strsex.equals(""))
					Toast.makeText(this, "性别不能为空！", 50).show();
				if (strpwd.equals(""))
					Toast.makeText(this, "密码不能为空！", 50).show();
			} else {
				try {
					// Sex is URL-encoded as UTF-8 because "男" and "女" are non-ASCII; the code is
					// sent exactly as typed. Java always supports UTF-8, so the catch is not
					// expected to run.
					sex = URLEncoder.encode(strsex, "UTF-8");
					strpwd = URLEncoder.encode(strpwd, "UTF-8");
				} catch (UnsupportedEncodingException e1) {

					e1.printStackTrace();
				}

				// strtel stays empty until a code has been requested, so registration is refused
				// until that step has been done.
				if (strtel.equals("") || strtel.equals("null")) {
					Toast.makeText(this, "请先获取验证码！", 50).show();
				} else {
					url = "http://app.community-service.example/app_service/user/reg_info.do"
							+ "?phone=" + strtel + "&password=" + strpwd
							+ "&vcode=" + stryzm + "&sex=" + sex;
					RegistNetWork(2, url);
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * tag becomes msg.what on success, so a code request yields what 1 with the JSONObject; every
	 * error yields what 0 whatever the tag.
	 */
	private void RegistNetWork(final int tag, String url) {
		JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET, url,
				null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.d("Response", response.toString());
						Message message = handle.obtainMessage(tag, response);
						handle.sendMessage(message);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d("Error.Response", String.valueOf(error));
						Message message = handle.obtainMessage(0, error);
						handle.sendMessage(message);
					}
				});

		reQueue.add(getRequest);
	}

	/**
	 * An inner class, so its callbacks can reach btn_yzm directly.
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		// 计时完毕时触发
		@Override
		public void onFinish() {
			btn_yzm.setText("获取验证码");
			btn_yzm.setClickable(true);
		}

		// 计时过程显示
		@Override
		public void onTick(long millisUntilFinished) {
			// Re-disabled on every tick. Integer division truncates, so 42500 ms left shows
			// "剩余42秒".
			btn_yzm.setClickable(false);
			btn_yzm.setText("剩余" + millisUntilFinished / 1000 + "秒");
		}
	}

}
