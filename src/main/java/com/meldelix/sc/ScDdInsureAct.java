/*
 * Shows an order confirmation screen for shopping cart items grouped by merchant, together with
 * the member's default delivery address. In onCreate, the groups passed in the launching Intent
 * under "groupinfos" are copied into a shared DataHolder, and the expandable list adapter reads
 * merchant rows and product rows only from that holder. An asynchronous Volley GET for the
 * member's addresses runs at the same time; its reply or error reaches the handle Handler with
 * what set to 1 or 0, and the address marked as default fills the header. findview hides the three
 * payment layouts, and onCreate shows them again at its end, so findview must run first.
 */
package com.meldelix.sc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.meldelix.main.R;
import com.meldelix.network.BitmapCache;
import com.meldelix.utils.ActUtil;
import com.meldelix.utils.BuyChart_ChildInfo_class;
import com.meldelix.utils.BuyChart_GroupInfo_class;
import com.meldelix.utils.DataHolder;
import com.meldelix.utils.JsonUtils;
import com.meldelix.utils.MyPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

//订单确认界面
public class ScDdInsureAct extends Activity implements View.OnClickListener {
	/**
	 * Header fields filled from the address entry marked as default in handleMessage; they keep
	 * their layout text until a matching reply arrives.
	 */
	TextView txt_addr, txt_name, txt_tel;
	/**
	 * layout_fk, layout_zf and layout_df are hidden in findview and made visible at the end of
	 * onCreate.
	 */
	LinearLayout layout_addr, layout_fk, layout_zf, layout_df;
	ImageView img_back;
	/**
	 * One map per saved address, keyed by the field names listed in handleMessage; it is null
	 * until a reply with flag "1" is parsed.
	 */
	List<HashMap<String, String>> addlistinfos;
	String url;

	/**
	 * One queue per activity instance, used both for the address request and, through imLoader,
	 * for every image in the list.
	 */
	RequestQueue reQueue;
	/**
	 * Backed by BitmapCache and shared by every NetworkImageView the adapter binds, so logos and
	 * product covers all go through one loader.
	 */
	ImageLoader imLoader;
	ActUtil actUtil;
	/**
	 * Read from MyPreferences after init(this), then appended as the member_id query parameter of
	 * the address request.
	 */
	String member_id;
	MyPreferences myPreferences;

	ExpandableListView expandlistview;
	MyExpandableListAdapter myexpandadapter;

	/**
	 * Static, so every instance of this activity reads and replaces the same holder; the adapter
	 * takes all counts and rows from it, never from groupinfoslist.
	 */
	private static DataHolder dataHolder = new DataHolder();

	List<BuyChart_GroupInfo_class> groupinfoslist = new ArrayList<BuyChart_GroupInfo_class>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or Android rejects the window
		// feature.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.layout_sc_dd_insure);

		// 初始化
		reQueue = Volley.newRequestQueue(this);
		imLoader = new ImageLoader(reQueue, new BitmapCache());

		actUtil = ActUtil.getActUtil();

		// 初始化SharedPreferences,获取用户uid
		myPreferences = MyPreferences.getPreferences();
		myPreferences.init(this);
		member_id = myPreferences.getUid();

		// 初始化组件
		findview();
		// 选择地址
		NetWork(1,
				"http://app.example/hgy_app_service/user/select_address.do?member_id="
						+ member_id);

		// The address request above is asynchronous, so the list is built here without waiting for
		// it. The extra must be an Object[] whose elements are BuyChart_GroupInfo_class, or the
		// cast below throws.
		Object[] objects = (Object[]) getIntent().getSerializableExtra(
				"groupinfos");

		// 拿到选中的结果显示界面
		for (int i = 0; i < objects.length; i++) {
			BuyChart_GroupInfo_class groups = (BuyChart_GroupInfo_class) objects[i];
			groupinfoslist.add(groups);
		}

		// This must happen before setAdapter, because the adapter's group and child counts are
		// read from dataHolder.
		dataHolder.setContentData(groupinfoslist);

