/*
 * Shows one notice in detail, using values passed in the launching Intent: a title, a body, a
 * timestamp formatted by DateFormatAndString_class, and two semicolon-separated image path lists,
 * one of thumbnails and one of large images. Each path gets a fixed file host in front of it to
 * form a URL. The thumbnails fill a grid through GridAdapter, which loads them with Volley
 * NetworkImageViews that share one ImageLoader and BitmapCache. Tapping a thumbnail opens a
 * fullscreen dialog whose ViewPager pages through the large images, starting at the tapped index
 * and showing an n/total counter. onCreate must read the extras before calling findView, which
 * uses them, and the request queue that findView creates is stopped in onDestroy.
 */
package com.meldelix.main;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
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
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.meldelix.adapter.PageViewAdpter;
import com.meldelix.base.BaseAct;
import com.meldelix.network.BitmapCache;
import com.meldelix.utils.ActUtil;
import com.meldelix.utils.Contants;
import com.meldelix.utils.DateFormatAndString_class;

import java.util.ArrayList;
import java.util.List;

public class SqGg_XxAct extends BaseAct implements OnClickListener {
	private ImageView img_back;
	private GridView grid_gx;
	private TextView txt_contant, txt_date, txt_tetle, txt_page;
	String smallimg, bigimg, title, content, edtime;
	RequestQueue mQueue;
	ImageLoader imageLoader;
	Contants contans;
	List<String> imgurl;
	/**
	 * Filled only by getBigImage, which returns this same list; findView calls it once, so the
	 * list holds a single copy of the large-image URLs.
	 */
	ArrayList<String> Bigimginfo = new ArrayList<String>();
	/**
	 * Thumbnail URLs, or null when there are none. GridAdapter's constructor writes this same
	 * field, so the activity and the adapter read one list.
	 */
	private ArrayList<String> mImgList;
	ActUtil actuil;
	String area_IDS;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.layout_homg_sqgg_xx);
		AddAct(this);
		actuil = ActUtil.getActUtil();
		Intent it = getIntent();
		smallimg = it.getStringExtra("thumb");
		bigimg = it.getStringExtra("bigimg");
		title = it.getStringExtra("title");
		content = it.getStringExtra("content");
		edtime = it.getStringExtra("cdtime");

		findView();
	}

	private void findView() {
		img_back = (ImageView) findViewById(R.id.img_gg_xx_back);
		txt_contant = (TextView) findViewById(R.id.txt_gg_xx_content1);
		txt_date = (TextView) findViewById(R.id.txt_gg_xx_date1);
		txt_tetle = (TextView) findViewById(R.id.txt_gg_xx_tetle);
		txt_contant.setText(content);
		txt_tetle.setText(title);
		String time = DateFormatAndString_class.getStrTime(edtime);
		txt_date.setText(time);
		img_back.setOnClickListener(this);
		// The queue and ImageLoader are built before the adapter so that every grid cell and the
		// pager dialog share one cache.
		mQueue = Volley.newRequestQueue(this);
		imageLoader = new ImageLoader(mQueue, new BitmapCache());
		grid_gx = (GridView) findViewById(R.id.grid_gg_ggxx);
		mImgList = getGridViewData();
		imgurl = getBigImage();
		grid_gx.setAdapter(new GridAdapter(this, mImgList));
		grid_gx.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 没有大图时不打开图集
				if (imgurl == null) return;
				final Dialog dialog = new Dialog(SqGg_XxAct.this, R.style.Dialog_Fullscreen);
				dialog.setContentView(R.layout.layout_home_sqgg_gallydialog);
				ViewPager viewPager = (ViewPager) dialog.findViewById(R.id.vpg);
				ImageView img_bak_zl = (ImageView) dialog
						.findViewById(R.id.image_back_zl);
				
				txt_page = (TextView) dialog.findViewById(R.id.txt_img_count);

				img_bak_zl.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				// The counter starts at 1, and the listener below rewrites it as pos + 1 over the
				// total; for example, page index 2 of 5 large images shows 3/5.
				txt_page.setText("1" + "/" + imgurl.size());
				viewPager.setAdapter(new PageViewAdpter(SqGg_XxAct.this,
						imageLoader, imgurl,txt_page));
				viewPager.setOnPageChangeListener(new OnPageChangeListener() {
					@Override
					public void onPageSelected(int pos) {
						txt_page.setText(pos + 1 + "/" + imgurl.size());

					}

					@Override
					public void onPageScrolled(int position, float positionOffset,
							int positionOffsetPixels) {
					}

					@Override
					public void onPageScrollStateChanged(int state) {
					}
				});
				// 从点的那张开始（页码随之更新）
				viewPager.setCurrentItem(position);
				dialog.show();
			}
		});

	}

	private ArrayList<String> getGridViewData() {
		// An empty string or the text null means there are no thumbnails, and the null returned
		// here makes getCount report zero cells.
		if (smallimg.equals("") || smallimg.equals("null")) {
			return null;
		} else {
			// Example: a value of a.jpg;b.jpg gives two URLs in the same order, the fixed host
			// followed by a.jpg and then the host followed by b.jpg.
			String[] imglist = smallimg.split(";");
			ArrayList<String> imginfo = new ArrayList<String>();
			List<String> strImg = new ArrayList<String>();
			for (int i = 0, y = imglist.length; i < y; i++) {
				String ip = imglist[i].substring(0);
				strImg.add("http://file.vendor.example" + ip);
			}
			imginfo.addAll(strImg);
			return imginfo;
		}
	}

	private List<String> getBigImage() {
		// Returning null here makes the grid click handler ignore taps, so no gallery opens.
		if (bigimg.equals("") || bigimg.equals("null")) {
			return null;
		} else {
			String[] imglist = bigimg.split(";");
			List<String> strImg = new ArrayList<String>();
			for (int i = 0; i < imglist.length; i++) {
				String ip = imglist[i].substring(0);
				strImg.add("http://file.vendor.example" + ip);
			}
			Bigimginfo.addAll(strImg);
			return Bigimginfo;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops this activity's own Volley queue so that pending image requests are not dispatched
		// after the screen is gone.
		mQueue.stop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_gg_xx_back:
			finish();
			break;

		}
	}

	public class GridAdapter extends BaseAdapter {
		private Context mcontext;
		private LayoutInflater minflater;
		LayoutParams params;

		public GridAdapter(Context context, ArrayList<String> ImgList) {
			mcontext = context;
			mImgList = ImgList;
			minflater = LayoutInflater.from(context);
			params = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;
		}

		@Override
		public int getCount() {
			// 没有缩略图时列表为 null
			return mImgList == null ? 0 : mImgList.size();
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
			// A recycled convertView brings its holder back with it, so the NetworkImageView
			// lookup runs only when a cell is first inflated.
			ViewHolder holder = new ViewHolder();
			if (convertView == null) {
				convertView = minflater.inflate(
						R.layout.layout_home_sqgg_xx_grallyitem, null);
				holder.mImag = (NetworkImageView) convertView
						.findViewById(R.id.networkimage);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The placeholder and error images are set on every bind; setImageUrl then switches
			// the recycled cell to this position's URL, and trim removes whitespace around the
			// split piece.
			holder.mImag.setDefaultImageResId(R.drawable.pub_noimg);
			holder.mImag.setErrorImageResId(R.drawable.pub_noimg);
			String img = mImgList.get(position).trim();
			holder.mImag.setScaleType(ImageView.ScaleType.FIT_XY);
			holder.mImag.setImageUrl(img, imageLoader);
			return convertView;
		}

		/**
		 * @description: 把 ViewHolder 缓存在 convertView 的 tag 中
		 */
		class ViewHolder {
			protected NetworkImageView mImag;
		}

	}
}
