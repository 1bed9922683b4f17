/*
 * Shows a product detail screen in one of two modes, chosen by the "Tag" extra: 1 for a group-buy
 * item and 2 for an ordinary item. onCreate sets up the views for that mode and sends a Volley
 * GET. The JSON reply reaches the Handler as message 1, or as message 0 on a network error, and
 * the handler fills in the texts, the badge row, the main image and a list of every item image. In
 * mode 2 the cart and buy buttons open a fragment overlay where the user picks color, size and
 * amount. Confirming either sends an add-to-cart GET, whose reply comes back as message 3, or
 * hands the item to the order confirmation screen. The parsed rows in spxqlistinfos are shared by
 * the handler and the overlay, so the overlay relies on the detail reply having arrived first.
 */
package com.meldelix.sc;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.meldelix.base.BaseAct;
import com.meldelix.main.R;
import com.meldelix.network.BitmapCache;
import com.meldelix.utils.ActUtil;
import com.meldelix.utils.BuyChart_ChildInfo_class;
import com.meldelix.utils.BuyChart_GroupInfo_class;
import com.meldelix.utils.DateFormatAndString_class;
import com.meldelix.utils.JsonUtils;
import com.meldelix.utils.MyPreferences;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ScSpXqAct extends BaseAct{
	/**
	 * Screen width read from preferences in onCreate. It is static because the static
	 * setListViewHeightBasedOnChildren uses it as the height of each image row.
	 */
	static int phoneX;
	String id;
	NetworkImageView image_content;
	ImageView img_back,img_1,img_2,img_3,img_4,img_5,cursor;
	TextView txt_title,txt_content,txt_Zcost,txt_Ycost,txt_Zk,txt_Ycost1,txt_Zk1,txt_Zcost1,txt_title1;
	TextView txt_startime,txt_endtime,txt_count,txt_sc,txt_fx,txt_addr,txt_spTodp;
	TextView txt_three,txt_jifen,txt_zhengpin,txt_lianbao,txt_tuihuo,txt_buychart,txt_sj;
	MyGridViewAdapter myColorAdapter,myGgAdapter;
	RelativeLayout layout_ftg,layout_tg,layout_sjbz;
	Button btn_buy;
	ActUtil actUtil;
	/**
	 * Tag holds the mode from the intent, 1 for group buy and 2 for ordinary. It picks the key
	 * set, which layouts show and what the cart and buy buttons do.
	 */
	int Tag,tag,offset=0,currIndex=0,dpWidth,phoneY;
	/**
	 * colTag and guigTag remember the position last tapped in the color and size grids. buyTag is
	 * 1 for add-to-cart and 2 for buy-now; the opening button sets it, and the confirm button
	 * reads it.
	 */
	int colTag,guigTag,buyTag;
	ArrayList<String> Bigimginfo=new ArrayList<String>();
	String[] colorinfos,guigeinfos;
	private ArrayList<String> mImgList;
	MyAdapter myadapter;
	
	List<String> imgurl;
	RequestQueue reQueue;
	ImageLoader imgLoader;
	/**
	 * mId is the merchant id from the detail reply. thumb is the semicolon-separated list of image
	 * paths. strcolor and strguige hold the chosen color and size. strimgIp is the URL of the
	 * first image.
	 */
	String url,mId,thumb,strcolor,strguige,strimgIp;
	MyPreferences myPreferences;
	String[] Sjkeys={"addr","logo","mername","merphone"};
	LinearLayout layout_pj,layout_gg;
	ListView list_pj,list_xq;
	List<View> listviews;
	/**
	 * Keys copied from each element of the "datas" array when Tag is 1.
	 */
	String[] tgkeys={"nav","thumb","group_title","create_time","stime","price","old_price","merchant",
			"etime","merchants","return_goods","overdue","tree_judge","group_num","tag","id"};
	/**
	 * Keys copied in mode 2. "color" and "attributes" feed the overlay grids, and "merchants"
	 * holds a nested JSON string.
	 */
	String[] ftgkeys={"thumb","create_time","return_goods","product_area","sale_unit","guarantee","genuine","give_points"
			,"three_pack","color","mulprice","amount","promotion","nav","price","merchant","pname","promotion_price",
			"promotion_prices","prices","merchants","tag","id","attributes","old_price"};
	/**
	 * Rows from the last detail reply. Both the handler and the overlay read element 0, so they
	 * assume at least one row.
	 */
	List<HashMap<String, String>> spxqlistinfos=new ArrayList<HashMap<String,String>>();
	/**
	 * True from the moment an overlay is scheduled until hideTheAssert removes it, which keeps a
	 * second overlay from stacking.
	 */
	private boolean showAssert=false;
	Fragment assertFragment;
	LayoutInflater inflater;
	private View rootView;
	/**
	 * msg.what is the tag passed to Network: 1 for the detail reply, 3 for the cart reply, 0 for
	 * any Volley error, and -1 for an empty result. msg.obj is a JSONObject or a VolleyError,
	 * turned into a String so the "flag" field can be read.
	 */
	Handler handle=new Handler(){
		public void handleMessage(android.os.Message msg) {
			String info=String.valueOf(msg.obj);
			String flag=JsonUtils.getJSONString(info, "flag");
			if(msg.what==0)
				Toast.makeText(ScSpXqAct.this, "当前网络不给力哦！", 50).show();
			if(msg.what==-1)
				Toast.makeText(ScSpXqAct.this, "该类信息为空！", 50).show();
			// The screen is filled only when the server's flag is "1". Each loop pass overwrites
			// the same views, so with several rows the last row's text wins.
			if(msg.what==1&&flag.equals("1")){
				layout_sjbz.setVisibility(View.VISIBLE);
				if(Tag==1){
					spxqlistinfos=JsonUtils.getJsonArrayList(info, "datas", tgkeys);
					for(int i=0;i<spxqlistinfos.size();i++){
						thumb=spxqlistinfos.get(i).get("thumb");
						txt_title.setText(spxqlistinfos.get(i).get("group_title")+"...");
						txt_Ycost1.setText("￥"+spxqlistinfos.get(i).get("old_price"));
						txt_Zcost1.setText(spxqlistinfos.get(i).get("price"));
						txt_title1.setText(spxqlistinfos.get(i).get("group_title"));
						
						txt_content.setText("暂无");
						
						txt_startime.setText(DateFormatAndString_class.getStrTime(spxqlistinfos.get(i).get("stime")));
						txt_endtime.setText(DateFormatAndString_class.getStrTime(spxqlistinfos.get(i).get("etime")));
						txt_count.setText(spxqlistinfos.get(i).get("group_num")+"人已参加");
						
						// In mode 1 each flag hides one badge and its icon when it is 0:
						// return_goods hides the first badge, overdue the second and tree_judge
						// the third. Badges are only ever hidden here, never shown again, and a
						// non-numeric flag makes parseInt throw.
						int return_goods=Integer.parseInt(spxqlistinfos.get(i).get("return_goods"));
						int overdue=Integer.parseInt(spxqlistinfos.get(i).get("overdue"));
						int tree_judge=Integer.parseInt(spxqlistinfos.get(i).get("tree_judge"));
						if(return_goods==0){
							txt_three.setVisibility(View.GONE);
							img_1.setVisibility(View.GONE);
						}
						if(overdue==0){
							txt_jifen.setVisibility(View.GONE);
							img_2.setVisibility(View.GONE);
						}
						if(tree_judge==0){
							txt_zhengpin.setVisibility(View.GONE);
							img_3.setVisibility(View.GONE);
						}
					}
				}else if(Tag==2){
					spxqlistinfos=JsonUtils.getJsonArrayList(info, "datas", ftgkeys);
					for(int j=0;j<spxqlistinfos.size();j++){
						txt_title.setText(spxqlistinfos.get(j).get("pname"));
						txt_Zcost.setText(spxqlistinfos.get(j).get("price"));
						txt_title1.setText(spxqlistinfos.get(j).get("pname"));
						thumb=spxqlistinfos.get(j).get("thumb");
						
						// In mode 2 five flags map one-to-one onto the five badges: three_pack,
						// give_points, genuine, guarantee and return_goods, in badge order. A 0
						// hides that badge and its icon.
						int return_goods=Integer.parseInt(spxqlistinfos.get(j).get("return_goods"));
						int guarantee=Integer.parseInt(spxqlistinfos.get(j).get("guarantee"));
						int genuine=Integer.parseInt(spxqlistinfos.get(j).get("genuine"));
						int give_points=Integer.parseInt(spxqlistinfos.get(j).get("give_points"));
						int three_pack=Integer.parseInt(spxqlistinfos.get(j).get("three_pack"));
						if(three_pack==0){
							txt_three.setVisibility(View.GONE);
							img_1.setVisibility(View.GONE);
						}
						if(give_points==0){
							txt_jifen.setVisibility(View.GONE);
							img_2.setVisibility(View.GONE);
						}
						if(genuine==0){
							txt_zhengpin.setVisibility(View.GONE);
							img_3.setVisibility(View.GONE);
						}
						if(guarantee==0){
							txt_lianbao.setVisibility(View.GONE);
							img_4.setVisibility(View.GONE);
						}
						if(return_goods==0){
							txt_tuihuo.setVisibility(View.GONE);
							img_5.setVisibility(View.GONE);
						}
					}
				}
				// The merchant id and address come from the first row. The "merchants" value is
				// itself a JSON string. When the address is empty or the literal text "null", the
				// placeholder is shown instead.
				mId=spxqlistinfos.get(0).get("merchant");
				String addr=JsonUtils.getJSONString(spxqlistinfos.get(0).get("merchants"), "addr");
				if(!addr.equals("")&&!addr.isEmpty()&&!addr.equals("null"))
					txt_addr.setText(addr);
				else
					txt_addr.setText("暂无");
				// This must come after the loop, because getImgData and getGridViewData read the
				// thumb value that the loop just set.
				strimgIp=getImgData();
				image_content.setErrorImageResId(R.drawable.pub_noimg);  
				image_content.setDefaultImageResId(R.drawable.pub_noimg);
				image_content.setImageUrl(strimgIp, imgLoader); 
				// getGridViewData returns null only when thumb is empty. The list's height is then
				// fixed so every image row is laid out at full size.
				mImgList=getGridViewData();
				//listview下面（没有图片时不显示列表）
				if(mImgList!=null){
					myadapter=new MyAdapter(ScSpXqAct.this, mImgList);
					list_xq.setAdapter(myadapter);
					setListViewHeightBasedOnChildren(list_xq);
				}
			}
			// A successful cart reply shows a toast and closes the overlay, which also frees
			// showAssert for the next tap.
			if(msg.what==3&&flag.equals("1")){
				Toast.makeText(ScSpXqAct.this, "恭喜您成功加入购物车！", 50).show();
				hideTheAssert();
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This has to run before super.onCreate, because super.onCreate is where saved fragments
		// would be restored from this bundle.
		if (savedInstanceState != null) savedInstanceState.remove("android:fragments");//购买浮层不恢复（内部类无法重建），再点即可打开
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.layout_sc_spxq);
		actUtil=actUtil.getActUtil();
		AddAct(this);
		reQueue=Volley.newRequestQueue(this);
		imgLoader = new ImageLoader(this.reQueue, new BitmapCache());
		myPreferences=MyPreferences.getPreferences();
		myPreferences.init(this);
		// phoneX has to be set before findView, which sizes the main image from it.
		phoneX=Integer.parseInt(myPreferences.getPhoneX());
 		Bundle bundle=getIntent().getExtras();
 		// Tag arrives as a String extra and is parsed to an int. Any value other than 1 or 2
 		// leaves both layouts as the XML defines them.
 		Tag=Integer.parseInt(bundle.getString("Tag"));
 		findView();
 		// Group-buy mode uses only three badges, so the fourth and fifth badges and their icons
 		// are hidden.
 		if(Tag==1){
 			id=bundle.getString("id");
 			layout_tg.setVisibility(View.VISIBLE);
 			layout_ftg.setVisibility(View.GONE);
 			btn_buy.setText("立即参团");
 			txt_three.setText("三包\n承诺");
			txt_jifen.setText("赠送\n积分");
			txt_zhengpin.setText("绝对\n正品");
			txt_lianbao.setVisibility(View.GONE);
			txt_tuihuo.setVisibility(View.GONE);
			img_4.setVisibility(View.GONE);
			img_5.setVisibility(View.GONE);
 		}else if(Tag==2){
 			layout_ftg.setVisibility(View.VISIBLE);
 			layout_tg.setVisibility(View.GONE);
 			btn_buy.setText("立即购买");
 			txt_three.setText("三包\n承诺");
			txt_jifen.setText("赠送\n积分");
			txt_zhengpin.setText("绝对\n正品");
			txt_lianbao.setText("全国\n联保");
			txt_tuihuo.setText("七天\n退货");
			txt_Zk.setVisibility(View.GONE);
 			txt_Ycost.setVisibility(View.GONE);
 			layout_gg.setVisibility(View.VISIBLE);
 		}
 		url=bundle.getString("url");
 		// The reply comes back to the Handler as message 1.
 		Network(1, url);
	}
	/**
	 * Splits thumb on ';', skips empty segments, drops the first character of each segment and
	 * adds the file host prefix. For example, "./a.jpg;;./b.jpg" gives two URLs ending in "/a.jpg"
	 * and "/b.jpg". A thumb made only of separators, such as ";;", gives an empty list rather than
	 * null.
	 */
	private ArrayList<String> getGridViewData() {
		if(!thumb.isEmpty()){
			String[] imglist=thumb.split(";");
			ArrayList<String> imginfo=new ArrayList<String>();
			ArrayList<String> strImg=new ArrayList<String>();
			String ip;
			for(int i=0,y=imglist.length;i<y;i++){
				if(imglist[i].isEmpty())//连续的分号之间没有图片
					continue;
				ip=imglist[i].substring(1);
				strImg.add("http://file.mall.example"+ip);
			}
			imginfo.addAll(strImg);
			return imginfo;
		}else
			return null;
	    
	}
	/**
	 * Uses only the first segment of thumb, with its first character dropped and the same host
	 * prefix as the list. Empty segments are not skipped here, and an empty thumb gives null.
	 */
	private String getImgData() {
		if(!thumb.isEmpty()){
			String[] imglist=thumb.split(";");
			return "http://file.mall.example"+imglist[0].substring(1);
		}else
			return null;
	}
	/**
	 * Must run after setContentView and after phoneX is known. The main image is phoneX wide and
	 * half as high; a width of 1080 gives 1080 by 540.
	 */
	void findView(){
		image_content=(NetworkImageView) findViewById(R.id.img_sc_spxq_xq_content);
		image_content.getLayoutParams().height=phoneX/2;
		image_content.getLayoutParams().width=phoneX;
		txt_title=(TextView) findViewById(R.id.txt_sc_spxq_title);
		txt_title1=(TextView) findViewById(R.id.txt_sc_spxq_xq_content);
		txt_content=(TextView) findViewById(R.id.txt_sc_spxq_content);
		txt_Zcost=(TextView) findViewById(R.id.txt_sc_spxq_xq_Zcost);
		txt_Ycost=(TextView) findViewById(R.id.txt_spxq_xq_Ycost);
		txt_Zk=(TextView) findViewById(R.id.txt_spxq_zk);
		txt_Zcost1=(TextView) findViewById(R.id.txt_sc_spxq_xq_Zcost1);
		txt_Ycost1=(TextView) findViewById(R.id.txt_spxq_xq_Ycost1);
		txt_Zk1=(TextView) findViewById(R.id.txt_spxq_zk1);
		txt_startime=(TextView) findViewById(R.id.txt_sc_spxq_startdate);
		txt_endtime=(TextView) findViewById(R.id.txt_sc_spxq_enddate);
		txt_count=(TextView) findViewById(R.id.txt_sc_spxq_count);
		txt_sc=(TextView) findViewById(R.id.txt_spxq_sc);
		txt_fx=(TextView) findViewById(R.id.txt_spxq_fx);
		txt_addr=(TextView) findViewById(R.id.txt_spxq_xq_addr);
		txt_three=(TextView) findViewById(R.id.txt_sc_spxq_three);
		txt_jifen=(TextView) findViewById(R.id.txt_sc_spxq_jifen);
		txt_zhengpin=(TextView) findViewById(R.id.txt_sc_spxq_zhp);
		txt_lianbao=(TextView) findViewById(R.id.txt_sc_spxq_lb);
		txt_tuihuo=(TextView) findViewById(R.id.txt_sc_spxq_tuih);
		txt_buychart=(TextView) findViewById(R.id.txt_sc_spxq_gwc);
		txt_sj=(TextView) findViewById(R.id.txt_sc_spxq_sj);
		// Only mode 2 reacts. buyTag is set before the overlay opens because the confirm button
		// decides between cart and buy-now from it.
		txt_buychart.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//显示购物车界面
				if(Tag==1){
					
				}else if(Tag==2){
					buyTag=1;
					ShowlayoutBuy();
				}
			}
		});
		btn_buy=(Button) findViewById(R.id.btn_sc_spxq_buy);
		btn_buy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(Tag==1){
					
				}else if(Tag==2){
					buyTag=2;
					ShowlayoutBuy();
				}
			}
		});
		txt_spTodp=(TextView) findViewById(R.id.txt_sc_spxq_Todp);
		// Opens the shop detail screen with Tag "2" and the merchant id. mId stays null until the
		// detail reply has been handled.
		txt_spTodp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				actUtil.MoveToNewAct(ScSpXqAct.this, ScDpXqAct.class, 
						new String[]{"Tag","ID"}, new String[]{"2",mId});
			}
		});
		layout_ftg=(RelativeLayout) findViewById(R.id.layout_ftg);
		layout_tg=(RelativeLayout) findViewById(R.id.layout_tg);
		// The guarantee area stays hidden until a reply with flag "1" makes it visible.
		layout_sjbz=(RelativeLayout) findViewById(R.id.layout_cn);
		layout_sjbz.setVisibility(View.GONE);
		layout_gg=(LinearLayout) findViewById(R.id.layout_sc_spxq_guige);
		layout_gg.setVisibility(View.GONE);
		img_1=(ImageView) findViewById(R.id.sc_spxq_img1);
		img_2=(ImageView) findViewById(R.id.sc_spxq_img2);
		img_3=(ImageView) findViewById(R.id.sc_spxq_img3);
		img_4=(ImageView) findViewById(R.id.sc_spxq_img4);
		img_5=(ImageView) findViewById(R.id.sc_spxq_img5);
		img_back=(ImageView) findViewById(R.id.img_sc_cpxq_back);
		img_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ScSpXqAct.this.finish();
			}
		});
		// Opens the overlay without setting buyTag, so the confirm button acts on whatever buyTag
		// was last set. While buyTag is still 0, confirming sends nothing.
		layout_gg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShowlayoutBuy();
			}
		});
		list_xq=(ListView) findViewById(R.id.sc_spxq_listview);
   	}
	/**
	 * Backs the detail list with one image URL per row.
	 */
	class MyAdapter extends BaseAdapter{
		Context context;//上下文
		ArrayList<String> mImgList;//图片列表
		LayoutInflater inflater;

		public MyAdapter(Context context,ArrayList<String> mImgList) {
			this.context = context;
			this.mImgList=mImgList;
			this.inflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return mImgList.size();
		}

		@Override
		public Object getItem(int position) {
			return mImgList.get(position);
		}
	
		@Override
		public long getItemId(int position) {
			return position;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh holder is made on every call, but a recycled row replaces it with the holder
			// stored in that row's tag.
			ViewHolder holder=new ViewHolder();
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.layout_sc_spxq_xqitem, null);
				holder.img = (NetworkImageView) convertView.findViewById(R.id.networkimage1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			//设置图片的宽度，联网获取图片
			holder.img.setDefaultImageResId(R.drawable.pub_noimg);
			holder.img.setErrorImageResId(R.drawable.pub_noimg);
			final String img = mImgList.get(position).trim();
			// Each row is a phoneX by phoneX square, which is the row height
			// setListViewHeightBasedOnChildren assumes.
			holder.img.getLayoutParams().height=phoneX;
			holder.img.getLayoutParams().width=phoneX;
			holder.img.setImageUrl(img, imgLoader);
			return convertView;
		}
	}
	class ViewHolder{
		NetworkImageView img;
	}
	/**
	 * The height is computed from phoneX rather than by measuring rows: count times phoneX plus
	 * one divider between each pair of rows. For example, 3 images at phoneX 1080 with a divider
	 * of 2 give 3240 + 4 = 3244.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView){
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
		    return;
		}
		int totalHeight = 0; 
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
			totalHeight+=phoneX;//每行图片高phoneX
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams(); 
		params.height = totalHeight
		+ (listView.getDividerHeight() * (listAdapter.getCount() - 1)); 
		listView.setLayoutParams(params);
	}
	/**
	 * tag becomes msg.what on success, while every error is sent as what 0. The handler therefore
	 * cannot tell which request failed.
	 */
	private void Network(final int tag,String url) {
		JsonObjectRequest getRequest = new JsonObjectRequest(
			Method.GET, url, null, 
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
					Log.d("Error.Response", String.valueOf(error));
					Message message = handle.obtainMessage(0, error); 
					handle.sendMessage(message);
				} 
			} 
		); 
		reQueue.add(getRequest); 
	}
	/**
	 * The fragment sizes itself from rootView, so this waits 500 ms and then retries every 100 ms
	 * until the root has a width. It stops if the screen is finishing.
	 */
	public void ShowlayoutBuy(){
		if(showAssert)//浮层已打开或正在打开：再点不再加一层
			return;
		showAssert=true;
		rootView=findViewById(R.id.framlayout_sp_buyroot);
		final Handler mHandler=new Handler();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run(){
				if(isFinishing())//界面已关闭就不再加浮层
					return;
				if(rootView.getWidth()>0){
					//beginTransaction()开始一个fragment事务;
					assertFragment = new MyJobDetailsAssertFragment(); 
					// commitAllowingStateLoss lets the add go through even when the state has
					// already been saved, such as after a delayed run.
					getFragmentManager().beginTransaction().add(R.id.framlayout_sp_buyroot, assertFragment).commitAllowingStateLoss();
				}else
					mHandler.postDelayed(this, 100);
			}
		}, 500);
	}
	/**
	 * An inner, non-static fragment, so it can read and write the activity's fields directly. It
	 * reads row 0 of spxqlistinfos for colors, sizes, price and name, so a detail reply must
	 * already be loaded.
	 */
	public class MyJobDetailsAssertFragment extends Fragment {
		public void MyJobDetailsAssertFragment() {}
		Button btn_jia,btn_jian,btn_insure;
		EditText edt_count;
		TextView txt_buy_cost,txt_buy_notic,txt_buy_title;
		GridView gridview_color,gridview_gg;
		ImageView img_buy_clos;
		NetworkImageView img_sp;
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View     view = inflater.inflate(R.layout.sys_layout_buy, null);
			// Fills the whole root, using the size measured before the fragment was added.
			ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(rootView.getWidth(), rootView.getHeight());
			view.setLayoutParams(params);
			img_buy_clos=(ImageView) view.findViewById(R.id.sc_spxq_buy_close);
			img_buy_clos.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideTheAssert();
				}
			});
			gridview_color=(GridView) view.findViewById(R.id.sc_spxq_buy_gridview_ys);
			// Colors are split on newlines and sizes on commas. For example, "red\nblue" gives two
			// color cells.
			colorinfos=spxqlistinfos.get(0).get("color").split("\n");
			myColorAdapter=new MyGridViewAdapter(ScSpXqAct.this, colorinfos);
			gridview_color.setAdapter(myColorAdapter);
			
			gridview_gg=(GridView) view.findViewById(R.id.sc_spxq_buy_gridview_gg);
			guigeinfos=spxqlistinfos.get(0).get("attributes").split(",");
			myGgAdapter=new MyGridViewAdapter(ScSpXqAct.this, guigeinfos);
			gridview_gg.setAdapter(myGgAdapter);
			
			// Every tap flips isColor. From false it selects the tapped color. From true it shows
			// a prompt if the same cell is tapped again, otherwise it takes the new color, but the
			// flag still turns false. The hint text combines the color state with isGuiGe.
			gridview_color.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					if(isColor&&isGuiGe){
						if(colTag==position){
							txt_buy_notic.setText("请选择顏色！");
						}
						else{
							strcolor=colorinfos[position];
							txt_buy_notic.setText("“"+strcolor+"”"+"“"+strguige+"”");
						}
						isColor=false;
					}
					else if(isColor&&!isGuiGe){
						if(colTag==position){
							txt_buy_notic.setText("请选择顏色和尺寸！");
						}else{
							strcolor=colorinfos[position];
							txt_buy_notic.setText("请选择尺寸！");
						}
						isColor=false;
					}else if(!isColor&&isGuiGe){
						strcolor=colorinfos[position];
						Toast.makeText(ScSpXqAct.this, "您取消了"+colorinfos[position], 50).show();
						txt_buy_notic.setText("“"+strcolor+"”"+"“"+strguige+"”");
						isColor=true;
					}
					else if(!isColor&&!isGuiGe){
						strcolor=colorinfos[position];
						Toast.makeText(ScSpXqAct.this, "您当前选中的是"+colorinfos[position], 50).show();
						txt_buy_notic.setText("请选择尺寸！");
						isColor=true;
					}
					// Recorded after every branch, so the next tap is compared with this one.
					colTag=position;
				}
			});
			// Mirrors the color grid: each tap flips isGuiGe and compares the position with
			// guigTag. A deselect leaves strguige holding its last value.
			gridview_gg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					if(isGuiGe&&isColor){
						if(guigTag==position){
							txt_buy_notic.setText("请选择尺寸！");
						}
						else{
							strguige=guigeinfos[position];
							txt_buy_notic.setText("“"+strcolor+"”"+"“"+strguige+"”");
						}
						isGuiGe=false;
					}
					else if(isGuiGe&&!isColor){
						if(guigTag==position){
							txt_buy_notic.setText("请选择顏色和尺寸！");
						}else{
							strguige=guigeinfos[position];
							txt_buy_notic.setText("请选择顏色！");
						}
						isGuiGe=false;
					}else if(!isGuiGe&&isColor){
						strguige=guigeinfos[position];
						txt_buy_notic.setText("“"+strcolor+"”"+"“"+strguige+"”");
						isGuiGe=true;
					}
					else if(!isGuiGe&&!isColor){
						strguige=guigeinfos[position];
						txt_buy_notic.setText("请选择颜色！");
						isGuiGe=true;
					}
					guigTag=position;
				}
			});
			img_sp=(NetworkImageView) view.findViewById(R.id.sc_spxq_buy_sp);
			img_sp.setErrorImageResId(R.drawable.pub_noimg);
			img_sp.setDefaultImageResId(R.drawable.pub_noimg);
			img_sp.setImageUrl(strimgIp, imgLoader);
			edt_count=(EditText) view.findViewById(R.id.edt_sc_spxq_buy_count);
			txt_buy_cost=(TextView) view.findViewById(R.id.txt_sc_spxq_buy_cost);
			txt_buy_cost.setText(spxqlistinfos.get(0).get("price"));
			txt_buy_notic=(TextView) view.findViewById(R.id.txt_sc_spxq_buy_notic);
			txt_buy_notic.setText("请选择“颜色”和“尺寸”");
			txt_buy_title=(TextView) view.findViewById(R.id.txt_sc_spxq_buy_title);
			txt_buy_title.setText(spxqlistinfos.get(0).get("pname"));
			btn_jia=(Button) view.findViewById(R.id.btn_sc_spxq_buy_jia);
			btn_jia.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// For example, "3" becomes "4", and an empty field becomes "1". Any increase
					// makes the minus button usable again.
					int count=edt_count.getText().length()==0?0:Integer.parseInt(edt_count.getText().toString());//清空的数量从0加起
					count++;
					edt_count.setText(String.valueOf(count));
					btn_jian.setEnabled(true);
				}
			});
			btn_jian=(Button) view.findViewById(R.id.btn_sc_spxq_buy_jian);
			// Minus starts disabled. The plus button is the only thing that enables it.
			btn_jian.setEnabled(false);
			btn_jian.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// At 1 the count never drops to 0; the button disables itself instead. For
					// example, "2" becomes "1" and stays enabled, and the next tap sees 1 and
					// disables.
					int count=edt_count.getText().length()==0?1:Integer.parseInt(edt_count.getText().toString());//清空的数量不能再减
					if(count==1)
						btn_jian.setEnabled(false);
					else{
						count--;
						edt_count.setText(String.valueOf(count));
					}
				}
			});
			btn_insure=(Button) view.findViewById(R.id.btn_sc_spxq_buy_insure);
			btn_insure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(strcolor==null||edt_count.getText().length()==0)//未选颜色或数量为空：不提交，浮层和提示留着
						return;
					// Add-to-cart builds a GET query by hand. Only the name and the color text are
					// URL-encoded, product_color is always "0", and the cover is the raw first
					// thumb segment. The reply arrives as message 3.
					if(buyTag==1){
						String id=spxqlistinfos.get(0).get("id");
						String product_name=spxqlistinfos.get(0).get("pname");
						String product_price=spxqlistinfos.get(0).get("price");
						String old_price=spxqlistinfos.get(0).get("old_price");
						String product_cover=spxqlistinfos.get(0).get("thumb");
						String[] thumbs=product_cover.split(";");
						product_cover=thumbs[0];
						String member_id=myPreferences.getUid();
						String merchant=spxqlistinfos.get(0).get("merchant");
						String promotion=spxqlistinfos.get(0).get("promotion");
						String product_color= String.valueOf(0);
						// For example, color "red" and size "XL" give "red XL". With no size
						// chosen, the text is just "red".
						String product_color_text=strguige==null?strcolor:strcolor+" "+strguige;//所选尺寸随颜色一起记入购物车
						String amount=edt_count.getText().toString();
						try {
							product_name=URLEncoder.encode(product_name,"UTF-8");
							product_color_text=URLEncoder.encode(product_color_text, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						Network(3, "http://app.mall.example/app_service/cart/add_cart.do?"
								+ "product_id="+id+"&product_name="+product_name+"&product_price="+product_price
								+"&old_price="+old_price+"&product_cover="+product_cover+"&member_id="+member_id
								+"&merchant="+merchant+"&promotion="+promotion+"&amount="+amount+"&product_color"
										+ "="+product_color+"&product_color_text="+product_color_text );
					}else if(buyTag==2){
						hideTheAssert();
						//所选商品作为一个商家的订单交给订单确认界面
						String merchants=spxqlistinfos.get(0).get("merchants");
						BuyChart_GroupInfo_class groupDates=new BuyChart_GroupInfo_class();
						groupDates.setMid(Integer.parseInt(mId));
						groupDates.setMername(JsonUtils.getJSONString(merchants, "mername"));
						groupDates.setMerphone(JsonUtils.getJSONString(merchants, "merphone"));
						groupDates.setLogo(JsonUtils.getJSONString(merchants, "logo"));
						BuyChart_ChildInfo_class childDatas=new BuyChart_ChildInfo_class();
						childDatas.setAmount(Integer.parseInt(edt_count.getText().toString()));
						childDatas.setProduct_color_text(strguige==null?strcolor:strcolor+" "+strguige);
						childDatas.setProduct_cover(spxqlistinfos.get(0).get("thumb").split(";")[0]);
						childDatas.setProduct_id(Integer.parseInt(spxqlistinfos.get(0).get("id")));
						childDatas.setProduct_name(spxqlistinfos.get(0).get("pname"));
						childDatas.setProduct_price(Double.parseDouble(spxqlistinfos.get(0).get("price")));
						childDatas.setOld_price(Double.parseDouble(spxqlistinfos.get(0).get("old_price")));
						List<BuyChart_ChildInfo_class> childitems=new ArrayList<BuyChart_ChildInfo_class>();
						childitems.add(childDatas);
						groupDates.setChildren(childitems);
						Intent intent=new Intent(ScSpXqAct.this, ScDdInsureAct.class);
						// The order confirmation screen receives the groups under the "groupinfos"
						// key as an array.
						intent.putExtra("groupinfos", new Object[]{groupDates});
						startActivity(intent);
					}
				}
			});
			// Set again once the view is built, so the flag stays true for as long as the overlay
			// is showing.
			showAssert=true;
			return view;
		}
	}
	/**
	 * Removes the current overlay and clears the flag so the next tap can open a new one. It
	 * assumes assertFragment was set by an earlier ShowlayoutBuy.
	 */
	private void hideTheAssert() {
		getFragmentManager().beginTransaction().remove(assertFragment).commit();
		showAssert=false;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the Volley dispatchers when the screen is destroyed.
		reQueue.stop();
	}
	/**
	 * Shows each string of the array as one grid cell. getItem returns the position, not the text.
	 */
	class MyGridViewAdapter extends BaseAdapter{

		Context mcontext;
		LayoutInflater inflater;
		String[] infos;
		public MyGridViewAdapter(Context context,String[] infos){
			mcontext=context;
			inflater=LayoutInflater.from(mcontext);
			this.infos=infos;
		}
		@Override
		public int getCount() {
			return infos.length;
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
			BuyHolder holder = new BuyHolder();
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_sumorcolor, null);
				holder.buy_id = (TextView) convertView.findViewById(R.id.buy_id);
				holder.buy_name = (TextView) convertView.findViewById(R.id.buy_name);
				convertView.setTag(holder);
			} else {
				holder= (BuyHolder) convertView.getTag();
			}
			holder.buy_name.setText(infos[position]);
			return convertView;
		}
	}
	/**
	 * Shared by both grids and never reset when the overlay is reopened, so selection state
	 * carries over between overlays during one activity instance.
	 */
	boolean isColor=false,isGuiGe=false;
	class BuyHolder{
		TextView buy_id,buy_name;
	}
}
