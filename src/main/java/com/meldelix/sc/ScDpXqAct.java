/*
 * Shows one shop's detail: a header image, the shop name twice, a round logo and a grid of its
 * products. onCreate reads the Tag and ID extras, builds the merchant query URL and starts a
 * Volley GET behind a progress dialog. The handle Handler reads the shop fields from element 0 of
 * "datas", fills the texts and logo, then replaces dpspListinfos with the products from
 * list_product and binds a GridViewAdapter. A grid tap reads that product's id from the same list
 * and opens ScSpXqAct.
 */
package com.meldelix.sc;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import com.meldelix.adapter.GridViewAdapter;
import com.meldelix.base.BaseAct;
import com.meldelix.main.R;
import com.meldelix.network.BitmapCache;
import com.meldelix.progress.CustomProgressDialog;
import com.meldelix.utils.ActUtil;
import com.meldelix.utils.Contants;
import com.meldelix.utils.JsonUtils;
import com.meldelix.utils.MyPreferences;
import com.meldelix.utils.RoundTouXiang_class;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ScDpXqAct extends BaseAct {
	ImageView img_back, img_logo;
	RequestQueue reQueue;
	NetworkImageView img_header;
	GridViewAdapter myadapter;
	/**
	 * Value from MyPreferences.getPhoneX used as the header width; being static, it is shared by
	 * every instance.
	 */
	static int phoneX;
	TextView txt_title, txt_title1, txt_sc;
	CustomProgressDialog cuProgressDialog;
	/**
	 * First holds the parsed shop list, then, after the handler runs, the product list the grid
	 * shows.
	 */
	List<HashMap<String, String>> dpspListinfos;
	List<HashMap<String, String>> lists;
	MyGridView dpxq_gridview;
	ImageLoader imLoader;
	String[] dpxqkeys = { "addr", "mid", "mername", "merphone", "logo",
			"list_product", "lasttime", "banner" };
	/**
	 * ID starts as the shop id from the intent and is overwritten with a product id on a grid tap;
	 * url changes the same way.
	 */
	String url, ID, Idinfos;
	int Tag;
	ActUtil actUtil;
	Contants contants;
	MyPreferences myPreferences;
	RoundTouXiang_class roundTouXiang;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.layout_sc_dpxq);
		AddAct(this);
		actUtil = ActUtil.getActUtil();
		reQueue = Volley.newRequestQueue(this);
		imLoader = new ImageLoader(reQueue, new BitmapCache());
		cuProgressDialog = new CustomProgressDialog(this);
		roundTouXiang = new RoundTouXiang_class(this);

		myPreferences = MyPreferences.getPreferences();
		myPreferences.init(this);
		// Must run before findview, which sizes the header from phoneX; parseInt throws
		// NumberFormatException if the stored value is not a number.
		phoneX = Integer.parseInt(myPreferences.getPhoneX());
		findview();

		Bundle bundle = this.getIntent().getExtras();
		// Tag arrives as a string extra; ScDpAct sends "2". With ID "15" and Tag 2 the query ends
		// in "?id=15&tag=2&create_time=0".
		Tag = Integer.parseInt(bundle.getString("Tag"));
		ID = bundle.getString("ID");
		url = "http://app.example/app_service/merchant/select_merchant.do" + "?id=" + ID + "&tag=" + Tag
				+ "&create_time=0";
		cuProgressDialog.startProgressDialog();
		Network(1, url);
	}

	private void findview() {
		img_back = (ImageView) findViewById(R.id.img_sc_dpxq_back);
		img_header = (NetworkImageView) findViewById(R.id.sc_dpxq_imgheader);
		img_header.setErrorImageResId(R.drawable.pub_noimg);
		img_header.setDefaultImageResId(R.drawable.pub_noimg);
		// The header keeps a 2:1 shape, e.g. phoneX 1080 gives 1080 by 540.
		img_header.getLayoutParams().height = phoneX / 2;
		img_header.getLayoutParams().width = phoneX;
		dpxq_gridview = (MyGridView) findViewById(R.id.sc_dpxq_gridviews);
		txt_sc = (TextView) findViewById(R.id.txt_sc_dpxq_sc);
		txt_title = (TextView) findViewById(R.id.txt_sc_dpxq_title);
		txt_title1 = (TextView) findViewById(R.id.txt_sc_dpxq_title1);
		img_logo = (ImageView) findViewById(R.id.image_sc_dpxq_logo);
		img_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				cuProgressDialog.stopProgressDialog();
				reQueue.stop();
			}
		});

		dpxq_gridview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The position indexes the product list; the grid has no adapter until the
						// response has replaced dpspListinfos, so taps cannot come earlier.
						ID = dpspListinfos.get(position).get("id");
						url = "http://app.example/app_service/product/select_product_by_id.do" + "?id=" + ID;
						actUtil.MoveToNewAct(ScDpXqAct.this, ScSpXqAct.class,
								new String[] { "Tag", "url" },
								new String[] { String.valueOf(2), url });

					}
				});
	}

	private void Network(final int tag, String url) {
		// A null body makes this a plain GET; both listeners run on the main thread and report
		// through handle.
		JsonObjectRequest getRequest = new JsonObjectRequest(Method.GET, url,null,
				new Listener<JSONObject>() {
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		reQueue.stop();
	}

	Handler handle = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// msg.obj is either the JSONObject or the VolleyError, turned into text before "flag"
			// is read.
			String info = String.valueOf(msg.obj);

			String flag = JsonUtils.getJSONString(info, "flag");

			if (msg.what == 0) {
				Toast.makeText(ScDpXqAct.this, "当前网络不给力哦！", 50).show();
				cuProgressDialog.stopProgressDialog();
			}
			if (msg.what == -1) {
				Toast.makeText(ScDpXqAct.this, "该类信息为空！", 50).show();
			}
			// Only element 0 of the parsed list is used as the shop.
			if (msg.what == 1 && flag.equals("1")) {
				dpspListinfos = JsonUtils.getJSONObjToList(info, "datas",dpxqkeys);
				// A logo like "/m/logo.png" becomes prefix + "m/logo.png".
				String logo = String.valueOf(dpspListinfos.get(0).get("logo"));
				String imgurl = "http://file.example"
						+ (logo.isEmpty() ? "" : logo.substring(1));
				txt_title.setText(dpspListinfos.get(0).get("mername"));
				txt_title1.setText(dpspListinfos.get(0).get("mername"));
				// a shop without a logo keeps the default picture
				if (!logo.isEmpty())
					roundTouXiang.readBitmapViaVolley(imgurl, img_logo);
				// The shop list is replaced by its products so that the adapter and the grid click
				// handler index the same list.
				dpspListinfos = JsonUtils.getJsonArrToList(
						dpspListinfos.get(0).get("list_product"), new String[] {
								"id", "old_price", "price", "create_time",
								"pname", "thumb" });
				myadapter = new GridViewAdapter(ScDpXqAct.this, dpspListinfos,8);
				dpxq_gridview.setAdapter(myadapter);

				cuProgressDialog.stopProgressDialog();
			}

		}
	};

}
