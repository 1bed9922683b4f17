/*
 * Lets the user describe a problem with a repair and submit it. onCreate takes uid, pwd and id
 * from the intent. The submit button URL-encodes the description and sends it with tag 1. On
 * success a dialog that cannot be dismissed requests the to-do list with tag 2, and the handler
 * stores it and opens MainAct. Network errors come back as tag 0 and show a toast.
 */
package com.meldelix.bx;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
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
import com.meldelix.main.MainAct;
import com.meldelix.main.R;
import com.meldelix.utils.ActUtil;
import com.meldelix.utils.JsonUtils;
import com.meldelix.utils.MyPreferences;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class BxProbmAct extends BaseAct
{

	Button btn_tj;
	EditText edt_des;
	TextView txt_count;
	ImageView img_back;
	String id,pwd,UID;
	ActUtil actUtil;
	RequestQueue ReQeue;
	MyPreferences myPreferences;
	SaveOrGetDaiBanInfo saveOrGetDaiBanInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 无标题
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.layout_bx_probm);
		AddAct(this);
		actUtil=ActUtil.getActUtil();
		ReQeue=Volley.newRequestQueue(this);
		myPreferences=MyPreferences.getPreferences();
		myPreferences.init(this);
		saveOrGetDaiBanInfo=new SaveOrGetDaiBanInfo();
		
		// All three extras must be present, since they are built into every request URL.
		Bundle bundle=getIntent().getExtras();
		UID=bundle.getString("uid");
		pwd=bundle.getString("pwd");
		id=bundle.getString("id");
		findView();
	}

	private void findView()
	{
		btn_tj=(Button) findViewById(R.id.btn_bx_Ptj);
		edt_des=(EditText) findViewById(R.id.edt_bx_p_wt);
		txt_count=(TextView) findViewById(R.id.txt_bx_pro_count);
		img_back=(ImageView) findViewById(R.id.img_bx_Pro_back);
		btn_tj.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// The description is not trimmed, and an empty text is still sent as an empty
				// fail_reason.
				String des=edt_des.getText().toString();
				try
				{
					des=URLEncoder.encode(des, "UTF-8");
				} catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
				// Only the description and the password are encoded; UID and id are inserted as
				// they arrived in the intent.
				String url="http://app.service.example/app_service/repair/update_req3.do?uid="+UID+"&password="+Uri.encode(pwd)+"&bid="+id+"&fail_reason="+des;
				NetWork(1, url);
			}
		});
		
		img_back.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				finish();
				
			}
		});
	}
	
	Handler handle = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			// msg.obj is either the JSON reply or the VolleyError. Both are turned into text
			// before the flag is read.
			String info=String.valueOf(msg.obj);
			String flag=JsonUtils.getJSONString(info, "flag");
			
			if (msg.what==0)
			{
				Toast.makeText(BxProbmAct.this, "网络不给力！", 50).show();
			}
			
			// Tag 1 is the submit reply. Flags other than 1, -3, -5 and -6 give no feedback.
			if (msg.what==1)
			{
				if (flag.equals("1"))
				{
					AlertDialog.Builder Dialog = new AlertDialog.Builder(BxProbmAct.this);
					Dialog.setTitle("提示").setMessage("问题已提交，我们会尽快为您解决，请耐心等待！").setPositiveButton("知道了", new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							String url="http://app.service.example/app_service/dowork/select_do_work_all.do?uid="+UID+"&isnew=1&close_time=0";
							NetWork(2, url);
						}
					});
					// Because the dialog cannot be cancelled, leaving it always triggers the tag-2
					// request.
					Dialog.setCancelable(false);
					Dialog.create().show();
					
				}
				else if (flag.equals("-3"))
				{
					Toast.makeText(BxProbmAct.this, "格式错误！",50).show();
				}
				else if (flag.equals("-5"))
				{
					Toast.makeText(BxProbmAct.this, "异常错误！", 50).show();
				}
				else if (flag.equals("-6"))
				{
					Toast.makeText(BxProbmAct.this, "用户不存在，没有操作权限！", 50).show();

				}
			}
			if (msg.what==2)
			{
				if (flag.equals("1"))
				{
					// The whole reply text is stored before the screen switches, so MainAct can
					// use the refreshed list.
					saveOrGetDaiBanInfo.SaveDaiBanInfo(BxProbmAct.this, info);
					actUtil.MoveToNewAct(BxProbmAct.this, MainAct.class);
				}
			}
		}

	};

	private void NetWork(final int tag, String url)
	{
		JsonObjectRequest getRequest = new JsonObjectRequest(Method.GET, url, null, new Response.Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject response)
			{
				Log.d("Response", response.toString());
				Message message = handle.obtainMessage(tag, response);
				handle.sendMessage(message);
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				Log.d("Error.Response", String.valueOf(error));
				// Every failure is posted as tag 0, whichever request it came from.
				Message message = handle.obtainMessage(0, error);
				handle.sendMessage(message);

			}

		});

		ReQeue.add(getRequest);

	}
}
