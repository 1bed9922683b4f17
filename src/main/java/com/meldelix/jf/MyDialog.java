/*
 * Shows a grid dialog for picking an address one level at a time. Each grid click stores the
 * chosen text, updates the header labels and sends a Volley GET request. The JSON reply comes back
 * through qyhandle, which swaps in the next level's choices, advances Flag and rebuilds the grid,
 * so each click depends on the previous reply having arrived. After the last level, the returned
 * area_ids are saved with the joined name; in one constructor setup an update request and a
 * follow-up request are also sent. Closing, by button or on completion, re-enables layout_addr and
 * sets Flag to 0, after which grid clicks match no branch.
 */
package com.meldelix.jf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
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
import com.meldelix.utils.MyPreferences;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class MyDialog extends Dialog {
	Context context;
	GridView gridView;
	String [] lists ;
	/**
	 * Current selection level, 1 to 5; 0 once the dialog has closed.
	 */
	int Flag = 1 ;
	/**
	 * Raw, unencoded choices per level; later levels re-encode all earlier ones for their query
	 * and join them with "-" for the label.
	 */
	String strQu ,  strDong ,strDanYuan,strCeng,strHao,ID;
	TextView txt_quyu_notic ,txt_selct_qu  , tv;
	/**
	 * Together with Tag, decide in qyhandle whether finishing the last level sends the update
	 * request or just closes the dialog.
	 */
	boolean isNULL,isInsert;
	Contants contans ; 
	ImageView img_close ;
	int count = 0 ;
	JsonUtils jsonUtils ;
	MyPreferences myPreferences ; 
	String url ; 
	private RequestQueue reQeue ; 
	String Response ; 
	String UID , PWD  ;
	String area_ids ;
	FrameLayout layout_addr ; 
	int quid ,dongid ,cengid,nid;
	int Tag ;
	boolean isFirst = true;
	/**
	 * Joined label of all five choices, set at level 5; when the update request is sent it is
	 * URL-encoded in place, so getTString then returns the encoded form.
	 */
	String TString ; 
	SaveOrGetDaiBanInfo saveOrGetDaiBanInfo ; 
	 
	JfAct jf_act  ; 
	 
	/**
	 * Only the longer constructor sets lists, tv and layout_addr, which onCreate and the click
	 * handlers use.
	 */
	public MyDialog(Context context) {
		super(context);
		this.context = context;
	}
	
	/**
	 * quinfos is the first-level list shown; tv receives the final label; ID is sent as bid in the
	 * update request; Tag, isNull and isInsert choose between updating and closing.
	 */
	public MyDialog(Context context, int theme  , String[] quinfos  ,TextView tv , FrameLayout  layout_addr ,String ID  , int Tag, boolean isNull , boolean isInsert) {
		super(context, theme);
		 this.context = context ; 
         this.lists = quinfos;
         this.tv =tv ; 
         this.ID = ID ; 
         this.isNULL =isNull ; 
         this.isInsert =isInsert ; 
          this.layout_addr = layout_addr ; 
         this.Tag =Tag ; 
         
	}
	
	/**
	 * Null until a choice is made at level 5.
	 */
	public String getTString() {
		return TString;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sys_layout_room);
		 saveOrGetDaiBanInfo = new SaveOrGetDaiBanInfo();
		 myPreferences =  MyPreferences.getPreferences() ; 
		 // init must run before getUid and getPwd; the credentials are read once here and later
		 // put into the update and follow-up URLs.
		 myPreferences.init(context);
		 UID = myPreferences.getUid();
		 PWD = myPreferences.getPwd();
         reQeue = Volley.newRequestQueue(context) ; 
		 txt_quyu_notic = (TextView)   findViewById(R.id.txt_quyu_notic); 
		 txt_selct_qu = (TextView)   findViewById(R.id.txt_quyu_Selct);
		 txt_quyu_notic.setText("请选择区域号");
		 jsonUtils  = new JsonUtils() ;  
		 img_close = (ImageView) findViewById(R.id.img_close);
		 img_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				  MyDialog.this.dismiss() ;
				  layout_addr.setEnabled(true);
				  Flag = 0  ;
			}
		});
		gridView = (GridView) findViewById(R.id.grid_addr);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));// 去点击阴影。
		// The first grid shows the level-one list passed to the constructor.
		myadapter = new MyAdpter(context, lists);
		gridView.setAdapter(myadapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				SelectAllQyInfos(position) ;
			}
		});
		
	}

	// Steps through area -> building -> unit -> floor -> room, one level per click; Flag moves on
	// to a level only once its list arrives (qyhandle)
     void  SelectAllQyInfos(int position)
	{
		if(Flag ==1)
		{
			txt_quyu_notic.setText("请选择栋号");
			// position indexes lists, which still holds the level currently shown in the grid.
			strQu = lists[position] ; 
			txt_selct_qu.setText(strQu);
			String strqu =null  ;
			try {
				 strqu = URLEncoder.encode(strQu, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			// Tag 1 tells qyhandle this reply holds the next level's list for the chosen area.
			NetWork(1, "http://app.service.example/hgy_app_service/area/select_dong_list.do"+"?qu="+strqu) ; 
			 
		}else if(Flag==2)
		{
			String strqu =null ; 
			String strdong =null ; 
			strDong = lists[position] ; 
			txt_selct_qu.setText(strQu+"-"+strDong);
			txt_quyu_notic.setText("请选择单元号");
			try {
				 strqu = URLEncoder.encode(strQu, "UTF-8");
				 strdong = URLEncoder.encode(strDong, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Example: strQu "A" and strDong "3" give the query "?qu=A&dong=3".
			url = "http://app.service.example/hgy_app_service/area/select_danyuan_list.do"+"?qu="+strqu+"&dong="+strdong; 
			Log.i("房号---   URL", url) ; 
			 NetWork(2, url) ; 
			
		}else if(Flag ==3)
		{
			String strqu =null ; 
			String strdong =null ;
			String strdanyuan = null ;
			strDanYuan =lists[position];
			txt_selct_qu.setText(strQu+"-"+strDong+"-"+strDanYuan);
			txt_quyu_notic.setText("请选择层号");
			try {
				 strqu = URLEncoder.encode(strQu, "UTF-8");
				 strdong = URLEncoder.encode(strDong, "UTF-8");
				strdanyuan = URLEncoder.encode( strDanYuan, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			   url = "http://app.service.example/hgy_app_service/area/select_ceng_list.do.do"+"?qu="+strqu+"&dong="+strdong+"&danyuan="+strdanyuan; 
				Log.i("房号---   URL", url) ; 
			 NetWork(3, url) ; 
			
		}else if(Flag==4)
		{
			String strqu =null ; 
			String strdong =null ;
			String strdanyuan = null ; 
			String strceng = null ; 
			strCeng =lists[position] ; 
			txt_selct_qu.setText(strQu+"-"+strDong+"-"+strDanYuan+"-"+strCeng);
			txt_quyu_notic.setText("请选择房号");
			try {
				strqu = URLEncoder.encode(strQu, "UTF-8");
				strdong = URLEncoder.encode(strDong, "UTF-8");
				strdanyuan = URLEncoder.encode( strDanYuan, "UTF-8");
				strceng = URLEncoder.encode(strCeng, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			url = "http://app.service.example/hgy_app_service/area/select_hao_list.do.do"+"?qu="+strqu+"&dong="+strdong+"&danyuan="+strdanyuan+"&ceng="+strceng; 
			Log.i("房号---   URL", url) ; 
			 NetWork(4, url) ; 
			
		}else if(Flag ==5)
		{
			strHao =lists[position];
			txt_selct_qu.setText(strQu+"-"+strDong+"-"+strDanYuan+"-"+strCeng+"-"+strHao);
			// At the last level tv gets the full label, e.g. choices A, 3, 2, 5, 501 give
			// "A-3-2-5-501".
			tv.setText(txt_selct_qu.getText().toString());
			TString = strQu+"-"+strDong+"-"+strDanYuan+"-"+strCeng+"-"+strHao ; 
			String strqu =null ; 
			String strdong =null ;
			String strdanyuan = null ; 
			String strceng = null ; 
			String strhao = null ; 
			try {
				strqu = URLEncoder.encode(strQu, "UTF-8");
				strdong = URLEncoder.encode(strDong, "UTF-8");
				strdanyuan = URLEncoder.encode( strDanYuan, "UTF-8");
				strceng = URLEncoder.encode(strCeng, "UTF-8");
				strhao =  URLEncoder.encode(strHao, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			url = "http://app.service.example/hgy_app_service/area/select_area_id.do"+"?qu="+strqu+"&dong="+strdong+"&danyuan="+strdanyuan+"&ceng="+strceng+"&hao="+strhao; 
			Log.i("Select_ids   URL", url) ; 
			 // This reply carries area_ids rather than another list, so Flag stays at 5.
			 NetWork(5, url) ; 
			 
		}
	}
     
     Handler qyhandle = new Handler() {
 		@Override
 		public void handleMessage(Message msg) {
 			// msg.obj is a JSONObject for tags 1 to 7 and the error text for tag 0; String.valueOf
 			// turns it into text for JsonUtils.
 			String rs = String.valueOf(msg.obj);
 			String flag = jsonUtils.getJSONString(rs, "flag");
 			// A reply whose flag is not "1" leaves Flag and lists unchanged, so the same level
 			// stays shown and can be clicked again.
 			if (msg.what == 1 && flag.equals("1")) {
 				// The datas array text is flattened by stripping brackets and quotes and splitting
 				// on commas, e.g. ["101","102"] becomes {"101","102"}; a value that itself
 				// contains a comma would be split in two.
 				lists = jsonUtils.getJSONString(rs, "datas")
 						.replace("[", "").replace("]", "").replace("\"", "")
 						.split(",");
				Flag = 2 ; // 下一级的列表到了才进入下一级
 			}
 			if (msg.what == 2 && flag.equals("1")) {
				lists = jsonUtils.getJSONString(rs, "datas")
						.replace("[", "").replace("]", "").replace("\"", "")
						.split(",");
				Flag = 3 ;
 		     }
 			if (msg.what == 3 && flag.equals("1")) {
				lists = jsonUtils.getJSONString(rs, "datas")
						.replace("[", "").replace("]", "").replace("\"", "")
						.split(",");
				Flag = 4 ;
		      }
 			if (msg.what == 4 && flag.equals("1")) {
				lists = jsonUtils.getJSONString(rs, "datas")
						.replace("[", "").replace("]", "").replace("\"", "")
						.split(",");
				Flag = 5 ;
			}
 			
 			if ( msg.what == 5 && flag.equals("1")) {
 				area_ids = jsonUtils.getJSONString(rs, "area_ids");
 				Log.i("area_ids", area_ids) ; 
 				// Saved before the update decision, so both paths keep area_ids and the label.
 				myPreferences.SaveArea_ids(area_ids, TString) ;
 				// The update runs only when Tag is 1 and both booleans are false; otherwise the
 				// dialog closes at once.
 				if(Tag ==1  && !isNULL && !isInsert){
 			     try {
					TString = URLEncoder.encode(TString, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
 				// PWD goes through Uri.encode, while area_ids is inserted exactly as the server
 				// returned it.
 				url = "http://app.service.example/hgy_app_service/submit/update_area.do"+"?bid="+ID+"&uid="+UID+"&password="+Uri.encode(PWD)+"&area_ids="+area_ids+"&area_name="+TString;
 				     NetWork(6,url);
 				}
 				else {
 					MyDialog.this.dismiss() ;
 					layout_addr.setEnabled(true);
					  Flag = 0  ;
				}
 			} 
 			// Reply to the update request sent with tag 6.
 			if(msg.what ==6)
 			{
 				if(flag.equals("1"))
 				  {
 					Toast.makeText(context, "区域修改成功！！", 50).show(); 
 			         MyDialog.this.dismiss() ;
 			         layout_addr.setEnabled(true);
					  Flag = 0  ;
					  // The reply to this follow-up request arrives as tag 7 and is handed,
					  // unparsed, to SaveOrGetDaiBanInfo.
					  url = "http://app.service.example/hgy_app_service/dowork/select_do_work_all.do"+"?uid="+UID+"&isnew=1&close_time=0"; 
 					 NetWork(7, url);
 				   }
 						
 				else
 				{
 					// Each known error code gets its own toast; any other code shows nothing, and
 					// the dialog stays open.
 					if(flag.equals("-3"))
 					{
 						Toast.makeText(context, "参数为空或格式不对!", 50).show(); 
 						
 					}else if(flag.equals("-5"))
 					{
 						Toast.makeText(context, "一异常错误!", 50).show(); 
 						
 					}else if(flag.equals("-6"))
 					{
 						Toast.makeText(context, "用户不存在,没有操作权限!", 50).show(); 
 						
 					}
 				}
 			}
 			if(msg.what ==7)
 			 {
 				saveOrGetDaiBanInfo.SaveDaiBanInfo(context, rs);
		    }
 			// Tag 0 comes from the error listener, whichever request failed.
 			if (msg.what == 0) {
 				Toast.makeText(context, "网速不给力哦！！", 50).show();
 			} else {
 				// Every other reply rebuilds the grid from lists, even when lists did not change
 				// (tags 5 to 7), so the same choices are shown again.
 				if (lists != null) {
 					myadapter.notifyDataSetChanged();
 					myadapter = new MyAdpter(context, lists);
 					gridView.setAdapter(myadapter);
 				}
 			}
 		};
 	};

	/**
	 * tag becomes Message.what so qyhandle can tell the replies apart; successes and errors both
	 * reach the dialog only through the handler.
	 */
	private void NetWork(final int tag, String url) {
        JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET, url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Response", response.toString());
                        Message message = qyhandle.obtainMessage(tag, response);
                        qyhandle.sendMessage(message);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error.Response", String.valueOf(error));
                Message message = qyhandle.obtainMessage(0, error.toString());
                qyhandle.sendMessage(message);
            }
        });
        reQeue.add(getRequest);
	}

    /**
     * Replaced with a new instance each time a reply rebuilds the grid.
     */
    MyAdpter myadapter;

	/**
	 * Adapter over a fixed array; getItem returns the position, not the string.
	 */
	class MyAdpter extends BaseAdapter {
		Context context;
		String[] list;

		public MyAdpter(Context context, String[] place) {
			this.context = context;
			this.list = place ;
		}

		@Override
		public int getCount() {
			return list.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new holder is created on every call, but it is replaced by the stored one when a
			// view is recycled.
			ViewHolder viewholder = new ViewHolder();
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.sys_layout_room_griditem, null);
				viewholder.tx = (TextView) convertView.findViewById(R.id.whatnumber);
				viewholder.id = (TextView) convertView.findViewById(R.id.whatid);
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}
			// The second TextView is always hidden; only tx shows the choice.
			viewholder.id.setVisibility(View.GONE);
		 	viewholder.tx.setText(list[position]);
			return convertView;
		}
	}

	class ViewHolder {
		private TextView tx,id;
	}

	interface OnGridItemClk {
		public void SetText();
	}                     

}
