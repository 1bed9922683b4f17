/*
 * A Fragment that shows a shop home page with a three-page banner pager, eight category images and
 * six recommended advert images, all loaded from one advert list. onActivityCreated reads the
 * screen width from preferences, finds the views and sends one Volley GET. The reply, or the
 * error, goes to the handle Handler as a Message whose what is the request tag (1), or 0 on error.
 * When flag is "1", list entries 0–2 fill the banner and entries 3–8 fill the six recommended
 * images, whose ad_no onClick later reads. timetask turns the banner every 3.5 seconds while the
 * fragment is started.
 */
package com.meldelix.main;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.meldelix.adapter.ScTopPageViewAdpter;
import com.meldelix.network.BitmapCache;
import com.meldelix.progress.CustomProgressDialog;
import com.meldelix.sc.ScDpAct;
import com.meldelix.sc.ScFcAct;
import com.meldelix.sc.ScSpAct;
import com.meldelix.utils.ActUtil;
import com.meldelix.utils.Contants;
import com.meldelix.utils.JsonUtils;
import com.meldelix.utils.MyPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SqDsAct extends Fragment implements View.OnClickListener {
	Context mcontext;
	View view;
	Contants contants;
	RequestQueue reQueue;
	ActUtil actUtil;
	MyPreferences myPreferences;
	ImageLoader imageLoader;
	private CustomProgressDialog cuProgressDialog;
	String[] livekeys = {"mername","merphone","old_price","merchant","nav","etime","group_title","thumb","price","tag","id"};
	private ViewPager viewpager;
	/**
	 * cur is the page now shown and old the page whose dot was last highlighted; both start at
	 * page 0, matching the pager's first page.
	 */
	private int cur=0,old=0;
	List<View> dot = new ArrayList<View>();
	List<NetworkImageView> imagelist=new ArrayList<NetworkImageView>();
	private int[] images={R.raw.sc_top1,R.raw.sc_top2,R.raw.sc_top3,R.raw.sc_top4,R.raw.sc_top1};
	//话灯片网址
	List<HashMap<String, String>> infos;
	/**
	 * phoneX is the width read from preferences in onActivityCreated and sizes the banner.
	 */
	int phoneX;
	int phoneY;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so the root's XML layout params are not resolved against the
		// container.
		return inflater.inflate(R.layout.layout_home_sqds, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// These fields must be set before initView and Network run, since the handler later uses
		// mcontext, reQueue and view; getView() is non-null here because onCreateView already
		// returned the layout.
		actUtil=ActUtil.getActUtil();
		mcontext=getActivity();
		view=getView();
		myPreferences=MyPreferences.getPreferences();
		myPreferences.init(mcontext);
		// getPhoneX gives a string; a value that is not a whole number makes parseInt throw
		// NumberFormatException here.
		phoneX=Integer.parseInt(myPreferences.getPhoneX());
		reQueue=Volley.newRequestQueue(mcontext);
		cuProgressDialog=new CustomProgressDialog(mcontext);
		initView();
		// Tag 1 becomes msg.what, the case the handler parses as the advert list.
		Network(1,"http://app.shop.example/app_service/adv/select_advlist.do");
		super.onActivityCreated(savedInstanceState);
	}

	private void initView() {
		viewpager = (ViewPager) view.findViewById(R.id.vp);
		FrameLayout layout=(FrameLayout) view.findViewById(R.id.gallery);
		// Keeps the banner at a 2:1 ratio, e.g. a width of 1080 gives a height of 540; the params
		// type is LinearLayout's.
		layout.setLayoutParams(new LinearLayout.LayoutParams(phoneX, phoneX/2));
		//找到所有零售图片ID
		img_jz=(ImageView) view.findViewById(R.id.sc_jz);
		img_yzh=(ImageView) view.findViewById(R.id.sc_yzjh);
		img_live=(ImageView) view.findViewById(R.id.sc_live);
		img_cl=(ImageView) view.findViewById(R.id.sc_cl);
		img_jd=(ImageView) view.findViewById(R.id.sc_jd);
		img_jj=(ImageView) view.findViewById(R.id.sc_jj);
		img_jc=(ImageView) view.findViewById(R.id.sc_jc);
		img_fc=(ImageView) view.findViewById(R.id.sc_fc);
		//给所有零售图片设置监听
		img_jz.setOnClickListener(this);
		img_yzh.setOnClickListener(this);
		img_live.setOnClickListener(this);
		img_cl.setOnClickListener(this);
		img_jd.setOnClickListener(this);
		img_jj.setOnClickListener(this);
		img_jc.setOnClickListener(this);
		img_fc.setOnClickListener(this);
		img_sc_tj1=(NetworkImageView) view.findViewById(R.id.img_sc_tj1);
		img_sc_tj2=(NetworkImageView) view.findViewById(R.id.img_sc_tj2);
		img_sc_tj3=(NetworkImageView) view.findViewById(R.id.img_sc_tj3);
		img_sc_tj4=(NetworkImageView) view.findViewById(R.id.img_sc_tj4);
		img_sc_tj5=(NetworkImageView) view.findViewById(R.id.img_sc_tj5);
		img_sc_tj6=(NetworkImageView) view.findViewById(R.id.img_sc_tj6);
		img_sc_tj1.setOnClickListener(this);
		img_sc_tj2.setOnClickListener(this);
		img_sc_tj3.setOnClickListener(this);
		img_sc_tj4.setOnClickListener(this);
		img_sc_tj5.setOnClickListener(this);
		img_sc_tj6.setOnClickListener(this);
	}
	ImageView img_jz,img_yzh,img_live,img_cl,img_jd,img_jj,img_jc,img_fc;
	NetworkImageView img_sc_tj1,img_sc_tj2,img_sc_tj3,img_sc_tj4,img_sc_tj5,img_sc_tj6;
	List<String> imgurl;
	/**
	 * new Handler() binds to the looper of the thread that builds the fragment, and timetask runs
	 * on that looper.
	 */
	Handler start=new Handler();
	Runnable timetask = new Runnable() {  
		public void run() {
			// Wraps around the pages: with 3 pages, cur 2 becomes (2+1)%3 = 0. It is posted only
			// after imagelist holds pages, so the size is not zero here.
			cur=(cur+1)%imagelist.size();
			viewpager.setCurrentItem(cur);
			// Reposts itself every 3.5 s. The loop ends when onStop removes it; onStart posts it again.
			start.postDelayed(timetask, 3500);
		}  
	};

	@SuppressLint("HandlerLeak")
	Handler handle=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// msg.obj is the JSONObject on success or the VolleyError on failure; both are turned
			// into text before flag is read.
			String info = String.valueOf(msg.obj);
			String flag = JsonUtils.getJSONString(info, "flag");
			if (msg.what == 0) {
				Toast.makeText(mcontext, "当前网络不给力哦！",50).show();
			} 
			// With && the flag check runs only when what is 1, so an error message never reaches
			// flag.equals.
			if (msg.what == 1&&flag.equals("1")) {
				// Only the advpic and ad_no fields of each "datas" entry are kept; the list order
				// decides which view shows which entry.
				infos = JsonUtils.getJsonArrayList(info, "datas", new String[] { "advpic","ad_no" });
				//值变图片
				getHuadengpian(infos);

				// getHuadengpian has just created imageLoader, so it must run before these
				// setImageUrl calls.
				img_sc_tj1.setErrorImageResId(R.drawable.pub_noimg);
				img_sc_tj1.setDefaultImageResId(R.drawable.pub_noimg);
				img_sc_tj1.setScaleType(ImageView.ScaleType.FIT_XY);
				try {
					// substring(1) drops advpic's first character before it is joined to the file
					// host. A missing entry or field throws inside the try and is only logged, so
					// that image stays without a URL.
					img_sc_tj1.setImageUrl("http://file.shop.example"+infos.get(3).get("advpic").substring(1),imageLoader);
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				img_sc_tj2.setErrorImageResId(R.drawable.pub_noimg);
				img_sc_tj2.setDefaultImageResId(R.drawable.pub_noimg);
				img_sc_tj2.setScaleType(ImageView.ScaleType.FIT_XY);
				try {
					img_sc_tj2.setImageUrl("http://file.shop.example"+infos.get(4).get("advpic").substring(1),imageLoader);
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				img_sc_tj3.setErrorImageResId(R.drawable.pub_noimg);
				img_sc_tj3.setDefaultImageResId(R.drawable.pub_noimg);
				img_sc_tj3.setScaleType(ImageView.ScaleType.FIT_XY);
				try {
					img_sc_tj3.setImageUrl("http://file.shop.example"+infos.get(5).get("advpic").substring(1),imageLoader);
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				img_sc_tj4.setErrorImageResId(R.drawable.pub_noimg);
				img_sc_tj4.setDefaultImageResId(R.drawable.pub_noimg);
				img_sc_tj4.setScaleType(ImageView.ScaleType.FIT_XY);
				try {
					img_sc_tj4.setImageUrl("http://file.shop.example"+infos.get(6).get("advpic").substring(1),imageLoader);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				
				img_sc_tj5.setErrorImageResId(R.drawable.pub_noimg);
				img_sc_tj5.setDefaultImageResId(R.drawable.pub_noimg);
				img_sc_tj5.setScaleType(ImageView.ScaleType.FIT_XY);
				try {
					img_sc_tj5.setImageUrl("http://file.shop.example"+infos.get(7).get("advpic").substring(1),imageLoader);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				
				img_sc_tj6.setErrorImageResId(R.drawable.pub_noimg);
				img_sc_tj6.setDefaultImageResId(R.drawable.pub_noimg);
				img_sc_tj6.setScaleType(ImageView.ScaleType.FIT_XY);
				try {
					img_sc_tj6.setImageUrl("http://file.shop.example"+infos.get(8).get("advpic").substring(1),imageLoader);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}	
		}
		private void getHuadengpian(List<HashMap<String, String>> infos) {
			// Each handled reply makes a new ImageLoader with a new BitmapCache and replaces the
			// field that the recommended images also use.
			imageLoader=new ImageLoader(reQueue, new BitmapCache());
			// Makes exactly three slides to match the three dots below. onPageSelected indexes dot
			// by page position, so there must be no more pages than dots.
			// 再次加载时换掉上次的页和点
			imagelist.clear();
			dot.clear();
			// Always adds three pages: a page whose URL fails is still added and keeps the
			// placeholder image.
			for (int i = 0; i < 3; i++) {
				NetworkImageView img=new NetworkImageView(mcontext);
				img.setErrorImageResId(R.drawable.pub_noimg);
				img.setDefaultImageResId(R.drawable.pub_noimg);
				img.setScaleType(ImageView.ScaleType.FIT_XY);
				try {
					String imgurl="http://file.shop.example"+infos.get(i).get("advpic").substring(1);
					img.setImageUrl(imgurl,imageLoader);
				} catch (Exception e) {
					e.printStackTrace();
				}
				imagelist.add(img);
			}
			// The dots are views from the layout, added in the same order as the pages so that
			// index i names the dot for page i.
			dot.add(view.findViewById(R.id.dot1));
			dot.add(view.findViewById(R.id.dot2));
			dot.add(view.findViewById(R.id.dot3));
			// The adapter is built over imagelist, the same list that timetask takes its size
			// from.
			viewpager.setAdapter(new ScTopPageViewAdpter(imagelist));  
			viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
				@Override
				public void onPageScrollStateChanged(int state) {
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageSelected(int pos) {
					cur=pos;
					// Resets the previously marked dot before marking the new one, e.g. moving
					// from page 0 to 1 turns dot 0 to dot and dot 1 to dot_s, then old becomes 1.
					dot.get(old).setBackgroundResource(R.drawable.dot);
					dot.get(cur).setBackgroundResource(R.drawable.dot_s);
					old=pos;
				}
			});
			// post runs timetask right away, so the first tick already moves the pager from page 0
			// to page 1. A reply that comes while the fragment is not shown leaves it to onStart.
			if (isResumed()) start.post(timetask);
		}
	};

	@Override
	public void onStart() {
		// On the first start imagelist is still empty, so the banner waits for getHuadengpian to
		// post timetask.
		super.onStart();
		// 轮播已有页时重新开始（onStop 停了它）
		if (!imagelist.isEmpty()) start.post(timetask);
	}

	@Override
	public void onStop() {
		// Removed before super.onStop so that no tick moves the pager while the fragment is
		// stopped.
		start.removeCallbacks(timetask);
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the Volley queue made in onActivityCreated; each fragment instance builds its own
		// queue.
		reQueue.stop();
	}

	/**
	 * inSampleSize 2 decodes the resource at half width and half height, e.g. 800x400 becomes
	 * 400x200, a quarter of the pixels.
	 */
	private Bitmap getBitmap(int rs) {
		BitmapFactory.Options opts=new BitmapFactory.Options();
		opts.inSampleSize=2;
		return BitmapFactory.decodeResource(getResources(), rs,opts);
	}

	/**
	 * Both Volley callbacks forward their result through handle, so handleMessage is the one place
	 * that decides what is shown; tag is carried as the message's what.
	 */
	private void Network(final int tag,String url) {
		//使用Volley创建JsonObject请求类
		JsonObjectRequest getRequest=new JsonObjectRequest(Request.Method.GET,url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {

				Log.d("Response", response.toString());
				Message message=handle.obtainMessage(tag,response);
				handle.sendMessage(message);

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d("Error.Response", String.valueOf(error));
				// The VolleyError is posted as what 0, which the handler shows as no network.
				Message message=handle.obtainMessage(0,error);
				handle.sendMessage(message);
			}
		});
		//将此次请求加入到请求队列中
		reQueue.add(getRequest);
	}
	@Override
	public void onClick(View v) {
		// adNo is set only in the recommended-image cases, just before it is put in the merchant
		// list URL.
		String adNo="";
		switch (v.getId()) {
		case R.id.sc_yzjh:
			Toast.makeText(mcontext, "此版块正在开发中！", 50).show();
			break;
		case R.id.sc_jz:
			Toast.makeText(mcontext, "此版块正在开发中！", 50).show();
			break;
		case R.id.sc_live:
			// MoveToNewAct takes parallel key and value arrays; Tag "1" goes with the group list
			// endpoint and Tag "2" with the product list, while tag repeats the category number
			// that also appears in the query string.
			actUtil.MoveToNewAct(mcontext, ScSpAct.class,new String[]{"Tag","tag","url"},new String[]{"1","1","http://app.shop.example/app_service/group/select_glist.do"+"?create_time=0&tag=1&isnew=1"});
			break;
		case R.id.sc_cl:
			actUtil.MoveToNewAct(mcontext, ScSpAct.class,new String[]{"Tag","tag","url"},new String[]{"1","2","http://app.shop.example/app_service/group/select_glist.do"+"?create_time=0&tag=2&isnew=1"});
			break;
		case R.id.sc_jd:
			actUtil.MoveToNewAct(mcontext, ScSpAct.class,new String[]{"Tag","tag","url"},new String[]{"2","1","http://app.shop.example/app_service/product/select_plist.do"+"?create_time=0&tag=1&isnew=1"});
			break;
		case R.id.sc_jj:
			actUtil.MoveToNewAct(mcontext, ScSpAct.class,new String[]{"Tag","tag","url"},new String[]{"2","2","http://app.shop.example/app_service/product/select_plist.do"+"?create_time=0&tag=2&isnew=1"});
			break;
		case R.id.sc_jc:
			actUtil.MoveToNewAct(mcontext, ScSpAct.class,new String[]{"Tag","tag","url"},new String[]{"2","3","http://app.shop.example/app_service/product/select_plist.do"+"?create_time=0&tag=3&isnew=1"});
			break;
		case R.id.sc_fc:
			// getActivity() is the same object that onActivityCreated stored in mcontext.
			actUtil.MoveToNewAct(getActivity(), ScFcAct.class);
			break;
		//推荐图片tj1~6分别对应infos中第3~8项
		case R.id.img_sc_tj1:
			// The ad_no comes from the same infos entry whose advpic this image shows. infos stays
			// null until the advert response has been handled; until then, or with no such entry,
			// the tap opens nothing.
			if (infos == null || infos.size() <= 3) break;
			// Uses index 3 to match img_sc_tj1, whose picture was loaded from infos.get(3) in the
			// handler.
			adNo = infos.get(3).get("ad_no");
			actUtil.MoveToNewAct(mcontext, ScDpAct.class,
					new String[] { "Tag", "url" },
					new String[] { "2","http://app.shop.example/app_service/merchant/select_merchant_list.do" + "?lasttime=0"+"&ad_no="+adNo});
			break;
		case R.id.img_sc_tj2:
			if (infos == null || infos.size() <= 4) break;
			adNo = infos.get(4).get("ad_no");
			actUtil.MoveToNewAct(mcontext, ScDpAct.class,
					new String[] { "Tag", "url" },
					new String[] { "2","http://app.shop.example/app_service/merchant/select_merchant_list.do" + "?lasttime=0"+"&ad_no="+adNo});
			break;
		case R.id.img_sc_tj3:
			if (infos == null || infos.size() <= 5) break;
			adNo = infos.get(5).get("ad_no");
			actUtil.MoveToNewAct(mcontext, ScDpAct.class,
					new String[] { "Tag", "url" },
					new String[] { "2","http://app.shop.example/app_service/merchant/select_merchant_list.do" + "?lasttime=0"+"&ad_no="+adNo});
			break;
		case R.id.img_sc_tj4:
			if (infos == null || infos.size() <= 6) break;
			adNo = infos.get(6).get("ad_no");
			actUtil.MoveToNewAct(mcontext, ScDpAct.class,
					new String[] { "Tag", "url" },
					new String[] { "2","http://app.shop.example/app_service/merchant/select_merchant_list.do" + "?lasttime=0"+"&ad_no="+adNo});
			break;
		case R.id.img_sc_tj5:
			if (infos == null || infos.size() <= 7) break;
			adNo = infos.get(7).get("ad_no");
			actUtil.MoveToNewAct(mcontext, ScDpAct.class,
					new String[] { "Tag", "url" },
					new String[] { "2","http://app.shop.example/app_service/merchant/select_merchant_list.do" + "?lasttime=0"+"&ad_no="+adNo});
			break;

		case R.id.img_sc_tj6:
			if (infos == null || infos.size() <= 8) break;
			adNo = infos.get(8).get("ad_no");
			actUtil.MoveToNewAct(mcontext, ScDpAct.class,
					new String[] { "Tag", "url" },
					new String[] { "2","http://app.shop.example/app_service/merchant/select_merchant_list.do" + "?lasttime=0"+"&ad_no="+adNo});
			break;
		// Taps on views with any other id do nothing.
		default:
			break;

		}
	}
}
