/*
 * Shows a grid of group-buy or product listings fetched as JSON over Volley, and lets the user
 * narrow the list with a category overlay. onCreate reads two integer selectors and a first-page
 * URL from the starting intent. The selectors pick the title, the key set used to parse replies,
 * the overlay's buttons and the endpoint each button calls. Every request goes through Network,
 * whose Volley listeners post to the shared Handler, which rebuilds liveList and the grid adapter.
 * A grid tap reads the row's id from liveList and opens ScSpXqAct with a detail URL.
 */
package com.meldelix.sc;

import android.app.Fragment;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.meldelix.adapter.GridViewAdapter;
import com.meldelix.base.BaseAct;
import com.meldelix.main.R;
import com.meldelix.network.BitmapCache;
import com.meldelix.progress.CustomProgressDialog;
import com.meldelix.utils.ActUtil;
import com.meldelix.utils.Contants;
import com.meldelix.utils.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ScSpAct extends BaseAct implements OnClickListener {

	GridViewAdapter myadapter;
	RequestQueue reQueue;
	ImageView img_back;
	TextView txt_title;
	String url;
	ImageView img_jj_categry;
	ImageView img_jj_categry1;
	LinearLayout layout_categry;
	/**
	 * Set true as soon as the overlay is requested, before the fragment is actually added, and
	 * cleared only by hideTheAssert after a removal; it decides whether a tap on the bar opens or
	 * closes the overlay.
	 */
	private boolean showAssert = false;
	/**
	 * Looked up on the first open. The overlay fragment copies its width and height, so it must be
	 * laid out before the fragment's view is created.
	 */
	private View rootView;
	Fragment assertFragment;
	ImageView img_jj1;
	ImageView img_jj2;
	ImageView img_jj3;
	ImageView img_jj4;
	ImageView img_jj5;
	ImageView img_jj6;
	MyGridView gridview_splb;
	/**
	 * Rows of the grid, replaced wholesale by each successful reply. The item click listener
	 * indexes it by grid position, which matches because the adapter is built from this same list.
	 */
	List<HashMap<String, String>> liveList = new ArrayList<HashMap<String, String>>();
	/**
	 * Keys read from each entry of the reply's "datas" array when Tag is 1; spkeys below is used
	 * when Tag is 2.
	 */
	String[] livekeys = new String[] { "old_price", "merchant", "merchants",
			"nav", "etime", "group_title", "thumb", "price", "tag", "id",
			"create_time", "stime", "etime", "return_goods", "overdue",
			"tree_judge", "group_num" };
	String[] spkeys = new String[] { "sale_unit", "merchant", "merchants",
			"product_area", "create_time", "nav", "pname", "thumb", "price",
			"tag", "id", "return_goods", "guarantee", "genuine",
			"give_points", "three_pack" };// 商品的
	String[] fckeys = new String[] { "contacts", "contacts_tel", "age",
			"send_title", "rooms", "halls", "kitchens", "toilets", "area",
			"addr", "your_floor", "all_floor", "faces", "fitment", "pay_type",
			"create_time", "thumb", "price", "id", "type" };// 房产

	Contants contants;
	private CustomProgressDialog progressDialog;// 加载进度框

	ActUtil actUtil;

	// ImageLoader
	ImageLoader imageloader;
	// 通过Tag判断进入那条路
	int Tag;
	/**
	 * Tag selects the group (1) or product (2) family: its endpoints, parse keys and detail
	 * request. tag selects the sub-category within it. Only the pairs 1/1, 1/2, 2/1, 2/2 and 2/3
	 * get a title and an overlay layout.
	 */
	int tag;

	/**
	 * The starting intent must carry extras with "Tag" and "tag" as decimal strings and a "url". A
	 * non-numeric string makes parseInt throw NumberFormatException.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The category overlay (an inner fragment, which can't be re-created) is not restored; a tap
		// on the bar opens it again.
		if (savedInstanceState != null) savedInstanceState.remove("android:fragments");
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws once content has
		// been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去处标题栏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.layout_sc_sp);
		actUtil = ActUtil.getActUtil();
		reQueue = Volley.newRequestQueue(this);
		progressDialog = new CustomProgressDialog(this);// 初始化进度对话框
		// findView wires listeners that read Tag and tag, but they only run on later taps, after
		// the lines below have set both.
		findView();
		Bundle b = getIntent().getExtras();
		Tag = Integer.parseInt(b.getString("Tag"));
		tag = Integer.parseInt(b.getString("tag"));
		// Each listed pair sets a fixed title; any other pair leaves the title untouched here.
		if (Tag == 1 && tag == 1) {
			txt_title.setText("美食");
		}
		if (Tag == 1 && tag == 2) {
			txt_title.setText("生活娱乐");
		}
		if (Tag == 2 && tag == 1) {
			txt_title.setText("家电");
		}
		if (Tag == 2 && tag == 2) {
			txt_title.setText("家居");
		}
		if (Tag == 2 && tag == 3) {
			txt_title.setText("建材");
		}
		// The first page comes from the caller's url. The progress dialog stays up until a reply
		// with flag "1" or a network error arrives.
		url = b.getString("url");
		progressDialog.startProgressDialog();// 开启加载进度框
		Network(1, url);

		imageloader = new ImageLoader(reQueue, new BitmapCache());

		this.AddAct(this);
	}

	private void findView() {
		img_back = (ImageView) this.findViewById(R.id.img_scjj_back);
		img_jj_categry = (ImageView) this.findViewById(R.id.img_scjj_catgry_up);
		img_jj_categry1 = (ImageView) this
				.findViewById(R.id.img_scjj_catgry_down);
		layout_categry = (LinearLayout) this
				.findViewById(R.id.layout_scjj_categry);
		// Toggles the overlay: the first tap schedules the delayed add, and the next tap removes
		// it through hideTheAssert.
		layout_categry.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (showAssert == false) {
					rootView = findViewById(R.id.sc_jj_root);
					// The Handler is created on the main thread, so the retries and the fragment
					// add run there.
					final Handler mHandler = new Handler();
					mHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							// The overlay fragment sizes its view to rootView's width and height,
							// so it is only added once rootView has been laid out. Until then this
							// re-posts itself every 100 ms after the first 500 ms wait; it adds
							// nothing once the screen is closing.
							if (isFinishing()) {
								return;
							}
							// Example: if rootView gets its size at 750 ms, the checks at 500, 600
							// and 700 ms re-post, and the add runs at 800 ms.
							if (rootView.getWidth() > 0) {
								// add your fragment to your layout
								img_jj_categry.setVisibility(View.GONE);
								img_jj_categry1.setVisibility(View.VISIBLE);
								assertFragment = new MyJobDetailsAssertFragment();
								getFragmentManager().beginTransaction()
										.add(R.id.sc_jj_root, assertFragment)
										.commitAllowingStateLoss();
							} else {
								mHandler.postDelayed(this, 100);
							}
						}
					}, 500);
					showAssert = true;
				} else {
					hideTheAssert();// 隐藏
				}
			}
		});
		txt_title = (TextView) this.findViewById(R.id.txt_sclb_title);
		gridview_splb = (MyGridView) this.findViewById(R.id.splb_gridview);

		img_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
				progressDialog.stopProgressDialog();
				reQueue.stop();

			}
		});
		// Tag 1 rows request the group detail endpoint and Tag 2 rows the product one, each with
		// the row's "id" appended; for example, id 42 with Tag 2 gives
		// select_product_by_id.do?id=42. The url field is overwritten, so it no longer holds the
		// intent's list URL. Any other Tag value opens nothing.
		gridview_splb.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String idd = liveList.get(position).get("id");
				if (Tag == 1) {
					url = "http://app.shop.example/hgy_app_service/group/select_group_by_id.do" + "?id=" + idd;
					actUtil.MoveToNewAct(ScSpAct.this, ScSpXqAct.class,
							new String[] { "Tag", "url" }, new String[] {
									1 + "", url });
				}
				if (Tag == 2) {
					url = "http://app.shop.example/hgy_app_service/product/select_product_by_id.do" + "?id=" + idd;
					actUtil.MoveToNewAct(ScSpAct.this, ScSpXqAct.class,
							new String[] { "Tag", "url" }, new String[] {
									2 + "", url });
				}
			}
		});
	}

	/**
	 * Removes the overlay, restores the up arrow and clears showAssert, so the next bar tap opens
	 * the overlay again.
	 */
	private void hideTheAssert() {
		// A second tap before the delayed add has shown the overlay leaves it to open.
		if (assertFragment == null || !assertFragment.isAdded())
			return;
		getFragmentManager().beginTransaction().remove(assertFragment).commit();
		img_jj_categry1.setVisibility(View.GONE);
		img_jj_categry.setVisibility(View.VISIBLE);
		showAssert = false;

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The queue may already have been stopped by the back button; it is stopped here as well
		// for any other way of leaving the screen.
		reQueue.stop();
	}

	/**
	 * Receives what 0 for network errors and what 1 for replies. On an error it shows a toast and
	 * dismisses the dialog. A reply rebuilds the grid only when its "flag" is "1".
	 */
	Handler handle = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// result is built for every message before what is checked. For an error, msg.obj is
			// the VolleyError, so result holds its text rather than JSON.
			String result = String.valueOf(msg.obj);
			String flag = JsonUtils.getJSONString(result, "flag");
			if (msg.what == 0) {
				Toast.makeText(ScSpAct.this, "当前网络不给力哦！", 50)
						.show();
				progressDialog.stopProgressDialog();
			}
			if (msg.what == -1) {
				Toast.makeText(ScSpAct.this, "该类信息为空！", 50)
						.show();
			}

			// A fresh adapter is set on each success instead of updating the old one. liveList is
			// reassigned first so the item click listener sees the rows now shown. If Tag is
			// neither 1 nor 2, the previous list is shown again.
			if (msg.what == 1 && flag.equals("1")) {
				if (Tag == 1) {
					liveList = JsonUtils.getJsonArrayList(result, "datas",
							livekeys);
				} else if (Tag == 2) {
					liveList = JsonUtils.getJsonArrayList(result, "datas",
							spkeys);
				}
				myadapter = new GridViewAdapter(ScSpAct.this, liveList, Tag);
				gridview_splb.setAdapter(myadapter);
				progressDialog.stopProgressDialog();

			}

		}
	};

	/**
	 * The parameter tag shadows the field tag and becomes msg.what of a posted reply, so the
	 * handler only builds the grid when it is 1; an error is posted as what 0. Both go through the
	 * same handler, so the grid and progress dialog are only touched on the main thread.
	 */
	private void Network(final int tag, String url) {
		// Sends a GET with no request body. Volley calls onResponse with the parsed JSONObject, or
		// onErrorResponse on failure, and each wraps its object in a message for handle.
		JsonObjectRequest getRequest = new JsonObjectRequest(Method.GET, url,
				null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.d("Response", response.toString());
						// obtainMessage takes a pooled Message and sets what and obj. Messages are
						// handled in arrival order, so with two requests in flight the reply
						// delivered last decides the grid.
						Message message = handle.obtainMessage(tag, response);
						handle.sendMessage(message);// 发送结果到handle
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d("Error.Response", String.valueOf(error));
						Message message = handle.obtainMessage(0, error);
						handle.sendMessage(message);// 发送结果到handle
					}
				});
		// 将请求加入请求队列
		reQueue.add(getRequest);

	}

	/**
	 * Overlay of up to six sub-category buttons whose labels and visibility depend on the
	 * activity's Tag and tag. Each tap retitles the screen, may refetch the list, and closes the
	 * overlay.
	 */
	public class MyJobDetailsAssertFragment extends Fragment {
		Button btn1;
		Button btn2;
		Button btn3;
		Button btn4;
		Button btn5;
		Button btn6;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// Inflated without a parent, so the view has no layout params of its own; they are set
			// here to the root's measured size so the overlay covers it.
			View v = inflater.inflate(R.layout.sys_layout_lb, null);
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(rootView.getWidth(),
					rootView.getHeight());
			v.setLayoutParams(layoutParams);
			btn1 = (Button) v.findViewById(R.id.jj_lb1);
			btn2 = (Button) v.findViewById(R.id.jj_lb2);
			btn3 = (Button) v.findViewById(R.id.jj_lb3);
			btn4 = (Button) v.findViewById(R.id.jj_lb4);
			btn5 = (Button) v.findViewById(R.id.jj_lb5);
			btn6 = (Button) v.findViewById(R.id.jj_lb6);
			// Unused buttons are hidden. Pairs 1/1 and 2/1 keep btn1 to btn3, 2/2 keeps btn1 to
			// btn4, and 1/2 and 2/3 keep btn1 to btn5. btn6 is hidden for every listed pair.
			if (Tag == 1 && tag == 1) {
				btn1.setText("全部");
				btn2.setText("美食");
				btn3.setText("饮料");
				btn4.setVisibility(View.GONE);
				btn5.setVisibility(View.GONE);
				btn6.setVisibility(View.GONE);
			} else if (Tag == 1 && tag == 2) {
				btn1.setText("全部");
				btn2.setText("美容美发");
				btn3.setText("运动健身");
				btn4.setText("婚纱摄影");
				btn5.setText("汽车服务");
				btn6.setVisibility(View.GONE);
			} else if (Tag == 2 && tag == 1) {
				btn1.setText("全部");
				btn2.setText("大家电");
				btn3.setText("小家电");
				btn4.setVisibility(View.GONE);
				btn5.setVisibility(View.GONE);
				btn6.setVisibility(View.GONE);

			} else if (Tag == 2 && tag == 2) {
				btn1.setText("全部");
				btn2.setText("床上用品");
				btn3.setText("客厅家具");
				btn4.setText("卧室家具");
				btn5.setVisibility(View.GONE);
				btn6.setVisibility(View.GONE);

			} else if (Tag == 2 && tag == 3) {
				btn1.setText("全部");
				btn2.setText("顶棚");
				btn3.setText("墙面");
				btn4.setText("地面");
				btn5.setText("其它");
				btn6.setVisibility(View.GONE);
			}

			// The first button reuses the outer tag as the query's tag value, with no nav filter.
			// For example, Tag 2 and tag 3 request select_plist.do?create_time=0&tag=3&isnew=1.
			// The title becomes the button's label.
			btn1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					btn1.setBackgroundColor(getResources().getColor(R.color.ff875f));
					txt_title.setText(btn1.getText().toString());
					if (Tag == 1 && tag == 1) {
						progressDialog.startProgressDialog();// 开启加载进度框
						Network(1,
								"http://app.shop.example/hgy_app_service/group/select_glist.do" + "?create_time=0&tag=1&isnew=1");
					} else if (Tag == 1 && tag == 2) {
						progressDialog.startProgressDialog();// 开启加载进度框
						Network(1,
								"http://app.shop.example/hgy_app_service/group/select_glist.do" + "?create_time=0&tag=2&isnew=1");
					} else if (Tag == 2 && tag == 1) {
						progressDialog.startProgressDialog();// 开启加载进度框
						Network(1,
								"http://app.shop.example/hgy_app_service/product/select_plist.do" + "?create_time=0&tag=1&isnew=1");
					} else if (Tag == 2 && tag == 2) {
						progressDialog.startProgressDialog();// 开启加载进度框
						Network(1,
								"http://app.shop.example/hgy_app_service/product/select_plist.do" + "?create_time=0&tag=2&isnew=1");
					} else if (Tag == 2 && tag == 3) {
						progressDialog.startProgressDialog();// 开启加载进度框
						Network(1,
								"http://app.shop.example/hgy_app_service/product/select_plist.do" + "?create_time=0&tag=3&isnew=1");
					}
					hideTheAssert();
				}
			});
			// Sub-category buttons send a fixed nav value; group endpoints use tag=3 and product
			// endpoints tag=4. For example, Tag 1 and tag 2 request select_glist.do with nav=109.
			btn2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					btn2.setBackgroundColor(getResources().getColor(R.color.ff875f));
					txt_title.setText(btn2.getText().toString());
					if (Tag == 1 && tag == 1) {
						progressDialog.startProgressDialog();// 开启加载进度框
						Network(1,
								"http://app.shop.example/hgy_app_service/group/select_glist.do" + "?create_time=0&tag=3&isnew=1&nav=79");
					} else if (Tag == 1 && tag == 2) {
						progressDialog.startProgressDialog();// 开启加载进度框
						Network(1,
								"http://app.shop.example/hgy_app_service/group/select_glist.do" + "?create_time=0&tag=3&isnew=1&nav=109");
					} else if (Tag == 2 && tag == 1) {
						progressDialog.startProgressDialog();// 开启加载进度框
						Network(1,
								"http://app.shop.example/hgy_app_service/product/select_plist.do" + "?create_time=0&tag=4&isnew=1&nav=126");
					} else if (Tag == 2 && tag == 2) {
						progressDialog.startProgressDialog();// 开启加载进度框
						Network(1,
								"http://app.shop.example/hgy_app_service/product/select_plist.do" + "?create_time=0&tag=4&isnew=1&nav=113");
					} else if (Tag == 2 && tag == 3) {
						progressDialog.startProgressDialog();// 开启加载进度框
						Network(1,
								"http://app.shop.example/hgy_app_service/product/select_plist.do" + "?create_time=0&tag=4&isnew=1&nav=81");
					}
					hideTheAssert();
				}
			});
			// Same scheme as btn2, with a different nav per pair; for example, Tag 2 and tag 3
			// send nav=88.
			btn3.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					btn3.setBackgroundColor(getResources().getColor(R.color.ff875f));
					txt_title.setText(btn3.getText().toString());
					if (Tag == 1 && tag == 1) {
						progressDialog.startProgressDialog();// 开启加载进度框
						Network(1,
								"http://app.shop.example/hgy_app_service/group/select_glist.do" + "?create_time=0&tag=3&isnew=1&nav=80");
					} else if (Tag == 1 && tag == 2) {
						progressDialog.startProgressDialog();// 开启加载进度框
						Network(1,
								"http://app.shop.example/hgy_app_service/group/select_glist.do" + "?create_time=0&tag=3&isnew=1&nav=110");

					} else if (Tag == 2 && tag == 1) {
						progressDialog.startProgressDialog();// 开启加载进度框
						Network(1,
								"http://app.shop.example/hgy_app_service/product/select_plist.do" + "?create_time=0&tag=4&isnew=1&nav=127");
					} else if (Tag == 2 && tag == 2) {
						progressDialog.startProgressDialog();// 开启加载进度框
						Network(1,
								"http://app.shop.example/hgy_app_service/product/select_plist.do" + "?create_time=0&tag=4&isnew=1&nav=114");
					} else if (Tag == 2 && tag == 3) {
						progressDialog.startProgressDialog();// 开启加载进度框
						Network(1,
								"http://app.shop.example/hgy_app_service/product/select_plist.do" + "?create_time=0&tag=4&isnew=1&nav=88");
					}
					hideTheAssert();
				}
			});
			// Only pairs 1/2, 2/2 and 2/3 show this button, and each has its own nav. For any
			// other pair, the tap only retitles the screen and closes the overlay.
			btn4.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					btn4.setBackgroundResource(R.drawable.btn_sb);
					txt_title.setText(btn4.getText().toString());
					if (Tag == 1 && tag == 2) {
						progressDialog.startProgressDialog();// 开启加载进度框
						Network(1,
								"http://app.shop.example/hgy_app_service/group/select_glist.do" + "?create_time=0&tag=3&isnew=1&nav=111");
					} else if (Tag == 2 && tag == 2) {
						progressDialog.startProgressDialog();// 开启加载进度框
						Network(1,
								"http://app.shop.example/hgy_app_service/product/select_plist.do" + "?create_time=0&tag=4&isnew=1&nav=115");
					} else if (Tag == 2 && tag == 3) {
						progressDialog.startProgressDialog();// 开启加载进度框
						Network(1,
								"http://app.shop.example/hgy_app_service/product/select_plist.do" + "?create_time=0&tag=4&isnew=1&nav=95");
					}
					hideTheAssert();
				}
			});
			// Shown only for pairs 1/2 and 2/3, which are the two pairs handled here; for example,
			// 2/3 sends nav=96.
			btn5.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					btn5.setBackgroundResource(R.drawable.btn_sb);
					txt_title.setText(btn5.getText().toString());
					if (Tag == 1 && tag == 2) {
						progressDialog.startProgressDialog();// 开启加载进度框
						Network(1,
								"http://app.shop.example/hgy_app_service/group/select_glist.do" + "?create_time=0&tag=3&isnew=1&nav=112");
					} else if (Tag == 2 && tag == 3) {
						progressDialog.startProgressDialog();// 开启加载进度框
						Network(1,
								"http://app.shop.example/hgy_app_service/product/select_plist.do" + "?create_time=0&tag=4&isnew=1&nav=96");
					}
					hideTheAssert();
				}
			});
			// Hidden for every listed pair. A tap only retitles the screen and closes the overlay,
			// without fetching.
			btn6.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					btn6.setBackgroundResource(R.drawable.btn_sb);
					txt_title.setText(btn6.getText().toString());

					hideTheAssert();
				}
			});
			// Set again here because the view is created only after the delayed add; it keeps the
			// bar tap in close mode.
			showAssert = true;
			return v;
		}
	}
}
