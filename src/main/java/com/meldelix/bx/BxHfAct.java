/*
 * Shows a repair reply to the user, who can confirm it or call the service hotline. onCreate reads
 * uid, pwd, id and the two reply texts from the intent, shows the texts, and asks the server for
 * the hotline number. Every request goes through NetWork, which posts the JSON reply to the
 * handler with the caller's tag as msg.what. The handler sends each reply to its own branch: tag 3
 * fills bxtel, tag 1 confirms and starts tag 2, and tag 2 stores the to-do list and opens BxPjAct.
 * Errors arrive as tag 0.
 */
package com.meldelix.bx;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.meldelix.utils.JsonUtils;

import org.json.JSONObject;

public class BxHfAct extends BaseAct
{
	public Button btn_bxhf_tel,btn_tj;
		private RelativeLayout layout_sf, layout_tel;
		/**
		 * UID, PWD and ID come from the starting intent and are reused in every request URL. bxtel
		 * is assigned only in the tag-3 branch and is read by both call dialogs.
		 */
		String UID,ID,PWD,failReason,workReply,bxtel,replyPhone;
		ImageView img_back;
		ActUtil actUtil;
		RequestQueue reQueue;
		SaveOrGetDaiBanInfo saveOrGetDaiBanInfo;
		
		TextView txt_wTel,txt_pDes,txt_wDes;

		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);// 无标题
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			setContentView(R.layout.layout_bx_hf);
			AddAct(this);
			actUtil=ActUtil.getActUtil();
			// Each activity builds its own Volley queue, and every request here is added to it by
			// NetWork.
			reQueue=Volley.newRequestQueue(this);
			saveOrGetDaiBanInfo=new SaveOrGetDaiBanInfo();
			findView();
			
			// The starting intent must carry extras: getExtras returns null otherwise, and the
			// getString calls below would throw.
			Bundle bundle=getIntent().getExtras();
			UID=bundle.getString("uid");
			PWD=bundle.getString("pwd");
			ID=bundle.getString("id");
			failReason=bundle.getString("fail_reason");
			workReply=bundle.getString("work_reply");
			
			// A missing fail_reason or work_reply key gives null here.
			txt_pDes.setText(failReason);
			txt_wDes.setText(workReply);
			
			// Tag 3 fetches the hotline number. Only the password goes through Uri.encode, so
			// characters such as & or = in it cannot split the query string; UID is inserted as
			// is.
			NetWork(3, "http://app.service.example/app_service/repair/get_repair_phone.do?uid="+UID+"&password="+Uri.encode(PWD));
		}

		private void findView()
		{
			img_back=(ImageView) findViewById(R.id.img_bx_ReHf_back);
			txt_pDes=(TextView) findViewById(R.id.txt_bx_dis);
			txt_wDes=(TextView) findViewById(R.id.txt_bx_dis1);
			
			layout_sf = (RelativeLayout) findViewById(R.id.layout_bx_ReHf_qr);
			layout_tel = (RelativeLayout) findViewById(R.id.layout_bx_tel);
			btn_bxhf_tel=(Button) findViewById(R.id.btn_bx_ReHf_tel); 
			btn_tj=(Button) findViewById(R.id.btn_bx_ReHf_qr);
			// layout_sf and btn_tj send the same update_req2 request with tag 1, so either one
			// starts the confirm chain.
			layout_sf.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					String url="http://app.service.example/app_service/repair/update_req2.do?uid="+UID+"&password="+Uri.encode(PWD)+"&bid="+ID;
					NetWork(1, url);
				}
			});

			// layout_tel and btn_bxhf_tel build the same confirmation dialog and both dial bxtel.
			layout_tel.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					AlertDialog.Builder Dialog = new AlertDialog.Builder(BxHfAct.this);
					Dialog.setTitle("温馨提示").setMessage("你确定要拨打该电话吗？").setPositiveButton("确定", new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_CALL);
							// bxtel is set only when the tag-3 reply succeeds; before that, string
							// concatenation gives "tel:null". ACTION_CALL dials without a further
							// prompt and needs the CALL_PHONE permission.
							intent.setData(Uri.parse("tel:"+bxtel));
							startActivity(intent);
						}
					});
					Dialog.setNegativeButton("取消", new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							Dialog.setCancelable(true);
						}
					});

					Dialog.create().show();
				}
			});
			
			btn_bxhf_tel.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					AlertDialog.Builder Dialog1 = new AlertDialog.Builder(BxHfAct.this);
					Dialog1.setTitle("温馨提示").setMessage("你确定要拨打该电话吗？").setPositiveButton("确定", new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_CALL);
							intent.setData(Uri.parse("tel:"+bxtel));
							startActivity(intent);
						}
					});
					Dialog1.setNegativeButton("取消", new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							Dialog1.setCancelable(true);
						}
					});

					Dialog1.create().show();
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
			
			btn_tj.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					String url="http://app.service.example/app_service/repair/update_req2.do?uid="+UID+"&password="+Uri.encode(PWD)+"&bid="+ID;
					NetWork(1, url);
					
				}
			});
			
		}

		/**
		 * The handler is created while the activity is being constructed on the main thread, so
		 * handleMessage runs on the UI thread. msg.obj holds the JSONObject or the VolleyError,
		 * and String.valueOf turns it into text.
		 */
		Handler handle = new Handler()
		{

			@Override
			public void handleMessage(Message msg)
			{
				String info=String.valueOf(msg.obj);
				// The flag is read for every tag, including the error tag 0, where info is the
				// error's text.
				String flag=JsonUtils.getJSONString(info, "flag");
				
				if (msg.what==0)
				{
					Toast.makeText(BxHfAct.this, "网络不给力哦！", 50).show();
				
				}
				
				// Tag 1 is the confirm reply. Flag "1" chains to tag 2. Flags other than 1, -3, -4
				// and -6 give the user no feedback.
				if (msg.what==1)
				{
					if (flag.equals("1"))
					{
						String url="http://app.service.example/app_service/dowork/select_do_work_all.do?uid="+UID+"&isnew=1&close_time=0";
						NetWork(2, url);
					
					}
					else if (flag.equals("-3"))
					{
						Toast.makeText(BxHfAct.this, "参数为空或格式不对！", 50).show();
					}
					else if (flag.equals("-4"))
					{
						Toast.makeText(BxHfAct.this, "系统维护中！", 50).show();
					}
					else if (flag.equals("-6"))
					{
						Toast.makeText(BxHfAct.this, "用户不存在，没有操作的权限！", 50).show();
					}
				}
				
				
				// Tag 2 stores the whole reply text through SaveDaiBanInfo, then opens the rating
				// screen. The keys and values are parallel arrays, so their order must match:
				// uid→UID, id→ID, pwd→PWD.
				if (msg.what==2)
				{
					if (flag.equals("1"))
					{
						saveOrGetDaiBanInfo.SaveDaiBanInfo(BxHfAct.this, info);
						actUtil.MoveToNewAct(BxHfAct.this, BxPjAct.class, new String[]{
								"uid","id","pwd"
						},
								new String[]{UID,ID,PWD});
					}
					
				}
				
				if (msg.what==3)
				{
					if (flag.equals("1"))
					{
						
						// The "datas" value is used directly as the phone number, both for the
						// label and for the later call URI.
						bxtel=JsonUtils.getJSONString(info, "datas");
						btn_bxhf_tel.setText("服务热线："+bxtel);
						
						
					}
				}
				
			}

		};

		/**
		 * The tag is only passed through to msg.what, so the caller chooses which handler branch
		 * handles the reply.
		 */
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
					// Every failure is posted as what 0 whatever the tag was, so the handler
					// cannot tell which request failed.
					Message message = handle.obtainMessage(0, error);
					handle.sendMessage(message);

				}

			});

			reQueue.add(getRequest);

		}

	}
