/*
 * Keeps, per list position, the group row views and item row views a cart list has shown, so
 * check-all, check-group and check-item calls can set their checkboxes directly. Item views are
 * stored under group position, then item position. setChildView keeps each item view under one
 * position only. The setters below walk these maps and skip positions that were never shown.
 */
package com.meldelix.utils;

import android.view.View;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 购物车界面：按位置保存显示过的组视图和商品视图，并同步它们的选择框
 */
public class ViewHolder {

	private Map<Integer, GroupView> groupViews = new HashMap<Integer, GroupView>();
	/**
	 * Maps group position to a map of item position to view. setChildView keeps the invariant that
	 * a view object appears at most once across all inner maps.
	 */
	private Map<Integer, Map<Integer, ChildView>> childViews = new HashMap<Integer, Map<Integer, ChildView>>();

	public void setGroupView(int groupPosition, GroupView groupView) {
		groupViews.put(groupPosition, groupView);
	}

	public void setChildView(int groupPosition, int childPosition,
			ChildView childView) {
		// 复用的视图不再属于它原来的位置
		for (Map<Integer, ChildView> others : childViews.values()) {
			// values().remove drops the first entry holding the view, and the invariant means
			// there is at most one. For example, a view first set at (0,2) and then at (1,0) is
			// dropped from group 0, so checking group 0 no longer ticks it.
			others.values().remove(childView);
		}
		Map<Integer, ChildView> childs = childViews.get(groupPosition);
		if (childs == null) {
			childs = new HashMap<Integer, ChildView>();
			childViews.put(groupPosition, childs);
		}
		childs.put(childPosition, childView);
	}

	/**
	 * 返回该位置显示的商品视图，没有显示过（或视图已复用到别的位置）时为 null
	 */
	public View getChildView(int groupPosition, int childPosition) {
		Map<Integer, ChildView> childs = childViews.get(groupPosition);
		if (childs == null) {
			return null;
		}
		return childs.get(childPosition);
	}

	// 全选
	public void setAllGroupAndChildChecked() {
		setAllViews(true);
	}

	// 取消全选
	public void setAllGroupAndChildUnChecked() {
		setAllViews(false);
	}

	private void setAllViews(boolean checked) {
		// A group can have item views without a group view, or the reverse, so both key sets are
		// joined. The copy leaves the registry's own key set unchanged.
		Set<Integer> groups = new HashSet<Integer>(groupViews.keySet());
		groups.addAll(childViews.keySet());
		for (Integer group : groups) {
			setGroupViews(group, checked);
		}
	}

	public void setChildChecked(int groupPosition, int childPosition) {
		// The cast holds because only ChildView objects are ever stored. Checking an item leaves
		// the group box as it is.
		ChildView childView = (ChildView) getChildView(groupPosition, childPosition);
		if (childView != null) {
			childView.getSelectChild().setChecked(true);
		}
	}

	// 取消一个商品时组也取消
	public void setChildUnChecked(int groupPosition, int childPosition) {
		ChildView childView = (ChildView) getChildView(groupPosition, childPosition);
		if (childView != null) {
			childView.getSelectChild().setChecked(false);
		}
		GroupView groupView = groupViews.get(groupPosition);
		if (groupView != null) {
			groupView.getSelectGroup().setChecked(false);
		}
	}

	public void setGroupChecked(int groupPosition) {
		setGroupViews(groupPosition, true);
	}

	public void setGroupUnChecked(int groupPosition) {
		setGroupViews(groupPosition, false);
	}

	// 设置一组的组选择框和组内所有商品选择框
	private void setGroupViews(int groupPosition, boolean checked) {
		GroupView groupView = groupViews.get(groupPosition);
		if (groupView != null) {
			groupView.getSelectGroup().setChecked(checked);
		}
		Map<Integer, ChildView> childs = childViews.get(groupPosition);
		if (childs != null) {
			for (ChildView childView : childs.values()) {
				childView.getSelectChild().setChecked(checked);
			}
		}
	}

}
