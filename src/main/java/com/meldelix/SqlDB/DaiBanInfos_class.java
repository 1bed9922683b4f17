/*
 * Plain holder for one row of the daibaninfos table, with one field per column in the same order.
 * DBHelperManager fills instances through the no-argument constructor and reads their fields
 * directly when inserting. SaveOrGetDaiBanInfo builds them with the full constructor from parsed
 * JSON values. The getters and setters only mirror the public fields.
 */
package com.meldelix.SqlDB;

public class DaiBanInfos_class
{
	public int id;
	public int bid;
	public int member_id;
	public String do_type;
	public String close_time;
	public String create_time;
	/**
	 * queryTxZl selects only rows whose stored value is 0.
	 */
	public int closed;
	public String work_info;
	public String str1;
	public String str2;
	public String date;
	public int step;
	
	
	public String getDo_type() {
		return do_type;
	}

	public void setDo_type(String do_type) {
		this.do_type = do_type;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getBid() {
		return bid;
	}

	public void setBid(int bid) {
		this.bid = bid;
	}

	public int getMember_id() {
		return member_id;
	}

	public void setMember_id(int member_id) {
		this.member_id = member_id;
	}

	public String getClose_time() {
		return close_time;
	}

	public void setClose_time(String close_time) {
		this.close_time = close_time;
	}

	public int getClosed() {
		return closed;
	}

	public void setClosed(int closed) {
		this.closed = closed;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getWork_info() {
		return work_info;
	}

	public void setWork_info(String work_info) {
		this.work_info = work_info;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getStr1() {
		return str1;
	}

	public void setStr1(String str1) {
		this.str1 = str1;
	}

	public String getStr2() {
		return str2;
	}

	public void setStr2(String str2) {
		this.str2 = str2;
	}

	
	
	public int getStep() {
		return step;
	}

	public void setStep(int step) {
		this.step = step;
	}


	/**
	 * Parameters follow the table's column order, which is also the order Insret binds them in;
	 * swapping two same-typed arguments, such as close_time and create_time, compiles but stores
	 * the values in the wrong columns.
	 */
	public DaiBanInfos_class(int id, int bid, int member_id, String do_type, String close_time, String create_time,
							 int closed, String work_info, String str1, String str2, String date, int step)
	{
		this.id = id;
		this.bid = bid;
		this.member_id = member_id;
		this.do_type = do_type;
		this.close_time = close_time;
		this.create_time = create_time;
		this.closed = closed;
		this.work_info = work_info;
		this.str1 = str1;
		this.str2 = str2;
		this.date = date;
		this.step = step;
	}


	/**
	 * Used when mapping cursor rows; fields start at 0 or null until they are assigned.
	 */
	public DaiBanInfos_class(){}
}