		// 展示数据的adapter
		myexpandadapter = new MyExpandableListAdapter(this);
		expandlistview.setAdapter(myexpandadapter);

		// 展开所有组
		int groupCount = expandlistview.getCount();
		// Right after setAdapter every group is collapsed, so getCount equals the group count.
		// With 3 groups the bound is 3, and groups 0, 1 and 2 are expanded; the bound is fixed
		// before children appear.
		for (int i = 0; i < groupCount; i++) {
			expandlistview.expandGroup(i);
		}

		// 显示业务选择的界面
		layout_fk.setVisibility(View.VISIBLE);
		layout_zf.setVisibility(View.VISIBLE);
		layout_df.setVisibility(View.VISIBLE);
	}

	// 初始化组件
	private void findview() {
		// Must run after setContentView, because findViewById returns views from that layout.
		txt_addr = (TextView) findViewById(R.id.txt_sc_buychart_insrue_addr);
		txt_name = (TextView) findViewById(R.id.txt_sc_buychart_insrue_name);
		txt_tel = (TextView) findViewById(R.id.txt_sc_buychart_insrue_tel);

		layout_addr = (LinearLayout) findViewById(R.id.layout_sc_buychart_insure_addr);
		img_back = (ImageView) findViewById(R.id.img_buycart_insure_back);
		layout_addr.setOnClickListener(this);
		img_back.setOnClickListener(this);

		// 付款
		layout_fk = (LinearLayout) findViewById(R.id.layout_sc_dd_insure_fk);
		layout_fk.setVisibility(View.GONE);

		// 支付
		layout_zf = (LinearLayout) findViewById(R.id.layout_sc_dd_insure_zf);
		layout_zf.setVisibility(View.GONE);

		// 代付
		layout_df = (LinearLayout) findViewById(R.id.layout_sc_dd_insure_df);
		layout_df.setVisibility(View.GONE);

		expandlistview = (ExpandableListView) findViewById(R.id.buychart_insure_expandlistview);
	}

	@Override
	public void onClick(View v) {
		// Only the back image and the address block register this listener, and both are matched
		// by id here.
		switch (v.getId()) {
		case R.id.img_buycart_insure_back:
			finish();
			break;

		case R.id.layout_sc_buychart_insure_addr:
			// The address request runs only in onCreate, so a change made in ScAddrAct shows here
			// only when this activity is created again.
			actUtil.MoveToNewAct(this, ScAddrAct.class);
			break;

		default:
			break;
		}

	}

	// 发送网络请求
	private void NetWork(final int tag, String url) {

		// 新建一个json请求的回掉用于处理数据
		JsonObjectRequest getRequest = new JsonObjectRequest(Method.GET, url,
				null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Volley delivers this callback on the main thread; the JSON object
						// travels as msg.obj with what set to the caller's tag.
						Log.d("Response", response.toString());
						// 把响应数据传送给handler
						Message message = handle.obtainMessage(tag, response);
						handle.sendMessage(message);

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d("Error.Response", String.valueOf(error));
						// Errors always use what 0, whatever tag the request had, so handleMessage
						// shows the network toast for them.
						Message message = handle.obtainMessage(0, error);
						handle.sendMessage(message);
					}
				});

		// 把请求添加到请求队列中发送出去
		reQueue.add(getRequest);

	}

	// 准备接收和处理自数据
	Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Both paths turn msg.obj into a string and read "flag" before checking what, so the
			// error path is parsed the same way as a reply.
			String info = String.valueOf(msg.obj);
			String flag = JsonUtils.getJSONString(info, "flag");
			// 网络出错
			if (msg.what == 0) {
				Toast.makeText(ScDdInsureAct.this, "当前网络不给力哦！", 50).show();
			}
			if (msg.what == 1) {
				// Flag "1" is success, and "-3", "-5" and "-113" each map to a toast; any other
				// flag leaves the screen unchanged.
				if (flag.equals("1")) {
					addlistinfos = JsonUtils.getJsonArrayList(info, "datas",
							new String[] { "id", "default", "contact_tel",
									"address", "contact_name", "member_id" });

					// Each entry whose "default" equals "是" overwrites the three fields, so the
					// last match wins: if entries 0 and 2 both match, entry 2 is shown.
					for (int i = 0; i < addlistinfos.size(); i++) {
						if (addlistinfos.get(i).get("default").equals("是")) {
							txt_addr.setText(addlistinfos.get(i).get("address"));
							txt_name.setText(addlistinfos.get(i).get(
									"contact_name"));
							txt_tel.setText(addlistinfos.get(i)
									.get("contact_tel"));
						}
					}

				} else if (flag.equals("-3")) {
					Toast.makeText(ScDdInsureAct.this, "参数为空或格式不对！", 50)
							.show();
				} else if (flag.equals("-5")) {
					Toast.makeText(ScDdInsureAct.this, "异常错误！", 50).show();
				} else if (flag.equals("-113")) {
					Toast.makeText(ScDdInsureAct.this, "相同的地址和联系人已经存在！", 50)
							.show();
				}
			}

		}
	};

	// 自定义数据适配器，用于显示商家，子项
	class MyExpandableListAdapter extends BaseExpandableListAdapter {
		/**
		 * Used only as the inflater source for group and child rows.
		 */
		Context context;

		public MyExpandableListAdapter(Context context) {
			this.context = context;

		}

		@Override
		public int getGroupCount() {
			// Counts and rows come straight from the static dataHolder, so replacing its content
			// changes what the list shows.
			return dataHolder.getGroupCount();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return dataHolder.getChildCount(groupPosition);
		}

		@Override
		public Object getGroup(int groupPosition) {
			return dataHolder.getGroupData(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return dataHolder.getChildData(groupPosition, childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are plain positions; hasStableIds reports true on that basis.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			NetworkImageView img_logo;
			TextView txt_names, txt_tels;

			// Reuses a recycled row when one is given; rows are inflated without a parent.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.layout_sc_buycart_insure_groupitem, null);
			}

			img_logo = (NetworkImageView) convertView
					.findViewById(R.id.img_buyChart_insure_child_logos);
			img_logo.setErrorImageResId(R.drawable.pub_noimg);
			img_logo.setDefaultImageResId(R.drawable.pub_noimg);
			txt_names = (TextView) convertView
					.findViewById(R.id.txt_buyChart_insure_child_name);
			txt_tels = (TextView) convertView
					.findViewById(R.id.txt_buyChart_insure_tel);

			// Final so the phone click listener below captures this group's data rather than a
			// later binding.
			final BuyChart_GroupInfo_class groupdates = dataHolder
					.getGroupData(groupPosition);

			txt_names.setText(groupdates.getMername());
			txt_tels.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The phone number is read when the user taps, not when the row is bound.
					final String tel = groupdates.getMerphone();
					final AlertDialog.Builder Dialog1 = new AlertDialog.Builder(
							ScDdInsureAct.this);
					Dialog1.setTitle("温馨提示").setMessage("你确定要拨打该电话吗？")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent1 = new Intent();
									intent1.setAction(Intent.ACTION_CALL);
									// ACTION_CALL places the call straight away instead of opening
									// the dialer, which on Android requires the CALL_PHONE
									// permission.
									intent1.setData(Uri.parse("tel:" + tel));
									startActivity(intent1);
								}
							});
					Dialog1.setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Dialog1.setCancelable(true);
						}
					});
					Dialog1.create().show();
				}
			});
			// 取第0张图片作为logo显示
			String imgUrl[] = groupdates.getLogo().split(";");
			// The logo field holds paths separated by ";" and only the first is used, appended to
			// the fixed host prefix: for "a.jpg;b.jpg" it loads "a.jpg".
			img_logo.setImageUrl("http://files.example"
					+ imgUrl[0].substring(0), imLoader);

			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			LinearLayout layout_yf, layout_ly;
			RelativeLayout layout_total;
			TextView txt_sp_gg, txt_sp_col, txt_sp_name, txt_sp_price, txt_sp_count;
			TextView txt_total_count, txt_total_price;
			NetworkImageView img_sp;
			EditText edt_yf ,edt_ly;

			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.layout_sc_buycart_insure_childitem, null);
			}

			// 运费，留言，合计
			layout_yf = (LinearLayout) convertView
					.findViewById(R.id.layout_sc_dd_insure_yf);
			layout_ly = (LinearLayout) convertView
					.findViewById(R.id.layout_sc_dd_insure_ly);
			layout_total = (RelativeLayout) convertView
					.findViewById(R.id.layout_sc_dd_insure_totalprice);

			txt_sp_name = (TextView) convertView
					.findViewById(R.id.txt_sc_buyChart_insure_child_title);
			txt_sp_price = (TextView) convertView
					.findViewById(R.id.txt_sc_buyChart_insure_child_price);
			txt_sp_count = (TextView) convertView
					.findViewById(R.id.txt_sc_buyChart_insure_sp_count);
			txt_sp_col = (TextView) convertView
					.findViewById(R.id.txt_sc_buyChart_insure_child_color);
			txt_sp_gg = (TextView) convertView
					.findViewById(R.id.txt_sc_buyChart_insure_child_gg);
			txt_total_count = (TextView) convertView
					.findViewById(R.id.txt_sc_dd_insure_totalcount);
			txt_total_price = (TextView) convertView
					.findViewById(R.id.txt_sc_dd_insure_totalprice);
			img_sp = (NetworkImageView) convertView
					.findViewById(R.id.img_sc_buychart_insure_img);
			edt_yf = (EditText) convertView
					.findViewById(R.id.edt_sc_dd_insure_yf);
			edt_ly = (EditText) convertView
					.findViewById(R.id.edt_sc_dd_insure_ly);

			// The child row for this position, read from the same holder the counts come from.
			BuyChart_ChildInfo_class childdates = dataHolder.getChildData(
					groupPosition, childPosition);

			txt_sp_name.setText(childdates.getProduct_name());
			txt_sp_price.setText("￥" + String.valueOf(childdates.getProduct_price()));
			txt_sp_count.setText("x" + childdates.getAmount());
			txt_sp_col.setText(childdates.getProduct_color_text());
			img_sp.setErrorImageResId(R.drawable.pub_noimg);
			img_sp.setDefaultImageResId(R.drawable.pub_noimg);
			String imgUrl[] = childdates.getProduct_cover().split(";");
			img_sp.setImageUrl("http://files.example"
					+ imgUrl[0].substring(0), imLoader);

			// 把子项的总价和总个数加起来
			int count = 0;
			// The whole group's totals are recomputed each time any of its child rows is bound.
			// For children priced 10.0 with amount 2 and 5.5 with amount 1, count is 3 and
			// totalprice is 25.5, shown as "￥25.5"; a whole total such as 20 shows as "20.0".
			double totalprice = 0;
			for (int i = 0; i < dataHolder.getChildCount(groupPosition); i++) {
				count += dataHolder.getChildData(groupPosition, i).getAmount();
				totalprice += dataHolder.getChildData(groupPosition, i)
						.getProduct_price() * dataHolder.getChildData(groupPosition, i).getAmount();
			}
			txt_total_count.setText("共" + String.valueOf(count) + "件 合计：");
			txt_total_price.setText("￥" + String.valueOf(totalprice));

			// 该组的最后一个子项显示运费，留言，合计
			if (childPosition == dataHolder.getChildCount(groupPosition) - 1) {
				// 运费，留言，合计
				layout_yf.setVisibility(View.VISIBLE);
				// Only the last child of a group shows the freight, message and total sections, so
				// each group's sum appears once under its final product.
				layout_ly.setVisibility(View.VISIBLE);
				layout_total.setVisibility(View.VISIBLE);
			} else {
				// 运费，留言，合计
				layout_yf.setVisibility(View.GONE);
				// Hidden again in this branch because a recycled view may still be showing them
				// from an earlier last-child binding.
				layout_ly.setVisibility(View.GONE);
				layout_total.setVisibility(View.GONE);
			}
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Every product row reports itself as selectable.
			return true;
		}

	}
}
