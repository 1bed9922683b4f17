/*
 * Collects three star ratings and a free-text remark for the record identified by ID and submits
 * them with a GET request, then issues a second request and stores its reply. Each RatingBar
 * listener keeps the first character of its rating in EVALUATE1 to EVALUATE3, and submitting is
 * refused until all three are set. NetWork tags the submission 1 and the follow-up 2, while every
 * failure arrives as tag 0. The Handler chains them: a tag-1 reply with flag "1" starts the tag-2
 * request, and a tag-2 reply with flag "1" is saved through SaveOrGetDaiBanInfo before a
 * non-cancelable dialog whose button calls BaseAct.Exit.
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
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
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

public class Jf_PjAct extends BaseAct implements OnClickListener {

	// 定义UI控件
	private Button btn_jf_pj;
	private ImageView img_back;
	private RatingBar rat1;
	private RatingBar rat2;
	private RatingBar rat3;

	private TextView txt_rat1_core;
	private TextView txt_rat2_core;
	private TextView txt_rat3_core;

	private EditText edt_jf_pj;

	// 定义变量属性
	ActUtil actuil;
	RequestQueue ReQueue;

	SaveOrGetDaiBanInfo saveOrGetDaiBanInfo;

	String url;

	String UID;
	String PWD;
	String ID;

	Contants contans;

	/**
	 * Each stays null until its bar reports a rating change, which is what the submit check relies
	 * on.
	 */
	String EVALUATE1;
	String EVALUATE2;
	String EVALUATE3;
	/**
	 * Holds the URL-encoded remark at submit time.
	 */
	String EVALUATE_REMARK;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.layout_jf_pj);
		// 添加Act到Activity堆栈中。
		AddAct(this);
		actuil = ActUtil.getActUtil();
		saveOrGetDaiBanInfo = new SaveOrGetDaiBanInfo();
		ReQueue = Volley.newRequestQueue(this);// 创建一个请求队列
		findView();
		// The launching Intent must carry extras with uid, id and pwd; getExtras returns null when
		// there are none.
		Bundle bundle = this.getIntent().getExtras();
		UID = bundle.getString("uid");
		ID = bundle.getString("id");
		PWD = bundle.getString("pwd");

	}

	private void findView() {
		// 根据ID获取控件
		img_back = (ImageView) findViewById(R.id.img_jf_jfpj_back);
		btn_jf_pj = (Button) findViewById(R.id.btn_jf_pj_tj);
		rat1 = (RatingBar) findViewById(R.id.rat_pj1);
		rat2 = (RatingBar) findViewById(R.id.rat_pj2);
		rat3 = (RatingBar) findViewById(R.id.rat_pj3);
		txt_rat1_core = (TextView) findViewById(R.id.txt_rat1core);
		txt_rat2_core = (TextView) findViewById(R.id.txt_rat2core);
		txt_rat3_core = (TextView) findViewById(R.id.txt_rat3core);
		edt_jf_pj = (EditText) findViewById(R.id.edt_jf_pj);
		// 设置监听事件
		btn_jf_pj.setOnClickListener(this);
		img_back.setOnClickListener(this);
		rat1.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				// Keeps only the leading digit of the float text, so 4.5 becomes "4.5" then "4"
				// and 3.0 becomes "3"; half stars are dropped.
				EVALUATE1 = String.valueOf(rating).substring(0, 1);
				txt_rat1_core.setText(EVALUATE1
						+ "\u5206");
			}
		});
		rat2.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				EVALUATE2 = String.valueOf(rating).substring(0, 1);
				txt_rat2_core.setText(EVALUATE2
						+ "\u5206");
			}
		});
		rat3.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				EVALUATE3 = String.valueOf(rating).substring(0, 1);
				txt_rat3_core.setText(EVALUATE3
						+ "\u5206");
			}
		});

	}

	@Override
	public void onClick(View v) {
		// 对Button的监听
		switch (v.getId()) {
		case R.id.img_jf_jfpj_back:
			// Closes without submitting anything.
			Jf_PjAct.this.finish();
			break;
		case R.id.btn_jf_pj_tj:
			// 获取编辑框中的数据，并对其进行URLEncoder转码。
			EVALUATE_REMARK = edt_jf_pj.getText().toString().trim();
			try {
				// Encoding keeps spaces and ampersands from breaking the query, so "a b&c" becomes
				// "a+b%26c"; on the exception the trimmed raw text is kept, though Java always
				// supports UTF-8.
				EVALUATE_REMARK = URLEncoder.encode(EVALUATE_REMARK, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			// All three ratings must have been set and be non-empty, otherwise only a toast is
			// shown.
			if (EVALUATE1 != null && EVALUATE2 != null && EVALUATE3 != null
					&& !EVALUATE1.equals("") && !EVALUATE2.equals("")
					&& !EVALUATE3.equals("")) {
				// PWD goes through Uri.encode and the remark was encoded above; the three ratings
				// are single digits and are appended as they are.
				url = "http://app.portal.example/app_service/submit/sub4.do"
						+ "?uid=" + UID + "&password=" + Uri.encode(PWD)
						+ "&bid=" + ID + "&evaluate1=" + EVALUATE1
						+ "&evaluate2=" + EVALUATE2 + "&evaluate3="
						+ EVALUATE3 + "&evaluate_remark=" + EVALUATE_REMARK;
				NetWork(1, url);
			} else
				Toast.makeText(
						this,
						"\u8bf7\u60a8\u5148\u8fdb\u884c\u8bc4\u5206\u4e86\u4e4b\u540e\u518d\u63d0\u4ea4\uff01",
						50).show();
			break;

		default:
			break;
		}
	}

	private void NetWork(final int tag, final String url) {
		JsonObjectRequest getRequest = new JsonObjectRequest(
				Request.Method.GET, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.d("Response", response.toString());
						Message message = handle.obtainMessage(tag, response);
						handle.sendMessage(message);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d("Error.Response", error + "");
						// Uses tag 0 whichever request failed, so a failed follow-up also shows
						// the network toast instead of reaching the tag-2 branch.
						Message message = handle.obtainMessage(0, error);
						handle.sendMessage(message);
					}

				});
		// 将请求添加到请求队列里面
		ReQueue.add(getRequest);
	}

	// 创建handle对象
	Handler handle = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String info = String.valueOf(msg.obj);
			// For a failure, info is the VolleyError's text rather than JSON.
			String flag = JsonUtils.getJSONString(info, "flag");
			// 0为网络连接请求失败的标记。
			if (msg.what == 0) {
				Toast.makeText(Jf_PjAct.this,
						"\u7f51\u7edc\u4e0d\u7ed9\u529b\u54e6\uff01", 50)
						.show();
			}
			if (msg.what == 1) {
				if (flag.equals("1")) {
					// A successful submission triggers the follow-up request for this uid with
					// isnew=1 and close_time=0, tagged 2.
					url = "http://app.portal.example/app_service/dowork/select_do_work_all.do"
							+ "?uid=" + UID
							+ "&isnew=" + 1 + "&close_time=0";
					NetWork(2, url);
				} else if (flag.equals("-3")) {
					Toast.makeText(
							Jf_PjAct.this,
							"\u53c2\u6570\u4e3a\u7a7a\u6216\u683c\u5f0f\u4e0d\u5bf9\uff01",
							50).show();
				} else if (flag.equals("-4")) {
					Toast.makeText(Jf_PjAct.this,
							"\u7cfb\u7edf\u7ef4\u62a4\u4e2d\uff01", 50)
							.show();
				} else if (flag.equals("-6")) {
					Toast.makeText(
							Jf_PjAct.this,
							"\u7528\u6237\u4e0d\u5b58\u5728\uff0c\u6ca1\u6709\u64cd\u4f5c\u7684\u6743\u9650\uff01",
							50).show();

				}
			}
			if (msg.what == 2) {
				if (flag.equals("1")) {
					// The raw reply text is stored before any UI is shown, so it is saved even
					// when the activity is finishing.
					saveOrGetDaiBanInfo.SaveDaiBanInfo(Jf_PjAct.this, info);
					// Skips the dialog for a closing activity, since showing one without a live
					// window can throw.
					if (isFinishing()) return;
					AlertDialog.Builder Dialog = new AlertDialog.Builder(
							Jf_PjAct.this);
					Dialog.setTitle("\u63d0\u793a")
							.setMessage(
									"\u8bc4\u4ef7\u6210\u529f\uff0c\u8c22\u8c22\u60a8\u7684\u53c2\u4e0e\uff01")
							.setPositiveButton(
									"\u77e5\u9053\u4e86",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											BaseAct.Exit();
										}
									});
					// Not cancelable, so the button, and with it BaseAct.Exit, is the only way to
					// dismiss the dialog.
					Dialog.setCancelable(false);
					Dialog.create().show();
				}
			}
		};

	};
}
