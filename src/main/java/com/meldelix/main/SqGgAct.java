/*
 * Shows a list of notices fetched as JSON. One GET request is sent when the activity is created,
 * and its reply reaches rshandler as a Message whose what is the request tag, or 0 for an error.
 * On a reply with tag 1 and flag "1", the "datas" array becomes GgInfos_class objects in
 * ggInfos_lists. GetCountDateArray then turns them into two parallel row lists, with a date header
 * before each run of entries that share a date, and MyGgadapter draws those rows in listview. The
 * "topbulletin" array fills two pinned rows, whose clicks, like list clicks, open SqGg_XxAct
 * through ActUtil.MoveToNewAct. Myadapter and MyChildadapter nest a child list per row over
 * Nowgginfos or Lastgginfos as chosen by Tag, and most state lives in fields shared by the
 * handler, listeners and adapters.
 */
package com.meldelix.main;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.meldelix.SqlDB.DBHelperManager;
import com.meldelix.network.BitmapCache;
import com.meldelix.progress.CustomProgressDialog;
import com.meldelix.utils.ActUtil;
import com.meldelix.utils.Contants;
import com.meldelix.utils.DateFormatAndString_class;
import com.meldelix.utils.GgInfos_class;
import com.meldelix.utils.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * The fragment's view comes from onCreateView, and everything that reads it runs from
 * onActivityCreated onward, once getView() can return that view.
 */
public class SqGgAct extends Fragment{

	/**
	 * Holds the date-grouped rows from GetCountDateArray; its height is recomputed after each
	 * reply so that all rows show.
	 */
	private ListView listview;

	/** listview头部 **/
	TextView txt_title, txt_title1, txt_gs, txt_gs1;
	ImageView img_gg_top_close;
	FrameLayout layout_top;
	RelativeLayout layout_top_zd_xx, layout_top_zd_xx1;

	/**
	 * Set in initListView from getActivity(); the request queue, adapters, toasts and MoveToNewAct
	 * all read it, so nothing that uses it may run before initListView.
	 */
	Context mcontext;
	RequestQueue reQeue;
	JsonUtils       jsonutil;
	List<HashMap<String, String>> gginfos;
	List<HashMap<String, String>> topinfos;
	List<HashMap<String, String>> listinfos;
	Myadapter             adapter;
	MyChildadapter    myChildadapter;
	MyGgadapter         ggadapter;
	ImageLoader        imageloader;
	Contants                contans;
	/**
	 * One holder instance each for MyChildadapter and Myadapter, shared by every row. getView
	 * fills them only when it inflates a view and never reads them back from a view's tag, so they
	 * point at the views inflated last.
	 */
	ViewHolder             holder=new ViewHolder();
	ViewHolder1           holder1=new ViewHolder1();
	
	String                        creattime;
	String                        crtime;
	String                        hasNew;
	List<HashMap<String, String>> noticinfomap = new ArrayList<HashMap<String, String>>();
	List<HashMap<String, String>> Nowgginfos  = new ArrayList<HashMap<String, String>>();
	List<HashMap<String, String>> Lastgginfos = new ArrayList<HashMap<String, String>>();
	/**
	 * Selects the list that Myadapter and MyChildadapter read: 1 reads Nowgginfos and 2 reads
	 * Lastgginfos. MyChildadapter.getCount uses Lastgginfos for any value other than 1, while the
	 * getView methods fill text only for 1 or 2.
	 */
	int Tag = 0;
	/**
	 * Row count reported by Myadapter.getCount.
	 */
	int count=0;
	
