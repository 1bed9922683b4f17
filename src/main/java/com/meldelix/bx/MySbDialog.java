/*
 * Offers a two-step device picker in a GridView. The grid first lists two fixed categories with
 * ids "0" and "1", and clicking one fetches that category's device list from its own endpoint. The
 * Handler swaps lists for the fetched devices and rebinds the grid. Tag records which step is
 * shown and is read by both the click listener and the adapter. Picking a device writes
 * "category-device" into the caller's TextView, saves the choice through MyPreferences, dismisses
 * the dialog and re-enables layout_sb. Only the five-argument constructor sets tv and layout_sb.
 */
package com.meldelix.bx;

import android.app.Dialog;
import android.content.Context;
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
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.meldelix.main.R;
import com.meldelix.utils.ActUtil;
import com.meldelix.utils.JsonUtils;
import com.meldelix.utils.MyPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

// 设备选择
public class MySbDialog extends Dialog {
	ImageView img_close;
	TextView txt_selcet, tv;
	FrameLayout layout_sb;
	/**
	 * TString holds the name of the last clicked category and becomes the prefix of the shown
	 * result; id holds the picked device's "id".
	 */
	String id, TString;
	GridView gridview;
	List<HashMap<String, String>> lists;
	Context context;
	private static MySbDialog mySbDialog = null;
	MyAdpter myadapter;

	RequestQueue ReQeue;
	ActUtil actUtil;
	MyPreferences myPreferences;
	JsonUtils jsonUtils;
	RadioGroup radgroup;
	RadioButton rad1, rad2;
	/**
	 * 0 for the category with id "0", 1 for id "1"; saved as the prefix of the device id.
	 */
	int sort_type;
	/**
	 * Step of the picker: 0 while categories are shown, 1 after a category click; MyAdpter reads
	 * it to choose the "name" or "sname" key.
	 */
	int Tag = 0;

	public MySbDialog(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * The TextView and FrameLayout given here receive the result; the lists argument is stored,
	 * but findView replaces it with the two categories from getDate.
	 */
	public MySbDialog(Context context, int theme,
			List<HashMap<String, String>> lists, TextView tv,
			FrameLayout layout_sb) {
		super(context);
		this.context = context;
		this.lists = lists;
		this.tv = tv;
		this.layout_sb = layout_sb;
	}

	/**
	 * Null until a category has been clicked; afterwards the name of the most recent category.
	 */
	public String getTString() {
		return TString;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.sys_layout_sb);

		// 初始化
		ReQeue = Volley.newRequestQueue(context);
		myPreferences = MyPreferences.getPreferences();
		myPreferences.init(context);

		findView();

	}

	// 初始化控件

