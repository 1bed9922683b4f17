/*
 * Collects a new delivery address, a contact name and one or two phone numbers from the form,
 * checks that none is empty, and sends them as URL-encoded query parameters of a GET request,
 * together with the member id and a default marker. onCreate must run first: it creates the Volley
 * queue, loads member_id from MyPreferences and wires the views in findView. NetWork hands the
 * JSON reply or the Volley error to the handler as a Message whose what is the request tag, or 0
 * for an error. The handler shows a toast for each known server flag, and on success opens
 * ScAddrAct with the saved values.
 */
package com.meldelix.sc;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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

import org.json.JSONObject;

public class ScAddr_Insert extends Activity {

	EditText edt_addr, edt_name, edt_tel, edt_tel1;

	CheckBox radYes;
	RadioGroup radgroup;
	/**
	 * These hold the last values read from the form on save. The handler forwards them to
	 * ScAddrAct after a successful reply, so they must be set before the request is sent.
	 */
	String address, contact_name, contact_tel, default_info, member_id;

	ImageView img_back;
	Button btn_save;

	MyPreferences myPreferences;
	ActUtil actUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.layout_sc_addr_insert);
		actUtil = ActUtil.getActUtil();
		// The queue is created before findView wires the save button, so NetWork always has a
		// queue to add to.
		reQueue = Volley.newRequestQueue(this);

		myPreferences = MyPreferences.getPreferences();
		myPreferences.init(this);
		// The member id is read once, at creation, and is sent with every insert request.
		member_id = myPreferences.getUid();
		findView();
	}

	private void findView() {
		edt_addr = (EditText) findViewById(R.id.edt_sc_addr_insert_addr);
		edt_tel = (EditText) findViewById(R.id.edt_sc_addr_insert_tel);
		edt_tel1 = (EditText) findViewById(R.id.edt_sc_addr_insert_tel1);
		edt_name = (EditText) findViewById(R.id.edt_sc_addr_insert_name);
		radYes = (CheckBox) findViewById(R.id.rd_sc_addr_insert_yes);
		// The box starts unchecked, so a new address is not marked as default unless the user
		// ticks it.
		radYes.setChecked(false);

		img_back = (ImageView) findViewById(R.id.img_sc_addr_insert_back);
		img_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		btn_save = (Button) findViewById(R.id.btn_sc_addr_insert_save);
		btn_save.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				address = edt_addr.getText().toString().trim();
				contact_name = edt_name.getText().toString().trim();
				/* 存入电话信息 */
				String tel1 = edt_tel1.getText().toString().trim();
				// The second number is optional. When it is present it is appended after a comma,
				// so "111" and "222" give "111,222", the same comma-joined form that the update
				// screen splits.
				if (tel1.equals("") || tel1.equals("null")) {
					contact_tel = edt_tel.getText().toString().trim();
				} else {
					contact_tel = edt_tel.getText().toString().trim() + ","
							+ tel1;
				}
				if (!address.isEmpty() && !contact_name.isEmpty()
						&& !contact_tel.isEmpty()) {
					if (radYes.isChecked()) {
						default_info = "是";
					} else {
						default_info = "否";
					}
					/* url编码 */
					String encodedTel = contact_tel, encodedAddr = address,
							encodedName = contact_name, encodedDefault = default_info;
					// Each value is encoded into its own local, so the fields keep the unencoded
					// text that the handler later passes on. If encoding throws, the catch leaves
					// the raw text to be sent.
					try {
						encodedAddr = URLEncoder.encode(address, "UTF-8");
						encodedName = URLEncoder.encode(contact_name, "UTF-8");
						encodedDefault = URLEncoder.encode(default_info, "UTF-8");
						encodedTel = URLEncoder.encode(contact_tel, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					/* 数据传输给服务器 */
					NetWork(1,
							"http://app.shop.example/app_service/user/add_address.do?"
									+ "member_id="
									+ member_id
									+ "&address="
									+ encodedAddr
									+ "&contact_name="
									+ encodedName
									+ "&contact_tel="
									+ encodedTel
									+ "&default_info=" + encodedDefault);

				} else {
					// Each empty field gets its own toast, so several messages can appear from a
					// single tap.
					if (address.isEmpty()) {
						Toast.makeText(ScAddr_Insert.this, "收获地址不能为空！",
								50).show();
					}
					if (contact_name.isEmpty()) {
						Toast.makeText(ScAddr_Insert.this, "联系人姓名不能为空！",
								50).show();
					}
					if (contact_tel.isEmpty()) {
						Toast.makeText(ScAddr_Insert.this, "联系电话不能为空！",
								50).show();
					}
				}
			}
		});

	}

	/**
	 * The handler is created with the activity, so handleMessage runs on the main thread. A what
	 * of 1 is the insert reply and 0 is a network error.
	 */
	Handler handle = new Handler() {

		public void handleMessage(Message msg) {
			String str = String.valueOf(msg.obj);
			// The flag is read from the reply's JSON text. Only 1, -3, -5 and -113 produce a
			// toast; any other flag is silently ignored.
			String flag = JsonUtils.getJSONString(str, "flag");
			if (msg.what == 0) {
				Toast.makeText(ScAddr_Insert.this, "当前网络不给力哦！",
						50).show();
			}
			if (msg.what == 1) {
				if (flag.equals("1")) {
					Toast.makeText(ScAddr_Insert.this, "收货地址添加成功！",
							50).show();
					// Sends Tag "1" along with the values just saved, as extras for ScAddrAct.
					actUtil.MoveToNewAct(ScAddr_Insert.this, ScAddrAct.class,
							new String[] { "Tag", "address", "contact_name",
									"contact_tel", "default_info" },
							new String[] { "1", address, contact_name,
									contact_tel, default_info });

				} else if (flag.equals("-3")) {
					Toast.makeText(ScAddr_Insert.this, "参数为空或格式不对！",
							50).show();
				} else if (flag.equals("-5")) {
					Toast.makeText(ScAddr_Insert.this, "异常错误！",
							50).show();
				} else if (flag.equals("-113")) {
					Toast.makeText(ScAddr_Insert.this, "相同的地址和联系人已经存在！",
							50).show();
				}
			}
		}
	};

	RequestQueue reQueue;

	/**
	 * Queues a GET for url. tag becomes msg.what, so the handler can tell which request answered,
	 * while every error is reported with what 0.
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
