/*
 * Shows one education entry passed in through intent extras, fetches its long description by id,
 * and shows its images. The extras fill the header texts, and Network sends a Volley GET whose
 * response goes to yzmhandle, which writes the "content" field into txt_xiangxi. The eduImage
 * extra, a ';'-joined list of names, is turned by getGridViewData into thumbnail URLs for the grid
 * and by getBigImage into large-image URLs in the same order. Tapping any grid cell opens a
 * full-screen dialog with a ViewPager over the large images and a page counter. img must be read
 * from the extras before findview, because findview builds the grid from it.
 */
package com.meldelix.jy;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.meldelix.adapter.PageViewAdpter;
import com.meldelix.base.BaseAct;
import com.meldelix.main.R;
import com.meldelix.network.BitmapCache;
import com.meldelix.utils.ActUtil;
import com.meldelix.utils.Contants;
import com.meldelix.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class JyPx_XxAct extends BaseAct {

	RequestQueue reQueue;
	Contants contans;
	ImageLoader imageLoader;
	ActUtil actUtil;
	TextView txt_emal, txt_tel, txt_tel1, txt_addr, txt_bq5, txt_bq1, txt_bq2,
			txt_bq3, txt_bq4, txt_tetle, txt_jj, txt_xiangxi, txt_page;
	GridView gridview;
	/**
	 * Large-image URLs for the dialog; rebuilt by getBigImage on every grid tap.
	 */
	List<String> imgurl;
	String id,img;
	String[] jykeys = new String[] { "id", "eduName", "eduAddress", "eduDesc",
			"eduTag", "eduImage", "eduMail", "eduPhone1", "eduPhone2",
			"eduIndex" };

	ImageView img_back;
	/**
	 * Thumbnail URLs shown by the grid; findview assigns it and the GridAdapter constructor
	 * assigns the same list again.
	 */
	private ArrayList<String> mImgList = new ArrayList<String>();
	/**
	 * Reused list that getBigImage clears and refills, so imgurl always refers to this one object.
	 */
	ArrayList<String> Bigimginfo = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 设置竖屏
		setContentView(R.layout.layout_jypx__xx);
		AddAct(this);
		actUtil = ActUtil.getActUtil();
		reQueue = Volley.newRequestQueue(this);
		// id and img are read here, before findview, because findview's grid setup reads img.
		Bundle bundle = getIntent().getExtras();
		id = bundle.getString("id");
		img = bundle.getString("eduImage");
		findview();
		// Texts are set after findview because that is where the TextViews are looked up.
		txt_tetle.setText(bundle.getString("eduName"));
		txt_tel.setText(bundle.getString("eduPhone1"));
		txt_tel1.setText(bundle.getString("eduPhone2"));
		txt_emal.setText(bundle.getString("eduMail"));
		txt_jj.setText(bundle.getString("eduDesc"));
		txt_addr.setText(bundle.getString("eduAddress"));
		// The entry id is appended to the service path; the response, with tag 1, fills
		// txt_xiangxi.
		String url = "http://app.service.example/hgy_app_service/education/select_content_by_id"+id;
		Network(1, url);

	}

	private void findview() {
		txt_tetle = (TextView) findViewById(R.id.txt_jyxx_title);
		txt_bq1 = (TextView) findViewById(R.id.txt_jy_xxbq);
		txt_bq2 = (TextView) findViewById(R.id.txt_jy_xxbq1);
		txt_bq3 = (TextView) findViewById(R.id.txt_jy_xxbq2);
		txt_bq4 = (TextView) findViewById(R.id.txt_jy_xxbq3);
		txt_bq5 = (TextView) findViewById(R.id.txt_jy_xxbq4);
		txt_xiangxi = (TextView) findViewById(R.id.txt_jy_xx);
		txt_jj = (TextView) findViewById(R.id.txt_jyxx_jj);
		txt_tel = (TextView) findViewById(R.id.txt_tel);
		txt_tel1 = (TextView) findViewById(R.id.txt_tel1);
		txt_addr = (TextView) findViewById(R.id.txt_jy_addr);
		txt_emal = (TextView) findViewById(R.id.txt_jyxx_emal);
		img_back = (ImageView) findViewById(R.id.img_jy_xx_back);
		img_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		imageLoader = new ImageLoader(reQueue, new BitmapCache());
		gridview = (GridView) findViewById(R.id.grid_jyxx);
		// Null when the eduImage extra is absent; otherwise one thumbnail URL per image name.
		mImgList = getGridViewData();
		gridview.setAdapter(new GridAdapter(this, mImgList));
		gridview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each tap rebuilds the large-image list and a new dialog, whichever cell was
				// tapped.
				imgurl =getBigImage();
				final Dialog dialog = new Dialog(JyPx_XxAct.this,
						R.style.Dialog_Fullscreen);
				dialog.setContentView(R.layout.layout_home_sqgg_gallydialog);
				ViewPager viewPager = (ViewPager) dialog.findViewById(R.id.vpg);
				ImageView img_bak_zl = (ImageView) dialog
						.findViewById(R.id.image_back_zl);
				txt_page = (TextView) dialog
						.findViewById(R.id.txt_img_count);
				img_bak_zl.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();

					}
				});
				// The pager opens on its first page, so the counter starts at "1/n".
				txt_page.setText("1/" + imgurl.size());
				// Replaces the shared imageLoader field, so after a first tap the grid's getView
				// also loads through this new loader and its new cache.
				imageLoader = new ImageLoader(reQueue, new BitmapCache());
				viewPager.setAdapter(new PageViewAdpter(JyPx_XxAct.this,imageLoader,
						imgurl,txt_page));
				viewPager.setOnPageChangeListener(new OnPageChangeListener() {

					@Override
					public void onPageSelected(int pos) {
						// onPageSelected gives a 0-based index; the third of five pages (pos 2)
						// shows "3/5".
						txt_page.setText(pos + 1 + "/" + imgurl.size());
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {

					}

					@Override
					public void onPageScrollStateChanged(int arg0) {

					}
				});

				dialog.show();
			}
		});

	}

	// 得到进入详细页面图片信息
		private ArrayList<String> getGridViewData() {
			// No eduImage extra means there are no names to build URLs from.
			if (img == null) {
				return null;
			} else {
				String[] imglist = img.split(";");
				ArrayList<String> imginfo = new ArrayList<String>();
				ArrayList<String> strImg = new ArrayList<String>();
				// Each name is prefixed with the small-image folder, keeping the order of the
				// source string. Example: "a.jpg;b.jpg" gives two URLs, a then b.
				int y = imglist.length;
				for (int i = 0; i < y; i++) {
					String ip = imglist[i].substring(0);
					strImg.add("http://app.service.example/hgy_app_service/Edu_IMG/smallimg/" + ip);
				}
				imginfo.addAll(strImg);
				return imginfo;
			}
		}
		//得到大图片信息
		private List<String> getBigImage() {

			if (img == null) {
				return null;

			} else {
				// Same split as getGridViewData but with the large-image folder, so position i in
				// both lists refers to the same image name.
				String[] imglist = img.split(";");
				List<String> strImg = new ArrayList<String>();
				for (int i = 0; i < imglist.length; i++) {
					String ip = imglist[i].substring(0);
					strImg.add("http://app.service.example/hgy_app_service/Edu_IMG/bigimg/"+ip);

				}
				// Clearing first keeps repeated taps from piling duplicates into the shared list.
				Bigimginfo.clear();
				Bigimginfo.addAll(strImg);
				return Bigimginfo;
			}

		}
		/**
		 * Runs on the main thread; only flag "1" with tag 1 updates the description text, and
		 * other flags leave it unchanged.
		 */
		Handler yzmhandle = new Handler() {

			public void handleMessage(Message msg) {
				String info = String.valueOf(msg.obj);
				String flag = JsonUtils.getJSONString(info, "flag");
				if (msg.what == 1) {
					if (flag.equals("1")) {
						String content = JsonUtils.getJSONString(info, "content");
						txt_xiangxi.setText(content);
					}
				}
			};
		};

		// 网络请求获取数据
		private void Network(final int tag, String url) {
			// Same request pattern as the list screen; tag becomes Message.what and the response
			// becomes Message.obj.
			JsonObjectRequest getRequest = new JsonObjectRequest(Method.GET, url,
					null, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							Log.d("Response", response.toString());
							Message message = yzmhandle.obtainMessage(tag, response);
							yzmhandle.sendMessage(message);

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// A failure is only logged, so the description keeps its layout
							// default.
							Log.d("Error.Response", error + "");
						}
					});
			reQueue.add(getRequest);
		}
	
	/**
	 * Its constructor stores the passed list into the activity's mImgList, so getCount and getView
	 * read that outer field.
	 */
	public class GridAdapter extends BaseAdapter {
		private Context mcontext;
		private LayoutInflater minflater;
		LinearLayout.LayoutParams params;

		public GridAdapter(Context context, ArrayList<String> ImgList) {
			mcontext = context;
			mImgList = ImgList;
			minflater = LayoutInflater.from(context);
			params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;
		}

		public int getCount() {
			return mImgList.size();
		}

		public Object getItem(int position) {
			return mImgList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// For a reused cell the holder comes from the view tag, so the NetworkImageView is
			// looked up only on first inflation.
			ViewHolder holder = new ViewHolder();
			if (convertView == null)
			{
				convertView = minflater.inflate(
						R.layout.layout_home_sqgg_xx_grallyitem, null);

				holder.mImag = (NetworkImageView) convertView
						.findViewById(R.id.networkimage);
				convertView.setTag(holder);
			} else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.mImag.setDefaultImageResId(R.drawable.pub_noimg);
			holder.mImag.setErrorImageResId(R.drawable.pub_noimg);
			// trim removes only leading and trailing spaces of the whole URL, such as a space
			// after the last name in the ';' list.
			String img = mImgList.get(position).trim();
			holder.mImag.setImageUrl(img, imageLoader);
			
			
			return convertView;
		}

		class ViewHolder {

			protected NetworkImageView mImag;
		}

	}

}
