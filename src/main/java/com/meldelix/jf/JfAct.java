/*
 * Lets a user list, add, delete and reschedule booking records held by a remote service, and
 * submit a new one with ID card, name, area and date. Every request goes through NetWork, which
 * queues a Volley GET and posts the JSON reply (or the error text under code 0) to qyhandle, where
 * the integer tag picks how the reply is applied. Rows live in listinfo as string maps and are
 * drawn by MyAdapter. Each row control wraps its action code, position and view in an OnItemClk
 * that posts to mHandler, which runs the action. The flags isNull (only a placeholder row) and
 * isInsert (a new blank row appended last) are shared by the adapter, both handlers and
 * onActivityResult, and decide which controls each row shows.
 */
package com.meldelix.jf;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.meldelix.Pop.AbstractSpinerAdapter;
import com.meldelix.Pop.SpinerPopWindow;
import com.meldelix.SqlDB.DBHelperManager;
import com.meldelix.SqlDB.DaiBanInfos_class;
import com.meldelix.SqlDB.SaveOrGetDaiBanInfo;
import com.meldelix.base.BaseAct;
import com.meldelix.canlder.MyCalenderAct;
import com.meldelix.login.LoginAct;
import com.meldelix.main.R;
import com.meldelix.utils.ActUtil;
import com.meldelix.utils.Contants;
import com.meldelix.utils.DateFormatAndString_class;
import com.meldelix.utils.JsonUtils;
import com.meldelix.utils.MyPreferences;
import com.zxing.activity.CaptureActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class JfAct extends BaseAct implements View.OnClickListener, AbstractSpinerAdapter.IOnItemSelectListener {
	private FrameLayout framelayout_py;
	private TextView txt_save, txt_delete, txt_jf_dl, txt_Insert, txt_notic,
			txt_sm, txt_sf;
	private ImageView img_back;
	private ListView jf_list;
	MyAdapter adapter;
	Button btn_sm;
	Contants contans;
	public RequestQueue requestQ;
	boolean isShowing = false;
	/**
	 * True while listinfo holds only the placeholder from addBlankRow; getView then shows only the
	 * save control on that row, and onActivityResult skips the server date update.
	 */
	boolean isNull = false;
	JsonUtils jsonUtils;
	Fragment assertFragment;
	List<HashMap<String, String>> list;
	/**
	 * Backing list of MyAdapter, which reads this field on every call, so the tag 1 and tag 7
	 * replies can swap in a new list and a notifyDataSetChanged picks it up.
	 */
	List<HashMap<String, String>> listinfo = new ArrayList<HashMap<String, String>>();
	DBHelperManager dbManager;
	SaveOrGetDaiBanInfo saveOrGetDaiBanInfo;
	private EditText edt_qy, edt_rq, edt_cost,edit_sfz,edit_tel,edit_name;
	private ScrollView scolw;
	private LayoutInflater inflater;
	private MyDialog myDialog;
	HashMap<String, String> map = new HashMap<String, String>();
	/**
	 * Extra names sent to the scan screen, paired in order with UID, bid and PWD in the Click_Sm
	 * case.
	 */
	String[] keys = new String[] { "uid", "id", "pwd" };
	/**
	 * bid is overwritten with the clicked row's "id" before every row action, so delete, date
	 * update and scan act on the last row touched.
	 */
	String url, UID, PWD, TEL, ADATE, bid, ONAME, CARD, AREA_NAME, AREA_IDS;
	MyPreferences myPreferences;
	/**
	 * Set by the insert control; while true the last row is the unsaved blank one and the other
	 * rows show their stored data.
	 */
	boolean isInsert = false;
	/**
	 * Stays false; used only as the default when the "isFirst" login flag is absent, so a missing
	 * flag counts as not logged in.
	 */
	boolean isLoggedIn=false;
	/**
	 * Set when the overlay builds its view and cleared by hideTheAssert, so the overlay is removed
	 * only if it was actually shown.
	 */
	private boolean showAssert=false;

	ActUtil actuil;
	String Tag;
	private View rootView;
	/**
	 * Filled once from the string array in findView; both the popup and setSf index into it.
	 */
	private List<String> nameList =   new ArrayList<String>();
	private SpinerPopWindow mSpinerPopWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The overlay (a non-static inner fragment) can't be rebuilt from saved state: drop it,
		// the code below adds it again as at every start.
		if (savedInstanceState != null) savedInstanceState.remove("android:fragments");
		super.onCreate(savedInstanceState);
		// 1.去除标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 2.设置屏幕横平竖直
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.layout_jf);// 添加布局文件

		AddAct(this);

		actuil = ActUtil.getActUtil();

		requestQ = Volley.newRequestQueue(this);

		saveOrGetDaiBanInfo = new SaveOrGetDaiBanInfo();

		myPreferences = MyPreferences.getPreferences();

		// init runs before the getters below, which read the stored uid, password and phone.
		myPreferences.init(this);

		UID = myPreferences.getUid();
		// 密码
		PWD = myPreferences.getPwd();

		TEL=myPreferences.getTel();

		dbManager = new DBHelperManager(this);
		// Views must be bound before the branch, because both the placeholder path and the later
		// tag 1 reply use jf_list and the edit fields.
		findView();
		//未登录时显示一条空白记录
		if (!UID.equals("") && !UID.equals("")) {
			// Tag 1 reply builds listinfo and the adapter; on this path adapter stays null until
			// that reply arrives.
			NetWork(1, "http://app.booking-service.example/hgy_app_service/submit/select_submit_by_uid.do?uid="
					+ UID + "&password=" + Uri.encode(PWD));
		} else {
			// With no uid there is nothing to fetch, so one blank row lets the user fill in a
			// first booking.
			addBlankRow();
			isNull=true;
			adapter=new MyAdapter(this);
			jf_list.setAdapter(adapter);
			// Fixes the list height to the sum of its rows so every row shows at full size.
			JfAct.setListViewHeightBasedOnChildren(jf_list);
		}
		SharedPreferences loginInfo=JfAct.this.getSharedPreferences("logininfo", Context.MODE_PRIVATE);
		// A missing flag falls back to isLoggedIn, which is false, so the overlay is shown.
		boolean loggedIn =loginInfo.getBoolean("isFirst", isLoggedIn);
		if (!loggedIn) {
			//加载遮罩层
			rootView = findViewById(R.id.jf_root); // 获取布局的根视图
			final Handler mHandler=new Handler();
			// First check after 500 ms, then every 100 ms until the root has a width, because the
			// overlay sizes its view from rootView's width and height.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (isFinishing()) { // 界面已关闭就不再加遮罩
						return;
					}
					if (rootView.getWidth() > 0) { // 这里做个判断为了获取屏幕大小参数
						assertFragment = new MyJobDetailsAssertFragment();
						getFragmentManager().beginTransaction()
								.add(R.id.jf_root, assertFragment).commitAllowingStateLoss();

					} else {// 继续等待
						mHandler.postDelayed(this, 100);
					}

				}
			},500);
		}
	}
	/**
	 * Turns the records from dbManager.queryTxZl into string maps, numbers via String.valueOf; it
	 * fills and returns a new local list and leaves the listinfo field untouched.
	 */
	public List<HashMap<String, String>> getDate2() {
		List<DaiBanInfos_class> listdaibaninfos = dbManager.queryTxZl();
		List<HashMap<String, String>> listinfo = new ArrayList<HashMap<String, String>>();
		for (DaiBanInfos_class listdaibaninfo : listdaibaninfos) {
			HashMap<String, String> info = new HashMap<String, String>();
			info.put("id", String.valueOf(listdaibaninfo.id));
			info.put("bid", String.valueOf(listdaibaninfo.bid));
			info.put("member_id", String.valueOf(listdaibaninfo.member_id));
			info.put("work_info", listdaibaninfo.work_info);
			info.put("closed", String.valueOf(listdaibaninfo.closed));
			info.put("do_type", listdaibaninfo.do_type);
			info.put("str1", String.valueOf(listdaibaninfo.str1));
			info.put("str2", String.valueOf(listdaibaninfo.str2));
			info.put("close_time", listdaibaninfo.close_time);
			info.put("create_time", listdaibaninfo.create_time);
			info.put("date", listdaibaninfo.date);

			listinfo.add(info);
		}
		return listinfo;
	}

	@SuppressLint("InlinedApi")
	private  void findView() {
		// 返回按钮
		img_back = (ImageView) findViewById(R.id.img_jf_back);
        img_back.setOnClickListener(this);
		// 登录按钮
		txt_jf_dl = (TextView) findViewById(R.id.txt_jf_dls);
		txt_jf_dl.setOnClickListener(this);

		// Names for the popup chooser, which setSf later writes into txt_sf by index.
		String names[] =getResources().getStringArray(R.array.hero_name);
		for (int i = 0; i < names.length; i++) {
			nameList.add(names[i]);
		}
		txt_sf=(TextView) findViewById(R.id.txt_sf_select);
		mSpinerPopWindow = new SpinerPopWindow(this);
		mSpinerPopWindow.refreshData(nameList, 0);
		mSpinerPopWindow.setItemListener(this);
		txt_sf.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showSpinWindow();
			}
		});
		txt_notic = (TextView) findViewById(R.id.txt_jf_notic);
		edit_sfz=(EditText) findViewById(R.id.edt_jf_sfz);
		edit_tel=(EditText) findViewById(R.id.edt_jf_tel);
		// Phone field prefilled from preferences; onActivityResult rewrites it after login or a
		// phone change.
		edit_tel.setText(TEL);
		edit_name=(EditText) findViewById(R.id.edt_jf_xm);
		scolw=(ScrollView) findViewById(R.id.jf_scrollView);
		jf_list = (ListView) findViewById(R.id.list_jf_info);
		// Without this, clicks on the edit fields and text controls inside a row would not reach
		// their own listeners.
		jf_list.setItemsCanFocus(true); // 使item里面的控件可获取点击事件

	}

	private void showSpinWindow() {
		Log.e("", "showSpinWindow");
		// Popup is made as wide as the field it drops from.
		mSpinerPopWindow.setWidth(txt_sf.getWidth());
		mSpinerPopWindow.showAsDropDown(txt_sf);
	}
	/**
	 * Every key a server row carries is set to "", so getView lookups get "" instead of null; the
	 * empty "id" is also what Click_Delete takes as a row never saved.
	 */
	public void addBlankRow() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("id", "");
		map.put("close_time", "");
		map.put("wid", "");
		map.put("area_name", "");
		map.put("name", "");
		map.put("create_time", "");
        map.put("area_ids", "");
        map.put("card", "");
        map.put("closed", "");
        map.put("cost_desc", "");
        map.put("date", "");
        map.put("cost", "");
        map.put("step", "");
		map.put("member_id", "");

		listinfo.add(map);
	}
	/**
	 * 根据所有子项的高度设置ListView的高度
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取listview的adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;

		// Each row is inflated fresh with no recycled view and measured with both specs
		// UNSPECIFIED, so its natural height is summed.
		int len = listAdapter.getCount();

		for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// One divider fewer than rows, e.g. three rows of 120 px with a 2 px divider give 360 + 2
		// × 2 = 364 px.
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	class MyAdapter extends BaseAdapter {
		Context mcontext;
		LayoutInflater inflater;
		LinearLayout linearlayout = null;
		/**
		 * Action codes carried in Message.what from OnItemClk to mHandler.
		 */
		protected static final int Select_QY = 0;
		protected static final int Select_Date = 1;
		protected static final int Select_Cost = 2;
		protected static final int Click_Delete = 3;
		protected static final int Click_Insert = 4;
		protected static final int Click_Save = 5;
		protected static final int Click_Sm = 6;

		public MyAdapter(Context context) {
			mcontext = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return listinfo.size();
		}

		@Override
		public Object getItem(int position) {

			// Returns the position itself, not the row map; callers read listinfo directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A fresh holder is filled only when inflating; a recycled view brings its own holder
			// through the tag.
			ViewHolder holder = new ViewHolder();
			if (convertView == null) {

				convertView = inflater.inflate(R.layout.layout_jf_list_item,
						parent, false);

				holder.edt_qy = (EditText) convertView
						.findViewById(R.id.edt_jf_qy);

				holder.edt_rq = (EditText) convertView
						.findViewById(R.id.edt_jf_date);
				holder.edt_mny = (EditText) convertView
						.findViewById(R.id.edt_jf_mny);
				holder.txt_delete = (TextView) convertView
						.findViewById(R.id.txt_jf_delete);
				holder.txt_insert = (TextView) convertView
						.findViewById(R.id.txt_jf_insert);
				holder.txt_save = (TextView) convertView
						.findViewById(R.id.txt_jf_save);
				holder.txt_sm = (TextView) convertView
						.findViewById(R.id.txt_jf_sm);
				holder.framlayout_qy = (FrameLayout) convertView
						.findViewById(R.id.layout_jf_qy);
				holder.framlayout_rq = (FrameLayout) convertView
						.findViewById(R.id.layout_jf_date);
				holder.framlayout_cost = (FrameLayout) convertView
						.findViewById(R.id.layout_jf_cost);
				holder.framlayout_costs = (FrameLayout) convertView
						.findViewById(R.id.layout_jf_costs);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Placeholder mode: only save is shown and the area and date fields are blanked, so a
			// recycled row shows no stale data.
			if (isNull) {
				holder.txt_delete.setVisibility(View.GONE);
				holder.txt_insert.setVisibility(View.GONE);
				holder.framlayout_cost.setVisibility(View.GONE);
				holder.txt_sm.setVisibility(View.GONE);
				holder.txt_save.setVisibility(View.VISIBLE);
				holder.edt_qy.setText("");
				holder.edt_rq.setText("");
			} else {
				String mony = listinfo.get(position).get("cost");
				holder.edt_mny.setEnabled(false); // 费用默认不可以点击
				holder.txt_save.setVisibility(View.GONE);
				holder.txt_delete.setVisibility(View.VISIBLE);
				// The name and card fields above the list are filled from the first row on every
				// bind, so they show the first record's owner.
				edit_name.setText(listinfo.get(0).get("name"));
				edit_sfz.setText(listinfo.get(0).get("card"));
				if (isInsert) {
					// Both halves reduce to position == size − 1, the last row; with three rows
					// only position 2 matches, and in insert mode that row is the new blank one,
					// shown with save and without cost.
					if (listinfo.size() != 1 && listinfo.size() - 1 == position
							|| listinfo.size() == 1 && position == 0) {
						holder.txt_insert.setVisibility(View.GONE);
						holder.framlayout_cost.setVisibility(View.GONE);
						holder.txt_save.setVisibility(View.VISIBLE);
						holder.txt_sm.setVisibility(View.GONE);
						holder.edt_qy.setText("");
						holder.edt_rq.setText("");
					} else {
						holder.txt_insert.setVisibility(View.GONE);
						holder.framlayout_cost.setVisibility(View.VISIBLE);
						holder.txt_save.setVisibility(View.GONE);
						holder.txt_sm.setVisibility(View.VISIBLE);
						holder.framlayout_cost.setVisibility(View.VISIBLE);
						holder.txt_sm.setVisibility(View.VISIBLE);
						holder.edt_qy.setText(listinfo.get(position).get("area_name"));
						String date = listinfo.get(position).get("date");
						// The date is skipped when empty (blank row) or the literal text "null",
						// which a missing server value can turn into.
						if (!date.equals("") && !date.equals("null")) {

							String time = DateFormatAndString_class
									.dealDateTime(date);
							holder.edt_rq.setText(time);
						}
						// Cost is shown with the yuan unit appended to the raw server value.
						holder.edt_mny.setText(mony + "元");
					}

				} else {
					// Outside insert mode the insert control appears only on the last row, so new
					// rows are always appended at the end.
					if (listinfo.size() != 1 && listinfo.size() - 1 == position
							|| listinfo.size() == 1 && position == 0) {
						holder.txt_insert.setVisibility(View.VISIBLE);
					} else {
						holder.txt_insert.setVisibility(View.GONE);
					}
					holder.framlayout_cost.setVisibility(View.VISIBLE);
					holder.txt_save.setVisibility(View.GONE);
					holder.txt_sm.setVisibility(View.VISIBLE);
					holder.framlayout_cost.setVisibility(View.VISIBLE);
					holder.txt_sm.setVisibility(View.VISIBLE);
					holder.edt_qy.setText(listinfo.get(position).get("area_name"));
					String date = listinfo.get(position).get("date");
					if (!date.equals("") && !date.equals("null")) {

						String time = DateFormatAndString_class
								.dealDateTime(date);
						holder.edt_rq.setText(time);
					}
					holder.edt_mny.setText(mony + "元");
				}
			}

			// ListDate carries this row's view through the message bundle, so mHandler can find
			// the row's fields.
			ListDate listdate = new ListDate();
			listdate.setView(convertView);

			// Listeners are set on every bind so a recycled view always carries its current
			// position.
			holder.framlayout_qy.setOnClickListener(new OnItemClk(Select_QY,
					position, listdate));

			holder.framlayout_rq.setOnClickListener(new OnItemClk(Select_Date,
					position, listdate));

			holder.framlayout_costs.setOnClickListener(new OnItemClk(
					Select_Cost, position, listdate));

			holder.txt_delete.setOnClickListener(new OnItemClk(Click_Delete,
					position, listdate));
			holder.txt_insert.setOnClickListener(new OnItemClk(Click_Insert,
					position, listdate));
			holder.txt_save.setOnClickListener(new OnItemClk(Click_Save,
					position, listdate));
			holder.txt_sm.setOnClickListener(new OnItemClk(Click_Sm, position,
					listdate));
			return convertView;
		}

	}

	class ViewHolder {

		EditText edt_qy, edt_rq, edt_mny;
		TextView txt_save, txt_delete, txt_sm, txt_insert;
		FrameLayout framlayout_qy, framlayout_rq, framlayout_cost,
				framlayout_costs;

	}

	/**
	 * Packs the action code into what, the row index into arg1 and the row view into the bundle,
	 * then posts to mHandler.
	 */
	class OnItemClk implements OnClickListener {

		private int position;
		private int clickIndex;
		private ListDate listdate;

		public OnItemClk(int clickIndex, int position, ListDate listdate) {
			this.clickIndex = clickIndex;
			this.position = position;
			this.listdate = listdate;
		}

		@Override
		public void onClick(View v) {

			Message msg = new Message();
			msg.what = clickIndex;
			msg.arg1 = position;

			Bundle b = new Bundle();
			b.putSerializable("listdate", listdate);
			msg.setData(b);
			mHandler.sendMessage(msg);

		}

	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			Log.v("----------------", msg.what + "");

			ListDate listdate = (ListDate) msg.getData().getSerializable(
					"listdate");
			View view = listdate.getView();

			int pos = msg.arg1;
			// These fields are rebound to the clicked row, so later replies (the area dialog, the
			// calendar result) write into that row.
			edt_qy = (EditText) view.findViewById(R.id.edt_jf_qy);

			edt_rq = (EditText) view.findViewById(R.id.edt_jf_date);

			edt_cost = (EditText) view.findViewById(R.id.edt_jf_mny);

			txt_save = (TextView) view.findViewById(R.id.txt_jf_save);

			txt_sm = (TextView) view.findViewById(R.id.txt_jf_sm);
			// 删除
			txt_delete = (TextView) view.findViewById(R.id.txt_jf_delete);

			txt_Insert = (TextView) view.findViewById(R.id.txt_jf_insert);

			framelayout_py = (FrameLayout) view.findViewById(R.id.layout_jf_qy);
			bid = listinfo.get(pos).get("id");
			switch (msg.what) {

			case MyAdapter.Select_QY:

				// The area row is disabled while the list is fetched; the same view goes to
				// MyDialog with the tag 3 reply.
				framelayout_py.setEnabled(false);
				NetWork(3,
						"http://app.booking-service.example/hgy_app_service/area/select_qu_list.do");

				break;
			case MyAdapter.Select_Date:
				Intent intent = new Intent(JfAct.this, MyCalenderAct.class);
				// Request code 4; the picked date comes back in onActivityResult with result code
				// 1000.
				startActivityForResult(intent, 4);
				break;
			case MyAdapter.Select_Cost:
				actuil.MoveToNewAct(JfAct.this, JfCostMxAct.class);
				break;
			case MyAdapter.Click_Delete:
				// A row never saved is dropped locally with no request; if that empties the list
				// the placeholder comes back, and insert mode ends either way.
				if (bid.equals("")) {
					listinfo.remove(pos);
					if (listinfo.size() == 0) {
						addBlankRow();
						isNull=true;
					} else {
						isNull=false;
					}
					isInsert = false;
					setListViewHeightBasedOnChildren(jf_list);
					adapter.notifyDataSetChanged();
				} else {
					// Saved rows need confirmation and a tag 5 request; the list refreshes only
					// after the tag 5 reply.
					final AlertDialog.Builder Dialog = new AlertDialog.Builder(
							JfAct.this);
					Dialog.setTitle("提示").setMessage("您确定要删除该记录吗？")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
											url = "http://app.booking-service.example/hgy_app_service/submit/delete_submit_by_bid.do"
													+ "?bid=" + bid
													+ "&uid=" + UID
													+ "&password=" + Uri.encode(PWD);

											NetWork(5, url);
										}
									});
					Dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									Dialog.setCancelable(true); 
								}
							});
					Dialog.setCancelable(false); //不允许点击返回
					Dialog.create().show(); 

				}

				break;
			case MyAdapter.Click_Insert:
				// The blank row goes last, which getView shows as the editable row with save.
				isInsert = true;
				addBlankRow();
				setListViewHeightBasedOnChildren(jf_list);
				adapter.notifyDataSetChanged();

				break;

			case MyAdapter.Click_Save:

				// Card and name come from the fields above the list, area and date from the
				// clicked row.
				CARD=edit_sfz.getText().toString().trim();

				ONAME=edit_name.getText().toString().trim();

				// The area id is read from preferences, not from the row.
				String qyid=myPreferences.getQyId();

				myPreferences.getQy();

				String qyName=edt_qy.getText().toString().trim();

				ADATE=edt_rq.getText().toString().trim();


				// All four values are required; only then is the date turned into a number and
				// sent.
				if (!CARD.equals("")&&!ONAME.equals("")&&!qyName.equals("")&&!ADATE.equals("")) {

					long datetime = DateFormatAndString_class.getDate(ADATE);
					try {
						// Area and person names are percent-encoded as UTF-8 so Chinese text
						// survives the query string; UTF-8 is always supported, so the catch does
						// not run in practice.
						qyName = URLEncoder.encode(qyName, "UTF-8");
						ONAME=URLEncoder.encode(ONAME, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					url = "http://app.booking-service.example/hgy_app_service/submit/sub1.do"
							+ "?uid=" + UID + "&password=" + Uri.encode(PWD) + "&card="
							+ CARD + "&name=" + ONAME + "&area_ids=" + qyid
							+ "&area_name=" + qyName + "&date=" + datetime;

					NetWork(2, url);
				} else {
					// Each empty field gets its own toast, so several can show at once.
					if (CARD.equals("")) {
						Toast.makeText(JfAct.this, "身份证不能为空！",50)
						.show();
					}
					if (ONAME.equals("")) {
						Toast.makeText(JfAct.this, "用户姓名不能为空！",50)
						.show();
					}
					if (qyName.equals("")) {
						Toast.makeText(JfAct.this, "区域信息不能为空！",50)
						.show();
					}
					if (ADATE.equals("")) {
						Toast.makeText(JfAct.this, "预约日期不能为空！",50)
						.show();
					}

				}

				break;
			case MyAdapter.Click_Sm:
                    // Opens the scan screen with uid, id and pwd set to the user, the clicked
                    // row's bid and the password.
                    actuil.MoveToNewAct(JfAct.this, CaptureActivity.class,
							keys, new String[]{UID, bid, PWD});
				break;
			}

		}
	};

	Handler qyhandle = new Handler() {
		public void handleMessage(Message msg) {

			// obj is the JSON reply or, under code 0, the error text; both are read as a string
			// and "flag" is taken from it.
			String info = String.valueOf(msg.obj);
			String ret = JsonUtils.getJSONString(info, "flag");
			if (msg.what == 0) {
				Toast.makeText(JfAct.this, "网速不给力哦！！",50).show();
			}
			if (msg.what == 1) {
				if (ret.equals("1")) {
					// Tag 1 replaces the whole list with maps of the listed keys and builds a new
					// adapter for it.
					listinfo = JsonUtils.getJsonArrayList(info, "datas",
							new String[] { "id", "close_time", "wid",
									"area_name", "name", "create_time",
									"area_ids", "card", "closed", "cost_desc",
									"date", "cost", "step", "member_id" });
					if (listinfo == null) {
						listinfo = new ArrayList<HashMap<String, String>>();
					}
					if (listinfo.size()==0) {
						isNull=true;
						addBlankRow();
					}
					adapter = new MyAdapter(JfAct.this);
					jf_list.setAdapter(adapter);
					setListViewHeightBasedOnChildren(jf_list);
				}
			}
			// Tag 2: on success insert mode ends and the list reloads through tag 1, which builds
			// a new adapter.
			if (msg.what == 2) {
				if (ret.equals("1")) {
					Toast.makeText(JfAct.this, "预约成功！",50).show();
					isInsert=false;
					isNull=false;
					NetWork(1, "http://app.booking-service.example/hgy_app_service/submit/select_submit_by_uid.do?uid="
							+ UID + "&password=" + Uri.encode(PWD));
					SaveDaiBanInfos();
				} else if (ret.equals("-107")) {
					Toast.makeText(JfAct.this, "您已经预约过了！",50).show();
				} else if (ret.equals("-3")) {

					Toast.makeText(JfAct.this, "参数为空或格式不对!",50).show();
				} else if (ret.equals("-5")) {
					Toast.makeText(JfAct.this, "一异常错误!",50).show();
				} else if (ret.equals("-6")) {
					Toast.makeText(JfAct.this, "用户不存在,没有操作权限!",50).show();
				}

			}
			if (msg.what == 3) {
				if (ret.equals("1")) {
					// The reply can arrive after the screen closes; skipping it keeps a dialog
					// from being shown on a closing window.
					if (isFinishing()) return;
					// The datas array is flattened to items by stripping brackets and quotes and
					// splitting on commas, e.g. ["A","B"] becomes A and B.
					String[] quinfos = JsonUtils.getJSONString(info, "datas")
							.replace("[", "").replace("]", "").replace("\"", "")
							.split(",");
					// The dialog gets the clicked row's area field and layout, its bid and both
					// mode flags.
					myDialog = new MyDialog(JfAct.this, R.style.MyDialog,
							quinfos, edt_qy, framelayout_py, bid, 1,isNull,isInsert);

					myDialog.show();
					myDialog.setCancelable(false);
				}
			}
			// Tag 4 reply to a date change made in onActivityResult; on success the to-do data is
			// refreshed too.
			if (msg.what == 4) {
				if (ret.equals("1")) {
					Toast.makeText(JfAct.this, "日期修改成功!",50).show();
					SaveDaiBanInfos();

				} else if (ret.equals("-3")) {

					Toast.makeText(JfAct.this, "参数为空或格式不对!",50).show();
				} else if (ret.equals("-5")) {
					Toast.makeText(JfAct.this, "一异常错误!",50).show();
				} else if (ret.equals("-6")) {
					Toast.makeText(JfAct.this, "用户不存在,没有操作权限!",50).show();
				}
			}
			// Tag 5: after a delete the list reloads through tag 7, which keeps the current
			// adapter.
			if (msg.what == 5) {
				if (ret.equals("1")) {
					Toast.makeText(JfAct.this, "删除成功!",50).show();
					NetWork(7, "http://app.booking-service.example/hgy_app_service/submit/select_submit_by_uid.do?uid="
							+ UID + "&password=" + Uri.encode(PWD));
					SaveDaiBanInfos();
				} else if (ret.equals("-3")) {

					Toast.makeText(JfAct.this, "参数为空或格式不对!",50).show();
				} else if (ret.equals("-5")) {
					Toast.makeText(JfAct.this, "一异常错误!",50).show();
				}
			}
			// Tag 6: on success the whole reply text goes to SaveDaiBanInfo.
			if (msg.what == 6) {
				if (ret.equals("1")) {
					saveOrGetDaiBanInfo.SaveDaiBanInfo(JfAct.this,
							info);
				}
			}

			// Tag 7 refreshes in place: the adapter reads the listinfo field, so
			// notifyDataSetChanged shows the new list; an empty reply restores the placeholder.
			if (msg.what == 7) {
				if (ret.equals("1")) {
					listinfo = JsonUtils.getJsonArrayList(info, "datas",
							new String[] { "id", "close_time", "wid",
									"area_name", "name", "create_time",
									"area_ids", "card", "closed", "cost_desc",
									"date", "cost", "step", "member_id" });
					if (listinfo == null) {
						listinfo = new ArrayList<HashMap<String, String>>();
					}
					if (listinfo.size()==0) {
						isNull=true;
						listinfo.clear();
						addBlankRow();
					}else {
						isNull=false;
						isInsert=false;
					}
					setListViewHeightBasedOnChildren(jf_list);
					adapter.notifyDataSetChanged();

				}
			}

		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回按钮
		case R.id.img_jf_back:
			finish();
			break;
		// Login opens with Tag "3" and request code 3, which onActivityResult checks to reload
		// credentials.
		case R.id.txt_jf_dls:
			Intent intent2 = new Intent(JfAct.this, LoginAct.class);
			Bundle bundle = new Bundle();
			bundle.putString("Tag", "3");
			intent2.putExtras(bundle);
			startActivityForResult(intent2, 3);
			break;

		}
	}

	/**
	 * The tag becomes Message.what for qyhandle; an error always posts code 0, so it only triggers
	 * the network toast.
	 */
	private void NetWork(final int tag, String url) {

		final JsonObjectRequest getRequest = new JsonObjectRequest(
				Request.Method.GET, url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.d("Response", response.toString());

						// obtainMessage sets what to the tag and obj to the JSON reply.
						Message message = qyhandle.obtainMessage(tag, response);
						qyhandle.sendMessage(message);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d("Error.Response", error + "");
						Message message = qyhandle.obtainMessage(0,
								error.toString());
						qyhandle.sendMessage(message);
					}
				});
		// 把请求加入队列
		requestQ.add(getRequest);
	}

	/**
	 * Fetches the open to-do items with tag 6; it writes to the shared url field.
	 */
	void SaveDaiBanInfos() {
		url = "http://app.booking-service.example/hgy_app_service/dowork/select_do_work_all.do?uid="
				+ UID + "&isnew=1&close_time=0";
		NetWork(6, url);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// The date goes into the row field bound by the last click; only a saved row outside
		// placeholder and insert mode is updated on the server, under the last bid.
		if (requestCode == 4 && resultCode == 1000) {
			String booktime = data.getStringExtra("BookTime");
			edt_rq.setText(booktime);
			long time = DateFormatAndString_class.getDate(booktime);
			// 新增不执行
			if (!isNull && !isInsert) {
				url = "http://app.booking-service.example/hgy_app_service/submit/update_adate.do"
						+ "?bid=" + bid + "&uid=" + UID + "&password=" + Uri.encode(PWD)
						+ "&date=" + time;
				NetWork(4, url);
			}
		}
		// Result 1001 can reset isNull from the returned extra, keeping the current value if it is
		// absent.
		if (requestCode==1&&resultCode==1001) {
			 isNull=data.getBooleanExtra("isnull", isNull);
		}
		// Result 1002 under request code 4 brings a new phone and password, which later requests
		// use.
		if (requestCode==4&&resultCode==1002) {

			//获取修改电话跳转
			TEL=data.getStringExtra("tel");
			PWD=data.getStringExtra("mm");
			edit_tel.setText(TEL);
		}
		// 登录界面不带回结果（登录后它另开交房界面），按它存下的登录标记刷新用户并去掉遮罩
		if (requestCode == 3 && getSharedPreferences("logininfo", Context.MODE_PRIVATE).getBoolean("isFirst", isLoggedIn)) {
			// Credentials are reloaded from preferences so later requests use the new login.
			UID = myPreferences.getUid();
			TEL = myPreferences.getTel();
			PWD = myPreferences.getPwd();
			edit_tel.setText(TEL);
			if (showAssert) {
				hideTheAssert();
			}
		}

	}

	/**
	 * 教程遮罩层
	 */
	public class MyJobDetailsAssertFragment extends Fragment {

		/**
		 * A void method with the class name, not a constructor; the fragment is built with the
		 * implicit constructor.
		 */
		public void MyJobDetailsAssertFragment() {

		}

		@Override
		public View onCreateView(final LayoutInflater inflater,
				final ViewGroup container, final Bundle savedInstanceState) {

			// Inflated with no parent, so the size is set here from rootView, which the polling in
			// onCreate made nonzero.
			View view = inflater.inflate(R.layout.sys_layout_blmb, null);

			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					rootView.getWidth(), rootView.getHeight());
			view.setLayoutParams(params);

			// A tap anywhere on the overlay opens login, like the login text.
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent2 = new Intent(JfAct.this, LoginAct.class);
					Bundle bundle = new Bundle();
					bundle.putString("Tag", "3");
					intent2.putExtras(bundle);
					// 结果交给交房界面，不交给遮罩
					JfAct.this.startActivityForResult(intent2, 3);
				}
			});

			showAssert = true;
			return view;
		}

	}
	/**
	 * Called only while showAssert is true, so assertFragment is already set.
	 */
	private void hideTheAssert()
	{
		getFragmentManager().beginTransaction().remove(assertFragment)
				.commit();
		showAssert = false;
	}

	@Override
		public void onItemClick(int pos) {
			setSf(pos);
		}

		private void setSf(int pos) {
			if (pos >= 0 && pos <= nameList.size()) {
				String value =nameList.get(pos);
				txt_sf.setText(value);
			}
		}
}
