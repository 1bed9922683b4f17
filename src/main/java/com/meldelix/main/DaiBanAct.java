/*
 * Shows a pull-to-refresh list of pending work items of two kinds, handover items (do_type "交房")
 * and equipment repair items, read from a local database cache that server responses refresh.
 * Requests go through a Volley queue, and each response or error is posted to the `hander` Handler
 * with a `what` code (0 error, 1 initial load, 2 delete, 3 refresh, 4 handover detail, 5 repair
 * detail) that decides the next step. Row buttons post click messages to `mHandler` through
 * OnItemClk, carrying the button index, row position and item kind; mHandler then opens a confirm
 * dialog, sends a request, starts another screen or shows a toast. The list `listinfo` is shared
 * by the fragment and its adapter, so getDaiBanDate refills it in place and callers then notify
 * the adapter. onActivityCreated must set up preferences, the queue and the database manager
 * before initView runs.
 */
package com.meldelix.main;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.meldelix.SqlDB.DBHelper;
import com.meldelix.SqlDB.DBHelperManager;
import com.meldelix.SqlDB.DaiBanInfos_class;
import com.meldelix.SqlDB.SaveOrGetDaiBanInfo;
import com.meldelix.bx.BxHfAct;
import com.meldelix.bx.BxPjAct;
import com.meldelix.bx.BxWaitedAct;
import com.meldelix.jf.JfReHfAct;
import com.meldelix.jf.JfSeeRoomAct;
import com.meldelix.jf.Jf_PjAct;
import com.meldelix.jf.ListDate;
import com.meldelix.refresh.PullToRefreshView;
import com.meldelix.utils.ActUtil;
import com.meldelix.utils.Contants;
import com.meldelix.utils.DateFormatAndString_class;
import com.meldelix.utils.JsonUtils;
import com.meldelix.utils.MyPreferences;
import com.zxing.activity.CaptureActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/***
 * 代办列表：交房与设备报修两类代办，数据缓存在本地数据库中
 */
