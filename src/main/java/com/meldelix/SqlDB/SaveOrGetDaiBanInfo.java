/*
 * Turns a JSON response into rows of the daibaninfos table, replacing whatever rows were there.
 * The key list selects which fields are pulled from each element of the "datas" array. Each map is
 * then converted into a DaiBanInfos_class and the batch is handed to DBHelperManager.Insret.
 */
package com.meldelix.SqlDB;

import android.content.Context;

import com.meldelix.utils.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SaveOrGetDaiBanInfo {
	
	/**
	 * Must name the same fields the loop reads, or the missing ones come back null.
	 */
	String[] daibanKeys=new String[] {"id","bid", "member_id","do_type","close_time", "create_time","closed","work_info","str1","str2","date","step" };
	List<HashMap<String, String>> list;
	DBHelperManager dbManager;

	/**
	 * Steps run in order: ensure the table exists, empty it, parse, then insert. Integer.parseInt
	 * throws on a missing or non-numeric id, bid, member_id, closed or step, which happens after
	 * the table is already cleared, so the old rows are lost and nothing new is inserted. A fresh
	 * manager is opened on each call and is never closed here.
	 */
	public void SaveDaiBanInfo(Context context,String info)
	{
		dbManager=new DBHelperManager(context);
		dbManager.CrateDaiBanTb();
		dbManager.CleanDaiBanTb();
		list=JsonUtils.getJsonArrayList(info, "datas", daibanKeys);

		List<DaiBanInfos_class> daibaninfos=new ArrayList<DaiBanInfos_class>();

		for (int i = 0; i < list.size(); i++)
		{					
			int id=Integer.parseInt(list.get(i).get("id"));
			int bid=Integer.parseInt(list.get(i).get("bid"));
			int member_id=Integer.parseInt(list.get(i).get("member_id"));
			String do_type=list.get(i).get("do_type");
			String close_time=list.get(i).get("close_time");
			String create_time=list.get(i).get("create_time");
			int closed=Integer.parseInt(list.get(i).get("closed"));
			String work_info=list.get(i).get("work_info");
			String str1=list.get(i).get("str1");
			String str2=list.get(i).get("str2");
			String date=list.get(i).get("date");
			int step=Integer.parseInt(list.get(i).get("step"));

			DaiBanInfos_class daibaninfo=new DaiBanInfos_class(id, bid, member_id, do_type, close_time, create_time, closed, work_info, str1, str2, date, step);

			daibaninfos.add(daibaninfo);
        }

		dbManager.Insret(daibaninfos);		
	}
}
