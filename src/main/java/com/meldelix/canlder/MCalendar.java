/*
 * Holds one grid cell. The day number is stored as text and stays null for cells outside the
 * month, and flag 1 marks today. Calendar_View fills these cells and the activity's day adapter
 * reads them.
 */
package com.meldelix.canlder;

public class MCalendar {

	private String HAO;// 显示号数 
	private int FANG; // 放假标识
	private int flag;// flag == 1 为当前日期
	public String getHAO() 
	{
		return HAO;
	}

	public void setHAO(String hAO)
	{
		HAO = hAO;
	}

	public int getFANG() 
	{
		return FANG;
	}

	public void setFANG(int fANG) 
	{
		FANG = fANG;
	}

	public int getFlag()
	{
		return flag;
	}
	public void setFlag(int flag)
	{
		this.flag =flag;
	}
	private int Today_; // 当前日期标识
	public int getToday()
	{
		return Today_;
	}
	public void setToday(int Today)
	{
		this.Today_ = Today;
	}

	private String Mon_;// 显示月
	public String getMON()
	{
		return Mon_;
	}
	public void setMON(String Mon)
	{
		this.Mon_ = Mon;
	}

	private String Year_;// 显示年 
	public String getYear()
	{
		return Year_;
	}
	public void setYear(String Year)
	{
		this.Year_ = Year;
	}

}
