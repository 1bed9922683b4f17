/*
 * One cart group row: the constructor inflates the row layout into this LinearLayout, keeps its
 * checkbox, logo and name views, and reports checkbox taps to the listener along with the position
 * last given to setGroupPosition. Callers fill the views through the getters.
 */
package com.meldelix.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.meldelix.main.R;

/**
 * 购物车的组视图（一个商户）：选择框、商户图标和名字
 */
public class GroupView extends LinearLayout {

	private CheckBox selectGroup;
	private NetworkImageView imageLogo;
	private TextView groupName;

	/**
	 * 0 until setGroupPosition is called; the click handler reports whatever value is current.
	 */
	private int groupPosition;

	public interface OnGroupClickListener {

		public void onGroupChecked(int groupPosition);

		public void onGroupUnChecked(int groupPosition);

	}

	private OnGroupClickListener listener;

	public GroupView(OnGroupClickListener listener, Context context) {
		super(context);
		this.listener = listener;
		intViews();
	}

	private void intViews() {
		View v = LayoutInflater.from(getContext()).inflate(
				R.layout.layout_sc_buycart_groupitem, null);// 加载布局
		LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);// 定义params属性
		addView(v, params);
		selectGroup = (CheckBox) v.findViewById(R.id.sc_buychart_check_group);// 组选框
		imageLogo = (NetworkImageView) v.findViewById(R.id.img_buyChart_header);// 商户图标
		groupName = (TextView) v.findViewById(R.id.txt_buyChart_title);// 商户名字

		selectGroup.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Read after the tap has already toggled the box, so a checked box means it was
				// just checked. The listener is called with no null test, so the constructor needs
				// a non-null one.
				if (selectGroup.isChecked()) {
					listener.onGroupChecked(groupPosition);// 携带位置
				} else {
					listener.onGroupUnChecked(groupPosition);
				}
			}
		});
	}

	public void setGroupPosition(int groupPosition) {
		this.groupPosition = groupPosition;
	}

	public CheckBox getSelectGroup() {
		return selectGroup;
	}

	public NetworkImageView getImageLogo() {
		return imageLogo;
	}

	public TextView getGroupName() {
		return groupName;
	}

}
