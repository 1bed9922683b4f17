/*
 * Lists the signed-in member's saved addresses and lets the user delete one, edit one, add one or
 * mark one as the default. Every server call goes through NetWork, which posts the JSON reply to
 * handle with the caller's tag as msg.what: 1 loads the list, 2 sets the default, 3 deletes, and 0
 * marks a network error. A successful set-default or delete reloads the list with tag 1, so the
 * screen is always redrawn from fresh data. The default click takes a longer path: OnItemClik
 * posts to mHandler, which looks up the row id and sends the tag 2 request.
 */
package com.meldelix.sc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.meldelix.jf.ListDate;
import com.meldelix.main.R;
import com.meldelix.utils.ActUtil;
import com.meldelix.utils.JsonUtils;
import com.meldelix.utils.MyPreferences;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ScAddrAct extends Activity implements OnClickListener {
	ImageView img_back, img_insert;
	AddressListView list_addr;
	TextView txt_name, txt_addr, txt_name1, txt_addr1, txt_tel1;
	Button btn_Update, btn_delete;
	ActUtil actUtil;
	MyPreferences myPreferences;
	MyAdapter adapter;
	RequestQueue reQueue;
	/**
	 * Scratch fields for the row last acted on; the delete, update and set-default paths all
	 * overwrite id before using it, and member_id comes from preferences in onCreate.
	 */
	String member_id, id, name, tel, addr, defaults;
	List<HashMap<String, String>> addlistinfos;
	/**
	 * Keys read from each object of the datas array; the adapter compares the default value with a
	 * fixed literal to decide whether a row is the default address.
	 */
	String[] addkeys = { "id", "default", "contact_tel","address", "contact_name", "member_id" };
	boolean isFirst = true;

	Handler handle = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String info = String.valueOf(msg.obj);
			String flag = JsonUtils.getJSONString(info, "flag");
			// flag is computed for every message before what is checked; on an error, msg.obj is
			// the VolleyError rather than JSON, so only this toast applies.
			if (msg.what == 0) {
				Toast.makeText(ScAddrAct.this, "当前网络不给力哦！", 50).show();
			}
			if (msg.what == 1) {
				if (flag.equals("1")) {
					// The field is replaced with a new list; the adapter reads addlistinfos
					// directly, so notifyDataSetChanged picks up the new rows.
					addlistinfos = JsonUtils.getJsonArrayList(info, "datas",
							addkeys);
					// The adapter is created only after addlistinfos has been assigned, so
					// getCount reads a list that has been filled; later loads just notify the
					// existing adapter.
					if (isFirst) {
						adapter = new MyAdapter(ScAddrAct.this);
						list_addr.setAdapter(adapter);
						isFirst = false;
					} else {
						adapter.notifyDataSetChanged();
					}
				} else if (flag.equals("-3")) {
					Toast.makeText(ScAddrAct.this, "参数为空或格式不对！", 50).show();
				} else if (flag.equals("-5")) {
					Toast.makeText(ScAddrAct.this, "异常错误！", 50).show();
				} else if (flag.equals("-113")) {
					Toast.makeText(ScAddrAct.this, "相同的地址和联系人已经存在！", 50).show();
				}
			}
			if (msg.what == 2) {
				if (flag.equals("1")) {
					// A new default changes which row shows the default marker, so the list is
					// fetched again with tag 1 and redrawn in that branch.
					NetWork(1,
							"http://app.vendor.example/app_service/user/select_address.do?member_id="
									+ member_id);
					Toast.makeText(ScAddrAct.this, "默认地址设置成功！", 50).show();
				} else if (flag.equals("-3")) {
					Toast.makeText(ScAddrAct.this, "参数或为空或格式不正确！", 50).show();
				} else if (flag.equals("-5")) {
					Toast.makeText(ScAddrAct.this, "异常错误！", 50).show();
				}
			}

			if (msg.what == 3) {
				if (flag.equals("1")) {
					// Deleting also reloads through tag 1 rather than removing the row locally.
					NetWork(1,
							"http://app.vendor.example/app_service/user/select_address.do?member_id="
									+ member_id);
					Toast.makeText(ScAddrAct.this, "删除成功！", 50).show();
				} else if (flag.equals("-3")) {
					Toast.makeText(ScAddrAct.this, "参数或为空或格式不正确！", 50).show();
				} else if (flag.equals("-5")) {
					Toast.makeText(ScAddrAct.this, "异常错误！", 50).show();
				} else if (flag.equals("-115")) {
					Toast.makeText(ScAddrAct.this, "默认地址不能删除！", 50).show();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.layout_sc_addr);
		actUtil = ActUtil.getActUtil();
		reQueue = Volley.newRequestQueue(this);
		myPreferences = MyPreferences.getPreferences();
		// init must run before getUid, and member_id must be set before the first NetWork call
		// below builds its URL.
		myPreferences.init(this);
		member_id = myPreferences.getUid();
		// The row callbacks registered here index addlistinfos, which only has rows to click after
		// the tag 1 load below has filled it.
		findview();
		NetWork(1,
				"http://app.vendor.example/app_service/user/select_address.do?member_id="
						+ member_id);

	}

	private void findview() {
		img_back = (ImageView) findViewById(R.id.img_sc_addr_back);
		img_insert = (ImageView) findViewById(R.id.img_sc_addr_insert);
		img_insert.setOnClickListener(this);
		img_back.setOnClickListener(this);
		list_addr = (AddressListView) findViewById(R.id.list_sc_addr);
		list_addr
				.setDelButtonClickListener(new AddressListView.DelButtonClickListener() {
					@Override
					public void clickHappend(int position) {
						// position indexes addlistinfos directly, so it must match the order the
						// adapter displays; the reply comes back with tag 3.
						id = addlistinfos.get(position).get("id");
						NetWork(3,
								"http://app.vendor.example/app_service/user/delete_address.do?id="
										+ id);
					}
				});
		list_addr
				.setUpdateButtonClickListener(new AddressListView.UpdateButtonClickListener() {
					@Override
					public void clickHappend(int position) {
						id = addlistinfos.get(position).get("id");
						name = addlistinfos.get(position).get("contact_name");
						tel = addlistinfos.get(position).get("contact_tel");
						addr = addlistinfos.get(position).get("address");
						defaults = addlistinfos.get(position).get("default");
						// Passes Tag 1 plus the row's current values to ScAddr_Update as paired
						// key and value arrays, which are matched by index.
						actUtil.MoveToNewAct(ScAddrAct.this,
								ScAddr_Update.class, new String[] { "Tag", "id",
										"address", "contact_name",
										"contact_tel", "default" }, new String[] {
										"1", id, addr, name, tel, defaults });
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_sc_addr_back:
			finish();
			break;
		case R.id.img_sc_addr_insert:
			actUtil.MoveToNewAct(this, ScAddr_Insert.class);
			break;
		}
	}

	private void NetWork(final int tag, String url) {
		JsonObjectRequest getRequest = new JsonObjectRequest(Method.GET, url,
				null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.d("Response", response.toString());
						// obtainMessage carries the reply as msg.obj and the tag as msg.what, so
						// handle picks the branch for the request that produced it; for example,
						// tag 3 lands in the delete branch.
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

	class MyAdapter extends BaseAdapter {
		Context context;
		LayoutInflater inflater;
		/**
		 * Message codes for mHandler, which is a separate Handler from handle, so these values do
		 * not clash with NetWork's tags.
		 */
		protected static final int Select_MoRen = 0x01;
		protected static final int Select_addrinfos = 0x02;

		public MyAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return addlistinfos.size();
		}

		@Override
		public Object getItem(int position) {
			return addlistinfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = new ViewHolder();
			if (convertView == null) {
				convertView = inflater
						.inflate(R.layout.layout_sc_addr_item, null);
				holder.txt_addr = (TextView) convertView
						.findViewById(R.id.txt_sc_addr_addr);
				holder.txt_name = (TextView) convertView
						.findViewById(R.id.txt_sc_addr_name);
				holder.txt_now = (TextView) convertView
						.findViewById(R.id.txt_sc_addr_now);
				holder.txt_tel = (TextView) convertView
						.findViewById(R.id.txt_sc_addr_tel1);
				holder.layout_moren_addr = (LinearLayout) convertView
						.findViewById(R.id.layout_sc_addr_mofou);
				holder.layout_moren_addr1 = (LinearLayout) convertView
						.findViewById(R.id.layout_sc_addr_mofou1);
				holder.layout_moren = (FrameLayout) convertView
						.findViewById(R.id.layout_sc_addr_szaddr);
				holder.layout_infos = (RelativeLayout) convertView
						.findViewById(R.id.layout_sc_addr_infos);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String address = addlistinfos.get(position).get("address");
			holder.txt_addr.setText(address);
			holder.txt_name
					.setText(addlistinfos.get(position).get("contact_name"));
			holder.txt_tel
			.setText(addlistinfos.get(position).get("contact_tel"));
			// Both branches set all three views, so a recycled row never keeps the default markers
			// of the row it showed before.
			if (addlistinfos.get(position).get("default").equals("是")) {
				holder.layout_moren_addr.setVisibility(View.VISIBLE);
				holder.layout_moren_addr1.setVisibility(View.GONE);
				holder.txt_now.setVisibility(View.VISIBLE);
			} else {
				holder.layout_moren_addr1.setVisibility(View.VISIBLE);
				holder.layout_moren_addr.setVisibility(View.GONE);
				holder.txt_now.setVisibility(View.GONE);
			}
			// ListDate carries this row's view to mHandler inside a Bundle, and a new listener is
			// attached on every bind so that a recycled row reports its current position.
			final ListDate listdate = new ListDate();
			listdate.setView(convertView);
			holder.layout_moren.setOnClickListener(new OnItemClik(Select_MoRen,
					position, listdate));
			return convertView;
		}

	}

	class ViewHolder {
		TextView txt_addr, txt_name, txt_now, txt_tel;
		LinearLayout layout_moren_addr, layout_moren_addr1;
		FrameLayout layout_moren;
		RelativeLayout layout_infos;
	}

	class OnItemClik implements OnClickListener {
		private int clickIndex;
		private int position;
		private ListDate listdate;

		public OnItemClik(int clickIndex, int position, ListDate listdate) {
			this.clickIndex = clickIndex;
			this.position = position;
			this.listdate = listdate;
		}

		@Override
		public void onClick(View v) {
			// msg.what says which control was clicked and arg1 holds the row position; mHandler
			// reads both back.
			Message msg = new Message();
			msg.what = clickIndex;
			msg.arg1 = position;
			Bundle b = new Bundle();
			b.putSerializable("listdate", listdate);
			msg.setData(b);
			mHandler.sendMessage(msg);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			ListDate listdate = (ListDate) msg.getData().getSerializable(
					"listdate");
			// The row's view comes back from the ListDate, and pos picks that row's server id from
			// the current list.
			View view = listdate.getView();
			int pos = msg.arg1;
			id = addlistinfos.get(pos).get("id");
			txt_name1 = (TextView) view.findViewById(R.id.txt_sc_addr_name);
			txt_tel1 = (TextView) view.findViewById(R.id.txt_sc_addr_tel1);
			txt_addr1 = (TextView) view.findViewById(R.id.txt_sc_addr_addr);
			switch (msg.what) {
			// Only the set-default control is handled: it sends tag 2 with the row id and the
			// member id, and handle reloads the list when the flag is 1.
			case MyAdapter.Select_MoRen:
				NetWork(2,
						"http://app.vendor.example/app_service/user/reset_address_by_id.do?id="
								+ id + "&member_id=" + member_id);
				break;
			}
		}
	};
}
