/*
 * Builds one cart row as a LinearLayout. It inflates the child-item layout and looks up the
 * checkbox, product image, text fields, plus and minus buttons and bottom section, then exposes
 * them through getters so an adapter can fill them in. The row remembers the group and child
 * position it currently shows. When its checkbox is clicked, it reports those positions as checked
 * or unchecked to the OnChildClickListener given at construction. Because the click handler reads
 * the positions only at click time, setGroupPosition and setChildPosition must be called whenever
 * the row is bound to new data.
 */
package com.meldelix.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.meldelix.main.R;

public class ChildView extends LinearLayout {
	
	private CheckBox selectChild;
	private NetworkImageView childImage;
	private TextView childName;
	private TextView child_color;
	private TextView child_gg;
	private TextView child_kc;
	private TextView child_price;
	private TextView child_oldprice;
	private TextView child_count;
	private Button btn_jia,btn_jian;
	LinearLayout	layout_bottom;
	
	int count=0;

	public LinearLayout getLayout_bottom() {
		return layout_bottom;
	}

	public void setLayout_bottom(LinearLayout layout_bottom) {
		this.layout_bottom = layout_bottom;
	}
	
	/**
	 * Both positions start at 0, so a row that was never bound reports group 0, child 0.
	 */
	private int groupPosition;

	private int childPosition;

	/**
	 * Callback pair for the row's checkbox; exactly one of the two methods runs on each click.
	 */
	public interface OnChildClickListener {

		public void onChildChecked(int groupPosition, int childPosition);

		public void onChildUnChecked(int groupPosition, int childPosition);

	}

	private OnChildClickListener listener;

	/**
	 * Delegates to the four-argument constructor, which is the only one that stores the listener
	 * and builds the views.
	 */
	public ChildView(OnChildClickListener listener,
			Context context) {
		this(listener, context, null);
	}

	public ChildView(OnChildClickListener listener, Context context,
			AttributeSet attrs) {
		this(listener, context, attrs, 0);
	}

	/**
	 * The listener is stored before intViews runs. The click handler dereferences it with no null
	 * check, so it must be non-null for clicks to work.
	 */
	public ChildView(OnChildClickListener listener, Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.listener = listener;
		intViews();
	}

	public void intViews() {
		// Inflating with a null root means the layout's own root parameters are not applied. The
		// explicit params below supply full width and content height instead when the view is
		// added.
		View v = LayoutInflater.from(getContext()).inflate(
				R.layout.layout_sc_buycart_childitem, null);// 加载布局
		LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);// 定义params属性
		addView(v, params);
		selectChild = (CheckBox) v.findViewById(R.id.sc_buychart_checkbox_child);// 子选框
		childImage = (NetworkImageView) v.findViewById(R.id.dp_neimg_img1);// 商品图片
		childName = (TextView) v.findViewById(R.id.txt_sc_buyChart_child_title);// 商品标题
		child_kc = (TextView) v.findViewById(R.id.txt_sc_buyChart_child_total);// 商品库存
		child_price = (TextView) v.findViewById(R.id.txt_sc_buyChart_child_cost);// 商品价格
		child_oldprice = (TextView) v.findViewById(R.id.txt_sc_buyChart_child_oldcost);//旧的价格
		child_color = (TextView) v.findViewById(R.id.txt_sc_buyChart_child_color);// 颜色
		child_gg = (TextView) v.findViewById(R.id.txt_sc_buyChart_child_gg);// 规格
		child_count = (TextView) v.findViewById(R.id.txt_sc_buyChart_child_nums);// 数量

		btn_jia = (Button) v.findViewById(R.id.btn_sc_buyChart_child_jia);// 加
		btn_jian = (Button) v.findViewById(R.id.btn_sc_buyChart_child_jian);// 减
		layout_bottom=(LinearLayout) v.findViewById(R.id.layout_sc_buychart_bottom);//底部布局
		
		// A click listener is used rather than a checked-change listener, so only user taps fire
		// the callback; calling setChecked on the box while binding a row does not.
		selectChild.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// CompoundButton toggles its state before the click listener runs, so this reads
				// the new value: a tap on an empty box calls onChildChecked.
				if(selectChild.isChecked()){
					listener.onChildChecked(groupPosition, childPosition);// 携带位置
				}else{
					listener.onChildUnChecked(groupPosition, childPosition);
				}
				

			}
		});
	}

	public int getGroupPosition() {
		return groupPosition;
	}

	public void setGroupPosition(int groupPosition) {
		this.groupPosition = groupPosition;
	}

	public int getChildPosition() {
		return childPosition;
	}

	public void setChildPosition(int childPosition) {
		this.childPosition = childPosition;
	}

	public CheckBox getSelectChild() {
		return selectChild;
	}

	/**
	 * Swaps only the stored reference; the hierarchy that intViews built is left as it is.
	 */
	public void setSelectChild(CheckBox selectChild) {
		this.selectChild = selectChild;
	}

	public NetworkImageView getChildImage() {
		return childImage;
	}

	public void setChildImage(NetworkImageView childImage) {
		this.childImage = childImage;
	}

	public TextView getChildName() {
		return childName;
	}

	public void setChildName(TextView childName) {
		this.childName = childName;
	}

	public TextView getChild_color() {
		return child_color;
	}

	public void setChild_color(TextView child_color) {
		this.child_color = child_color;
	}

	public TextView getChild_gg() {
		return child_gg;
	}

	public void setChild_gg(TextView child_gg) {
		this.child_gg = child_gg;
	}

	public TextView getChild_kc() {
		return child_kc;
	}

	public void setChild_kc(TextView child_kc) {
		this.child_kc = child_kc;
	}

	public TextView getChild_price() {
		return child_price;
	}

	public void setChild_price(TextView child_price) {
		this.child_price = child_price;
	}

	public TextView getChild_oldprice() {
		return child_oldprice;
	}

	public void setChild_oldprice(TextView child_oldprice) {
		this.child_oldprice = child_oldprice;
	}

	public TextView getChild_count() {
		return child_count;
	}

	public void setChild_count(TextView child_count) {
		this.child_count = child_count;
	}

	public Button getBtn_jia() {
		return btn_jia;
	}

	public void setBtn_jia(Button btn_jia) {
		this.btn_jia = btn_jia;
	}

	public Button getBtn_jian() {
		return btn_jian;
	}

	public void setBtn_jian(Button btn_jian) {
		this.btn_jian = btn_jian;
	}

	

}
