/*
 * Shows a pending repair order, with the wid2_name and wid2_phone passed in through the intent,
 * and lets the user refuse or accept it. Refusing opens BxProbmAct with uid, id and pwd. Accepting
 * sends a GET with tag 1 through NetWork. The Handler then routes each response by that tag. A
 * flag of "1" on tag 1 chains a second request with tag 2. A flag of "1" on tag 2 stores the
 * response and opens BxPjAct. Every network failure arrives as what 0 and only shows a toast.
 */
package com.meldelix.bx;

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
import com.meldelix.utils.MyPreferences;

import org.json.JSONObject;

/***
 * 待办维修详情
 * 
 */
public class BxWaitedAct extends BaseAct {

	ActUtil actUtil;
	ImageView img_back;
	Button btn_jj, btn_qr;
	RequestQueue ReQeue;
	SaveOrGetDaiBanInfo saveOrGetDaiBanInfo;
	Contants contants;
	MyPreferences myPreferences;
	TextView txt_name, txt_tel;

	/**
	 * Filled once in onCreate from the intent extras; UID, PWD and ID are forwarded unchanged to
	 * BxProbmAct and BxPjAct and are also built into the request URLs.
	 */
	String UID, PWD, ID, wid2_phone, wid2_name;

	/**
	 * Created with the no-argument constructor while the activity is built, so it is bound to the
	 * main thread's looper and can show toasts and start activities; msg.what is the tag given to
	 * NetWork, and 0 always means a Volley error whose text is not a server reply.
	 */
	Handler handle = new Handler() {

		public void handleMessage(Message msg) {
			String date = String.valueOf(msg.obj);
			String flag = JsonUtils.getJSONString(date, "flag");
			if (msg.what == 0) {
				Toast.makeText(BxWaitedAct.this, "网络不给力！", 50).show();
			}
			// Tag 1 is the reply to the accept request: on success the work list is fetched, and
			// the three known failure flags each get their own toast while any other flag is
			// ignored.
			if (msg.what == 1) {
				if (flag.equals("1")) {
					String url = "http://app.repair-portal.example/hgy_app_service/dowork/select_do_work_all.do"
							+ "?uid=" + UID + "&isnew=1&close_time=0";
					// The chained request uses tag 2, so its reply is handled by the branch below
					// rather than looping back here.
					NetWork(2, url);
				} else if (flag.equals("-1")) {
					Toast.makeText(BxWaitedAct.this, "该用户不存在！", 50).show();
				} else if (flag.equals("-2")) {
					Toast.makeText(BxWaitedAct.this, "密码错误！", 50).show();
				} else if (flag.equals("-103")) {
					Toast.makeText(BxWaitedAct.this, "手机号码格式不对！", 50).show();
				}
			}
			// Tag 2: the whole response text is stored before BxPjAct is opened with the same uid,
			// id and pwd keys; a flag other than "1" does nothing at all.
			if (msg.what == 2) {
				if (flag.equals("1")) {
					// 存储数据

					saveOrGetDaiBanInfo.SaveDaiBanInfo(BxWaitedAct.this, date);

					actUtil.MoveToNewAct(BxWaitedAct.this, BxPjAct.class,
							new String[] { "uid", "id", "pwd" }, new String[] {
									UID, ID, PWD });
				}
			}

		};
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.layout_bx_waited);
		AddAct(this);

		// 初始化
		actUtil = ActUtil.getActUtil();
		ReQeue = Volley.newRequestQueue(this);
		myPreferences = MyPreferences.getPreferences();
		myPreferences.init(this);
		saveOrGetDaiBanInfo = new SaveOrGetDaiBanInfo();

		// 获取bid
		Bundle bundle = getIntent().getExtras();
		// 用户id
		UID = bundle.getString("uid");
		PWD = bundle.getString("pwd");
		ID = bundle.getString("id");
		wid2_phone = bundle.getString("wid2_phone");
		wid2_name = bundle.getString("wid2_name");
		findView();

	}

	// 关联控件
	private void findView() {
		img_back = (ImageView) findViewById(R.id.img_bx_insure_back);
		btn_jj = (Button) findViewById(R.id.btn_bx_insure_jj);
		btn_qr = (Button) findViewById(R.id.btn_bx_insure_qr);
		img_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				BxWaitedAct.this.finish();

			}
		});
		// 拒绝
		btn_jj.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Refusing sends no request here; it only hands the same three values to
				// BxProbmAct.
				actUtil.MoveToNewAct(BxWaitedAct.this, BxProbmAct.class,
						new String[] { "uid", "id", "pwd" }, new String[] {
								UID, ID, PWD });

			}
		});

		// 接收
		btn_qr.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 接受订单请求
				String url = "http://app.repair-portal.example/hgy_app_service/repair/update_req2.do"
						+ "?uid=" + UID + "&password=" + Uri.encode(PWD) + "&bid=" + ID;
				// Only PWD is percent-encoded, so characters such as & or = in it cannot split the
				// query string; UID and ID go in as they are.
				NetWork(1, url);
			}
		});

		txt_name = (TextView) findViewById(R.id.txt_wid2_name);
		txt_name.setText(wid2_name);
		txt_tel = (TextView) findViewById(R.id.txt_wid2_tel);
		txt_tel.setText(wid2_phone);

	}

	// 网络请求

	private void NetWork(final int tag, String url) {

		JsonObjectRequest getRequest = new JsonObjectRequest(Method.GET, url,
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
						Message msg = handle.obtainMessage(0, error);
						handle.sendMessage(msg);
					}
				});
		ReQeue.add(getRequest);
	}

}
