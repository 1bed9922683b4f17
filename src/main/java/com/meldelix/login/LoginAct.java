/*
 * Logs a user in with a phone and password and then fetches that user's pending work items.
 * onCreate reads the Tag and flag extras to decide which stored values fill the phone and password
 * fields. A login click sends a GET through LoginNetWork, which posts the Volley reply to
 * loginhandle with what 1, or 0 on error. On a successful login the handler stores the user's
 * profile in MyPreferences, records the logged-in marker, optionally opens another screen, closes
 * itself and calls ininetwork, whose reply comes back as what 2 and is saved by
 * SaveOrGetDaiBanInfo.
 */
package com.meldelix.login;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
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
import com.meldelix.SqlDB.SaveOrGetDaiBanInfo;
import com.meldelix.base.BaseAct;
import com.meldelix.bx.BxAct;
import com.meldelix.jf.JfAct;
import com.meldelix.main.MainAct;
import com.meldelix.main.R;
import com.meldelix.utils.ActUtil;
import com.meldelix.utils.Contants;
import com.meldelix.utils.JsonUtils;
import com.meldelix.utils.MyPreferences;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class LoginAct extends BaseAct implements View.OnClickListener{
	private ImageView image_back;
	private EditText edit_lg_tel,edit_lg_mm;
	private TextView txt_nor;
	private Button btn_lg_dl,btn_lg_rgist;
	Contants contans;
	public RequestQueue requestQ;
	List<HashMap<String,String>> list,lists;
	/**
	 * Key names read from each object under the reply's datas member; their order matches the
	 * arguments later passed to SaveUseInfo.
	 */
	String userKay[] = {"id","username","uname","sex","password","utel","card","buildint","floor","room","area","nick_name"};
	/**
	 * UID is filled only by a successful login reply, and ininetwork does nothing until then.
	 */
	String UID,PWD,username,mm,url;
	private ActUtil actuilt;
	/**
	 * flag holds the parsed intent extra; the handler's local String flag shadows it and is a
	 * different value.
	 */
	int flag,Tag;
	MyPreferences myPreferences;
	DBHelperManager dbManager;
	SaveOrGetDaiBanInfo saveOrGetDaiBanInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.layout_login);
		AddAct(this);
		saveOrGetDaiBanInfo = new SaveOrGetDaiBanInfo();
		findView();
		actuilt = ActUtil.getActUtil();
		requestQ = Volley.newRequestQueue(this);//得到一个请求队列
		dbManager = new DBHelperManager(this);//得到数据库管理对象
		
		
		myPreferences = MyPreferences.getPreferences();
		myPreferences.init(this);
		
		Bundle bundle = getIntent().getExtras();
		// Tag comes as a string extra and says which screen opened this one: 1 and 2 also read a
		// flag extra, and any other value falls through to prefilling both stored values. Tags 3
		// and 4 also decide where a successful login goes next.
		Tag = Integer.parseInt(bundle.getString("Tag"));//判断来自哪一个页面
		if (Tag == 1) {
			// With Tag 1, flag 1 prefills the stored phone and password, while flag 2 uses the
			// phone passed in the tel extra and leaves the password empty.
			flag = Integer.parseInt(bundle.getString("flag"));
			if (flag == 1) {
				edit_lg_tel.setText(myPreferences.getTel());
				edit_lg_mm.setText(myPreferences.getPwd());
			}else if (flag == 2) {
				edit_lg_tel.setText(bundle.getString("tel"));
				edit_lg_mm.setText("");
			}
		}else if(Tag == 2){
			// With Tag 2, as sent by BackCodeAct, flag 1 prefills both stored values, while flag 2
			// (sent after a password reset) keeps the stored phone and clears the password.
			flag = Integer.parseInt(bundle.getString("flag"));
			if (flag == 1) {
				edit_lg_mm.setText(myPreferences.getPwd());//自动填写密码
				edit_lg_tel.setText(myPreferences.getTel());//自动填写手机号码
			}else if (flag == 2) {
				edit_lg_mm.setText("");
				edit_lg_tel.setText(myPreferences.getTel());
			}
		}else {
			edit_lg_tel.setText(myPreferences.getTel());//自动填写手机号码
			edit_lg_mm.setText(myPreferences.getPwd());//自动填写密码
		}
	}

	private void findView() {
		image_back = (ImageView) findViewById(R.id.img_login_back);
		txt_nor = (TextView) findViewById(R.id.txt_login_noremember);
		edit_lg_tel = (EditText) findViewById(R.id.edit_login_tel);
		edit_lg_mm = (EditText) findViewById(R.id.edit_login_mm);
		btn_lg_dl = (Button) findViewById(R.id.btn_login_dl);
		btn_lg_rgist = (Button) findViewById(R.id.btn_login_regist);
		
		image_back.setOnClickListener(this);
		txt_nor.setOnClickListener(this);
		btn_lg_dl.setOnClickListener(this);
		btn_lg_rgist.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.login, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_login_back:
			// The back arrow, the forgotten-password link and the register button each open their
			// own screen through ActUtil, without checking the fields.
			actuilt.MoveToNewAct(this, MainAct.class);
			break;
		case R.id.txt_login_noremember:
			actuilt.MoveToNewAct(this, BackCodeAct.class);
			break;
		case R.id.btn_login_regist:
			actuilt.MoveToNewAct(this, RegistAct.class);
			break;
		case R.id.btn_login_dl:
			username = edit_lg_tel.getText().toString().trim();
			mm = edit_lg_mm.getText().toString().trim();
			if (username.equals("") || mm.equals("")) {
				Toast.makeText(this, "手机号和密码不能为空！", 50).show();
			}else {
				// Both the phone and the password are URI-encoded before being added to the query;
				// this local url shadows the field of the same name.
				String url = "http://app.service.example/hgy_app_service/user/cmp_uinfo.do"+"?key="+Uri.encode(username)+"&password="+Uri.encode(mm);
				LoginNetWork(1,url);
			}
			break;
		default:
			break;
		}
	}
	//我的代办信息的网络请求
	private void ininetwork() {
		if (UID != null && !UID.equals("")) {
			// isnew=1 and close_time=0 are sent unchanged on every call; the reply arrives as what
			// 2.
			url ="http://app.service.example/hgy_app_service/dowork/select_do_work_all.do"+"?uid="+UID+"&isnew=1&close_time=0";
			LoginNetWork(2,url);
		}
	}
	
	Handler loginhandle = new Handler(){
		public void handleMessage(Message msg) {
			// msg.obj is the JSONObject reply, or the VolleyError when what is 0; the flag is read
			// from its string form.
			String info = String.valueOf(msg.obj);
			String flag = JsonUtils.getJSONString(info, "flag");
			//登录的信息
			if (msg.what == 0) {
				Toast.makeText(LoginAct.this, "网络不给力！", 50).show();
			}
			if (msg.what == 1) {
				if (flag.equals("1")) {
					// Only the first map in the list is read, so a success reply is expected to
					// carry at least one user record under datas.
					List<HashMap<String, String>> userinfo = JsonUtils.getJSONObjToList(info, "datas", userKay);
					UID = userinfo.get(0).get("id");
					PWD = userinfo.get(0).get("password");
					String username = userinfo.get(0).get("username");
					String uname = userinfo.get(0).get("uname");
					String sex = userinfo.get(0).get("sex");
					String utel = userinfo.get(0).get("utel");
					String card = userinfo.get(0).get("card");
					String buildint = userinfo.get(0).get("buildint");
					String floor = userinfo.get(0).get("floor");
					String room = userinfo.get(0).get("room");
					String area = userinfo.get(0).get("area");
					String nick_name = userinfo.get(0).get("nick_name");
					// The password saved here is the one the server returned, which is what later
					// prefills the password field when flag is 1.
					myPreferences.SaveUseInfo(UID, username, uname, sex, PWD, utel, card, buildint, floor, room, area, nick_name);
					Toast.makeText(LoginAct.this, "恭喜你登录成功！", 50).show();
					//记录已登录的标记
					SharedPreferences loginInfo = getSharedPreferences("logininfo", MODE_PRIVATE);
					// The logininfo preference file gets isFirst set to true as the logged-in
					// marker for other screens.
					loginInfo.edit().putBoolean("isFirst", true).commit();
					// Tag 3 goes on to JfAct and Tag 4 to BxAct; any other Tag just closes this
					// screen and returns to whatever is under it.
					if (Tag == 3) {
						actuilt.MoveToNewAct(LoginAct.this, JfAct.class);
					}
					if (Tag == 4) {
						actuilt.MoveToNewAct(LoginAct.this, BxAct.class);
					}
					// finish() only schedules the close, so ininetwork still runs right after and
					// queues the pending-work request with the new UID.
					finish();
					ininetwork();
				}else if (flag.equals("-1")) {
					Toast.makeText(LoginAct.this, "该用户不存在！", 50).show();
				}else if (flag.equals("-2")) {
					Toast.makeText(LoginAct.this, "密码错误！", 50).show();
				}else if (flag.equals("-103")) {
					Toast.makeText(LoginAct.this, "手机号码格式不对！", 50).show();
				}
			}else if (msg.what == 2) {
				//代办的信息
				if (flag.equals("1")) {
					// A successful pending-work reply is handed whole, as its JSON string, to
					// SaveOrGetDaiBanInfo for storage.
					saveOrGetDaiBanInfo.SaveDaiBanInfo(LoginAct.this, info);
				}else if (flag.equals("-6")) {
					Toast.makeText(LoginAct.this, "用户不存在,没有操作权限！", 50).show();
				}else if (flag.equals("-3")) {
					Toast.makeText(LoginAct.this, "格式错误！", 50).show();
				}else if (flag.equals("-103")) {
					Toast.makeText(LoginAct.this, "手机号码格式不对！", 50).show();
				}
			}
		};
	};
	
	/**
	 * tag is 1 for login and 2 for pending work; it becomes the Message what on success, while
	 * every failure is posted as 0 no matter which request it was.
	 */
	private void LoginNetWork(final int tag,String url) {
		JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET, url, null,
		        new Response.Listener<JSONObject>() {
		            @Override
		            public void onResponse(JSONObject response) {
		                // Only the tag is logged here, so the reply, which can carry the user's
		                // password, does not end up in the log.
		                Log.d("Response", "tag=" + tag);
		                Message message = loginhandle.obtainMessage(tag, response);
		                loginhandle.sendMessage(message);
		                
		            }
		        }, new Response.ErrorListener() {
		            @Override
		            public void onErrorResponse(VolleyError error) {
		                Log.d("Error.Response", String.valueOf(error));
		                Message message = loginhandle.obtainMessage(0, error);
		                loginhandle.sendMessage(message);
		            }
		        });
		requestQ.add(getRequest);
	}
}
