/*
 * Shows a list of shops loaded as JSON from the URL passed in the intent, each row with a round
 * logo, the shop name and up to three product thumbnails. onCreate shows a progress dialog and
 * starts a Volley GET whose result is posted to the handle Handler, which parses the "datas" array
 * into dplistinfos and attaches MyAdapter. A tap on a row is wrapped by OnItemClick into a message
 * for mHandler, which reads that row's product ids and opens either a product detail screen or the
 * shop detail screen ScDpXqAct. The adapter and both handlers share the fields dplistinfos,
 * imgUrls, thumbs and url.
 */
package com.meldelix.sc;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.meldelix.base.BaseAct;
import com.meldelix.jf.ListDate;
import com.meldelix.main.R;
import com.meldelix.network.BitmapCache;
import com.meldelix.progress.CustomProgressDialog;
import com.meldelix.utils.ActUtil;
import com.meldelix.utils.Contants;
import com.meldelix.utils.JsonUtils;
import com.meldelix.utils.RoundTouXiang_class;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ScDpAct extends BaseAct implements OnClickListener {
	ListView dp_listview;
	ImageView img_back;
	LinearLayout layout_dp1, layout_dp2, layout_dp3;
	private ArrayList<String> mImgList;
	RequestQueue reQueue;
	/**
	 * Keys copied from each element of "datas" into a row map; this screen reads only mername,
	 * logo, list_product and mid.
	 */
	String[] dpkeys = { "mername", "merphone", "logo", "list_product",
			"lasttime", "addr", "banner", "mid" };
	/**
	 * Stays null until the first successful response; the adapter and mHandler both index it by
	 * list position.
	 */
	List<HashMap<String, String>> dplistinfos;
	ImageLoader imLoader;
	private CustomProgressDialog progressDialog;
	/**
	 * url first holds the list URL from the intent and is later overwritten with a product URL in
	 * mHandler; thumbs is the input that getGridViewData reads.
	 */
	String url, id, thumbs;
	Contants contants;
	ActUtil actUtil;
	RoundTouXiang_class roundtouxiang;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.layout_sc_dp);
		actUtil = ActUtil.getActUtil();
		AddAct(this);
		// Each instance owns its own queue; onDestroy and the back button stop it.
		reQueue = Volley.newRequestQueue(this);
		// One loader serves every NetworkImageView in the rows, keeping decoded bitmaps in the
		// BitmapCache.
		imLoader = new ImageLoader(reQueue, new BitmapCache());
		progressDialog = new CustomProgressDialog(this);
		roundtouxiang = new RoundTouXiang_class(this);
		findview();

		// The intent must carry extras with a "url" string; getExtras() returns null without
		// extras and this line then throws.
		url = this.getIntent().getExtras().getString("url");
		// A response with flag "1", a network error or the back button stops this dialog.
		progressDialog.startProgressDialog();
		// Tag 1 routes a successful response into the msg.what == 1 branch of handle.
		Network(1, url);
	}

	private void findview() {
		dp_listview = (ListView) findViewById(R.id.sc_dp_listview);
		img_back = (ImageView) findViewById(R.id.img_scdp_back);
		img_back.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the queue halts its dispatchers, so queued requests are not started after the
		// screen is gone.
		reQueue.stop();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.layout_sc_dp, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_scdp_back:
			// Besides finishing, the back button dismisses a dialog still showing from the load
			// and stops the queue.
			finish();
			progressDialog.stopProgressDialog();
			reQueue.stop();
			break;
		}
	}

	/**
	 * A response reaches handle under the request's tag, an error under what 0.
	 */
	private void Network(final int tag, String url) {
		// A null body makes this a plain GET; Volley parses the reply as a JSONObject and calls
		// both listeners on the main thread.
		JsonObjectRequest getRequest = new JsonObjectRequest(Method.GET, url,
				null, new Listener<JSONObject>() {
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
				});
		reQueue.add(getRequest);
	}

	Handler handle = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// msg.obj is either the JSONObject or the VolleyError, so it is turned into text
			// before the "flag" field is looked up.
			String info = String.valueOf(msg.obj);

			String flag = JsonUtils.getJSONString(info, "flag");
			// Only the error listener sends what 0.
			if (msg.what == 0) {
				Toast.makeText(ScDpAct.this, "当前网络不给力哦！", 50).show();
				progressDialog.stopProgressDialog();
			}
			if (msg.what == -1) {
				Toast.makeText(ScDpAct.this, "该类信息为空！", 50).show();
			}
			// A fresh adapter is built on each successful response and reads dplistinfos directly
			// rather than a copy.
			if (msg.what == 1 && flag.equals("1")) {
				dplistinfos = JsonUtils.getJsonArrayList(info, "datas",
						dpkeys);
				myadapter = new MyAdapter(ScDpAct.this);
				dp_listview.setAdapter(myadapter);

				progressDialog.stopProgressDialog();
			}

		}
	};

	String imgUrls[];
	MyAdapter myadapter;

	/**
	 * Takes the first entry of the semicolon-separated thumbs string, drops its first character
	 * and adds the file prefix; for example "/a.jpg;/b.jpg" gives prefix + "a.jpg". The caller
	 * must set thumbs before calling.
	 */
	private String getGridViewData() {
		String info = null;
		if (thumbs == null || thumbs.isEmpty()) {
			info = ""; // a product without a picture leaves its slot blank
		} else {
			String[] imglist = thumbs.split(";");
			info = "http://file.example" + imglist[0].substring(1);
		}

		return info;
	}

	/**
	 * Builds one row per entry of dplistinfos; it is only created after handle has filled that
	 * list.
	 */
	class MyAdapter extends BaseAdapter {

		Context mcontext;
		LayoutInflater inflater;

		public MyAdapter(Context context) {
			mcontext = context;
			inflater = LayoutInflater.from(mcontext);
		}

		@Override
		public int getCount() {
			return dplistinfos.size();
		}

		@Override
		public Object getItem(int position) {
			return dplistinfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new holder is allocated on every call but replaced by the tagged one when a row is
			// reused.
			ViewHolder holder = new ViewHolder();
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.layout_sc_dp_item, null);

				// 根据ID查找控件
				holder.img_header = (ImageView) convertView
						.findViewById(R.id.dp_neimg_header);
				holder.img1 = (NetworkImageView) convertView
						.findViewById(R.id.dp_neimg_img1);
				holder.img2 = (NetworkImageView) convertView
						.findViewById(R.id.dp_neimg_img2);
				holder.img3 = (NetworkImageView) convertView
						.findViewById(R.id.dp_neimg_img3);
				holder.txt_title = (TextView) convertView
						.findViewById(R.id.txt_sc_dp_title);
				holder.layout_sc_todp = (LinearLayout)convertView
						.findViewById(R.id.layout_sc_todp);
				convertView.setTag(holder);

			} else {
				// 已存在、直接从Tag中取出使用
				holder = (ViewHolder) convertView.getTag();
			}

			// The logo path loses its first character before the prefix is added, e.g.
			// "/logo/1.png" becomes prefix + "logo/1.png".
			String imgu = "http://file.example"
					+ dplistinfos.get(position).get("logo")
							.substring(1);
			roundtouxiang.readBitmapViaVolley(imgu, holder.img_header);
			holder.txt_title.setText(dplistinfos.get(position).get("mername"));
			// One "thumb" string per product in the row's list_product array, kept in a field so
			// the loop below can pass each one to getGridViewData through thumbs.
			imgUrls = JsonUtils.getToStringArray(dplistinfos.get(position)
					.get("list_product"), "thumb");
			// A recycled row may have hidden images, pictures and product listeners from a previous item
			holder.img2.setVisibility(View.VISIBLE);
			holder.img3.setVisibility(View.VISIBLE);
			holder.img1.setOnClickListener(null);
			holder.img2.setOnClickListener(null);
			holder.img3.setOnClickListener(null);
			holder.img1.setImageUrl(null, imLoader);
			holder.img2.setImageUrl(null, imLoader);
			holder.img3.setImageUrl(null, imLoader);
			// The count of thumbs picks the layout: 3 fills all slots, 2 fills img1 and img2 and
			// hides img3, 1 fills img1 and hides the other two; with more than 3 no branch matches
			// and no picture is set.
			for (int i = 0; i < imgUrls.length; i++) {
				thumbs = imgUrls[i];
				String imgUrl = getGridViewData();
				// A thumb that is empty yields "" and leaves its slot without a picture.
				if (!imgUrl.equals("") && !imgUrl.equals("null")) {
					if (imgUrls.length == 3) {
						if (i == 0) {
							holder.img1.setImageUrl(imgUrl, imLoader);
						}
						if (i == 1) {
							holder.img2.setImageUrl(imgUrl, imLoader);
						}
						if (i == 2) {
							holder.img3.setImageUrl(imgUrl, imLoader);
						}
					} else if (imgUrls.length == 2) {
						if (i == 0) {
							holder.img1.setImageUrl(imgUrl, imLoader);
						}
						if (i == 1) {
							holder.img2.setImageUrl(imgUrl, imLoader);
						}
						holder.img3.setVisibility(View.GONE);
					} else if (imgUrls.length == 1) {
						if (i == 0) {
							holder.img1.setImageUrl(imgUrl, imLoader);
						}
						holder.img2.setVisibility(View.GONE);
						holder.img3.setVisibility(View.GONE);
					}
				}
				// Slots 1 to 3 select product id 0 to 2 in mHandler. These listeners are set
				// inside the loop, so only rows with at least one thumb get them (the others
				// keep none, cleared above).
				holder.img1.setOnClickListener(new OnItemClick(1, position));
				holder.img2.setOnClickListener(new OnItemClick(2, position));
				holder.img3.setOnClickListener(new OnItemClick(3, position));
			}
			// 4 opens the shop, whatever it holds.
			holder.layout_sc_todp.setOnClickListener(new OnItemClick(4, position));
			return convertView;
		}
	}

	/**
	 * Caches the row's child views; it is stored as the row view's tag so a recycled row skips the
	 * findViewById calls.
	 */
	class ViewHolder {
		ImageView img_header;
		NetworkImageView img1;
		NetworkImageView img2;
		NetworkImageView img3;
		TextView txt_title;
		LinearLayout layout_sc_todp;
	}

	/**
	 * Carries the tapped slot and row; clickIndex becomes msg.what and position becomes msg.arg1
	 * for mHandler.
	 */
	class OnItemClick implements OnClickListener {
		private ListDate listdate;
		private int clickIndex;
		private int position;

		public OnItemClick(int clickIndex, int position) {
			this.clickIndex = clickIndex;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			Message msg = new Message();
			msg.what = clickIndex;
			msg.arg1 = position;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Turns a tap into navigation: what 1 to 3 opens a product, what 4 opens the shop, both for
	 * the row in arg1.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.v("----------------", msg.what + "");
			int pos = msg.arg1;
			// Product ids in the same order as the thumbs in imgUrls, so slot k opens product k-1;
			// for example tapping img2 on row 0 sends what 2 and arg1 0 and uses strID[1].
			String[] strID = JsonUtils.getToStringArray(
					dplistinfos.get(pos).get("list_product"), "id");

			switch (msg.what) {
			case 1:
				// The product detail screen gets Tag "2" and the full product URL as string
				// extras.
				url = "http://app.example/app_service/product/select_product_by_id.do" + "?id=" + strID[0];
				actUtil.MoveToNewAct(ScDpAct.this, ScSpXqAct.class, new String[] {
						"Tag", "url" }, new String[] {
						String.valueOf(2), url});
				break;
			case 2:
				url = "http://app.example/app_service/product/select_product_by_id.do" + "?id=" + strID[1];
				actUtil.MoveToNewAct(ScDpAct.this, ScSpXqAct.class, new String[] {
						"Tag", "url" }, new String[] {
						String.valueOf(2), url });
				break;
			case 3:
				url = "http://app.example/app_service/product/select_product_by_id.do" + "?id=" + strID[2];
				actUtil.MoveToNewAct(ScDpAct.this, ScSpXqAct.class, new String[] {
						"Tag", "url" }, new String[] {
						String.valueOf(2), url});
				break;
			case 4:
				// The shop's "mid" is passed as ID; ScDpXqAct builds its merchant query from it
				// and parses Tag as an int.
				String ID = dplistinfos.get(pos).get("mid");
				actUtil.MoveToNewAct(ScDpAct.this, ScDpXqAct.class, new String[] {
						"Tag", "ID" }, new String[] {
						String.valueOf(2), ID});
				break;
			}
		}
	};
}
