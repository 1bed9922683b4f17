/*
 * Shows one worker's name, number and phone handed over by the launching screen, then either moves
 * on to JfInSureJfAct carrying the uid, id and pwd extras, or on back saves the shown worker
 * fields through MyPreferences and closes. onCreate must run findView before filling the three
 * text views from the extras. A Volley queue created in onCreate and stopped in onDestroy backs
 * Network, which posts each JSON reply or error to the Handler under the caller's tag. The Handler
 * toasts for tags 0 and -1 and, for tag 1 with flag "1", refills the text views from the first
 * entry of the "datas" list.
 */
package com.meldelix.jf;

import android.content.pm.ActivityInfo;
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
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.meldelix.SqlDB.DBHelperManager;
import com.meldelix.base.BaseAct;
import com.meldelix.main.R;
import com.meldelix.utils.ActUtil;
import com.meldelix.utils.Contants;
import com.meldelix.utils.JsonUtils;
import com.meldelix.utils.MyPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class JfSeeRoomAct extends BaseAct {
	Button btn_seroom;
	/**
	 * Parameter names for the next screen; MoveToNewAct pairs them by position with UID, ID and
	 * PWD, so both arrays must keep the same order.
	 */
	String[] keys = { "uid", "id", "pwd" };
	String UID;
	String ID;
	String PWD;
	ImageView img_back;
	MyPreferences myPreferences;
	DBHelperManager dbManager;
	String name, no, tel;
	/**属性、变量**/
	Contants contans;
	ActUtil actuil;
	RequestQueue ReQueue;
	/** 定义跳转的url,Tag标记，字段变量 */
	String url;
	String Tag;
	String WID;
	String Wname;
	String Wphone;
	String Wnum;
	int wid;

	HashMap<String, String> yginfo = new HashMap<String, String>();
	HashMap<String, String> listyginfo = new HashMap<String, String>();
	/**
	 * Replaced wholesale on each tag-1 reply with flag "1"; only its first entry is ever read.
	 */
	List<HashMap<String, String>> dplistinfos = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/**设置屏幕格式**/
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.layout_jf_seeroom);
		// 添加Activity到堆栈中
		AddAct(this);
		/**属性和变量**/
		actuil = ActUtil.getActUtil();
		ReQueue = Volley.newRequestQueue(this);// 创建一个请求队列
		dbManager = new DBHelperManager(this);
		myPreferences = MyPreferences.getPreferences();
		myPreferences.init(this);
		// Must precede the setText calls below, since the TextView fields stay null until findView
		// assigns them.
		findView();
		// 接受传递过来的工作人员数据
		Bundle bundle = this.getIntent().getExtras();
		UID = bundle.getString("uid");
		ID = bundle.getString("id");
		PWD = bundle.getString("pwd");
		Wname = bundle.getString("wname");
		Wphone = bundle.getString("wphone");
		Wnum = bundle.getString("wnum");
		txt_name.setText(Wname);
		txt_No.setText(Wnum);
		txt_tel.setText(Wphone);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue's dispatcher threads together with the activity so no further queued
		// requests are processed.
		ReQueue.stop();
	}

	/** 定义绑定的控件 */
	private TextView txt_name, txt_No, txt_tel;

	private void findView() {
		// /////////////////////数据//////////////////////////
		txt_name = (TextView) findViewById(R.id.txt_sr_ygname);
		txt_No = (TextView) findViewById(R.id.txt_sr_ygNo);
		txt_tel = (TextView) findViewById(R.id.txt_sr_ygTel);
		// /////////////////////////////////////////////////
		btn_seroom = (Button) findViewById(R.id.btn_sr_next);
		btn_seroom.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				actuil.MoveToNewAct(JfSeeRoomAct.this, JfInSureJfAct.class,
						keys, new String[] { UID, ID, PWD });
			}
		});
		img_back = (ImageView) findViewById(R.id.img_jf_seeR_back);
		img_back.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// 保存管家信息到本地SharedPreferences文件中
				name = txt_name.getText().toString();
				tel = txt_tel.getText().toString();
				no = txt_No.getText().toString();
				myPreferences.SaveWorker(name, tel, no);
				finish();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.layout_jf_seeroom, menu);
		return true;
	}

	/** 定义handle对象 */
	Handler handle = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// msg.obj is either the JSONObject or the VolleyError, and String.valueOf turns it
			// into text; flag is extracted before the tag is checked.
			String info = String.valueOf(msg.obj);
			String flag = JsonUtils.getJSONString(info, "flag");
			if (msg.what == 0) {
				Toast.makeText(JfSeeRoomAct.this,
						"\u5f53\u524d\u7f51\u7edc\u4e0d\u7ed9\u529b\u54e6\uff01",
						50).show();
			}
			if (msg.what == -1) {
				Toast.makeText(JfSeeRoomAct.this,
						"\u8be5\u7c7b\u4fe1\u606f\u4e3a\u7a7a\uff01", 50)
						.show();
			}
			if (msg.what == 1) {
				// Flag "1" with an empty "datas" list and flag "-108" both end in the same toast.
				if (flag.equals("1")) {
					dplistinfos = JsonUtils.getJSONObjToList(info, "datas",
							new String[] { "wname", "wphone", "wnum", "did" });
					if (!dplistinfos.isEmpty()) {
						txt_name.setText(dplistinfos.get(0).get("wname"));
						txt_tel.setText(dplistinfos.get(0).get("wphone"));
						txt_No.setText(dplistinfos.get(0).get("wnum"));
					} else
						Toast.makeText(
								JfSeeRoomAct.this,
								"\u6682\u65e0\u8be5\u5de5\u4f5c\u4eba\u5458\u4fe1\u606f\uff01",
								50).show();
				}
				if (flag.equals("-108")) {
					Toast.makeText(
							JfSeeRoomAct.this,
							"\u6682\u65e0\u8be5\u5de5\u4f5c\u4eba\u5458\u4fe1\u606f\uff01",
							50).show();
				}
			}
		};
	};

	// 网络连接请求
	private void Network(final int tag, final String url) {
		JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET,
				url, null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.d("Response", response.toString());
						// The caller's tag becomes msg.what so the Handler can tell requests
						// apart; the error listener below sends the VolleyError under that same
						// tag.
						Message message = handle.obtainMessage(tag, response);
						handle.sendMessage(message);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d("Error.Response", error + "");
						Message message = handle.obtainMessage(tag, error);
						handle.sendMessage(message);
					}
				});
		// 将请求添加到请求队列里面
		ReQueue.add(getRequest);
	}
}