public class DaiBanAct extends Fragment implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	/**
	 * Item kind, 1 for handover and 2 for repair; static and overwritten by getView for every row
	 * it binds and by mHandler on every click, so it only holds the kind of the last row drawn or
	 * clicked.
	 */
	static int Tag = 0;
	Context mcontext;
	ActUtil actuilt;
	MyAdapter adapter;
	public ListView listview;
	DBHelper db;
	RelativeLayout layout_nonet;
	DBHelperManager dbManager;
	RequestQueue reQueue;
	List<HashMap<String, String>> list, lists;
	/**
	 * One map of string fields per cached item; the same instance is handed to MyAdapter, so it is
	 * cleared and refilled rather than reassigned, or the adapter would keep showing the old list.
	 */
	List<HashMap<String, String>> listinfo = new ArrayList<HashMap<String, String>>();
	private PullToRefreshView mpullView;
	SaveOrGetDaiBanInfo saveOrGetDaiBanInfo;
	/**
	 * Key arrays are paired by position with the value arrays given to ActUtil.MoveToNewAct.
	 */
	String[] keys = { "uid", "id", "pwd" };
	String[] jfhfkeys = { "uid", "id", "pwd", "work_reply", "refusal_reason" };
	String[] bxhfkeys = { "uid", "id", "pwd", "fail_reason", "work_reply" };
	MyPreferences myPreferences;
	String work_info;
	String PWD;
	String UID;
	String url;
	/**
	 * Overwritten from the "hasNew" field of every message handled by `hander`, errors included.
	 */
	String hasNew = "1";// 是否有新数据;
	/**
	 * Row index taken from the last click message.
	 */
	int pos;
	/**
	 * Stays true until the first non-empty initial load installs a new adapter; after that, loads
	 * only notify the existing one.
	 */
	boolean isFirst=true;
	String strTag;
	/**
	 * Shared by getView (set for each row bound) and mHandler (set from the clicked row), so it is
	 * only meaningful right after one of them sets it.
	 */
	int step;// 流程步骤
	Contants contans;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the layout parameters of the root element are not applied.
		return inflater.inflate(R.layout.layout_daiban, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Order matters: the context, queue, uid and password must exist before initView, because
		// initView may call ininetwork, which builds a URL from UID and adds a request to reQueue.
		mcontext = getActivity();
		actuilt = ActUtil.getActUtil();
		
		saveOrGetDaiBanInfo = new SaveOrGetDaiBanInfo();
		reQueue = Volley.newRequestQueue(mcontext);

		myPreferences = MyPreferences.getPreferences();
		myPreferences.init(mcontext);
		UID = myPreferences.getUid();
		PWD = myPreferences.getPwd();
		/** 打开数据库 */
		dbManager = new DBHelperManager(mcontext);
		initView();
	}

	/**
	 * Asks the server for all open items of the user with code 1; without a stored uid it shows
	 * the empty/no-network layout and sends nothing.
	 */
	private void ininetwork() {
		if (UID != null && !UID.equals("")) {
			url = "http://app.example/app_service/dowork/select_do_work_all.do"
					+ "?uid=" + UID + "&isnew=1&close_time=0";
				network(1, url);
		} else {
			layout_nonet.setVisibility(View.VISIBLE);
		}
	}

	/***
	 * 初始化View,包括对View的事件的处理
	 */
	private void initView() {
		// getView is non-null here because onActivityCreated runs after onCreateView has returned
		// the layout.
		View view = getView();
		listview = (ListView) view.findViewById(R.id.list_daiban);
		layout_nonet = (RelativeLayout) view
				.findViewById(R.id.layout_daiban_nonetwork);
		mpullView = (PullToRefreshView) view
				.findViewById(R.id.daiban_pullToRefreshView1);
		// Loads the cache first; the network is asked only when the cache is empty, so an existing
		// cache is shown without a request until the user pulls to refresh.
		getDaiBanDate();
		if (listinfo.isEmpty()) {
			ininetwork();
		}
		// The adapter wraps the same listinfo instance that getDaiBanDate refills.
		adapter = new MyAdapter(getActivity(), listinfo);
		listview.setAdapter(adapter);
		mpullView.setOnHeaderRefreshListener(this);
		mpullView.setOnFooterRefreshListener(this);

	}

	/** 网络请求数据 */
	private void network(final int tag, String url) {
		// The tag becomes msg.what on success with the JSONObject as obj; every error is sent as
		// code 0 with the error text as obj, so the caller's tag is lost on failure.
		JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET, url,
				null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.d("Response", response.toString());
						Message message = hander.obtainMessage(tag, response);
						hander.sendMessage(message);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d("Error.Response", String.valueOf(error));
						Message message = hander.obtainMessage(0, error.toString());
						hander.sendMessage(message);
					}
				});
		reQueue.add(getRequest);
	}

	/**
	 * Created on the thread that builds the fragment, so its handleMessage runs on that thread's
	 * looper together with the views it updates.
	 */
	Handler hander = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// For a success message this is the JSON text of the response; for an error it is the
			// error description, which is parsed for the same fields.
			String info = String.valueOf(msg.obj);
			String flag = JsonUtils.getJSONString(info, "flag");
			String datas = JsonUtils.getJSONString(info, "datas");
			hasNew = JsonUtils.getJSONString(info, "hasNew");

			// Code 0 only shows a toast; none of the later branches match it.
			if (msg.what == 0) {
				Toast.makeText(mcontext, "网络不给力哦!", 50).show();
			}

			// Initial load: on flag "1" an empty "datas" wipes the cache table, shows the empty
			// layout and redraws an empty list; otherwise the whole response is stored through
			// SaveOrGetDaiBanInfo and the list is reread from the database.
			if (msg.what == 1) {
				if (flag.equals("1")) {
					if (datas.isEmpty()) {
						Toast.makeText(mcontext, "您目前还没有任何记录哦!", 50).show();
						layout_nonet.setVisibility(View.VISIBLE);
						dbManager.CleanDaiBanTb();
						getDaiBanDate();
						adapter.notifyDataSetChanged();
					} else if (datas.equals("") || datas.equals("null")) {

					} else {
						saveOrGetDaiBanInfo.SaveDaiBanInfo(mcontext, info);
						getDaiBanDate();
						// The first successful load sets a fresh adapter on the list; later loads
						// reuse it and only notify.
						if (isFirst) {
							adapter = new MyAdapter(getActivity(), listinfo);
							listview.setAdapter(adapter);
							isFirst=false;
						} else {
							adapter.notifyDataSetChanged();
						}						
					}
				}
			}

			else if (msg.what == 2) {
				// Delete result: on success the full list is fetched again with code 1; flags -3,
				// -4 and -6 show their messages and any other flag is ignored.
				if (flag.equals("1")) {
					Toast.makeText(mcontext, "删除成功!", 50).show();
					ininetwork();
				}else if(flag.equals("-3")){
					Toast.makeText(mcontext, "参数为空或格式不对!", 50).show();
				}else if(flag.equals("-4")){
					Toast.makeText(mcontext, "系统维护中!", 50).show();
				}else if(flag.equals("-6")){
					Toast.makeText(mcontext, "用户不存在,没有操作权限!", 50).show();
				}				
			}

			else if (msg.what == 3) {
				// Pull-refresh result: stores and redraws like code 1, but an empty result does
				// not clear the table.
				if (flag.equals("1")) {
					saveOrGetDaiBanInfo.SaveDaiBanInfo(mcontext, info);
					getDaiBanDate();
					adapter.notifyDataSetChanged();
				}
			}

			else if (msg.what == 4) {
				// Handover detail: only the first record is read, and its step picks the screen: 2
				// opens room viewing with the worker fields, 3 opens evaluation, 6 opens the reply
				// screen; steps 1, 4, 5 and any other value do nothing.
				if (flag.equals("1")) {
					List<HashMap<String, String>> listinfos = JsonUtils.getJSONObjToList(info, "datas",
							new String[] { "wname", "sex",
									"close_time", "reply_phone",
									"wid", "area_ids",
									"area_ids", "cost_desc",
									"date", "cost",
									"member_id", "id",
									"area_name", "name",
									"create_time", "card",
									"wphone", "closed",
									"wnum", "step" });
					// Integer.parseInt throws NumberFormatException if "step" is missing or not
					// numeric, and nothing here catches it.
					int step = Integer.parseInt(listinfos.get(0).get("step"));
					String id = listinfos.get(0).get("id");

					switch (step) {
					case 1:
						break;

					case 2:
						String Wid = listinfos.get(0).get("wid");
						String wname = listinfos.get(0).get("wname");
						String wphone = listinfos.get(0).get("wphone");
						String wnum = listinfos.get(0).get("wnum");						
						actuilt.MoveToNewAct(mcontext, JfSeeRoomAct.class,
								new String[] { "uid", "id", "pwd", "wid",
										"wname", "wphone", "wnum" },
								new String[] { UID, id, PWD, Wid, wname,
										wphone, wnum });
						break;
					case 3:
						actuilt.MoveToNewAct(mcontext, Jf_PjAct.class, keys,
								new String[] { UID, id, PWD });
						break;
					case 4:

						break;
					case 5:
						break;
					case 6:
						// Parses the same "datas" again, keeping only the reply fields.
						List<HashMap<String, String>> lists = JsonUtils
								.getJSONObjToList(
										info,
										"datas",
										new String[] { "work_reply",
												"refusal_reason",
												"reply_phone" });

						String work_reply = lists.get(0).get(
								"work_reply");
						String refusal_reason = lists.get(0).get(
								"refusal_reason");
						String reply_phone = lists.get(0).get(
								"reply_phone");
						actuilt.MoveToNewAct(mcontext, JfReHfAct.class,
								jfhfkeys,
								new String[] { UID, id, PWD, work_reply,
										refusal_reason, reply_phone });

						break;

					default:
						break;
					}

				}
			}

			else if (msg.what == 5) {
				// Repair detail: the first record's step picks the screen, 3 for waiting with the
				// second worker's name and phone, 5 for the reply screen and 6 for evaluation;
				// these checks are separate ifs, but one step value can match at most one.
				if (flag.equals("1")) {
					List<HashMap<String, String>> listinfos = JsonUtils
							.getJSONObjToList(info, "datas",
									new String[] { "id",
											"work_reply", "step",
											"fail_reason",
											"wid2_name", "wid2_phone" });

					String id = listinfos.get(0).get("id");
					int steps = Integer.parseInt(listinfos.get(0).get("step"));
					if (steps == 3) {
						String wid2_name = listinfos.get(0).get("wid2_name");
						String wid2_phone = listinfos.get(0)
								.get("wid2_phone");
						actuilt.MoveToNewAct(
								mcontext,
								BxWaitedAct.class,
								new String[] { "uid", "id", "pwd",
										"wid2_phone", "wid2_name" },
								new String[] { UID, id, PWD, wid2_phone,
										wid2_name });
					}
					if (steps == 5) {
						String fail_reason = listinfos.get(0).get(
								"fail_reason");
						String work_reply = listinfos.get(0).get(
								"work_reply");
						actuilt.MoveToNewAct(mcontext, BxHfAct.class,
								bxhfkeys,
								new String[] { UID, id, PWD, fail_reason,
										work_reply });
					}
					if (steps == 6) {
						actuilt.MoveToNewAct(mcontext, BxPjAct.class, keys,
								new String[] { UID, id, PWD });
					}

				}

			}
		}
	};

	/**
	 * Handles OnItemClk messages: what is the button index (1 to 3 for handover rows, 4 to 6 for
	 * repair rows), arg1 the row position and arg2 the kind; the row data is read from listinfo at
	 * that position, so the list must not have been refilled between drawing and click.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			
			Log.v("----------------", msg.what + "");
			ListDate listdate = (ListDate) msg.getData().getSerializable(
					"listdate");
			listdate.getView();
			pos = msg.arg1;
			Tag = msg.arg2;
			// Overwrites the shared step with the clicked row's step.
			step = Integer.parseInt(listinfo.get(pos).get("step"));// 流程步骤
			String id = listinfo.get(pos).get("id");// 代办id
			String bid = listinfo.get(pos).get("bid");// 代办Bid

			// Handover row: button 1 confirms and deletes, button 2 advances the flow, button 3
			// only shows a toast.
			if (Tag == 1) {
				switch (msg.what) {
				case 1:
					AlertDialog.Builder Dialog=new AlertDialog.Builder(mcontext);
					Dialog.setTitle("提示")
					.setMessage("您确定要删除该记录吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Deletes by the item "id" (not "bid"); the reply arrives as code 2,
							// which reloads the list on success.
							url = "http://app.example/app_service/dowork/delete_do_work_by_id.do" + "?id=" + id;
							Toast.makeText(mcontext, "您当前选中的ID="+id, 50).show();
							network(2, url);							
						}
					});
					Dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Dialog.setCancelable(true);
						}
					});										
					// With cancel disabled, back and outside taps do not close the dialog; only
					// its buttons do.
					Dialog.setCancelable(false);
					Dialog.create().show();
										
					break;

				case 2:
					// 跳转到现场扫描页面
					if (step == 1) {						
						actuilt.MoveToNewAct(mcontext, CaptureActivity.class,
								new String[] { "uid", "id", "pwd" }, new String[] {
										UID,bid,PWD });
					}else {
						url = "http://app.example/app_service/submit/select_submit_by_id.do"
								+ "?bid="+bid+"&uid="+UID+"&password="+Uri.encode(PWD);
						network(4, url);
					} 
					break;
				case 3:
					// After the toast, control falls into default, which only breaks.
					Toast.makeText(mcontext, "问题解决中，请耐心等待！", 50).show();
				default:
					break;
				}				
			}

			else if (Tag == 2) {
				// Repair row: button 4 confirms and deletes, button 5 fetches repair details
				// answered as code 5, button 6 shows a status toast for steps 1, 2 and 4 and
				// nothing for other steps.
				switch (msg.what) {
				// 删除该维修记录
				case 4:
					AlertDialog.Builder Dialog=new AlertDialog.Builder(mcontext);
					Dialog.setTitle("提示")
					.setMessage("您确定要删除该记录吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							url = "http://app.example/app_service/dowork/delete_do_work_by_id.do" + "?id=" + id;
							Toast.makeText(mcontext, "您当前选中的ID="+id, 50).show();
							network(2, url);							
						}
					});									
					Dialog.setCancelable(false);
					Dialog.create().show();										
					break;
				case 5:
					network(5, "http://app.example/app_service/repair/select_rep_by_id.do"
							+ "?uid=" + UID + "&password=" + Uri.encode(PWD) + "&bid=" + bid);
					break;
				case 6:
					if (step==1) {
						Toast.makeText(mcontext, "等待受理中，请耐心等待！", 50).show();
					}
					if (step==2) {
						Toast.makeText(mcontext, "人员配备中，请耐心等待！", 50).show();
					}
					if (step==4) {
						Toast.makeText(mcontext, "问题解决中，请耐心等待！", 50).show();
					}
					break;
				default:
					break;
				}

			}
		}
	};

	/** 获取在DB文件里的Daiban信息数据 */
	public List<HashMap<String, String>> getDaiBanDate() {
		// Clears the shared listinfo and refills it from every cached row, converting non-string
		// fields with String.valueOf so all map values are strings; it returns that same list
		// instance.
		List<DaiBanInfos_class> listdaibaninfos = dbManager
				.QueryDaiBanInfos();
		listinfo.clear();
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
			info.put("step", String.valueOf(listdaibaninfo.step));
			listinfo.add(info);
		}
		return listinfo;
	}

	/**
	 * 继承BaseAdapter，作listView的Adapter
	 */
	class MyAdapter extends BaseAdapter {
		/**
		 * Must equal the number of distinct values from getItemViewType (0 and 1), so ListView
		 * keeps a separate recycle pool for each layout.
		 */
		final int VIEW_TYPE = 2;// 两种不同的item
		final int TYPE_1 = 0;
		final int TYPE_2 = 1;
		Context mcotext;
		List<HashMap<String, String>> listinfo;
		LayoutInflater infalter;

		public MyAdapter(Context context, List<HashMap<String, String>> listinfo) {
			mcotext = context;
			this.listinfo = listinfo;
			this.infalter = LayoutInflater.from(context);
		}

		@Override
		public int getItemViewType(int position) {
			// Any do_type other than "交房" counts as a repair row; a null do_type throws
			// NullPointerException here.
			strTag = listinfo.get(position).get("do_type");
			return strTag.equals("交房") ? TYPE_1 : TYPE_2;
		}

		@Override
		public int getViewTypeCount() {
			return VIEW_TYPE;
		}

		@Override
		public int getCount() {
			return listinfo.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the row map.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			int type = getItemViewType(position);
			// A fresh holder is built each call but replaced by the stored one when a recycled
			// view is supplied.
			ViewHolder holder = new ViewHolder();
			// Because two view types are declared, a recycled convertView always comes from the
			// same type, so its holder has the fields for that layout filled.
			if (convertView == null) {
				switch (type) {
				case TYPE_1:					
					convertView = infalter.inflate(
							R.layout.layout_daiban_list_item, null);
					holder.txt_addr = (TextView) convertView
							.findViewById(R.id.txt_daiban_address);
					holder.txt_date_jz = (TextView) convertView
							.findViewById(R.id.txt_daiban_date_jz);
					holder.txt_date_yy = (TextView) convertView
							.findViewById(R.id.txt_daiban_date_yy);
					holder.txt_mny = (TextView) convertView
							.findViewById(R.id.txt_daiban_mny);
					holder.txt_No = (TextView) convertView
							.findViewById(R.id.txt_daiban_No);
					holder.txt_sy = (TextView) convertView
							.findViewById(R.id.txt_daiban_date_sy);
					holder.txt_tetle = (TextView) convertView
							.findViewById(R.id.txt_daiban_tetle);
					holder.layout_close = (LinearLayout) convertView
							.findViewById(R.id.layout_daiban_close);
					holder.layout_next = (LinearLayout) convertView
							.findViewById(R.id.layout_daiban_next);
					holder.layout_sl = (LinearLayout) convertView
							.findViewById(R.id.layout_daiban_sl);

					break;
				case TYPE_2:
					convertView = infalter.inflate(
							R.layout.layout_daiban_list_item1, null);
					holder.txt_addr1 = (TextView) convertView
							.findViewById(R.id.txt_daiban_address1);
					holder.txt_date_jz1 = (TextView) convertView
							.findViewById(R.id.txt_daiban_date_jz1);
					holder.txt_date_yy1 = (TextView) convertView
							.findViewById(R.id.txt_daiban_date_yy1);
					holder.txt_mny1 = (TextView) convertView
							.findViewById(R.id.txt_daiban_mny1);
					holder.txt_No1 = (TextView) convertView
							.findViewById(R.id.txt_daiban_No1);
					holder.txt_sy1 = (TextView) convertView
							.findViewById(R.id.txt_daiban_date_sy1);
					holder.txt_tetle1 = (TextView) convertView
							.findViewById(R.id.txt_daiban_tetle1);
					holder.txt_sb_title = (TextView) convertView
							.findViewById(R.id.txt_daiban_sble_title);
					holder.txt_bx_sl = (TextView) convertView
							.findViewById(R.id.btn_daiban_bx_sl);
					holder.layout_close1 = (LinearLayout) convertView
							.findViewById(R.id.layout_daiban_close1);
					holder.layout_next1 = (LinearLayout) convertView
							.findViewById(R.id.layout_daiban_next1);
					holder.layout_sl1 = (LinearLayout) convertView
							.findViewById(R.id.layout_daiban_sl1);

					break;

				default:
					break;
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();

			}
			// Sets the shared work_info and step fields from this row.
			work_info = listinfo.get(position).get("work_info");
			step = Integer.parseInt(listinfo.get(position).get("step"));
			switch (type) {
			case TYPE_1:
				Tag = 1;
				// Each branch tests the text or the step and the first match wins; for example
				// step 3 with text "我要收房,处理问题" shows "评价", since the step==3 test comes before
				// that text test. If nothing matches, a recycled view keeps the title and
				// visibility of its previous row.
				if (work_info.equals("我要收房,现场扫描")|| step==1
						) {
					holder.txt_tetle.setText("现场扫描");
					holder.layout_close.setVisibility(View.VISIBLE);
					holder.layout_sl.setVisibility(View.GONE);
					holder.layout_next.setVisibility(View.VISIBLE);					
				}
				else if (work_info.equals("我要收房,看房")
						|| step==2) {
					holder.txt_tetle.setText("看房");
					holder.layout_close.setVisibility(View.GONE);
					holder.layout_sl.setVisibility(View.GONE);
					holder.layout_next.setVisibility(View.VISIBLE);
				} else if (work_info.equals("我要收房,评价")
						|| step==3) {
					holder.txt_tetle.setText("评价");
					holder.layout_close.setVisibility(View.VISIBLE);
					holder.layout_sl.setVisibility(View.GONE);
					holder.layout_next.setVisibility(View.VISIBLE);
				}else if (work_info.equals("我要收房,处理问题")) {
					holder.txt_tetle.setText("处理问题");
					holder.layout_close.setVisibility(View.GONE);
					holder.layout_sl.setVisibility(View.VISIBLE);
					holder.layout_next.setVisibility(View.GONE);
				}else if (work_info.equals("我要收房,已回复")) {
					holder.txt_tetle.setText("已回复");
					holder.layout_close.setVisibility(View.GONE);
					holder.layout_sl.setVisibility(View.GONE);
					holder.layout_next.setVisibility(View.VISIBLE);
				}
				
							
				
				// The close time and the appointment date are both passed through dealDateTime,
				// and the value DateTime computes from the pair fills txt_sy.
				String str1 = listinfo.get(position).get("str1");
				String str2 = listinfo.get(position).get("str2");
				String bclose_time = listinfo.get(position).get("close_time");
				bclose_time = DateFormatAndString_class.dealDateTime(bclose_time);
				String bdate = listinfo.get(position).get("date");
				bdate = DateFormatAndString_class.dealDateTime(bdate);
				String Bsy_date = DateFormatAndString_class.DateTime(bdate, bclose_time);
				
				holder.txt_No.setText(listinfo.get(position).get("bid"));				
				holder.txt_addr.setText(str1);
				holder.txt_date_jz.setText(bclose_time);
				// The amount is shown with the suffix "元".
				holder.txt_mny.setText(str2+"元");
				holder.txt_date_yy.setText(bdate);
				holder.txt_sy.setText(Bsy_date);
				
		    	// A new ListDate holds this row's view and travels with each click message.
		    	ListDate listdate = new ListDate();
				listdate.setView(convertView);		
				// Indices 1 to 3 are handled by mHandler under Tag 1.
				holder.layout_close.setOnClickListener( new OnItemClk(1, position,Tag,listdate) );		
				holder.layout_next.setOnClickListener( new OnItemClk(2, position,Tag, listdate) );
				holder.layout_sl.setOnClickListener( new OnItemClk(3, position,Tag,listdate) );												
				break;
			case TYPE_2:
				Tag=2;
				if (work_info.equals("设备报修,等待受理")
						|| step==1) {
					holder.txt_tetle1.setText("等待受理");	
					holder.txt_bx_sl.setText("未受理");
					holder.layout_close1.setVisibility(View.GONE);
					holder.layout_sl1.setVisibility(View.VISIBLE);
					holder.layout_next1.setVisibility(View.GONE);			
				}
				else if (work_info.equals("设备报修,工作人员分配")
						|| step==2) {					
					holder.txt_tetle1.setText("已受理");	
					holder.txt_bx_sl.setText("已受理");	
					holder.layout_close1.setVisibility(View.GONE);
					holder.layout_sl1.setVisibility(View.VISIBLE);
					holder.layout_next1.setVisibility(View.GONE);
				} 
				else if (step==3) {
					holder.txt_tetle1.setText("等待上门修理");
					holder.layout_close1.setVisibility(View.GONE);
					holder.layout_sl1.setVisibility(View.GONE);
					holder.layout_next1.setVisibility(View.VISIBLE);
				}				
				else if (step==4) {
					holder.txt_tetle1.setText("处理问题");
					holder.layout_close1.setVisibility(View.GONE);
					holder.layout_sl1.setVisibility(View.VISIBLE);
					holder.layout_next1.setVisibility(View.GONE);
				}
				else if (work_info.equals("设备报修,反馈后再次处理中")
						|| step==5) {
					holder.txt_tetle1.setText("已回复");
					holder.layout_close1.setVisibility(View.GONE);
					holder.layout_sl1.setVisibility(View.GONE);
					holder.layout_next1.setVisibility(View.VISIBLE);
				} else if (work_info.equals("设备报修,评论")
						|| step==6) {
					holder.txt_tetle1.setText("评价");
					holder.layout_close1.setVisibility(View.GONE);
					holder.layout_sl1.setVisibility(View.GONE);
					holder.layout_next1.setVisibility(View.VISIBLE);
				}
				
				
				
				String str11 = listinfo.get(position).get("str1");
				String str22 = listinfo.get(position).get("str2");
				 String bclose_time1 = listinfo.get(position).get("close_time");
				bclose_time1 = DateFormatAndString_class.dealDateTime(bclose_time1);
				// Repair rows use create_time as the start date, where handover rows use date.
				String bdate1 = listinfo.get(position).get("create_time");
				bdate1 = DateFormatAndString_class.dealDateTime(bdate1);
				String Bsy_date1 = DateFormatAndString_class.DateTime(bdate1, bclose_time1);
				
				holder.txt_No1.setText(listinfo.get(position).get("bid"));				
				holder.txt_addr1.setText(str11);
				holder.txt_date_jz1.setText(bclose_time1);
				holder.txt_mny1.setText(str22);
				holder.txt_date_yy1.setText(bdate1);
				holder.txt_sy1.setText(Bsy_date1);
				
		    	ListDate listdate1 = new ListDate();
				listdate1.setView(convertView);		
				// Indices 4 to 6 are handled by mHandler under Tag 2.
				holder.layout_close1.setOnClickListener( new OnItemClk(4, position,Tag,listdate1) );		
				holder.layout_next1.setOnClickListener( new OnItemClk(5, position,Tag, listdate1) );
				holder.layout_sl1.setOnClickListener( new OnItemClk(6, position,Tag,listdate1) );		
				
				
				break;

			default:
				break;
			}						
			return convertView;
		}
	}
	
	
	/**
	 * Captures the button index, row position and kind when the row is bound, so a click reports
	 * the values from that bind even if the shared fields changed since.
	 */
	class OnItemClk implements View.OnClickListener {
		private int position;
		private int clickIndex;
		private int Tag;
		private ListDate listdate;

		public OnItemClk(int clickIndex, int position,int Tag,ListDate listdate) {
			this.clickIndex = clickIndex;
			this.position = position; 
			this.listdate=listdate;		
			this.Tag=Tag;
		}

		@Override
		public void onClick(View v) {
			Message msg = new Message();
			msg.what = clickIndex;
			msg.arg1 = position;
			msg.arg2=Tag;
			Bundle b = new Bundle();
			// putSerializable requires ListDate to implement Serializable.
			b.putSerializable("listdate", listdate);
			msg.setData(b);
			
			mHandler.sendMessage(msg);
		}
	}
	
	
	class ViewHolder {
		TextView txt_No,txt_No1;
		TextView txt_date_yy, txt_date_jz;
		TextView txt_date_yy1, txt_date_jz1;
		TextView txt_mny, txt_sy;
		TextView txt_mny1, txt_sy1;
		TextView txt_addr;
		TextView txt_addr1, txt_bx_sl;
		TextView txt_tetle;
		TextView txt_tetle1;
		TextView txt_sb_title;
		LinearLayout layout_close, layout_next, layout_sl;
		LinearLayout layout_close1, layout_next1, layout_sl1;
		Button btn_close, btn_next, btn_sl;
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// After a one-second delay it requests the full list with code 3; the header is marked
		// complete right after queuing, before the reply arrives.
		mpullView.postDelayed(new Runnable() {
			public void run() {

				url = "http://app.example/app_service/dowork/select_do_work_all.do"
						+ "?uid=" + UID + "&isnew=1&close_time=0";
				Log.i("Header---DaiBan----Url", url);
				network(3, url);
				mpullView.onHeaderRefreshComplete();
				// Calendar.MONTH is zero-based, hence the +1; fields are not zero-padded, so
				// 9:05:03 appears as "9:5:3".
				mpullView.onHeaderRefreshComplete("更新于："+
								 (Calendar.getInstance()
								 .get(Calendar.MONTH)+1) + "-"
								 + Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
								 + " " + Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
								 + ":" + Calendar.getInstance().get(Calendar.MINUTE)
								 + ":" + Calendar.getInstance().get(Calendar.SECOND));
			}

		}, 1000);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Sends the same full-list request as the header refresh, so the footer replaces the whole
		// list rather than loading a further page.
		mpullView.postDelayed(new Runnable() {
			@Override
			public void run() {

				url = "http://app.example/app_service/dowork/select_do_work_all.do"
						+ "?uid=" + UID + "&isnew=1&close_time=0";
				Log.i("Header---DaiBan----Url", url);
				network(3, url);
				mpullView.onFooterRefreshComplete();

			}

		}, 1000);
	}
	
}
