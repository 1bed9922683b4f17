/*
 * Edits an existing delivery address whose id, address, contact_name, contact_tel and default
 * marker arrive in the launching intent's extras. onCreate fills the form, splitting the
 * comma-joined phone string across the two phone fields. If saving happens with the default box
 * unchecked, the edit request (tag 1) is sent at once. If the box is checked, a request making
 * this id the member's default (tag 2) goes first, and the handler sends the edit only when that
 * reply's flag is 1. All replies pass through NetWork to the shared handler, which shows a toast
 * for each server flag and returns to ScAddrAct after a successful edit.
 */
package com.meldelix.sc;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.meldelix.main.R;
import com.meldelix.utils.ActUtil;
import com.meldelix.utils.JsonUtils;
import com.meldelix.utils.MyPreferences;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

public class ScAddr_Update extends Activity {
	ImageView img_back;
	Button btn_save;
	EditText edt_addr, edt_name, edt_tel, edt_tel1;
	String defaultinfo, contact_tel;

	CheckBox radYes;
	RadioGroup radgroup;
	String member_id;
	MyPreferences pre;
	ActUtil actUtil;
	String id;
	/**
	 * getTelList fills this list, and only its first two entries are shown in the form.
	 */
	ArrayList<String> telinfos = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.layout_sc_addr__update);
		reQueue = Volley.newRequestQueue(this);
		actUtil = ActUtil.getActUtil();
		pre = MyPreferences.getPreferences();
		pre.init(this);
		member_id = pre.getUid();
		// 控件初始化
		findview();
		// 获取接收的数据并显示

		Bundle bundle = this.getIntent().getExtras();
		// This id identifies the address in both the default request and the edit request.
		id = bundle.getString("id");
		String address = bundle.getString("address");
		String contact_name = bundle.getString("contact_name");
		String contact_tel = bundle.getString("contact_tel");
		// This call must come before the phone fields are filled below, because it is what
		// populates telinfos.
		getTelList(contact_tel);

		edt_addr.setText(address);
		edt_name.setText(contact_name);
		// For example, "111,222" gives two entries and fills both fields, while "111" fills only
		// the first field. With three or more entries, only the first two are shown.
		if (telinfos.size() == 1) {
			edt_tel.setText(telinfos.get(0));
		} else if (telinfos.size() > 1) {
			edt_tel.setText(telinfos.get(0));
			edt_tel1.setText(telinfos.get(1));
		}

		String defaut = bundle.getString("default");
		// The checkbox state and its label both follow the received default marker.
		if (defaut.equals("是")) {
			radYes.setChecked(true);
			radYes.setText("默认地址");
		} else {
			radYes.setChecked(false);
			radYes.setText("设为默认");
		}
	}

	private void findview() {
		edt_addr = (EditText) findViewById(R.id.edt_sc_addr_update_addr);
		edt_tel = (EditText) findViewById(R.id.edt_sc_addr_update_tel);
		edt_tel1 = (EditText) findViewById(R.id.edt_sc_addr_update_tel1);
		edt_name = (EditText) findViewById(R.id.edt_sc_addr_update_name);
		radYes = (CheckBox) findViewById(R.id.rd_sc_addr_update_yes);
		if (radYes.isChecked()) {
			defaultinfo = "是";
		} else {
			defaultinfo = "否";
		}

		img_back = (ImageView) findViewById(R.id.img_sc_addr_update_back);
		img_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		btn_save = (Button) findViewById(R.id.btn_sc_addr_update_save);
		btn_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!radYes.isChecked()) {
					SaveAddrMsg();
					return;
				}
				// The address is made the default first. The edit itself follows in the handler
				// once this tag-2 reply succeeds.
				NetWork(2,
						"http://app.shop.example/app_service/user/reset_address_by_id.do?id="
								+ id + "&member_id=" + member_id);

			}
		});

	}

	/**
	 * 保存 地址以及联系人信息
	 */
	void SaveAddrMsg() {
		// The form is read at call time, so a chained call from the handler sends whatever the
		// fields hold when the default reply arrives.
		String address = edt_addr.getText().toString().trim();
		String contact_name = edt_name.getText().toString().trim();

		String tel1 = edt_tel1.getText().toString().trim();

		// Two numbers are joined with a comma, exactly as on the insert screen, so getTelList can
		// split them apart again.
		if (tel1.equals("") || tel1.equals("null")) {
			contact_tel = edt_tel.getText().toString().trim();
		} else {
			contact_tel = edt_tel.getText().toString().trim() + "," + tel1;
		}

		if (!address.isEmpty() && !contact_name.isEmpty()
				&& !contact_tel.isEmpty()) {

			/* url编码 */
			String encodedTel = contact_tel;
			// Encoding overwrites the address and name locals, while the contact_tel field keeps
			// its unencoded value.
			try {
				address = URLEncoder.encode(address, "UTF-8");
				contact_name = URLEncoder.encode(contact_name, "UTF-8");
				encodedTel = URLEncoder.encode(contact_tel, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			/* 数据传输给服务器 */
			NetWork(1,
					"http://app.shop.example/app_service/user/edit_address.do?"
							+ "id=" + id + "&address=" + address
							+ "&contact_name=" + contact_name
							+ "&contact_tel=" + encodedTel);

		} else {
			if (address.isEmpty()) {
				Toast.makeText(ScAddr_Update.this, "收获地址不能为空！",
						50).show();
			}
			if (contact_name.isEmpty()) {
				Toast.makeText(ScAddr_Update.this, "联系人姓名不能为空！",
						50).show();
			}
			if (contact_tel.isEmpty()) {
				Toast.makeText(ScAddr_Update.this, "联系电话不能为空！",
						50).show();
			}
		}
	}

	/**
	 * A what of 0 is a network error, 1 is the edit reply and 2 is the reply to the default
	 * request.
	 */
	Handler handle = new Handler() {

		public void handleMessage(Message msg) {
			String str = String.valueOf(msg.obj);

			String flag = JsonUtils.getJSONString(str, "flag");
			if (msg.what == 0) {
				Toast.makeText(ScAddr_Update.this, "当前网络不给力哦！",
						50).show();
			}
			if (msg.what == 1) {
				if (flag.equals("1")) {
					Toast.makeText(ScAddr_Update.this, "收货地址修改成功！",
							50).show();
					actUtil.MoveToNewAct(ScAddr_Update.this, ScAddrAct.class);

				} else if (flag.equals("-3")) {
					Toast.makeText(ScAddr_Update.this, "参数为空或格式不对！",
							50).show();
				} else if (flag.equals("-5")) {
					Toast.makeText(ScAddr_Update.this, "异常错误！",
							50).show();
				}
			}
			if (msg.what == 2) {
				if (flag.equals("1")) {
					// A successful default change is followed by the edit request, which completes
					// the two-step save.
					SaveAddrMsg();

				} else if (flag.equals("-3")) {
					Toast.makeText(ScAddr_Update.this, "参数或为空或格式不正确！",
							50).show();
				} else if (flag.equals("-5")) {
					Toast.makeText(ScAddr_Update.this, "异常错误！",
							50).show();
				}
			}
		}

	};

	RequestQueue reQueue;

	/**
	 * Splits tels on commas and appends each piece to telinfos, then returns that same list. An
	 * empty string adds nothing and returns null.
	 */
	ArrayList<String> getTelList(String tels) {

		if (!tels.isEmpty()) {
			String[] telinfo = tels.split(",");
			for (int i = 0; i < telinfo.length; i++) {
				String tel = telinfo[i];
				telinfos.add(tel);
			}

			return telinfos;

		}

		return null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.layout_sc_addr__update, menu);
		return true;
	}

	/**
	 * Queues a GET for url. tag becomes msg.what for a reply, and every error is reported with
	 * what 0.
	 */
	private void NetWork(final int tag, String url) {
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
}