	private void findView() {
		img_close = (ImageView) this.findViewById(R.id.img_sb_close);
		txt_selcet = (TextView) this.findViewById(R.id.txt_sb_Selct);
		gridview = (GridView) this.findViewById(R.id.sb_grid_addr);
		// getDate must run before the adapter is built, so that the grid opens on the two
		// categories.
		getDate();
		myadapter = new MyAdpter(context, lists);
		gridview.setAdapter(myadapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (Tag == 0) {
					// 点第一个表头
					int list_id = Integer.parseInt(lists.get(position).get("id"));
					TString = lists.get(position).get("name");
					if (list_id == 0) {
						// 公共设备
						NetWork(1, "http://app.repair-portal.example/hgy_app_service/sort/select_sort_public.do");
						sort_type = 0;
					} else if (list_id == 1) {
						// 个人设备
						NetWork(2, "http://app.repair-portal.example/hgy_app_service/sort/select_sort_private.do");
						sort_type = 1;
					}
					// 改变列表，加上表头

					txt_selcet.setText(TString);
					// Tag moves to 1 right away, before the device list arrives, so a click made
					// in the meantime still sees category maps; the sname check in the next branch
					// makes that click return without effect.
					Tag++;
				} else if (Tag == 1) {
					// 点第二个表头
					if (lists.get(position).get("sname") == null) {
						// 设备列表还没到，点的仍是类别
						return;
					}

					// For a category named A and a device with sname B, both the dialog header and
					// the caller's view show "A-B"; with sort_type 1 and device id "7", the saved
					// value is "1-7".
					txt_selcet.setText(TString + "-"
							+ lists.get(position).get("sname"));
					tv.setText(TString + "-" + lists.get(position).get("sname"));
					MySbDialog.this.id = lists.get(position).get("id");
					myPreferences.SaveSbId(sort_type + "-" + MySbDialog.this.id);
					dismiss();
					// layout_sb is enabled again both here and in the close handler, so either way
					// out of the dialog leaves it usable.
					layout_sb.setEnabled(true);
					Tag = 0;
				}
			}
		});
		img_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tag goes back to 0 so that the next click is treated as a category click again.
				Tag = 0;
				dismiss();
				layout_sb.setEnabled(true);
			}
		});

	}

	interface OnGridItemClk {

		// 设置所选单位的名字
		void SetText();
	}

	/**
	 * Builds the two fixed category entries; their "id" values "0" and "1" are what the click
	 * listener maps to the public and private endpoints.
	 */
	private void getDate() {
		lists = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> map = new HashMap<String, String>();
		HashMap<String, String> map1 = new HashMap<String, String>();
		map.put("id", "0");
		map.put("name", "公共设备报修");
		map1.put("id", "1");
		map1.put("name", "个人设备报修");
		lists.add(map);
		lists.add(map1);
	}

	// 这些类用来装载gridview

	class MyAdpter extends BaseAdapter {
		List<HashMap<String, String>> list;
		Context context;

		public MyAdpter(Context context, List<HashMap<String, String>> lists) {

			this.context = context;
			this.list = lists;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new inflated row stores its views in a ViewHolder tag, and a recycled row reuses
			// that tag instead of looking the views up again.
			ViewHolder viewholder = new ViewHolder();
			if (convertView == null) {

				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_sb, null);
				viewholder.tx = (TextView) convertView
						.findViewById(R.id.sb_name);
				viewholder.id = (TextView) convertView.findViewById(R.id.sb_id);
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();

			}
			String id = list.get(position).get("id");
			viewholder.id.setText(id);
			// The id is put into the row but kept hidden; clicks read the id from lists by
			// position, not from this view.
			viewholder.id.setVisibility(View.GONE);
			String txt;
			// Category maps carry "name" and device maps carry "sname", so the outer Tag decides
			// which key to show.
			if (Tag == 0) {
				txt = list.get(position).get("name");
			} else {
				txt = list.get(position).get("sname");
			}
			viewholder.tx.setText(txt);

			return convertView;
		}

	}

	class ViewHolder {
		private TextView tx;
		private TextView id;
	}

	// 网络

	Handler handle = new Handler() {

		// msg.what is 1 for the public list, 2 for the private list, or 0 for a Volley error; both
		// list tags parse "datas" the same way.
		public void handleMessage(Message msg) {
			String date = String.valueOf(msg.obj);
			String flag = JsonUtils.getJSONString(date, "flag");
			if (msg.what == 0) {
				Toast.makeText(context, "网络不给力！", 50).show();
			}
			if (msg.what == 1) {
				if (flag.equals("1")) {
					// 存储列表
					lists = JsonUtils.getJsonArrayList(date, "datas",
							new String[] { "id", "sname", "type" });

				} else if (flag.equals("-1")) {
					Toast.makeText(context, "没有设备！", 50).show();
				}
			}
			if (msg.what == 2) {
				if (flag.equals("1")) {
					lists = JsonUtils.getJsonArrayList(date, "datas",
							new String[] { "id", "sname", "type" });
				}
			}
			// On any reply other than "1", including network errors, Tag returns to 0, so the
			// categories that are still in lists are handled as categories again.
			if (!"1".equals(flag)) {
				// 没拿到设备列表，回到类别
				Tag = 0;
			}
			myadapter.notifyDataSetChanged();
			// A fresh adapter is bound because the old one still refers to the previous lists
			// object, which the successful branches above replaced.
			myadapter = new MyAdpter(context, lists);
			// 填充适配器
			gridview.setAdapter(myadapter);
		};
	};

	/**
	 * Sends a Volley GET and posts the JSONObject under what = tag, or the VolleyError under what
	 * = 0, to the dialog's Handler.
	 */
	private void NetWork(final int tag, String url) {

		JsonObjectRequest getRequest = new JsonObjectRequest(Method.GET, url,
				null, new Response.Listener<JSONObject>() {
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
						Message msg = handle.obtainMessage(0, error);
						handle.sendMessage(msg);
					}
				});
		ReQeue.add(getRequest);
	}

}
