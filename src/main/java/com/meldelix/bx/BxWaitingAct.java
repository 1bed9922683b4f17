/*
 * Shows a repair phone number fetched from the server as soon as the screen opens; the back image
 * only finishes the activity. One GET with tag 1 goes through NetWork, and the Handler writes the
 * "datas" field of a successful reply into txt_tel. Failures show toasts instead.
 */
package com.meldelix.bx;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.meldelix.base.BaseAct;
import com.meldelix.main.R;
import com.meldelix.utils.JsonUtils;

import org.json.JSONObject;

/***
 * 待办维修电话
 *
 */
public class BxWaitingAct extends BaseAct {
	ImageView img_back;
	RequestQueue ReQeue;
	TextView txt_tel;

	/**
	 * Bound to the main looper because it is created with the activity, so it may set text and
	 * show toasts; what is the NetWork tag, or 0 for a Volley error.
	 */
	Handler handle = new Handler() {

		public void handleMessage(Message msg) {
			String date = String.valueOf(msg.obj);
			String flag = JsonUtils.getJSONString(date, "flag");

			if (msg.what == 0) {
				Toast.makeText(BxWaitingAct.this, "网络不给力！", 50).show();
			}
			// Tag 1 is the phone request; flag "1" puts the "datas" value into txt_tel, and the
			// three other known flags each only raise a toast.
			if (msg.what == 1) {
				if (flag.equals("1")) {
					String data = JsonUtils.getJSONString(date, "datas");
					txt_tel.setText(data);
				} else if (flag.equals("-1")) {
					Toast.makeText(BxWaitingAct.this, "该用户不存在！", 50).show();
				} else if (flag.equals("-2")) {
					Toast.makeText(BxWaitingAct.this, "密码错误！", 50).show();
				} else if (flag.equals("-103")) {
					Toast.makeText(BxWaitingAct.this, "手机号码格式不对！", 50).show();
				}
			}
		};
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.layout_bx_waiting);
		AddAct(this);

		// 初始化
		ReQeue = Volley.newRequestQueue(this);
		// 查找控件
		txt_tel = (TextView) findViewById(R.id.txt_bx_wating_tel);
		img_back = (ImageView) findViewById(R.id.img_bx_wating_back);
		img_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 获取电话
		NetWork(1, "http://app.repair-portal.example/hgy_app_service/repair/get_repair_phone.do");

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
