/*
 * Keeps the checked flags of cart groups and their items consistent. Checking or unchecking a
 * group sets all of its items the same way, unchecking an item unchecks its group, and checking an
 * item checks the group only when every item is then checked. Positions index the lists directly,
 * so out-of-range values throw.
 */
package com.meldelix.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 购物车数据：保存各组（商户）和组内商品，以及它们的选中状态
 */
public class DataHolder {

	private List<BuyChart_GroupInfo_class> groupDatas = new ArrayList<BuyChart_GroupInfo_class>();

	public void setContentData(List<BuyChart_GroupInfo_class> groupDatas) {
		// Keeps the caller's list itself; every later check changes the objects in that list.
		this.groupDatas = groupDatas;
	}

	public int getGroupCount() {
		return groupDatas.size();
	}

	public int getChildCount(int groupPosition) {
		return groupDatas.get(groupPosition).getChildrenCount();
	}

	public BuyChart_GroupInfo_class getGroupData(int groupPosition) {
		return groupDatas.get(groupPosition);
	}

	public BuyChart_ChildInfo_class getChildData(int groupPosition,
			int childPosition) {
		return groupDatas.get(groupPosition).getChildItem(childPosition);
	}

	public List<BuyChart_ChildInfo_class> getChildDataList(int groupPosition) {
		return groupDatas.get(groupPosition).getChildren();
	}

	public boolean isGroupSelected(int groupPosition) {
		return groupDatas.get(groupPosition).isChecked();
	}

	public boolean isChildSelected(int groupPosition, int childPosition) {
		return getChildData(groupPosition, childPosition).isChecked();
	}

	// 全选
	public void setAllGroupAndChildChecked() {
		for (int i = 0; i < getGroupCount(); i++) {
			setGroupChecked(i);
		}
	}

	// 取消全选
	public void setAllGroupAndChildUnChecked() {
		for (int i = 0; i < getGroupCount(); i++) {
			setGroupUnChecked(i);
		}
	}

	// 选中一个商品：组内商品全部选中时组也选中
	public void setChildChecked(int groupPosition, int childPosition) {
		getChildData(groupPosition, childPosition).setChecked(true);
		BuyChart_GroupInfo_class group = groupDatas.get(groupPosition);
		// For example, a group with 3 items of which 2 are checked: checking the third makes the
		// loop find no unchecked item, so the group is checked. Any unchecked item returns early
		// and leaves the group as it was.
		for (int j = 0; j < group.getChildrenCount(); j++) {
			if (!group.getChildItem(j).isChecked()) {
				return;
			}
		}
		group.setChecked(true);
	}

	// 取消一个商品：组也取消
	public void setChildUnChecked(int groupPosition, int childPosition) {
		getChildData(groupPosition, childPosition).setChecked(false);
		groupDatas.get(groupPosition).setChecked(false);
	}

	// 选中一组：组内商品全部选中
	public void setGroupChecked(int groupPosition) {
		BuyChart_GroupInfo_class group = groupDatas.get(groupPosition);
		group.setChecked(true);
		for (int j = 0; j < group.getChildrenCount(); j++) {
			group.getChildItem(j).setChecked(true);
		}
	}

	// 取消一组：组内商品全部取消
	public void setGroupUnChecked(int groupPosition) {
		BuyChart_GroupInfo_class group = groupDatas.get(groupPosition);
		group.setChecked(false);
		for (int j = 0; j < group.getChildrenCount(); j++) {
			group.getChildItem(j).setChecked(false);
		}
	}

}
