/*
 * Replaces the stored notices in sqgginfo with a list of maps that has already been parsed. Each
 * map becomes a SqGgInfo and the batch goes to DBHelperManager.InsretSqGg in one transaction.
 */
package com.meldelix.SqlDB;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SaveSqGgInfo {

	String[] ggKeys=new String[] {"id","crtime", "edtime","area_IDS","title", "smalling","content","bigimg" };
	List<HashMap<String, String>> list=new ArrayList<HashMap<String, String>>();
	DBHelperManager dbManager;

	/**
	 * The table is cleared but not created here, so it must already exist, either from
	 * DBHelper.onCreate or from CreateSqGgTb. Each map needs a numeric "id"; if one is missing,
	 * parseInt throws after the clear, leaving the table empty.
	 */
	public void SaveGgDate(Context context,List<HashMap<String, String>> noticinfomap)
	{
		dbManager=new DBHelperManager(context);
		dbManager.CleanSqGginfoTb();

		List<SqGgInfo> ggInfos=new ArrayList<SqGgInfo>();

		list=noticinfomap;
		for (int i = 0; i < list.size(); i++)
		{					
			int id=Integer.parseInt(list.get(i).get("id"));
			String crtime=list.get(i).get("crtime");
			String edtime=list.get(i).get("edtime");
			String area_IDS=list.get(i).get("area_IDS");
			String title=list.get(i).get("title");
			String smallimg=list.get(i).get("smallimg");
			String content=list.get(i).get("content");
			String bigimg=list.get(i).get("bigimg");

			SqGgInfo sqgginfo=new SqGgInfo(id, crtime, edtime, area_IDS, title, smallimg, content, bigimg);

			ggInfos.add(sqgginfo);
		}

		dbManager.InsretSqGg(ggInfos);
	}
}