	/** 进度条 **/
	private CustomProgressDialog progressDialog;
	DBHelperManager dbManager;
	ActUtil actuil;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.layout_home_sqgg, null);
	}
	
	@Override
	public void onActivityCreated(android.os.Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		actuil= ActUtil.getActUtil();
        // initListView must come first: it sets mcontext, which newRequestQueue on the next line
        // needs, and it binds the views that rshandler later writes to.
        initListView();
        
        reQeue = Volley.newRequestQueue(mcontext);
		// The ImageLoader exists before the request goes out, so a reply can build adapters that
		// hand it to NetworkImageView.setImageUrl.
		imageloader = new ImageLoader(reQeue, new BitmapCache());
        url = "http://app.notice.example/app_service/bulletin/get_bulletin_by_create_time.do" + "?isnew=1&create_time=0";
		// rshandler parses only tag 1; the result arrives later through the Volley listeners in
		// NetWork.
		NetWork(1, url);
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the dispatcher threads of the queue built in onActivityCreated.
		reQeue.stop();
	}

	/** 初始化listview **/
	private void initListView() {
		mcontext = getActivity();
		// Returns the view inflated in onCreateView, which is why this runs from onActivityCreated
		// and not earlier.
		View view = getView();
		listview = (ListView) view.findViewById(R.id.listView1);
		txt_gs=(TextView) view.findViewById(R.id.txt_gg_top_gs);
		txt_gs1=(TextView) view.findViewById(R.id.txt_gg_top_gs1);
		txt_title = (TextView) view.findViewById(R.id.txt_gg_top_title);
		txt_title1 = (TextView) view.findViewById(R.id.txt_gg_top_title1);
		img_gg_top_close = (ImageView) view.findViewById(R.id.img_gg_close_topgg);
		layout_top = (FrameLayout) view.findViewById(R.id.layout_gg_topgg);
		
		img_gg_top_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The pinned block stops taking layout space.
				layout_top.setVisibility(View.GONE);
			}
		});

		// Rows map to entries through ggListMaps: a header row holds -1 and does nothing on click,
		// and any other row opens SqGg_XxAct for its entry. Example: with ggListMaps
		// ["-1","0","1"], a click on row 2 opens ggInfos_lists entry 1.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				int key=Integer.parseInt(ggListMaps.get(position));
				if(key!=-1)
				{
					// thumb goes into the shared field, not a local; every detail launch in this
					// class passes Tag "2".
					thumb = ggInfos_lists.get(key).getThumb();
					String bigimg=ggInfos_lists.get(key).getPics();
					String title=ggInfos_lists.get(key).getTitle();
					String content=ggInfos_lists.get(key).getContent();
					String cdtime=ggInfos_lists.get(key).getCreate_time();
					
					// The key and value arrays line up by position, so "cdtime" carries
					// create_time and "bigimg" carries pics.
					actuil.MoveToNewAct(mcontext, SqGg_XxAct.class,
							new String[] { "Tag", "thumb","bigimg", "title","content","cdtime" },
							new String[] { "2", thumb,bigimg,title,content,cdtime });
				}
			}
		});
		layout_top_zd_xx = (RelativeLayout) view
				.findViewById(R.id.layout_gg_top_zdxx);
		layout_top_zd_xx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicks open the topinfos entry whose title the row shows (top 1 here, top 2
				// below); before the reply, or without such an entry, a click opens nothing.
				if (zdIndex<0) return;
				thumb = topinfos.get(zdIndex).get("thumb");
				String bigimg=topinfos.get(zdIndex).get("pics");
				String title=topinfos.get(zdIndex).get("title");
				String content=topinfos.get(zdIndex).get("content");
				String cdtime=topinfos.get(zdIndex).get("create_time");
				
				
				actuil.MoveToNewAct(mcontext, SqGg_XxAct.class,
						new String[] { "Tag", "thumb","bigimg", "title","content","cdtime" },
						new String[] { "2", thumb ,bigimg,title,content,cdtime});

			}
		});
		layout_top_zd_xx1 = (RelativeLayout) view
				.findViewById(R.id.layout_gg_top_zdxx1);
		layout_top_zd_xx1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (zdIndex1<0) return;
				thumb = topinfos.get(zdIndex1).get("thumb");
				String bigimg=topinfos.get(zdIndex1).get("pics");
				String title=topinfos.get(zdIndex1).get("title");
				String content=topinfos.get(zdIndex1).get("content");
				String cdtime=topinfos.get(zdIndex1).get("create_time");
				
				
				actuil.MoveToNewAct(mcontext, SqGg_XxAct.class,
						new String[] { "Tag", "thumb","bigimg", "title","content","cdtime" },
						new String[] { "2", thumb,bigimg,title,content,cdtime });
			}
		});
	
	}
	
	
	/**
	 * thumb is scratch space written by the click handlers and by MyChildadapter.getItemViewType.
	 */
	String url,thumb;
	/**
	 * Counts the date headers that GetCountDateArray has emitted.
	 */
	int index=0;
	/** topinfos 中置顶 1、置顶 2 的下标，未收到时为 -1 **/
	int zdIndex=-1, zdIndex1=-1;
	/**
	 * Date of the previous entry while GetCountDateArray groups; a new header starts whenever an
	 * entry's date differs from it.
	 */
	String timpDate="";
	/**
	 * One string per list row: the ggInfos_lists index of the row's entry, or "-1" for a date
	 * header. It is always the same length as listKeys.
	 */
	ArrayList<String>ggListMaps=new ArrayList<String>();
	List<HashMap<String, String>>ggArrayListDates=new ArrayList<HashMap<String,String>>();
	/**
	 * Row type per list row, parallel to ggListMaps: "1" header, "2" no image, "3" one image, "4"
	 * two or more.
	 */
	ArrayList<String>listKeys=new ArrayList<String>();
	
	/**
	 * Entries of the latest reply, in "datas" order, so index i is datas element i.
	 */
	List<GgInfos_class>ggInfos_lists=new ArrayList<GgInfos_class>();
	/**
	 * Created without a Looper argument, so it runs on the Looper of the thread that constructs
	 * the fragment.
	 */
	Handler rshandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// For a JSONObject, String.valueOf gives its JSON text; for a VolleyError it gives the
			// error's toString, from which "flag" is read the same way.
			String rs = String.valueOf(msg.obj);
			String flag=JsonUtils.getJSONString(rs, "flag");
			// NetWork posts a success with its own tag as msg.what and an error as what 0.
			if (msg.what == 0)
				Toast.makeText(mcontext, "网络不给力哦！",
						50).show();
			// Only what 1 with flag "1" updates the screen; an error, another tag or another flag
			// leaves the current list and pinned rows as they were.
			if (msg.what == 1&&flag.equals("1")) {
				// Each element of the array becomes a map keyed by these ten names; topbulletin
				// uses the same keys.
				gginfos = JsonUtils.getJsonArrayList(rs, "datas",
						new String[] { "thumb", "create_time", "title",
								"area_ids", "pics", "top", "verfy","author",
								"id", "content" });
				topinfos=JsonUtils.getJsonArrayList(rs, "topbulletin",
						new String[] { "thumb", "create_time", "title",
						"area_ids", "pics", "top", "verfy","author",
						"id", "content" });
				// The order matters: GetCountDateArray reads ggInfos_lists, which
				// getCreatTimeToDate rebuilds from gginfos.
				getCreatTimeToDate();
				GetCountDateArray();
				// An empty datas gives an empty list (and no first entry).
				GgInfos_class infos_class=ggInfos_lists.isEmpty()?null:ggInfos_lists.get(0);
				
					// An entry with top 1 fills the first pinned row and one with top 2 the
					// second; other values are skipped. If two entries share a value, the later
					// one overwrites the index and texts of the earlier.
					for (int i = 0; i < topinfos.size(); i++) {
						
						// top must parse as an int; a non-numeric value throws
						// NumberFormatException out of handleMessage.
						int tops=Integer.parseInt(topinfos.get(i).get("top"));
						if (tops==1) {//置顶系统通知写在（topinfo）
							zdIndex=i;
							txt_title.setText(topinfos.get(i).get("title"));
							txt_gs.setText(topinfos.get(i).get("author"));
						}
						if (tops==2) {//置顶系统通知写在（topinfo1）
							zdIndex1=i;
							txt_title1.setText(topinfos.get(i).get("title"));
							txt_gs1.setText(topinfos.get(i).get("author"));
						}
						
					}
					// A new adapter is built for each reply, and the height is set only after
					// setAdapter, because setListViewHeightBasedOnChildren reads the adapter back
					// from the list.
					ggadapter=new MyGgadapter(mcontext);
					listview.setAdapter(ggadapter);
				setListViewHeightBasedOnChildren(listview);
				return;
			}
		};
	};
	
	
	
	
	/**
	 * Turns each map in gginfos into a GgInfos_class in the same order. dateTime holds the
	 * dealDateTime value that GetCountDateArray compares to group entries, while create_time keeps
	 * the raw value for display and detail pages.
	 */
	void getCreatTimeToDate(){
		// 再次收到时换掉上次的通知
		ggInfos_lists.clear();
		for (int i = 0; i < gginfos.size(); i++) {
			GgInfos_class gginfo=new GgInfos_class();
			String dateTime = DateFormatAndString_class.dealDateTime(gginfos.get(i).get("create_time"));
			gginfo.setTitle(gginfos.get(i).get("title"));
			gginfo.setDateTime(dateTime);
			gginfo.setThumb(gginfos.get(i).get("thumb"));
			gginfo.setCreate_time(gginfos.get(i).get("create_time"));
			gginfo.setArea_ids(gginfos.get(i).get("area_ids"));
			gginfo.setPics(gginfos.get(i).get("pics"));
			// top and id must parse as ints, or NumberFormatException ends the loop part way.
			gginfo.setTop(Integer.parseInt(gginfos.get(i).get("top")));
			gginfo.setVerfy(gginfos.get(i).get("verfy"));
			gginfo.setAuthor(gginfos.get(i).get("author"));
			gginfo.setId(Integer.parseInt(gginfos.get(i).get("id")));
			gginfo.setContent(gginfos.get(i).get("content"));
			ggInfos_lists.add(gginfo);
		}
	}
	
	/**
	 * Emits one row per entry and puts a header row before it whenever the entry's dateTime
	 * differs from the previous entry's. Only neighbours are compared, so equal dates split by
	 * another date get two headers. Example: dates A, A, B with thumbs "x;y", "", "z" give
	 * ggListMaps [-1,0,1,-1,2] and listKeys [1,4,2,1,3].
	 */
	void GetCountDateArray(){
		// timpDate, index and both row lists are fields, reset here so that a later call starts
		// its rows afresh.
		ggListMaps.clear();
		listKeys.clear();
		timpDate="";
		index=0;
		for (int i=0;i<ggInfos_lists.size();i++) {
			if(timpDate.equals(ggInfos_lists.get(i).getDateTime()))
					{
				         // The type comes from the number of ';'-separated parts: "a;b" gives 2
				         // parts and "4", "a" gives "3"; an empty thumb gives "2".
				         String[]img=ggInfos_lists.get(i).getThumb().split(";");
						if ((!ggInfos_lists.get(i).getThumb().equals(""))&&img.length>=2) {
							//多图资讯
							listKeys.add("4");
						}else if((!ggInfos_lists.get(i).getThumb().equals(""))&&img.length==1){
							//单图资讯
							listKeys.add("3");
						}else {
							//无图资讯
							listKeys.add("2");
						}
						ggListMaps.add(String.valueOf(i));
					}else{
						index+=1;
						timpDate=ggInfos_lists.get(i).getDateTime();
						// The -1 key tells onItemClick and MyGgadapter that the row has no entry
						// of its own.
						ggListMaps.add("-1");
						listKeys.add("1");
						// String.split drops trailing empty parts, so "a;" has one part and is
						// typed "3"; a thumb of "null" is non-empty with one part and is also
						// typed "3".
						String[]img=ggInfos_lists.get(i).getThumb().split(";");
						if ((!ggInfos_lists.get(i).getThumb().equals(""))&&img.length>=2) {
							//多图资讯
							listKeys.add("4");
						}else if((!ggInfos_lists.get(i).getThumb().equals(""))&&img.length==1){
							//单图资讯
							listKeys.add("3");
						}else {
							//无图资讯
							listKeys.add("2");
						}
						ggListMaps.add(String.valueOf(i));
					}
		}
	}
	
	/**
	 * Queues a GET whose JSON reply or error is handed to rshandler as a Message. Because errors
	 * use what 0, a success sent with tag 0 would be handled as the network-error toast.
	 */
	private void NetWork(final int tag, String url) {
			JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET, url,
					null, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							Log.d("Response", response.toString());
							// obtainMessage sets what and obj to the response or the error, so
							// handleMessage reads either one through String.valueOf.
							Message message = rshandler.obtainMessage(tag, response);
							rshandler.sendMessage(message);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.d("Error.Response", String.valueOf(error));
							Message message = rshandler.obtainMessage(0, error);
							rshandler.sendMessage(message);
						}
					});
			// Needs reQeue, so NetWork may only run after onActivityCreated has built the queue.
			reQeue.add(getRequest);
	}
	
	/**
	 * Shows every entry of Nowgginfos (Tag 1) or Lastgginfos (any other Tag) as one image-and-text
	 * row. Myadapter gives each of its rows a separate instance over the same whole list.
	 */
	public class MyChildadapter extends BaseAdapter {
		Context                context;
		LayoutInflater inflater;
        LinearLayout linearlayout =null;
		String     str;
		final int VIEW_TYPE   = 3;
        final int TYPE_1         = 0;
        final int TYPE_2         = 1;
        final int TYPE_3       = 2;
        int                  type;

		public MyChildadapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);

		}

		@Override
		public int getCount() {
			return Tag==1?Nowgginfos.size():Lastgginfos.size();
		}
		
		/**
		 * Reports TYPE_2 for every position; its only other effect is copying the row's thumb into
		 * the shared thumb field, and a Tag other than 1 or 2 leaves that field untouched.
		 */
		@Override
		public int getItemViewType(int position) {
				if (Tag==1) {
					thumb = Nowgginfos.get(position).get("thumb");

				} else if (Tag==2) {
					thumb = Lastgginfos.get(position).get("thumb");
				}
				
				return TYPE_2;
		
		}
		
		@Override
		public int getViewTypeCount() {
			return VIEW_TYPE;
		}

		@Override
		public Object getItem(int position) {
			return Tag==1?Nowgginfos.get(position):Lastgginfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Called only for its write to thumb; the returned type is discarded.
			getItemViewType(position);
			if (convertView == null)
			{
                convertView = inflater.inflate(R.layout.layout_home_sqgg_childitem, null);
                holder.layout_gg_item=(LinearLayout) convertView.findViewById(R.id.layout_gg);
                holder.layout_gg_item1=(LinearLayout) convertView.findViewById(R.id.layout_gg1);
                
                holder.img_title=(ImageView) convertView.findViewById(R.id.img_top_gg_title);
                holder.txt_contain=(TextView) convertView.findViewById(R.id.txt_gg_content1);
                holder.txt_time=(TextView) convertView.findViewById(R.id.txt_gg_time4);
                holder.txt_title=(TextView) convertView.findViewById(R.id.txt_gg_title1);
                holder.img3 = (NetworkImageView) convertView.findViewById(R.id.img_gg_img4);
                
                convertView.setTag(holder);
            }
               
            // Only the first child row shows img_title.
            if (position==0) {
            	holder.img_title.setVisibility(View.VISIBLE);
			}else{
				holder.img_title.setVisibility(View.GONE);
			}
           
                // Every child row hides layout_gg and shows layout_gg1, whatever the entry holds.
                holder.layout_gg_item.setVisibility(View.GONE);
                holder.layout_gg_item1.setVisibility(View.VISIBLE);
                
                holder.img3.setErrorImageResId(R.drawable.pub_noimg);
				holder.img3.setDefaultImageResId(R.drawable.pub_noimg);

				// The image URL is the fixed prefix plus the thumb: Tag 1 drops the thumb's first
				// character, while Tag 2 takes the part before the first ';' as is. Example: for
				// Tag 2, thumb "/a.jpg;/b.jpg" gives the prefix plus "/a.jpg".
				if (Tag == 1) {
					holder.txt_contain.setText(Nowgginfos.get(position).get(
							"content"));
					String athou=Nowgginfos.get(position).get(
							"author");
					String time=DateFormatAndString_class.getStrTimeFortime(Nowgginfos.get(position).get(
							"create_time"));
					holder.txt_time.setText(athou+" / "+time);
					holder.txt_title.setText(Nowgginfos.get(position).get("title"));
					String imgurl = "http://file.notice.example" + Nowgginfos.get(position).get("thumb").substring(1);
					holder.img3.setImageUrl(imgurl, imageloader);
				} else if (Tag == 2) {
					holder.txt_contain.setText(Lastgginfos.get(position).get(
							"content"));
					String athou=Lastgginfos.get(position).get(
							"author");
					String time=DateFormatAndString_class.getStrTimeFortime(Lastgginfos.get(position).get(
							"create_time"));
					holder.txt_time.setText(athou+" / "+time);
					holder.txt_title.setText(Lastgginfos.get(position).get("title"));
					
					String[]img=Lastgginfos.get(position).get("thumb").split(";");
					String imgurl = "http://file.notice.example" + img[0].substring(0);
					holder.img3.setImageUrl(imgurl, imageloader);
				}
			return convertView;

		}
	}
	
	/**
	 * Row count comes from count, and each row carries a date line and a nested child list of
	 * notices.
	 */
	public class Myadapter extends BaseAdapter {
		Context                context;
		LayoutInflater inflater;
     LinearLayout linearlayout =null;
		String     str;
		final int VIEW_TYPE   = 3;
     final int TYPE_1         = 0;
     final int TYPE_2         = 1;
     final int TYPE_3       = 2;
     int                  type;
     

		public Myadapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);

		}

		@Override
		public int getCount() {
			return count;
		}


		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// BaseAdapter's default getItemViewType returns 0 here, and the result is discarded.
			getItemViewType(position);
			if (convertView == null)
			{
         convertView = inflater.inflate(R.layout.layout_home_sqgg_gitem, null);
				holder1.btn_aboutme=(Button) convertView.findViewById(R.id.btnaboutme);
				holder1.txt_time1=(TextView) convertView.findViewById(R.id.txt_gg_g_time);
				holder1.listview_child=(ListView) convertView.findViewById(R.id.listview_gg_child);
				holder1.txt_img_color=(TextView) convertView.findViewById(R.id.txt_gg_imgcolor);
				
                convertView.setTag(holder1);
            }
				
				// Row 0 shows btn_aboutme and hides txt_img_color; every other row does the
				// reverse, so a recycled view gets both set again.
				if (position==0) {
					holder1.btn_aboutme.setVisibility(View.VISIBLE);
					holder1.txt_img_color.setVisibility(View.GONE);
				} else {
					holder1.btn_aboutme.setVisibility(View.GONE);
					holder1.txt_img_color.setVisibility(View.VISIBLE);
				}
				
				// The date line comes from the entry at the same position in the Tag-selected
				// list, formatted by getStrTimeNow.
				if(Tag==1){
				holder1.txt_time1.setText(DateFormatAndString_class.getStrTimeNow(Nowgginfos.get(position).get("create_time")));
				}else if (Tag==2) {
					holder1.txt_time1.setText(DateFormatAndString_class.getStrTimeNow(Lastgginfos.get(position).get("create_time")));
				}
			// Each call builds a new child adapter over the whole selected list and then stretches
			// the child list to fit all its rows.
			myChildadapter=new MyChildadapter(mcontext);
				holder1.listview_child.setAdapter(myChildadapter);
			setListViewHeightBasedOnChildren(holder1.listview_child);
			// This position is the child row's and shadows getView's. Tag 1 only toasts the title,
			// while Tag 2 opens the detail page for that entry.
			holder1.listview_child.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (Tag==1) {
							Toast.makeText(mcontext, Nowgginfos.get(position).get("title"), 50).show();
						}
						if (Tag==2) {
							thumb = Lastgginfos.get(position).get("thumb");
							String bigimg=Lastgginfos.get(position).get("pics");
							String title=Lastgginfos.get(position).get("title");
							String content=Lastgginfos.get(position).get("content");
							String cdtime=Lastgginfos.get(position).get("create_time");
							actuil.MoveToNewAct(mcontext, SqGg_XxAct.class,
									new String[] { "Tag", "thumb","bigimg", "title","content","cdtime" },
									new String[] { "2", thumb ,bigimg,title,content,cdtime });
						}
					}
				});
			return convertView;

		}
	}
	
	/**
	 * 获取网络图片url
	 * @param imgurl
	 */
	private ArrayList<String> getGridViewData(String imgurl){
		// Returns null for "" or "null"; otherwise one URL per ';'-separated part, the fixed
		// prefix plus the part as is. Example: "/a.jpg;/b.jpg" gives two URLs ending in "/a.jpg"
		// and "/b.jpg", and "/a.jpg;" gives one because split drops the trailing empty part.
		if (imgurl.equals("") || imgurl.equals("null"))
			return null;
		String[] imglist = imgurl.split(";");
		ArrayList<String>imginfo=new ArrayList<String>();
		ArrayList<String>strImg=new ArrayList<String>();
		for (int i = 0,y=imglist.length; i <y; i++) {
			String ip = imglist[i].substring(0);
			strImg.add("http://file.notice.example" + ip);
		}
		imginfo.addAll(strImg);
		return imginfo;
	}
	
	/**
	 * Same rules as getGridViewData but keeps only the first part: "x;y" gives the prefix plus
	 * "x", and "" or "null" gives null.
	 */
	private String getImgUrlData(String imgurl){
		if (imgurl.equals("") || imgurl.equals("null"))
			return null;
		String[] imglist = imgurl.split(";");
		String ip = imglist[0].substring(0);
		return "http://file.notice.example" + ip;
	}
	
	/**
	 * 重新计算ListView的高度
	 * @param listView
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			// pre-condition
			return;
		}
		// Each row view is built fresh through getView and measured with spec 0, which is
		// UNSPECIFIED, plus 2 px per row and one divider between each pair of rows. Example: 3
		// rows of 40 px with 1 px dividers give 3*(40+2) + 2*1 = 128.
		int totalHeight = 0;
		int len = listAdapter.getCount();
		for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// 计算子项View的宽高
			listItem.measure(0, 0);
			// 统计所有子项的总高度
			totalHeight += listItem.getMeasuredHeight()+2;
		}
		
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// With no rows the sum is 0 and the divider term is negative, so the height becomes minus
		// one divider height.
		params.height = totalHeight+ listView.getDividerHeight()
				* (listAdapter.getCount() - 1);;
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}
	
	/**
	 * Views of one Myadapter row, set when the row is inflated.
	 */
	class ViewHolder1 {
		TextView txt_time1;
		TextView txt_title1;
		TextView txt_img_color;
		TextView txt_contain1;
		TextView txt_total_time;
		Button btn_aboutme;
		ListView listview_child;
	}
	
	/**
	 * Views of one MyChildadapter row, set when the row is inflated.
	 */
	class ViewHolder{
		LinearLayout layout_gg_item,layout_gg_item1, layout_gg_item2,
		layout_img_1, layout_img_2, layout_img_3, layout_img_4;
		TextView txt_title,txt_contain,txt_total, txt_time;
       TextView txt_time1;
		NetworkImageView img, img1, img2, img3;
		
		ImageView img_title;
	}
	
	/**
	 * A MyGgadapter row fills only the fields for its type: item1 for TYPE_2, item2 for TYPE_3,
	 * item3 for TYPE_4, and the time and layout fields for TYPE_1. This is sound because ListView
	 * recycles views only within the same view type.
	 */
	class ggViewHolder{
		FrameLayout frameLayout,frameLayout1;
		Button                 btn_aboutme;
		ImageView img_item_time;
		LinearLayout layout_bottom;
		LinearLayout layout_item3_img1, layout_item3_img2, layout_item3_img3;
		
		TextView txt_item_time,txt_item1_title,txt_item1_content,txt_item1_time
		,txt_item2_title,txt_item2_content,txt_item2_time
		,txt_item3_title,txt_item3_time;

		NetworkImageView item2_netimg,item3_netimg1,item3_netimg2,item3_netimg3;
 	}
	/**
	 * URLs of the TYPE_4 row being bound, replaced on each bind.
	 */
	ArrayList<String> imgItem;

	/**
	 * Draws the rows described by ggListMaps and listKeys, with one layout per row type.
	 */
	public class MyGgadapter extends BaseAdapter {
		Context                context;
		LayoutInflater inflater;
		LinearLayout linearlayout =null;
		String     str;
		final int VIEW_TYPE   = 4;
		final int TYPE_1         = 1;//block
		final int TYPE_2         = 2;//无图模型
		final int TYPE_3       = 3;//单图模型
		final int TYPE_4   = 4;//多图模型
		int                  type;
		
		public MyGgadapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// ggListMaps and listKeys always have the same length, so either gives the row count.
			return ggListMaps.size();
		}


		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public int getViewTypeCount() {
			// The types run 1..4, and a ListView takes types below this count.
			return VIEW_TYPE + 1;
		}
		
		@Override
		public int getItemViewType(int position) {
			// "2", "3" and "4" map to the matching type; any other key, including the header's
			// "1", gives TYPE_1.
			if (TYPE_2==Integer.parseInt(listKeys.get(position))) {
				return TYPE_2;
			}else if(TYPE_3==Integer.parseInt(listKeys.get(position))){
				return TYPE_3;
			}else if(TYPE_4==Integer.parseInt(listKeys.get(position))){
				return TYPE_4;
			}else {
				return TYPE_1;
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type=getItemViewType(position);
			// A fresh holder is used for a newly inflated view; a recycled view's holder comes
			// back from its tag.
			ggViewHolder holder = new ggViewHolder();
			
			if (convertView == null)
			{
				switch (type) {
				case TYPE_1:
					// Passing parent with false applies the parent's layout params without
					// attaching the view.
					convertView = inflater.inflate(R.layout.layout_home_sqgg_item, parent,false);
					holder.layout_bottom=(LinearLayout) convertView.findViewById(R.id.layout_gg_item_bottom);
					holder.frameLayout=(FrameLayout) convertView.findViewById(R.id.layout_gg_item_time);
					holder.frameLayout1=(FrameLayout) convertView.findViewById(R.id.layout_gg_item_time1);
					holder.txt_item_time=(TextView) convertView.findViewById(R.id.txt_gg_item_time);
					holder.btn_aboutme=(Button) convertView.findViewById(R.id.btn_gg_item_aboutme);
					holder.img_item_time=(ImageView) convertView.findViewById(R.id.img_gg_item_time);
					break;
				case TYPE_2:
					convertView = inflater.inflate(R.layout.layout_home_sqgg_item1, parent,false);
					holder.txt_item1_title=(TextView) convertView.findViewById(R.id.txt_gg_item1_title);
					holder.txt_item1_content=(TextView) convertView.findViewById(R.id.txt_gg_item1_content);
					holder.txt_item1_time=(TextView) convertView.findViewById(R.id.txt_gg_item1_bmOrtime);
					break;
				case TYPE_3:
					convertView = inflater.inflate(R.layout.layout_home_sqgg_item2, parent,false);
					holder.txt_item2_title=(TextView) convertView.findViewById(R.id.txt_gg_item2_title);
          			holder.txt_item2_content=(TextView) convertView.findViewById(R.id.txt_gg_item2_content);
          			holder.txt_item2_time=(TextView) convertView.findViewById(R.id.txt_gg_item2_time);
          			holder.item2_netimg=(NetworkImageView) convertView.findViewById(R.id.img_gg_item2_img);
          			holder.item2_netimg.setDefaultImageResId(R.drawable.pub_noimg);
          			holder.item2_netimg.setErrorImageResId(R.drawable.pub_noimg);
					break;
				case TYPE_4:
					convertView = inflater.inflate(R.layout.layout_home_sqgg_item3, parent,false);
					holder.txt_item3_title=(TextView) convertView.findViewById(R.id.txt_gg_item3_title);
					holder.txt_item3_time=(TextView) convertView.findViewById(R.id.txt_gg_item3_time);
					holder.item3_netimg1 = (NetworkImageView) convertView.findViewById(R.id.img_gg_item3_img1);
					holder.item3_netimg2 = (NetworkImageView) convertView.findViewById(R.id.img_gg_item3_img2);
					holder.item3_netimg3 = (NetworkImageView) convertView.findViewById(R.id.img_gg_item3_img3);
					
					holder.item3_netimg1.setDefaultImageResId(R.drawable.pub_noimg);
					holder.item3_netimg1.setErrorImageResId(R.drawable.pub_noimg);
					holder.item3_netimg2.setDefaultImageResId(R.drawable.pub_noimg);
					holder.item3_netimg2.setErrorImageResId(R.drawable.pub_noimg);
					holder.item3_netimg3.setDefaultImageResId(R.drawable.pub_noimg);
					holder.item3_netimg3.setErrorImageResId(R.drawable.pub_noimg);
					
					holder.layout_item3_img1 = (LinearLayout) convertView.findViewById(R.id.layout_gg_item3_img1);
					holder.layout_item3_img2 = (LinearLayout) convertView.findViewById(R.id.layout_gg_item3_img2);
					holder.layout_item3_img3 = (LinearLayout) convertView.findViewById(R.id.layout_gg_item3_img3);
					break;
				default:
					break;
				}
				convertView.setTag(holder);
  			} else {
				holder = (ggViewHolder) convertView.getTag();
			}
			
			// Header rows parse to -1, and only types 2 to 4 use the key.
			int key=Integer.parseInt(ggListMaps.get(position));
			switch (type) {
			case TYPE_1:
				// Here position 0 reads entry 0, the first entry of the first date; when its date
				// differs from getNowTime, the header gets the gg_last_time background.
				if (position==0) {
					holder.layout_bottom.setVisibility(View.GONE);
					holder.frameLayout.setVisibility(View.GONE);
					
					String NowTime=DateFormatAndString_class.getNowTime();
					String time=ggInfos_lists.get(position).getDateTime();
					
					if (!time.equals(NowTime)) {
						holder.img_item_time.setBackgroundResource(R.drawable.gg_last_time);
					}
				}else {
					holder.layout_bottom.setVisibility(View.VISIBLE);
					holder.frameLayout.setVisibility(View.VISIBLE);
					holder.frameLayout1.setVisibility(View.GONE);
					holder.btn_aboutme.setVisibility(View.GONE);
				}
				// A header row is followed by the first item of its date.
				String time=DateFormatAndString_class.getStrTimeNow(ggInfos_lists.get(Integer.parseInt(ggListMaps.get(position+1))).getCreate_time());
				// A header is always followed by an entry in ggListMaps, so position+1 stays
				// within the list.
				holder.txt_item_time.setText(time);
				break;
			case TYPE_2:

				holder.txt_item1_title.setText(ggInfos_lists.get(key).getTitle());
				holder.txt_item1_content.setText(ggInfos_lists.get(key).getContent());
				holder.txt_item1_time.setText(ggInfos_lists.get(key).getAuthor()+" / "+
				DateFormatAndString_class.getStrTimeFortime(ggInfos_lists.get(key).getCreate_time()));
				break;
			case TYPE_3:
				holder.txt_item2_title.setText(ggInfos_lists.get(key).getTitle());
				holder.txt_item2_content.setText(ggInfos_lists.get(key).getContent());
				String item2_time=DateFormatAndString_class.getStrTimeFortime(ggInfos_lists.get(key).getCreate_time());
				holder.txt_item2_time.setText(ggInfos_lists.get(key).getAuthor()+" / "+item2_time);
				// Uses only the first ';'-part of the thumb.
				String imgUrl=getImgUrlData(ggInfos_lists.get(key).getThumb());
				holder.item2_netimg.setImageUrl(imgUrl, imageloader);
				break;
			case TYPE_4:
				holder.txt_item3_title.setText(ggInfos_lists.get(key).getTitle());
				String item3_time=DateFormatAndString_class.getStrTimeFortime(ggInfos_lists.get(key).getCreate_time());
				holder.txt_item3_time.setText(ggInfos_lists.get(key).getAuthor()+" / "+item3_time);
				
				imgItem = getGridViewData(ggInfos_lists.get(key).getThumb());
				// A TYPE_4 thumb has at least two parts, so imgItem holds two or more URLs. With
				// two, the third view is hidden; with more, the first three are shown and any
				// further parts are not.
				if (imgItem.size()==2) {
					holder.item3_netimg1.setImageUrl(imgItem.get(0), imageloader);
					holder.item3_netimg2.setImageUrl(imgItem.get(1), imageloader);
					holder.item3_netimg3.setVisibility(View.GONE);
				}else {
					holder.item3_netimg1.setImageUrl(imgItem.get(0), imageloader);
					holder.item3_netimg2.setImageUrl(imgItem.get(1), imageloader);
					holder.item3_netimg3.setImageUrl(imgItem.get(2), imageloader);
					// 复用的两图行里第三张是隐藏的
					holder.item3_netimg3.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
			
			return convertView;
		}
	}
}
