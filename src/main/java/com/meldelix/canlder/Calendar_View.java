/*
 * Keeps a month cursor that starts at today's month and lays out the cursor's month as a 42-cell
 * grid of MCalendar cells. getInstance must run first, because it records today and sets the
 * cursor. lastMonth and nextMonth then move the shared Calendar by one month, and getCalendar
 * rebuilds the grid for that month.
 */
package com.meldelix.canlder;

import java.util.Calendar;

public class Calendar_View {
	Calendar nowdate = Calendar.getInstance();

	public int curMonth;// 当前月
	public int curYear;// 当前年
	public int nowDay;// 当前日
	public int nowmonth;
	public int nowYear;

	public String[] fangday;
	public String[] unday;

	public void getInstance() {
		this.curMonth = this.nowdate.get(Calendar.MONTH) + 1;// 获取当前月份
		this.curYear = this.nowdate.get(Calendar.YEAR);      // 获取当前年份
		this.nowDay = this.nowdate.get(Calendar.DAY_OF_MONTH);// 获取当前日

		nowmonth = this.curMonth;
		nowYear = this.curYear;
	}
	/** 获取当前年 */
	public int getYear() 
	{
		return this.curYear;
	}
	/** 获取当前月加一 */
	public int getMonth()
	{
		return this.curMonth+1;
	}
	/** 上一个月的返回按钮，从11月回到10月 */
	public void lastMonth() 
	{
		this.nowdate.add(Calendar.MONTH, -1);
		this.curMonth = this.nowdate.get(Calendar.MONTH) + 1;
		this.curYear = this.nowdate.get(Calendar.YEAR);
	}
	/** 下一个月按钮，从9月到10月 */
	public void nextMonth() 
	{
		this.nowdate.add(Calendar.MONTH, 1);
		this.curMonth = this.nowdate.get(Calendar.MONTH) + 1;
		this.curYear = this.nowdate.get(Calendar.YEAR);
	}
	/** 获取日历中的数据 */
	public MCalendar[] getCalendar() 
	{
		
		// The grid is six rows of seven cells. The last filled cell is at most 6 + 31 - 1 = 36, so
		// the month always fits. Cells outside the month keep a null number.
		MCalendar[] mcalendars = new MCalendar[42];
		// 建立位置0-42个空间
		for (int j = 0; j < 42; j++) 
		{
			mcalendars[j] = new MCalendar();
		}
		// 得到当前日期：几年几月几日，自定义
		this.nowdate.set(this.curYear, this.curMonth - 1, 1);
		// 本月第一天是当周的第几天: 即1号是礼拜几？
		int week1 = this.nowdate.get(Calendar.DAY_OF_WEEK) - 1;
		int MonthDay = 0;
		// 本月的天数
		if (this.curMonth == 1 || this.curMonth == 3 || this.curMonth == 5
				|| this.curMonth == 7 || this.curMonth == 8
				|| this.curMonth == 10 || this.curMonth == 12) {
			MonthDay = 31;
		}
		if (this.curMonth == 4 || this.curMonth == 6 || this.curMonth == 9
				|| this.curMonth == 11) {
			MonthDay = 30;
		}
		if (this.curMonth == 2) {
			if (this.curYear % 4 == 0 && this.curYear % 100 != 0
					|| this.curYear % 400 == 0)
				MonthDay = 29;
			else
				MonthDay = 28;
		}

		// 循环填充日历可显示部分
		int day = 1;
		for (int i = week1; i < week1 + MonthDay; i++) {
			mcalendars[i].setHAO((day++) + "");

			// day has already been incremented, so day-1 is the number just written. Only today's
			// cell gets flag 1.
			if (this.nowmonth == this.curMonth && this.nowDay == day-1&&this.curYear ==this.nowYear) {
				mcalendars[i].setFlag(1);

			}

		}
		return mcalendars;
	}
}
