/*
 * Plain record for one employee row, with fields read and written directly.
 */
package com.meldelix.SqlDB;

/**
 * 员工信息，对应表 YGINFO(id, wname, wphone, wnum)
 */
public class YgInfo
{
	public int id;
	public String wname;// 姓名
	public String wphone;// 电话
	public String wnum;// 工号
}
