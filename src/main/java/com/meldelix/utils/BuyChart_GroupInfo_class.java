/*
 * Represents one merchant in a cart: its contact and display details, a selection flag, and the
 * list of product lines bought from it. Child lines are reached by index through addChildrenItem,
 * getChildrenCount and getChildItem, or the whole list is replaced through setChildren and read
 * through getChildren.
 */
package com.meldelix.utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BuyChart_GroupInfo_class implements Serializable {
	private String mername;//名字
	private String merphone;//电话
	private String logo;
	private int mid;//id
	private String addr;//地址
	private String lasttime;
	private String banner;//大图
	private boolean isChecked;// 选中状态
	private List<BuyChart_ChildInfo_class> children;// 每个子项

	/**
	 * Leaves children null, so addChildrenItem, getChildrenCount and getChildItem throw
	 * NullPointerException until setChildren supplies a list.
	 */
	public BuyChart_GroupInfo_class() {
		super();
	}

	public BuyChart_GroupInfo_class(String mername, String merphone,
			String logo, int mid, String addr, String lasttime, String banner) {
		super();
		this.mername = mername;
		this.merphone = merphone;
		this.logo = logo;
		this.mid = mid;
		this.addr = addr;
		this.lasttime = lasttime;
		this.banner = banner;
		// Only this constructor creates an empty list, which makes the index methods usable
		// straight away.
		this.children = new ArrayList<BuyChart_ChildInfo_class>();
		this.isChecked = false;
	}

	public void setChecked(boolean flag) {
		this.isChecked = flag;
	}

	public void toggle() {
		isChecked = !isChecked;
	}

	/**
	 * Returns the same field as isChecked(), so the two getters always agree.
	 */
	public boolean getChecked() {
		return this.isChecked;
	}

	public String getMername() {
		return mername;
	}

	public void setMername(String mername) {
		this.mername = mername;
	}

	public String getMerphone() {
		return merphone;
	}

	public void setMerphone(String merphone) {
		this.merphone = merphone;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public int getMid() {
		return mid;
	}

	public void setMid(int mid) {
		this.mid = mid;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getLasttime() {
		return lasttime;
	}

	public void setLasttime(String lasttime) {
		this.lasttime = lasttime;
	}

	public String getBanner() {
		return banner;
	}

	public void setBanner(String banner) {
		this.banner = banner;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void addChildrenItem(BuyChart_ChildInfo_class childinfo) {
		this.children.add(childinfo);
	}

	public int getChildrenCount() {
		return children.size();
	}

	/**
	 * Indexes straight into the list, so any position outside 0 to getChildrenCount() - 1 throws
	 * IndexOutOfBoundsException.
	 */
	public BuyChart_ChildInfo_class getChildItem(int childPosition) {
		return children.get(childPosition);
	}

	/**
	 * Stores the given list itself rather than a copy, so later changes made through either
	 * reference appear in both. The same holds for the list that getChildren returns.
	 */
	public void setChildren(List<BuyChart_ChildInfo_class> checkedChildList) {
		this.children = checkedChildList;
	}

	public List<BuyChart_ChildInfo_class> getChildren() {
		return children;
	}

}
