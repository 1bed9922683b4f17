/*
 * Shows a month calendar in which the user picks a booking day, from the current month up to two
 * months ahead. Each month change rebuilds the Calendar_View grid and sends a Volley GET for that
 * month, keyed by yymm. Replies reach datehandle on the main thread, which rebuilds the views,
 * stores the reply's "datas" text in stauts and closes the wait dialog. The day adapter looks up
 * each day's status by a yymmdd key and uses it to label or disable the day. Tapping a bookable
 * day returns its date as the BookTime extra with result code 1000 and finishes the activity.
 */
package com.meldelix.canlder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.meldelix.base.BaseAct;
import com.meldelix.jf.JfAct;
import com.meldelix.main.R;
import com.meldelix.progress.CustomProgressDialog;
import com.meldelix.utils.ActUtil;
import com.meldelix.utils.Contants;
import com.meldelix.utils.JsonUtils;
import com.meldelix.utils.MyPreferences;

import java.util.List;

import org.json.JSONObject;

public class MyCalenderAct extends BaseAct implements View.OnTouchListener,
		GestureDetector.OnGestureListener {

	ImageView btn_back;

	Button btn1;// 上一页
	Button btn2;// 下一页
	TextView title;// 当前年、月、日信息
	GridView gridview1;// 星期
	GridView gridview2;// 日期信息
	GestureDetector gesture_detector;// 手势识别例程
	/**
	 * GestureDetector reports velocity in pixels per second, and the distance is compared in
	 * pixels along x only.
	 */
	private static final int MaxSpeed = 200;// 手势识别的速度阈值为200
	private static final int MaxWidth = 80;// 手势识别的滑动距离阈值为80
	private static final String URL_DATE = "http://calendar.example/app_service/date/get_datetime.do";

	private Calendar_View calendar_View;
	private MCalendar[] mCalendar;
	private MyAdpter myAdpter;
	private String[] weekday = { "日", "一", "二", "三", "四", "五", "六" };
	private int[] TAGOnclik;
	int currTime;
	int curMonth;
	int curYear;

	int nowDay;
	int nowMon;
	int nowYear;
	/**
	 * Holds the JSON text of the shown month's "datas", which maps yymmdd keys to status strings.
	 * It stays null until a reply with flag "1" arrives, and it keeps its old value when a reply
	 * has another flag.
	 */
	String stauts;
	List<String> fangday;
	List<String> unday;
	private CustomProgressDialog progressDialog;

	MyPreferences myPreferences;
    ActUtil utilAct;
	Contants contans;
	RequestQueue reQeue;
	String strID;
	String strAddr;
	String strSfz;
	String strTel;
	String strName;
	String strBookTime;
	Boolean isDate = false;
	BaseAct baseact;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AddAct(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 强制竖屏
		setContentView(R.layout.sys_layout_mycalender);

		// The dialog stays up until datehandle handles the first reply or error.
		startProgressDialog();
	

        this.btn1 = (Button)findViewById(R.id.left);

		// This must run before the calendar_View fields below are read.
		getDate();// 获取当前月份的数据
		nowDay = calendar_View.nowDay;
		nowMon = calendar_View.nowmonth;
		nowYear = calendar_View.nowYear;
		curYear = calendar_View.getYear();
		// Gives today's yymm. For example, month 7 of a year ending in 23 gives 2307.
		currTime = (nowYear % 100) * 100 + nowMon;
		reQeue = Volley.newRequestQueue(this);

		// The grids, the second button and all listeners exist only after initView, which runs
		// when datehandle receives this reply or its error.
		NetWorkTime(1,
				URL_DATE + "?date=" + currTime);

		this.myPreferences = MyPreferences.getPreferences();
		this.myPreferences.init(this);

		// 左按钮只从当月开始显示
		btn1.setVisibility(View.GONE);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		reQeue.stop();
	}

	private void getDate() {
		calendar_View = new Calendar_View();
		// getInstance sets curMonth and curYear, and getCalendar reads them, so the order matters.
		calendar_View.getInstance();// 当前日期信息
		mCalendar = calendar_View.getCalendar();// 获取日历中的数据
	}

	/**
	 * 打开等待界面
	 */
	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
		}
		progressDialog.show();

	}

	/**
	 * 关闭等待界面
	 */
	private void stopProgressDialog() {

		if (progressDialog != null) {
			progressDialog.dismiss();
			// Nulling the dialog makes later calls do nothing, since every reply ends by calling
			// this method.
			progressDialog = null;

		}

	}

	/**
	 * 初始化，包括各个Button、textview，具体根据布局文件
	 */
	private void initView() {
	
		this.utilAct = new ActUtil();

		gridview1 = (GridView) findViewById(R.id.gridview1);
		gridview2 = (GridView) findViewById(R.id.gridview2);

		title = (TextView) findViewById(R.id.textview);
		this.title.setText(calendar_View.getYear() + "年"
				+ calendar_View.curMonth + "月");

		btn2 = (Button) findViewById(R.id.right);
		btn_back = (ImageView) findViewById(R.id.img_jf_time_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The activity is the gesture listener. Touches on gridview2 reach it through onTouch.
		gesture_detector = new GestureDetector(this);// 手势识别
		gridview2.setLongClickable(true);
		gridview2.setOnTouchListener(this);

		// 翻页按钮响应
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) 
			{
				ShowLast();
			}
		});

		btn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShowNext();
			}
		});

		myAdpter = new MyAdpter(MyCalenderAct.this);
		gridview2.setAdapter(myAdpter);
		
		// 点击日期时记录选中位置和预约日期
		gridview2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// notifyDataSetChanged only schedules a redraw, so strBookTime below is already
				// set when getView handles this cell.
				myAdpter.setSelection(position);
			    myAdpter.notifyDataSetChanged();
				// The month is zero-padded and the day is not. Month 3, day 5 gives "year-03-5".
				if (calendar_View.curMonth < 10) {
					String monthText = "0" + calendar_View.curMonth;
					strBookTime = calendar_View.curYear + "-" + monthText + "-"
							+ mCalendar[position].getHAO();
					Log.v("BookTime", strBookTime);
				} else {
					String monthText = String.valueOf(calendar_View.curMonth);
					strBookTime = calendar_View.curYear + "-" + monthText + "-"
							+ mCalendar[position].getHAO();
					Log.v("BookTime", strBookTime);
				}
			}
		});

		gridview1.setAdapter(new BaseAdapter() {

			// 四周的星期是GridView1布局文件上添加的一行，与gridview2无关
			@Override
			public int getCount() {
				return weekday.length;
			}

			@Override
			public Object getItem(int position) {
				return weekday[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = LayoutInflater.from(MyCalenderAct.this).inflate(
						R.layout.item_week, null);
				TextView t1 = (TextView) view.findViewById(R.id.week_text);
				String wekko = weekday[position];
				// Sunday and Saturday columns get the accent color.
				if (wekko.equals("日") || wekko.equals("六")) {
					t1.setTextColor(getResources().getColor(R.color.ff875f));

				}

				t1.setText(weekday[position]);
				return view;
			}

		});
	}

	private void NetWorkTime(int tag, String Url) {

		JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET, Url,
				null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {

						Log.d("Response", response.toString());

						// Only the shown month's reply sets stauts: today's month, or a month left
						// since, would show its days under this one.
						if (!Url.endsWith("=" + ((calendar_View.curYear % 100) * 100 + calendar_View.curMonth))) {
							return;
						}
						Message msg = datehandle.obtainMessage(1, response);
						datehandle.sendMessage(msg);

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

						Log.d("Error.Response", String.valueOf(error));

						// Errors are sent as what 0, carrying the error text instead of a JSON
						// object.
						Message msg = datehandle.obtainMessage(0,
								error.toString());
						datehandle.sendMessage(msg);
					}
				});
		reQeue.add(getRequest);

	}

	String[] datekeys = new String[] {"date", "count", "status" };

	@SuppressLint("HandlerLeak")
	Handler datehandle = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// For what 1, msg.obj is the JSONObject and valueOf gives its JSON text. For what 0,
			// it is the error text.
			String rs = String.valueOf(msg.obj);
			String flag = JsonUtils.getJSONString(rs, "flag");

			if (msg.what == 0) {
				Toast.makeText(MyCalenderAct.this, "当前网络不给力哦！", 50).show();
				// Built on an error too, so that the month can be changed (and asked for again).
				initView();
			} else {
				// Views, adapters and listeners are rebuilt on every response, including after
				// each month change.
				initView();
			}
			if (msg.what == 1) 
			{
               if (flag.equals("1")) 
               {
             	// initView above only attaches the adapter. Its cells are drawn on a later layout
             	// pass, after stauts is set here.
             	stauts = JsonUtils.getJSONString(rs, "datas");

             } else if (flag.equals("2")) {
            	 
               }
			}
			if (msg.what == -3) {
				Toast.makeText(MyCalenderAct.this, "参数为空或者格式不对！", 50)
						.show();
			}

			stopProgressDialog();
		}
	};

	/**
	 * 重载onTouch事件响应，与GestureDetector类结合使用
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// This forwards every grid touch so that onFling can detect horizontal swipes.
		return gesture_detector.onTouchEvent(event);
	}

	/**
	 * 重载onDown事件响应，与GestureDetector有关
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * 重载onFling事件响应，与GestureDetector有关
	 */
	@SuppressWarnings("static-access")
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A left swipe needs the finger to move over 80 pixels leftward at more than 200 pixels
		// per second.
		if (e1.getX() - e2.getX() > this.MaxWidth
				&& Math.abs(velocityX) > this.MaxSpeed) { // 向左滑动
			// Forward swipes stop two months past the current month. Back swipes stop at the
			// current month. Months are counted with their years.
			if (calendar_View.curYear * 12 + calendar_View.curMonth < nowYear * 12 + nowMon + 2) {

				ShowNext();
			}
		} else if (e2.getX() - e1.getX() > this.MaxWidth
				&& Math.abs(velocityX) > this.MaxSpeed) { // 向右滑动
			// A back swipe is allowed only while the cursor is after today's month.
			if (calendar_View.curYear * 12 + calendar_View.curMonth > nowYear * 12 + nowMon) {
				ShowLast();
			}

		}
		return true;
	}

	/**
	 * 重载onLongPress事件响应，与GestureDetector有关
	 */
	@Override
	public void onLongPress(MotionEvent e) {
	}

	/**
	 * 重载onScroll事件响应，与GestureDetector有关
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	/**
	 * 重载onShowPress事件响应，与GestureDetector有关
	 */
	@Override
	public void onShowPress(MotionEvent e) {
	}

	/**
	 * 重载onSingleTapUp事件响应，与GestureDetector有关
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * 日历下一月显示
	 */
	private void ShowNext() {
		calendar_View.nextMonth();// 日历跳转为下一月
		// currTime is recomputed from today's fields, so it stays today's yymm whichever month is
		// shown.
		currTime = (nowYear % 100) * 100 + nowMon;
		// Replacing the queue stops its dispatchers before the new month's requests go to a fresh
		// queue.
		reQeue.stop();
		reQeue = Volley.newRequestQueue(this);
		myAdpter.setSelection(-1);// 换月后不沿用上个月选中的位置

		// This requests today's month. Its reply passes the check in onResponse only when the
		// shown month is today's month.
		NetWorkTime(1, URL_DATE + "?date=" + currTime);

		// The grid must be rebuilt after the cursor moves, because the adapter reads mCalendar
		// directly.
		mCalendar = calendar_View.getCalendar();
        
		NetWorkTime(
				1,
				URL_DATE
						+ "?date="
						+ ((calendar_View.curYear % 100) * 100 + calendar_View.curMonth));

		btn1.setVisibility(View.VISIBLE);// set last button visible
		// When this limit is reached, the title and grid are not refreshed here. The next reply's
		// initView sets the title from the cursor and attaches a new adapter.
		if (calendar_View.curYear * 12 + calendar_View.curMonth >= nowYear * 12 + nowMon + 2) {
			btn2.setVisibility(View.GONE);

		} else {
			btn2.setVisibility(View.VISIBLE);
			gridview2.setAnimation(AnimationUtils.loadAnimation(
					MyCalenderAct.this, R.anim.left_out));
			btn1.setVisibility(View.VISIBLE);// 设置上一个按钮为显示
			title.setText(calendar_View.getYear() + "年"
					+ calendar_View.curMonth + "月");// 刷新当前时间信息
			myAdpter.notifyDataSetChanged();
		}

	}

	/**
	 * 日历上个月显示
	 */
	private void ShowLast() {
		calendar_View.lastMonth();// 日历跳转为上一个月
		currTime = (nowYear % 100) * 100 + nowMon;
		reQeue.stop();
		reQeue = Volley.newRequestQueue(this);
		myAdpter.setSelection(-1);// 换月后不沿用上个月选中的位置
		NetWorkTime(1,
				URL_DATE + "?date=" + currTime);

		mCalendar = calendar_View.getCalendar();// 获取日历中的数据

		NetWorkTime(
				1,
				URL_DATE
						+ "?date="
						+ ((calendar_View.curYear % 100) * 100 + calendar_View.curMonth));
		btn2.setVisibility(View.VISIBLE);// 设置下一个按钮显示

		// At today's month the back button is hidden. As in ShowNext, the title is then set by
		// initView on the next reply.
		if (calendar_View.curYear * 12 + calendar_View.curMonth <= nowYear * 12 + nowMon) {
			btn1.setVisibility(View.GONE);
		} else {
			btn1.setVisibility(View.VISIBLE);

			myAdpter.notifyDataSetChanged();
			title.setText(calendar_View.getYear() + "年"
					+ calendar_View.curMonth + "月");
		}

	}

	class MyAdpter extends BaseAdapter {
		String info;
		/** 上下文对象引用 */
		private  Context context;
		/**
		 * -1 means no cell is selected. Both month-change methods reset it.
		 */
		private int clickTemp = -1; 
        //标记当前选中的位置
		public MyAdpter(Context lct) {
			context = lct;
		}
		public void setSelection(int position) 
		{ 
		    clickTemp = position; 
		} 
		@Override
		public int getCount() {
			return MyCalenderAct.this.mCalendar.length;
		}

		@Override
		public Object getItem(int position) {
			return MyCalenderAct.this.mCalendar[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_number, null);
				holder.tx1 = (TextView) convertView.findViewById(R.id.number);
				holder.tx2 = (TextView) convertView.findViewById(R.id.fangday);
				holder.img_selct_g = (ImageView) convertView
						.findViewById(R.id.img_selct_g);
				holder.s3 = (ImageView) convertView
						.findViewById(R.id.img_selct);
				holder.rimage = (ImageView) convertView
						.findViewById(R.id.now_flag);
				holder.img_selct = (ImageView) convertView
						.findViewById(R.id.img_selct);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// hao is null for padding cells, so they get no status, no greying and no selection.
			String hao = MyCalenderAct.this.mCalendar[position].getHAO();
			holder.tx1.setText(MyCalenderAct.this.mCalendar[position].getHAO());
			if (hao != null) {
				int day = Integer.parseInt(hao);
				// Key is yymmdd of the shown month: month 3, day 5 gives yy0305.
				String dateKey = String.valueOf(calendar_View.curYear % 100 * 10000
						+ calendar_View.curMonth * 100 + day);
				String dayStatus = JsonUtils.getJSONString(
						MyCalenderAct.this.stauts, dateKey);
				// The info field carries this cell's status to the selection check below in the
				// same call.
				info = dayStatus;
				if (dayStatus.equals("0")) {

					holder.tx2.setText("");
				} else if (dayStatus.equals("1")) {
					holder.tx2.setText("繁忙");
				} else {
					// Any status other than "0" or "1" disables the day and greys it.
					holder.tx1.setEnabled(false);
					holder.tx1.setTextColor(getResources().getColor(R.color.g666666));
				}
                // Days of the current month before today are greyed out and not bookable, whatever
                // their status.
                if(calendar_View.curYear == nowYear && calendar_View.curMonth == nowMon && day<calendar_View.nowDay)
                {
                	info = "2";
                	holder.tx1.setEnabled(false);
                	holder.tx2.setText("");
                	holder.tx1.setTextColor(getResources().getColor(R.color.g666666));
                }

			}

			if (MyCalenderAct.this.mCalendar[position].getFlag() == 1) {
				holder.rimage.setVisibility(View.VISIBLE);
			} else {
				holder.rimage.setVisibility(View.GONE);
			}
			
			// This runs inside getView, so a tapped day is returned only when the grid redraws.
			// Statuses "0" and "1" are both accepted, while past days, which are forced to "2",
			// and other statuses only hide the selection marks.
			if(clickTemp == position && hao != null){ 
				if (info.equals("0") || info.equals("1")) {
					holder.img_selct.setVisibility(View.VISIBLE);
					holder.img_selct_g.setVisibility(View.VISIBLE);
					Intent intent = new Intent(MyCalenderAct.this, JfAct.class);
		        	intent.putExtra("BookTime", strBookTime);
		        	// The result carries strBookTime, which the item click listener built for this
		        	// position.
		        	MyCalenderAct.this.setResult(1000, intent);// 设置结果码和带回数据的intent
					MyCalenderAct.this.finish();

				} else {
					holder.img_selct.setVisibility(View.GONE);
					holder.img_selct_g.setVisibility(View.GONE);
				}
            }
			
		
			return convertView;



		}

	}

	/**
	 * Caches the looked-up views of a recycled cell, so getView avoids repeated findViewById
	 * calls.
	 */
	class ViewHolder {
		private TextView tx1;
		private TextView tx2;
		private ImageView s1;
		private ImageView s3;
		private ImageView rimage;
		private ImageView img_selct;
		private ImageView img_selct_g;

	}

	/**
	 * 退出系统
	 */
	private void stop() {
        Exit();
	}

}
