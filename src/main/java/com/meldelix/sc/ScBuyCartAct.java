/*
 * Shows the signed-in member's shopping cart as an expandable list, with merchants as groups and
 * cart products as children, and keeps running totals for whatever the user has ticked. onCreate
 * sends a cart GET through Network, whose Volley callbacks post the JSON to handle. handle parses
 * it with getContentData into the static dataHolder and binds ExpandableListAdapter. Checkbox,
 * select-all, quantity and delete clicks change dataHolder first, then the views recorded in
 * viewholder, then the static counts, total_Price and total_OldPrice that the static total methods
 * and click handlers all adjust. Delete reloads the cart afterwards, and checkout copies only the
 * checked items into the next screen.
 */
package com.meldelix.sc;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.meldelix.jf.ListDate;
import com.meldelix.main.R;
import com.meldelix.network.BitmapCache;
import com.meldelix.utils.ActUtil;
import com.meldelix.utils.BuyChart_ChildInfo_class;
import com.meldelix.utils.BuyChart_GroupInfo_class;
import com.meldelix.utils.ChildView;
import com.meldelix.utils.DataHolder;
import com.meldelix.utils.GroupView;
import com.meldelix.utils.JsonUtils;
import com.meldelix.utils.MyPreferences;
import com.meldelix.utils.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements the group and child listener interfaces, but the adapter calls these callbacks
 * directly on the activity after casting it, rather than through the views.
 */
public class ScBuyCartAct extends Activity implements GroupView.OnGroupClickListener, ChildView.OnChildClickListener{
	/**
	 * Static, so the static total methods can reach it. It holds the parsed cart, including each
	 * item's checked flag and amount, and it outlives any one activity instance.
	 */
	private static DataHolder dataHolder=new DataHolder(); 
	/**
	 * Keeps the group and child views the adapter last built for each position, so check changes
	 * can be mirrored onto rows already on screen.
	 */
	private static ViewHolder viewholder=new ViewHolder();
	//获取购物车列表内部类数据
	List<HashMap<String, String>> buyGroupinfos;
	
	/**
	 * Raw key/value maps from the last parse. They are kept as fields but only read inside
	 * getContentData.
	 */
	List<HashMap<String, String>> groupListinfos,childListinfos;
	/**
	 * Keys read from each element of the response's "datas" array. "list_product" holds the nested
	 * product array as a string, which is parsed a second time.
	 */
	String[] groupkeys=new String[]{"mername","mid","addr","merphone","logo","list_product","lasttime","banner"};
	/**
	 * Keys read from each nested product. Every one is parsed or copied in getContentData, so a
	 * missing numeric key fails there.
	 */
	String[] childkeys=new String[]{"product_color_text","product_id","old_amount","merchant","product_price","product_name","promotion","order_status",
			"id","amount","old_price","sale_unit","create_time","product_cover"};
	ExpandableListView list_buychart;
	ImageLoader imLoader;
	private RequestQueue reQueue;
	MyPreferences myPreferences;
	ActUtil actUtil; 
	/**
	 * Static so the static total methods can write them. txt_count is reassigned to the tapped
	 * row's quantity view on every quantity message.
	 */
	static TextView txt_priceAndnum,txt_totalPrice,txt_count; // 合计价格，最下方的文字，数量加减
	Button btn_js,btn_selAll,btn_NselAll,btn_delete;
	
	/**
	 * Running totals of quantity, sale price and original price over the checked items. They are
	 * updated by small steps in the click handlers, and the saving shown is total_OldPrice minus
	 * total_Price. They are reset to zero on every reload and on unselect-all.
	 */
	static Double total_Price=0.0,total_OldPrice=0.0;
	static int counts=0;
	String UID,url;
	
	ExpandableListAdapter myChartAdapter;
	
