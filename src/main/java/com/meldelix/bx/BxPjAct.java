/*
 * Collects the user's rating of a finished repair and submits it. Three rating bars each write a
 * score string into EVALUATE1-3 and a label as they change. The submit button URL-encodes the
 * remark and sends everything with tag 1. On success a dialog that cannot be dismissed leads to a
 * tag-2 request for the to-do list, which is stored before MainAct opens.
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
import android.widget.RatingBar;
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
import com.meldelix.utils.Contants;
import com.meldelix.utils.JsonUtils;
import com.meldelix.utils.MyPreferences;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class BxPjAct extends BaseAct implements View.OnClickListener
{
	/**
	 * Each bar is paired with the score label of the same number and the EVALUATE field of the
	 * same number.
	 */
	private RatingBar rat_1,rat_2,rat_3;
	
	private Button btn_bx_pj;

	private EditText edt_bx_pj;
	private ImageView img_back;
	MyPreferences myPreferences;
	RequestQueue ReQueue;
	private TextView txt_rat1_core, txt_rat2_core,txt_rat3_core;
	Contants contans;
	// 没动过的评分条是0星，分数从0起
	String ID, PWD, UID,EVALUATE1 = "0", EVALUATE2 = "0", EVALUATE3 = "0", EVALUATE_REMARK,url;
	/**
	 * uid, pwd and id are required extras; a missing Bundle would throw on the first getString.
	 */
	ActUtil actuil;
	SaveOrGetDaiBanInfo saveOrGetDaiBanInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 无标题
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.layout_bx_pj);
		AddAct(this);
		actuil=ActUtil.getActUtil();
		ReQueue = Volley.newRequestQueue(this);
		saveOrGetDaiBanInfo=new SaveOrGetDaiBanInfo();
		findView();
		myPreferences = MyPreferences.getPreferences();
		myPreferences.init(this);
		Bundle bundle=getIntent().getExtras();
		UID=bundle.getString("uid");
		PWD=bundle.getString("pwd");
		ID=bundle.getString("id");
	}

	private void findView()
	{	
		img_back=(ImageView) findViewById(R.id.img_bx_bxpj_back);
		btn_bx_pj = (Button) findViewById(R.id.btn_bx_pj_tj);
		rat_1=(RatingBar) findViewById(R.id.rat_pj1);	
		rat_2=(RatingBar) findViewById(R.id.rat_bx_pj2);
		rat_3=(RatingBar) findViewById(R.id.rat_pj3);
		txt_rat1_core=(TextView) findViewById(R.id.txt_bx_rat1_core);
		txt_rat2_core=(TextView) findViewById(R.id.txt_bxrat2_core);
		txt_rat3_core=(TextView) findViewById(R.id.txt_bx_rat3_core);
		edt_bx_pj=(EditText) findViewById(R.id.edt_bx_pj);
		btn_bx_pj.setOnClickListener(this);
		img_back.setOnClickListener(this);
		rat_1.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener()
		{
			
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser)
			{
				// The score keeps only the first character of the float text: 4.0f → "4.0" → "4",
				// and 3.5f → "3". This gives one digit only while ratings stay below 10.
				EVALUATE1=String.valueOf(rating).substring(0, 1);
				txt_rat1_core.setText(EVALUATE1+"分");
			}
		});
		rat_2.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener()
		{
			
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser)
			{
				EVALUATE2=String.valueOf(rating).substring(0, 1);
				txt_rat2_core.setText(EVALUATE2+"分");
			}
		});
		rat_3.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener()
		{
			
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser)
			{
				EVALUATE3=String.valueOf(rating).substring(0, 1);
				
				txt_rat3_core.setText(EVALUATE3+"分");
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		// Only the back image and the submit button are registered with this listener, so the
		// default branch does nothing.
		switch (v.getId())
		{
		case R.id.img_bx_bxpj_back:
			finish();
			break;

		case R.id.btn_bx_pj_tj:

			// Surrounding spaces are trimmed. An empty remark is still sent, as an empty
			// evaluate_remark value.
			EVALUATE_REMARK = edt_bx_pj.getText().toString().trim();
			try
			{
				// UTF-8 is always supported on Java platforms, so the catch should never run; if
				// it did, the unencoded remark would be sent.
				EVALUATE_REMARK = URLEncoder.encode(EVALUATE_REMARK, "UTF-8");
			} catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
			// The three scores are single digits from the rating listeners, or "0" if a bar was
			// never touched, so they go into the URL without encoding.
			url= "http://app.service.example/app_service/repair/update_req5.do" + "?uid=" + UID + "&password=" + Uri.encode(PWD) + "&bid=" + ID + "&evaluate1=" + EVALUATE1 + "&evaluate2=" + EVALUATE2 + "&evaluate3=" + EVALUATE3 + "&evaluate_remark=" + EVALUATE_REMARK;
			// the password is masked so it does not end up in the log
			Log.i("url", url.replace("&password=" + Uri.encode(PWD), "&password=***"));
			
			NetWork(1, url);

			break;

		default:
			break;
		}
	}

	Handler handle = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			// msg.obj is the JSONObject passed by NetWork, and String.valueOf turns it into JSON
			// text for JsonUtils.
			String info=String.valueOf(msg.obj);
			String flag=JsonUtils.getJSONString(info, "flag");
			if (msg.what==1)
			{
				if (flag.equals("1"))
				{
					// Tag 1 with flag "1" means the rating was saved.
					AlertDialog.Builder Dialog = new AlertDialog.Builder(BxPjAct.this);
					Dialog.setTitle("提示").setMessage("评价成功，谢谢您的参与！").setPositiveButton("知道了", new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							String url="http://app.service.example/app_service/dowork/select_do_work_all.do?uid="+UID+"&isnew=1&close_time=0";
							NetWork(2, url);
						}
					});
					// Because the dialog cannot be cancelled, the user must press its button,
					// which sends the tag-2 request.
					Dialog.setCancelable(false);
					Dialog.create().show();
					
				}
				else if (flag.equals("-3"))
				{
					Toast.makeText(BxPjAct.this, "参数为空或格式不对！", 50).show();
				}
				else if (flag.equals("-4"))
				{
					Toast.makeText(BxPjAct.this, "系统维护中！", 50).show();
				}
				else if (flag.equals("-6"))
				{
					Toast.makeText(BxPjAct.this, "用户不存在，没有操作的权限！", 50).show();
				}
			}
			
			// Tag 2 saves the refreshed to-do list text and then opens MainAct.
			if (msg.what==2)
			{
				if (flag.equals("1"))
				{
					saveOrGetDaiBanInfo.SaveDaiBanInfo(BxPjAct.this, info);
					actuil.MoveToNewAct(BxPjAct.this, MainAct.class);
				}
				
			}
		}

	};

	private void NetWork(final int tag, String url)
	{
		JsonObjectRequest getRequest = new JsonObjectRequest(Method.GET, url, null,
		
		new Response.Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject response)
			{
				Log.d("Response", response.toString());
				Message message = handle.obtainMessage(tag, response);
				handle.sendMessage(message);
			}
		},
		
		
		new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				// Failures are only logged here. No message reaches the handler, so a failed
				// request leaves the screen unchanged with no notice.
				Log.d("Error.Response", String.valueOf(error));

			}
		});

		ReQueue.add(getRequest);

	}

}
