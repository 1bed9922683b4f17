/*
 * Stand-in for com.zxing.activity.CaptureActivity, the QR-code scanner activity of the
 * ZXing-based scanner library (not shipped with this repo), and for the camera. It shows
 * R.layout.camera; txt_cancel_scan cancels. In place of decoding a camera frame, handleDecode
 * takes the text such a frame would hold: the number on the badge of the staff member met on
 * site. What follows is the app's own step: the handover check submit/sub2.do (Contants.KfIp)
 * with uid, password, bid and that number, then the to-do cache refresh as on the other
 * handover screens, and the scanner closes. Started with String extras "uid", "id" (booking id)
 * and "pwd" (jf/JfAct.java, main/DaiBanAct.java).
 */
package com.zxing.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.meldelix.SqlDB.SaveOrGetDaiBanInfo;
import com.meldelix.main.R;
import com.meldelix.utils.Contants;
import com.meldelix.utils.JsonUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class CaptureActivity extends Activity {

	String UID, PWD, ID;
	RequestQueue ReQueue;
	SaveOrGetDaiBanInfo saveOrGetDaiBanInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.camera);
		ReQueue = Volley.newRequestQueue(this);
		saveOrGetDaiBanInfo = new SaveOrGetDaiBanInfo();
		Bundle bundle = getIntent().getExtras();
		UID = bundle.getString("uid");
		ID = bundle.getString("id");
		PWD = bundle.getString("pwd");
		findViewById(R.id.txt_cancel_scan).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();// 取消扫描
					}
				});
	}

	/**
	 * 扫描结果：工作人员胸牌上的工号
	 */
	public void handleDecode(String resultString) {
		try {
			resultString = URLEncoder.encode(resultString, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		NetWork(1, Contants.KfIp + "?uid=" + UID + "&password=" + Uri.encode(PWD)
				+ "&bid=" + ID + "&wnum=" + resultString);
	}

	Handler handle = new Handler() {
		public void handleMessage(Message msg) {
			String info = String.valueOf(msg.obj);
			String flag = JsonUtils.getJSONString(info, "flag");
			if (msg.what == 0) {
				Toast.makeText(CaptureActivity.this, "网络不给力！", 50).show();
			}
			if (msg.what == 1) {
				if (flag.equals("1")) {
					NetWork(2, Contants.DbIp + "?uid=" + UID + "&isnew=1&close_time=0");
				} else if (flag.equals("-108")) {
					Toast.makeText(CaptureActivity.this, "该工号不存在，请重新扫描！", 50).show();
				} else if (flag.equals("-3")) {
					Toast.makeText(CaptureActivity.this, "参数为空或格式不对！", 50).show();
				} else if (flag.equals("-6")) {
					Toast.makeText(CaptureActivity.this, "用户不存在，没有操作的权限！", 50).show();
				}
			}
			if (msg.what == 2) {
				if (flag.equals("1")) {
					saveOrGetDaiBanInfo.SaveDaiBanInfo(CaptureActivity.this, info);
					finish();
				}
			}
		}
	};

	private void NetWork(final int tag, String url) {
		JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Message message = handle.obtainMessage(tag, response);
						handle.sendMessage(message);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Message message = handle.obtainMessage(0, error);
						handle.sendMessage(message);
					}
				});
		ReQueue.add(getRequest);
	}
}