	LinearLayout layout_js;
    ImageView img_back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏
		setContentView(R.layout.layout_sc_buycart);
		// The queue must exist before the ImageLoader that shares it, and both must exist before
		// Network and the adapter use them.
		reQueue = Volley.newRequestQueue(this);
		imLoader=new ImageLoader(reQueue, new BitmapCache());
		myPreferences=MyPreferences.getPreferences();
		// init must run before getUid. The member id it returns is put into both the load URL and
		// the delete URL.
		myPreferences.init(this);
		UID=myPreferences.getUid();
		// Views are bound before the first request, because handle writes to them when the
		// response arrives.
		findView();
		url= "http://app.shop.example/hgy_app_service/cart/select_cart.do?member_id=" + UID;
		Network(1,url);
	}
	/**
	 * Tells whether the adapter still has to be created. Later loads reuse it and only notify it.
	 */
	boolean isFirst = true;
	Handler handle = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// Concatenation turns a null obj into the text "null". For error messages the flag is
			// read from the error's text.
			String info=msg.obj+"";
			String flag=JsonUtils.getJSONString(info, "flag");
			// what 0 comes from Network's error listener, so both a failed load and a failed
			// delete end here.
			if (msg.what==0) {
				Toast.makeText(ScBuyCartAct.this, "当前网络不给力哦！", 50).show();
			}
			if (msg.what==-1) {
				Toast.makeText(ScBuyCartAct.this, "该类信息为空！", 50).show();
			}
			// A load (tag 1) is used only when the server's flag is "1". Any other flag leaves the
			// list as it was.
			if (msg.what==1&&flag.equals("1")) {
				List<BuyChart_GroupInfo_class> contentData = getContentData(info);
				dataHolder.setContentData(contentData);
				//重新读取的商品都未选中，合计清零
				counts=0;
				total_OldPrice=0.0;
				total_Price=0.0;
				txt_totalPrice.setText("0.0元");
				txt_priceAndnum.setText("共0件，为您节省 0.0元");
				btn_selAll.setVisibility(View.VISIBLE);
				btn_NselAll.setVisibility(View.GONE);
				// The adapter reads straight from dataHolder, so after the first load a
				// notifyDataSetChanged is enough to show new content.
				if(isFirst) {
					//1.为列表设置adapter
					myChartAdapter=new ExpandableListAdapter(ScBuyCartAct.this);
					list_buychart.setAdapter(myChartAdapter);
					isFirst = false;
				}else {
					myChartAdapter.notifyDataSetChanged();
				}
				//展开所有组
				int groupCount = myChartAdapter.getGroupCount();
				for(int i=0; i<groupCount; i++) {
					list_buychart.expandGroup(i);
				}
				// The summary and checkout bar is shown only once a load has succeeded.
				layout_js.setVisibility(View.VISIBLE);
			}
			
			// A delete that succeeds (tag 2) starts a fresh load with the saved cart URL. That
			// reload resets all selections and totals.
			if (msg.what==2&&flag.equals("1")) {
				Network(1, url);
				Toast.makeText(ScBuyCartAct.this, "删除成功！", 50).show();
			}
			
		};
	};
	
	
	
	/**
	 * 从得到的json中获取要显示的内容相关数据
	 */
	private List<BuyChart_GroupInfo_class> getContentData(String infos){
		// Builds new group and child objects from the response, all unchecked. A non-numeric id,
		// amount or price throws NumberFormatException here, and nothing in this method catches
		// it.
		List<BuyChart_GroupInfo_class> groupDatas=new ArrayList<BuyChart_GroupInfo_class>();
		groupListinfos=JsonUtils.getJsonArrayList(infos, "datas", groupkeys);
		for (int i = 0; i < groupListinfos.size(); i++) {
			BuyChart_GroupInfo_class groupData = new BuyChart_GroupInfo_class();
			//扩展列表内部数据
			groupData.setMername(groupListinfos.get(i).get("mername"));
			groupData.setMid(Integer.parseInt(groupListinfos.get(i).get("mid")));
			groupData.setAddr(groupListinfos.get(i).get("addr"));
			groupData.setMerphone(groupListinfos.get(i).get("merphone"));
			groupData.setLogo(groupListinfos.get(i).get("logo"));
			groupData.setLasttime(groupListinfos.get(i).get("lasttime"));
			groupData.setBanner(groupListinfos.get(i).get("banner"));
			groupData.setChecked(false);
			
			String childinfos=groupListinfos.get(i).get("list_product");
			childListinfos=JsonUtils.getJsonArrToList(childinfos, childkeys);
			List<BuyChart_ChildInfo_class> items=new ArrayList<BuyChart_ChildInfo_class>();
			for (int j = 0; j < childListinfos.size(); j++) {
				BuyChart_ChildInfo_class childData = new BuyChart_ChildInfo_class();
				// A blank or literal "null" colour becomes an empty string, so the row shows
				// nothing after its colour label.
				if (childListinfos.get(j).get("product_color_text").equals("")||childListinfos.get(j).get("product_color_text").equals("null")) {
					childData.setProduct_color_text("");
				}else {
					childData.setProduct_color_text(childListinfos.get(j).get("product_color_text"));
				}
				childData.setProduct_id(Integer.parseInt(childListinfos.get(j).get("product_id")));
				childData.setOld_amount(Integer.parseInt(childListinfos.get(j).get("old_amount")));
				childData.setMerchant(Integer.parseInt(childListinfos.get(j).get("merchant")));
				childData.setProduct_price(Double.parseDouble(childListinfos.get(j).get("product_price")));
				childData.setProduct_name(childListinfos.get(j).get("product_name"));
				// Boolean.parseBoolean gives true only for "true" in any letter case. Anything
				// else, null included, gives false.
				childData.setPromotion(Boolean.parseBoolean(childListinfos.get(j).get("promotion")));
				childData.setOrder_status(childListinfos.get(j).get("order_status"));
				childData.setId(Integer.parseInt(childListinfos.get(j).get("id")));
				childData.setAmount(Integer.parseInt(childListinfos.get(j).get("amount")));
				childData.setOld_price(Double.parseDouble(childListinfos.get(j).get("old_price")));
				childData.setSale_unit(childListinfos.get(j).get("sale_unit"));
				childData.setCreate_time(childListinfos.get(j).get("create_time"));
				childData.setProduct_cover(childListinfos.get(j).get("product_cover"));
				childData.setChecked(false);
				//扩展列表孩子数据
				items.add(childData);
			}
			groupData.setChildren(items);
			groupDatas.add(groupData);
		}
		
		return groupDatas;
	}
	
	
	private void findView() {
		txt_totalPrice=(TextView) findViewById(R.id.txt_sc_buyChart_totalPrice);
		txt_priceAndnum=(TextView) findViewById(R.id.txt_sc_buyChart_total_numandprice);
		
		list_buychart=(ExpandableListView) findViewById(R.id.listView_buyChart);
		
		layout_js=(LinearLayout) findViewById(R.id.layout_sc_js);
		// Hidden until handle has shown a loaded cart.
		layout_js.setVisibility(View.GONE);
		//全选
		btn_selAll=(Button) findViewById(R.id.btn_sc_buychart_selall);
		btn_selAll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				btn_NselAll.setVisibility(View.VISIBLE);
				btn_selAll.setVisibility(View.GONE);
				// Marks the data first and the visible views second, then getSelectAll rebuilds
				// the totals from scratch, which avoids adding to whatever partial totals were
				// there.
				dataHolder.setAllGroupAndChildChecked();
				viewholder.setAllGroupAndChildChecked();
				getSelectAll();
			}
		});
		//取消全选
		btn_NselAll=(Button) findViewById(R.id.btn_sc_buychart_nselall);
		btn_NselAll.setVisibility(View.GONE);
		btn_NselAll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				btn_selAll.setVisibility(View.VISIBLE);
				btn_NselAll.setVisibility(View.GONE);
				dataHolder.setAllGroupAndChildUnChecked();
				viewholder.setAllGroupAndChildUnChecked();
				txt_totalPrice.setText("0.0元");
				txt_priceAndnum.setText("共0件，为您节省 0.0元");
				counts=0;
				total_OldPrice=0.0;
				total_Price=0.0;
			}
		});
		
		//删除商品
		btn_delete=(Button) findViewById(R.id.btn_sc_buyChart_delete);
		btn_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BuyChart_ChildInfo_class childData;
				String ID="";
				// Collects the product_id of every checked child into a comma-terminated list, for
				// example "12,34,".
				for (int i = 0; i < dataHolder.getGroupCount(); i++) {
					for (int j = 0; j < dataHolder.getChildCount(i); j++) {
						childData=dataHolder.getChildData(i, j);
						if (childData.isChecked()) {
							ID+=childData.getProduct_id()+",";
						}
					}
				}
				String url="http://app.shop.example/hgy_app_service/cart/delete_cart_product.do?member_id="+UID+"&ids="+ID;
				Log.i(ID, ID);
				// Cuts the last character of the URL, so "...&ids=12,34," is sent as
				// "...&ids=12,34". The reply arrives with what 2.
				Network(2,url.substring(0, url.length()-1));
			}
		});
		
		//返回
		img_back=(ImageView) findViewById(R.id.img_buycart_back);
		img_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		//结算
		btn_js=(Button) findViewById(R.id.btn_sc_buychart_js);
		btn_js.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checkout keeps only the merchants that have at least one checked item. Each
				// merchant and item is a new object holding just the fields copied below, so later
				// changes to the cart list do not reach it.
				boolean isHaveChecked=false;
				List<BuyChart_GroupInfo_class> groupitems=new ArrayList<BuyChart_GroupInfo_class>();
				for (int i = 0; i < dataHolder.getGroupCount(); i++) {
					isHaveChecked=false;
					BuyChart_GroupInfo_class groupDates=new BuyChart_GroupInfo_class();
					BuyChart_GroupInfo_class groupDate=dataHolder.getGroupData(i);
					groupDates.setLogo(groupDate.getLogo());
					groupDates.setMid(groupDate.getMid());
					groupDates.setMername(groupDate.getMername());
					groupDates.setMerphone(groupDate.getMerphone());
					
					List<BuyChart_ChildInfo_class> childitems=new ArrayList<BuyChart_ChildInfo_class>();
					for (int j = 0; j < dataHolder.getChildCount(i); j++) {
						BuyChart_ChildInfo_class childDatas=new BuyChart_ChildInfo_class();
						BuyChart_ChildInfo_class childData=dataHolder.getChildData(i, j);
						if (childData.isChecked()) {
							childDatas.setAmount(childData.getAmount());
							childDatas.setProduct_color_text(childData.getProduct_color_text());
							childDatas.setProduct_cover(childData.getProduct_cover());
							childDatas.setProduct_id(childData.getProduct_id());
							childDatas.setProduct_name(childData.getProduct_name());
							childDatas.setProduct_price(childData.getProduct_price());
							childDatas.setOld_price(childData.getOld_price());
							childitems.add(childDatas);
							isHaveChecked=true;
						}
					}
					
					if (isHaveChecked) {
						groupDates.setChildren(childitems);
						groupitems.add(groupDates);
					}
				}
				
				Intent intent=new Intent(ScBuyCartAct.this, ScDdInsureAct.class);
				// toArray returns Object[], which matches the Serializable overload of putExtra.
				intent.putExtra("groupinfos", groupitems.toArray());
				startActivity(intent);
				
			}
		});
		
	}
	
	//设置全选处理的方法
	@SuppressWarnings("deprecation")
	public static void getSelectAll(){
		// Zeroes the totals and sums every child again. It is called right after every child has
		// been checked, so each item counts. For example, amounts 2 and 3 at price 10 and old
		// price 12 give 5 items, total 50.0 and a saving of 10.0.
		counts=0;
		total_OldPrice=0.0;
		total_Price=0.0;
		BuyChart_ChildInfo_class childData;
		for (int i = 0; i < dataHolder.getGroupCount(); i++) {
			for (int j = 0; j < dataHolder.getChildCount(i); j++) {
				childData=dataHolder.getChildData(i, j);
				int count=childData.getAmount();
				counts+=count;
				if (childData.isChecked()) {
					total_Price+=childData.getProduct_price()*count;
					total_OldPrice+=childData.getOld_price()*count;
				}
			}
		}
		txt_totalPrice.setText(String.valueOf(total_Price)+"元");
		txt_priceAndnum.setText("共"+counts+"件，为您节省"+String.valueOf(total_OldPrice-total_Price)+"元");
	}
	
	//选择某一组的所有项
	public static void getGroupSelectAll(int groupPosition){
		BuyChart_ChildInfo_class childData;
			for (int j = 0; j < dataHolder.getChildCount(groupPosition); j++) {
				childData=dataHolder.getChildData(groupPosition, j);
				if (!childData.isChecked()) {
					int count=childData.getAmount();
					counts+=count;
					total_Price+=childData.getProduct_price()*count;
					total_OldPrice+=childData.getOld_price()*count;
				}
			}
		txt_totalPrice.setText(String.valueOf(total_Price)+"元");
		txt_priceAndnum.setText("共"+counts+"件，为您节省"+String.valueOf(total_OldPrice-total_Price)+"元");
	}
	
	//取消选择某一组的所有项
	public static void getGroupNSelectAll(int groupPosition){
		BuyChart_ChildInfo_class childData;
		// Subtracts the amount and price of every child in the group, whatever its checked flag
		// was.
		for (int j = 0; j < dataHolder.getChildCount(groupPosition); j++) {
			childData=dataHolder.getChildData(groupPosition, j);
			int count=childData.getAmount();
			counts-=count;
			total_Price-=childData.getProduct_price()*count;
			total_OldPrice-=childData.getOld_price()*count;
		}
		txt_totalPrice.setText(String.valueOf(total_Price)+"元");
		txt_priceAndnum.setText("共"+counts+"件，为您节省"+String.valueOf(total_OldPrice-total_Price)+"元");
	}
	
	@Override
	public void onChildChecked(int groupPosition, int childPosition) {
		// The data change comes before the view change in each of these four callbacks, matching
		// the order used by the select-all buttons.
		dataHolder.setChildChecked(groupPosition, childPosition);
		viewholder.setChildChecked(groupPosition, childPosition);
	}
	
	@Override
	public void onChildUnChecked(int groupPosition, int childPosition) {
		dataHolder.setChildUnChecked(groupPosition, childPosition);
		viewholder.setChildUnChecked(groupPosition, childPosition);
	}
	
	@Override
	public void onGroupChecked(int groupPosition) {
		dataHolder.setGroupChecked(groupPosition);
		viewholder.setGroupChecked(groupPosition);
	}
	
	@Override
	public void onGroupUnChecked(int groupPosition) {
		dataHolder.setGroupUnChecked(groupPosition);
		viewholder.setGroupUnChecked(groupPosition);
	}
	
	
	//购物车扩展列表适配器
	private class ExpandableListAdapter extends BaseExpandableListAdapter{
		
		private Activity activity;
		/**
		 * Flags kept as adapter fields and reused across clicks. Each scan below overwrites them
		 * before they are read.
		 */
		boolean isGhave=false,isHave=false,isfinish=false;
		public ExpandableListAdapter(Activity activity) {
			this.activity=activity;
		}
		
		//获取组位置处的数据对象
		@Override
		public Object getGroup(int groupPosition) {
			return dataHolder.getGroupData(groupPosition);
		}
		
		//获取组的个数
		@Override
		public int getGroupCount() {
			return dataHolder.getGroupCount();
		}
		
		//获取组位置的ID
		@Override
		public long getGroupId(int groupPosition) {
			// Ids are plain positions. The list is rebuilt on every load, so an id names a
			// different item after a reload.
			return groupPosition;
		}
		//获取子项位置的数据对象
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return dataHolder.getChildData(groupPosition, childPosition);
		}

		//获取子项个数
		@Override
		public int getChildrenCount(int groupPosition) {
			return dataHolder.getChildCount(groupPosition);
		}
		
		//获取子项位置的ID
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}
		
		
		@Override
		public boolean hasStableIds() {
			return true;
		}
		
		//创建组视图
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			// A new GroupView is built on every call and convertView is never reused. viewholder
			// then records the newest view for the position.
			GroupView groupView = new GroupView((ScBuyCartAct)activity, getBaseContext());
			groupView.setGroupPosition(groupPosition);
			BuyChart_GroupInfo_class groupData=(BuyChart_GroupInfo_class) getGroup(groupPosition);
			groupView.getSelectGroup().setChecked(groupData.isChecked());
			groupView.getGroupName().setText(groupData.getMername());
			String imgIP=groupData.getLogo();
			groupView.getImageLogo().setErrorImageResId(R.drawable.pub_noimg);
			groupView.getImageLogo().setDefaultImageResId(R.drawable.pub_noimg);
			// A remote logo is loaded only when the path is neither empty nor "null". Otherwise
			// the placeholder set just above stays.
			if (!imgIP.equals("")&&!imgIP.equals("null")) {
				groupView.getImageLogo().setImageUrl("http://file.shop.example"+imgIP.substring(0), imLoader);
			}
			
			viewholder.setGroupView(groupPosition, groupView); //保存数据
			//注册监听 
			groupView.getSelectGroup().setOnClickListener(new View.OnClickListener() {
				
				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View v) {
					// Checking a group: the totals are added before the group is marked checked,
					// so getGroupSelectAll can still tell which children were unchecked. Then
					// every group is scanned, and the select-all pair is switched only when all
					// are checked. With zero groups the loop does not run and the previous isGhave
					// is used.
					if (!dataHolder.isGroupSelected(groupPosition)) {
						getGroupSelectAll(groupPosition);
						((ScBuyCartAct)activity).onGroupChecked(groupPosition); //通知Activity处理
						for (int i = 0; i < dataHolder.getGroupCount(); i++) {
							BuyChart_GroupInfo_class group=dataHolder.getGroupData(i);
							if (!group.isChecked()) {
								isGhave=false;
								break;
							}else {
								isGhave=true;
							}
						}
						if (isGhave) {
							btn_selAll.setVisibility(View.GONE);
							btn_NselAll.setVisibility(View.VISIBLE);
							
						}else {
							btn_selAll.setVisibility(View.VISIBLE);
							btn_NselAll.setVisibility(View.GONE);
						}
					}else {
						((ScBuyCartAct)activity).onGroupUnChecked(groupPosition);
						// Unchecking a group always brings back the select-all button. The group
						// is unmarked first, then all of its children are subtracted from the
						// totals.
						btn_selAll.setVisibility(View.VISIBLE);
						btn_NselAll.setVisibility(View.GONE);
						getGroupNSelectAll(groupPosition);
					}
				}
			});
			return groupView;
		}

		class ImageHolder {
			ChildView childView;
		}
		//创建子项视图
		@Override
		public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			ImageHolder holder;
			// Child rows are recycled: the ChildView is stored in a tag holder and fetched again
			// when convertView comes back.
			if (convertView == null) {  
				holder = new ImageHolder();   
				convertView = new ChildView((ScBuyCartAct)activity, getBaseContext());   
				holder.childView = (ChildView) convertView;    
				convertView.setTag(holder);
    		} else {
    			holder = (ImageHolder) convertView.getTag();
			}
			final ChildView childView=holder.childView;
			childView.setGroupPosition(groupPosition);
			childView.setChildPosition(childPosition);
			final BuyChart_ChildInfo_class childData=(BuyChart_ChildInfo_class) getChild(groupPosition, childPosition);
			childView.getSelectChild().setChecked(childData.isChecked());
			childView.getChild_kc().setText("库存"+String.valueOf(childData.getOld_amount())+childData.getSale_unit());
			childView.getChildName().setText(childData.getProduct_name());
			childView.getChild_oldprice().setText("￥"+String.valueOf(childData.getOld_price()));
			childView.getChild_price().setText("￥"+String.valueOf(childData.getProduct_price()));
			childView.getChild_color().setText("颜色："+childData.getProduct_color_text());
			childView.getChild_count().setText(String.valueOf(childData.getAmount()));
			
			//获取图片
			childView.getChildImage().setErrorImageResId(R.drawable.pub_noimg);
			childView.getChildImage().setDefaultImageResId(R.drawable.pub_noimg);
			// Unlike the group logo, the cover path is not tested for blank or "null" before it is
			// appended.
			childView.getChildImage().setImageUrl("http://file.shop.example"+childData.getProduct_cover().substring(0), imLoader);
			
			// The bottom section is shown only under the last product of each merchant.
			if (childPosition == dataHolder.getChildCount(groupPosition)-1) {
				childView.getLayout_bottom().setVisibility(View.VISIBLE);
			}else {
				childView.getLayout_bottom().setVisibility(View.GONE);
			}
			
			childView.getChildName().setText(childData.getProduct_name());
			viewholder.setChildView(groupPosition, childPosition, childView); //保存数据
			//注册监听
			childView.getSelectChild().setOnClickListener(new View.OnClickListener() {
				
				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View v) {
					// The quantity comes from the row's text rather than from childData. The
					// quantity buttons keep the two equal by updating both.
					int ct=Integer.parseInt(childView.getChild_count().getText().toString());
					// Unchecking an item: after it is unmarked, the scan stops at the first item
					// still checked. If one is found, only this item's share is taken off. If none
					// is left, the totals are forced to zero.
					if(dataHolder.isChildSelected(groupPosition, childPosition)){
						((ScBuyCartAct)activity).onChildUnChecked(groupPosition, childPosition);
						// 是否还有其他已选中的子项
						checkLoop:
						for (int i = 0; i < dataHolder.getGroupCount(); i++) {
							List<BuyChart_ChildInfo_class> childs=dataHolder.getChildDataList(i);
							for (int j = 0; j < childs.size(); j++) {
								if (childs.get(j).isChecked()) {
									isHave=true;
									break checkLoop;
								}else {
									isHave=false;
								}
							}
						}
						if (isHave) {
							counts -= ct;
							total_Price -= childData.getProduct_price()*ct;
							total_OldPrice-=childData.getOld_price()*ct;
							txt_totalPrice.setText(String.valueOf(total_Price)+"元");
							txt_priceAndnum.setText("共"+counts+"件，为您节省"+String.valueOf(total_OldPrice-total_Price)+"元");
						}else {
							txt_totalPrice.setText("0.0元");
							txt_priceAndnum.setText("共0件，为您节省 0.0元");
							counts=0;
							total_OldPrice=0.0;
							total_Price=0.0;
						}
						btn_selAll.setVisibility(View.VISIBLE);
						btn_NselAll.setVisibility(View.GONE);
					}else {
						// Checking an item adds its quantity times its unit prices. For example,
						// quantity 2 at price 10 and old price 12 adds 20.0 and 24.0, so the
						// saving grows by 4.0.
						counts += ct;
						((ScBuyCartAct)activity).onChildChecked(groupPosition, childPosition);
						total_Price += childData.getProduct_price()*ct;
						total_OldPrice+=childData.getOld_price()*ct;
						txt_totalPrice.setText(String.valueOf(total_Price)+"元");
						txt_priceAndnum.setText("共"+counts+"件，为您节省"+String.valueOf(total_OldPrice-total_Price)+"元");
						// 是否所有子项都已选中
						finishLoop:
						for (int i = 0; i < dataHolder.getGroupCount(); i++) {
							for (int j = 0; j < dataHolder.getChildCount(i); j++) {
								BuyChart_ChildInfo_class childs=dataHolder.getChildData(i, j);
								if (!childs.isChecked()) {
									isfinish=false;
									break finishLoop;
								}else {
									isfinish=true;
								}
							}
						}
						if (isfinish) {
							btn_selAll.setVisibility(View.GONE);
							btn_NselAll.setVisibility(View.VISIBLE);
						}else {
							btn_selAll.setVisibility(View.VISIBLE);
							btn_NselAll.setVisibility(View.GONE);
						}
					}
				}
			});
			
			// Wraps the row view so the quantity handler can find that row's count TextView after
			// the click.
			ListDate listdate=new ListDate();
			listdate.setView(convertView);
			
			//加减按钮
			childView.getBtn_jia().setOnClickListener(new OnItemClk(Select_BtnJia,groupPosition, childPosition,listdate));
			childView.getBtn_jian().setOnClickListener(new OnItemClk(Select_BtnJian,groupPosition, childPosition,listdate));
			
			return childView;
		}
		
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		
	}
	
	/**
	 * Message codes for OnItemClk. The quantity handler acts on Select_BtnJia and Select_BtnJian,
	 * and any other code falls through to default.
	 */
	static final int Select_BtnJia=1,Select_BtnJian=2,Select_Txt_count=3;
    //数量加减处理的handler
    private Handler mHandler=new Handler() {
    	public void handleMessage(Message msg) {
			Log.v("----------------", msg.what+"");
			// The row view travels inside the message bundle under "listdate". The group and child
			// positions travel in arg1 and arg2.
			ListDate listdate=(ListDate) msg.getData().getSerializable("listdate");
			View view=listdate.getView();
			int Gpos=msg.arg1;
			int Chpos=msg.arg2;
			txt_count=(TextView) view.findViewById(R.id.txt_sc_buyChart_child_nums);
			BuyChart_ChildInfo_class childData=dataHolder.getChildData(Gpos, Chpos);
			switch (msg.what) {
				case Select_BtnJia:
					// Plus reads the shown count, adds one and stores it in both the data and the
					// text. Totals change only for a checked item, by one unit price each, so
					// price 10 and old price 12 raise the saving by 2.0.
					int newAmount=Integer.parseInt(txt_count.getText().toString())+1;
					childData.setAmount(newAmount);
					txt_count.setText(String.valueOf(newAmount));
					if (childData.isChecked()) {
						counts++;
						total_Price=total_Price+childData.getProduct_price()*1.0;
						total_OldPrice+=childData.getOld_price()*1.0;
						txt_totalPrice.setText(String.valueOf(total_Price));
						txt_priceAndnum.setText("共"+String.valueOf(counts)+"件，为您节省"+String.valueOf(total_OldPrice-total_Price)+"元");
					}
					
					break;
				case Select_BtnJian:
					int amount=Integer.parseInt(txt_count.getText().toString());
					// Minus stops at 1, so a tap at quantity 1 changes nothing. Removing an item
					// goes through delete instead.
					if (amount>1) {
						childData.setAmount(amount-1);
						txt_count.setText(String.valueOf(amount-1));
						if (childData.isChecked()) {
							counts--;
							total_Price=total_Price-childData.getProduct_price()*1.0;
							total_OldPrice-=childData.getOld_price()*1.0;
							txt_totalPrice.setText(String.valueOf(total_Price));
							txt_priceAndnum.setText("共"+String.valueOf(counts)+"件，为您节省"+String.valueOf(total_OldPrice-total_Price)+"元");
						}
					}
					break;
				default:
					break;
			}
				
			
		}
    };

	class OnItemClk implements View.OnClickListener{
		private int clickIndex,groupPosition,childPosition;
		private ListDate listdate;
		public OnItemClk(int clickIndex,int groupPosition, int childPosition,ListDate listdate) {
			this.clickIndex=clickIndex;
			this.groupPosition=groupPosition;
			this.childPosition=childPosition;
			this.listdate=listdate;
		}

		@Override
		public void onClick(View v) {
				// The click is not acted on here. It is passed to mHandler with the row's
				// positions and view.
				Message msg=new Message();
				msg.what=clickIndex;
				msg.arg1=groupPosition;
				msg.arg2=childPosition;
				Bundle b=new Bundle();
				b.putSerializable("listdate", listdate);
				msg.setData(b);
				
				mHandler.sendMessage(msg);
		}
	};
	
	
	/**
	 * Sends a GET. On success the JSON object is posted to handle with what set to tag (1 for
	 * load, 2 for delete). On any Volley error, what is 0. Volley delivers both callbacks on the
	 * main thread, where handle updates the views.
	 */
	private void Network(final int tag,final String url){
		JsonObjectRequest getRequest=new JsonObjectRequest(Request.Method.GET, url, null, 
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Response", response.toString()); // 获取到的json数据
                        Message message=handle.obtainMessage(tag, response);
                        handle.sendMessage(message);
                    }
                }, new Response.ErrorListener(){
                   	@Override
                	public void onErrorResponse(VolleyError error) {
                		Log.d("Error.Response", error+"");
                		Message message=handle.obtainMessage(0, error);
                        handle.sendMessage(message);
                	}
                });
		reQueue.add(getRequest);
	}
	
}
