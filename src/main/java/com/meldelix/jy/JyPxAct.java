/*
 * Shows a pull-to-refresh list of education entries loaded as JSON over Volley, and opens a detail
 * screen for the row the user taps. Network issues a GET whose response is posted to yzmhandle
 * with the request tag as the message code. For a success flag the handler parses the "datas"
 * array into jiaoyuInfos and attaches a new Myadapter. The adapter and the row-click listener both
 * read jiaoyuInfos directly, so the list only gets an adapter once that list has been filled. Row
 * clicks copy the row's fields into extras for JyPx_XxAct through ActUtil.
 */
package com.meldelix.jy;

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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.meldelix.base.BaseAct;
import com.meldelix.main.R;
import com.meldelix.network.BitmapCache;
import com.meldelix.refresh.PullToRefreshView;
import com.meldelix.utils.ActUtil;
import com.meldelix.utils.Contants;
import com.meldelix.utils.JsonUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class JyPxAct extends BaseAct {

	Contants contans;
	Context mcontext;
	RequestQueue reQeue;
	JsonUtils jsonutil;
	ActUtil actuil;
	String url;
	ImageLoader imageloader;
	ImageView img_back;
	Myadapter adapter;
	/**
	 * Field names handed to JsonUtils.getJsonArrayList; they decide which values each record map
	 * in jiaoyuInfos carries.
	 */
	String[] jykeys = new String[] { "id", "eduName", "eduAddress", "eduDesc",
			"eduTag", "eduImage", "eduMail", "eduPhone1", "eduPhone2",
			"eduIndex" };
	/**
	 * Null until the first successful response, then replaced as a whole on every successful
	 * refresh rather than appended to.
	 */
	List<HashMap<String, String>> jiaoyuInfos;
	String edtime;
	private PullToRefreshView mpullView;
	private ListView listview;// 列表插件

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 设置竖屏
		setContentView(R.layout.layout_jypx);
		AddAct(this);
		actuil = ActUtil.getActUtil();
		// One queue per activity, shared by the data requests and by the thumbnail ImageLoader
		// built in findview.
		reQeue = Volley.newRequestQueue(this);
		findview();

	}

	// 找到控件
	private void findview() {
		listview = (ListView) findViewById(R.id.list_jy);
		img_back = (ImageView) findViewById(R.id.img_jt_jygg_back);

		// The query always asks for index 0, and pull-to-refresh reuses this same URL, so each
		// refresh reloads the list from its start.
		url = "http://app.service.example/hgy_app_service/education/select_education.do"
				+ "?index=0";

		// The request is sent before mpullView is assigned, but Volley delivers results on the
		// main thread, which is busy running findview, so the callbacks that touch mpullView
		// cannot run until it is set.
		Network(1, url);
		imageloader = new ImageLoader(reQeue, new BitmapCache());
		mpullView = (PullToRefreshView) findViewById(R.id.pullToRefreshView1_jy);
		// A header pull re-sends the same request with tag 1; both the handler and the error
		// listener call onHeaderRefreshComplete, so the indicator stops on success and on failure.
		mpullView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				Network(1, url);
			}
		});

		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// The row position matches the index in jiaoyuInfos because
				// getItemId returns the position.
				String id = jiaoyuInfos.get(position).get("id");
				// The two arrays passed below are aligned by position: the i-th extra name goes
				// with the i-th value read here.
				String eduName = jiaoyuInfos.get(position).get("eduName");
				String eduIndex = jiaoyuInfos.get(position).get("eduIndex");
				String eduImage = jiaoyuInfos.get(position).get("eduImage");
				String eduPhone2 = jiaoyuInfos.get(position).get("eduPhone2");
				String eduPhone1 = jiaoyuInfos.get(position).get("eduPhone1");
				String eduMail = jiaoyuInfos.get(position).get("eduMail");
				String eduTag = jiaoyuInfos.get(position).get("eduTag");
				String eduContent = jiaoyuInfos.get(position).get("eduContent");
				String eduDesc = jiaoyuInfos.get(position).get("eduDesc");
				String eduAddress = jiaoyuInfos.get(position).get("eduAddress");
				actuil.MoveToNewAct(JyPxAct.this, JyPx_XxAct.class, new String[] {
						"id", "eduName", "eduIndex", "eduImage", "eduPhone2",
						"eduPhone1", "eduMail", "eduTag", "eduContent",
						"eduDesc", "eduAddress", },
						new String[] { id, eduName, eduIndex, eduImage,
								eduPhone2, eduPhone1, eduMail, eduTag,
								eduContent, eduDesc, eduAddress });
			}
		});
		img_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * Created on the main thread, so handleMessage runs there and may update the list and show
	 * toasts.
	 */
	Handler yzmhandle = new Handler() {

		public void handleMessage(Message msg) {
			// msg.obj is the JSONObject from Volley; String.valueOf turns it back into JSON text
			// for JsonUtils to parse.
			String info = String.valueOf(msg.obj);
			String flag = JsonUtils.getJSONString(info, "flag");
			if (msg.what == 1) {
				mpullView.onHeaderRefreshComplete();
				// Flag "1" means success; "-102" and "-103" each show a toast, and any other flag
				// only stops the refresh indicator and leaves the current list in place.
				if (flag.equals("1")) {
					jiaoyuInfos = JsonUtils.getJsonArrayList(info, "datas",
							jykeys);

					// A new adapter is built on each success instead of notifying the old one, so
					// the list is rebuilt from the new jiaoyuInfos.
					adapter = new Myadapter(JyPxAct.this);
					listview.setAdapter(adapter);
				} else if (flag.equals("-102")) {
					Toast.makeText(JyPxAct.this, "验证码次数用完！", 50).show();
				} else if (flag.equals("-103")) {
					Toast.makeText(JyPxAct.this, "手机号码格式不对！", 50).show();
				}
			}

		};

	};

	// 网络请求获取数据
	private void Network(final int tag, String url) {
		// tag becomes Message.what and the response object becomes Message.obj, which is how
		// handleMessage tells requests apart.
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
						Log.d("Error.Response", error + "");
						// On failure the list keeps whatever data it had; only the refresh
						// indicator is stopped.
						mpullView.onHeaderRefreshComplete();
					}
				});
		reQeue.add(getRequest);
	}

	/**
	 * Picks the thumbnail name from eduImage, which can hold several names joined by ';'. Example:
	 * "a.jpg;b.jpg" gives "a.jpg", and a value with no ';' is returned whole.
	 */
	private String getImg(String img) {
		if (img == " ") {
			return null;
		}
		return img.split(";")[0];
	}

	/**
	 * Reads the outer jiaoyuInfos on every call, so it reflects whatever list the handler last
	 * stored.
	 */
	public class Myadapter extends BaseAdapter {
		LayoutInflater inflater;
		Context context;
		int type;
		String eduImage;

		public Myadapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {

			return jiaoyuInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return jiaoyuInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reused rows take their holder from the view tag, so each holder is filled in only
			// when its row view is first inflated.
			ViewHolder holder = new ViewHolder();
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.layout_jypx_item, null);
				holder.img = (NetworkImageView) convertView
						.findViewById(R.id.img_jy);
				holder.img_tel = (ImageView) convertView
						.findViewById(R.id.img_jy);
				holder.txt_title = (TextView) convertView
						.findViewById(R.id.txt_jygg_title);
				holder.txt_jj = (TextView) convertView
						.findViewById(R.id.txt_jy_jj);
				holder.txt_addr = (TextView) convertView
						.findViewById(R.id.txt_jy_addr);
				holder.txt_bq1 = (TextView) convertView
						.findViewById(R.id.text_bq1);
				holder.txt_bq2 = (TextView) convertView
						.findViewById(R.id.text_bq2);
				holder.txt_bq3 = (TextView) convertView
						.findViewById(R.id.text_bq3);
				holder.txt_bq4 = (TextView) convertView
						.findViewById(R.id.text_bq4);
				holder.txt_bq5 = (TextView) convertView
						.findViewById(R.id.text_bq5);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The placeholder shows while the thumbnail loads and again if loading fails.
			holder.img.setDefaultImageResId(R.drawable.pub_noimg);
			holder.img.setErrorImageResId(R.drawable.pub_noimg);
			eduImage = jiaoyuInfos.get(position).get("eduImage");
			String img = getImg(eduImage);
			// The thumbnail URL is the small-image folder followed by the first name from getImg.
			String ip = "http://app.service.example/hgy_app_service/Edu_IMG/smallimg/" + img;
			holder.img.setImageUrl(ip, imageloader);
			holder.txt_title.setText(jiaoyuInfos.get(position).get("eduName"));
			holder.txt_addr.setText(jiaoyuInfos.get(position).get("eduAddress"));
			holder.txt_jj.setText(jiaoyuInfos.get(position).get("eduDesc"));
			// Tags are split on ';' and at most five are shown. Example: "A;B;C" has length 3, so
			// bq1 to bq3 show A, B and C while bq4 and bq5 are hidden.
			String[] biaoqian = jiaoyuInfos.get(position).get("eduTag")
					.split(";");
			// 复用的行先恢复所有标签的显示
			holder.txt_bq2.setVisibility(View.VISIBLE);
			holder.txt_bq3.setVisibility(View.VISIBLE);
			holder.txt_bq4.setVisibility(View.VISIBLE);
			holder.txt_bq5.setVisibility(View.VISIBLE);
			// Runs once with i = 0, so biaoqian[i + k] is simply the (k+1)-th tag.
			for (int i = 0; i < 1; i++) {
				// An empty eduTag still splits into one empty string, so this branch shows an
				// empty first label with the other four hidden.
				if (biaoqian.length == 1) {
					holder.txt_bq1.setText(biaoqian[i]);
					holder.txt_bq2.setVisibility(View.GONE);
					holder.txt_bq3.setVisibility(View.GONE);
					holder.txt_bq4.setVisibility(View.GONE);
					holder.txt_bq5.setVisibility(View.GONE);
				} else if (biaoqian.length == 2) {
					holder.txt_bq1.setText(biaoqian[i]);
					holder.txt_bq2.setText(biaoqian[i + 1]);
					holder.txt_bq3.setVisibility(View.GONE);
					holder.txt_bq4.setVisibility(View.GONE);
					holder.txt_bq5.setVisibility(View.GONE);
				} else if (biaoqian.length == 3) {
					holder.txt_bq1.setText(biaoqian[i]);
					holder.txt_bq2.setText(biaoqian[i + 1]);
					holder.txt_bq3.setText(biaoqian[i + 2]);
					holder.txt_bq4.setVisibility(View.GONE);
					holder.txt_bq5.setVisibility(View.GONE);
				} else if (biaoqian.length == 4) {
					holder.txt_bq1.setText(biaoqian[i]);
					holder.txt_bq2.setText(biaoqian[i + 1]);
					holder.txt_bq3.setText(biaoqian[i + 2]);
					holder.txt_bq4.setText(biaoqian[i + 3]);
					holder.txt_bq5.setVisibility(View.GONE);
				} else {
					holder.txt_bq1.setText(biaoqian[i]);
					holder.txt_bq2.setText(biaoqian[i + 1]);
					holder.txt_bq3.setText(biaoqian[i + 2]);
					holder.txt_bq4.setText(biaoqian[i + 3]);
					holder.txt_bq5.setText(biaoqian[i + 4]);
				}

			}
			return convertView;
		}

	}

	/**
	 * Caches the row's child views in the row's tag so getView avoids repeated findViewById calls
	 * on reused rows.
	 */
	class ViewHolder {
		NetworkImageView img;
		ImageView img_tel;
		TextView txt_title;
		TextView txt_addr;
		TextView txt_bq1, txt_bq2, txt_bq3, txt_bq4, txt_bq5, txt_jj;
	}

}
