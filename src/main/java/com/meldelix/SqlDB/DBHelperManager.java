/*
 * Wraps one writable connection to the helper's database and provides table maintenance, batch
 * inserts and row-to-object reads for the task, staff and notice tables. A save routine typically
 * creates or clears a table and then bulk-inserts rows. Screens then read them back either as
 * lists of plain objects or as raw cursors. The connection is opened in the constructor and stays
 * open until CloseDB, so every method assumes the manager has not been closed yet.
 */
package com.meldelix.SqlDB;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DBHelperManager 
{
	/**
	 * Kept so the connection opened from it stays tied to this manager's lifetime.
	 */
	DBHelper dbhelper;
	/**
	 * Opened eagerly in the constructor; on the first run this call is what makes
	 * DBHelper.onCreate build the tables.
	 */
	private SQLiteDatabase db;
	
	public DBHelperManager(Context context)
	{
		dbhelper=new DBHelper(context);
		db=dbhelper.getWritableDatabase();
	}
	
	/**
	 * Values are bound by position, so the array order must match the column order in the CREATE
	 * statement: id, bid, member_id … date, step. Running every insert in one transaction commits
	 * the whole batch at once; an empty list commits nothing.
	 */
	public void Insret(List<DaiBanInfos_class> daibaninfos)
	{	
		db.beginTransaction(); // 手动设置开始事务

		for (DaiBanInfos_class daibaninfo : daibaninfos)
		{
			db.execSQL("Insert into daibaninfos values(?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{daibaninfo.id,daibaninfo.bid,daibaninfo.member_id,daibaninfo.do_type,daibaninfo.close_time,
					daibaninfo.create_time,daibaninfo.closed,daibaninfo.work_info,daibaninfo.str1,daibaninfo.str2,daibaninfo.date,daibaninfo.step});
		}
		// Without this mark, endTransaction rolls back all inserts made since beginTransaction.
		db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
		db.endTransaction();// 处理完成
		
	}

	/**
	 * Same batching as Insret; the eight values follow sqgginfo's column order, so the smallimg
	 * value must sit sixth.
	 */
	public void InsretSqGg(List<SqGgInfo> ggInfos)
	{

		db.beginTransaction(); // 手动设置开始事务

		for (SqGgInfo gginfo : ggInfos)
		{
			db.execSQL("Insert into sqgginfo values(?,?,?,?,?,?,?,?)", new Object[]{gginfo.id,gginfo.crtime,gginfo.edtime,gginfo.area_IDS,gginfo.title,
					gginfo.smallimg,gginfo.content,gginfo.bigimg});
		}
		db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
		db.endTransaction();// 处理完成

	}
	
	/**
	 * Removes the table itself, not just its rows, so reads and inserts fail until CrateDaiBanTb
	 * recreates it.
	 */
	public void DeleteDaiBanTb()
	{
		db.execSQL("drop table daibaninfos;");
	}
	
	/**
	 * Empties the rows but keeps the table, which is why SaveDaiBanInfo calls it right after
	 * creating the table.
	 */
	public void CleanDaiBanTb()
	{
		db.execSQL("delete from daibaninfos;");
	}

	public void CleanBxinfoTb()
	{
		db.execSQL("delete from bxinfo;");
	}

	public void DeleteSqggTb()
	{
		db.execSQL("drop table sqgginfo;");
	}

	public void CleanSqGginfoTb()
	{
		db.execSQL("delete from sqgginfo;");
	}

	/**
	 * These CREATE statements repeat the ones in DBHelper.onCreate; the column lists must stay
	 * identical, or rows inserted positionally will land in the wrong columns.
	 */
	public void CreateYgTb()
	{
		String createSql2 = "CREATE TABLE IF NOT EXISTS YGINFO(id INTEGER,wname STRING,wphone STRING,wnum STRING)";
		db.execSQL(createSql2);

	}
	
	public void CrateDaiBanTb()
	{
		String createSql = "CREATE TABLE IF NOT EXISTS daibaninfos(id INTEGER,bid INTEGER,member_id INTEGER,do_type STRING,close_time STRING,create_time STRING,closed INTEGER,work_info  STRING,str1 STRING,str2 STRING,date STRING,step INTEGER)";
		db.execSQL(createSql);
	}

	public void CreateSqGgTb()
	{
		String createSq3 = "CREATE TABLE IF NOT EXISTS SQGGINFO(id INTEGER,crtime STRING,edtime STRING,area_IDS STRING,title STRING,smallimg STRING,content STRING,bigimg STRING)";
		db.execSQL(createSq3);
	}

	
	
	/**
	 * Reads every row by column name, so the column order does not matter here, unlike for
	 * inserts. The elapsed milliseconds between opening the cursor and the end of the loop are
	 * logged; an empty table gives an empty list.
	 */
	public List<DaiBanInfos_class> QueryDaiBanInfos()
	{
		List<DaiBanInfos_class> daibaninfos=new ArrayList<DaiBanInfos_class>();
		long T1=System.currentTimeMillis();
		Cursor c=queryDaiBanCursor();
		while(c.moveToNext())
		{
			DaiBanInfos_class daibaninfo=new DaiBanInfos_class();
			daibaninfo.id=c.getInt(c.getColumnIndex("id"));
			daibaninfo.bid=c.getInt(c.getColumnIndex("bid"));
			daibaninfo.member_id=c.getInt(c.getColumnIndex("member_id"));
			daibaninfo.do_type=c.getString(c.getColumnIndex("do_type"));
			daibaninfo.close_time=c.getString(c.getColumnIndex("close_time"));
			daibaninfo.create_time=c.getString(c.getColumnIndex("create_time"));
			daibaninfo.closed=c.getInt(c.getColumnIndex("closed"));
			daibaninfo.work_info=c.getString(c.getColumnIndex("work_info"));
			daibaninfo.str1=c.getString(c.getColumnIndex("str1"));
			daibaninfo.str2=c.getString(c.getColumnIndex("str2"));
            daibaninfo.date=c.getString(c.getColumnIndex("date"));
			daibaninfo.step=c.getInt(c.getColumnIndex("step"));
			daibaninfos.add(daibaninfo);
		}
		long T2=System.currentTimeMillis();
		Log.i("查看方式一---------：",String.valueOf(T2-T1));
		c.close();
		return daibaninfos;
	}

	/**
	 * Same mapping as QueryDaiBanInfos, but only rows with closed equal to 0 and the exact
	 * work_info text in queryDaiBanInfo are returned.
	 */
	public List<DaiBanInfos_class> queryTxZl()
	{
		List<DaiBanInfos_class> daibaninfos=new ArrayList<DaiBanInfos_class>();

		Cursor c=queryDaiBanInfo();
		while(c.moveToNext())
		{
			DaiBanInfos_class daibaninfo=new DaiBanInfos_class();
			daibaninfo.id=c.getInt(c.getColumnIndex("id"));
			daibaninfo.bid=c.getInt(c.getColumnIndex("bid"));
			daibaninfo.member_id=c.getInt(c.getColumnIndex("member_id"));
			daibaninfo.do_type=c.getString(c.getColumnIndex("do_type"));
			daibaninfo.close_time=c.getString(c.getColumnIndex("close_time"));
			daibaninfo.create_time=c.getString(c.getColumnIndex("create_time"));
			daibaninfo.closed=c.getInt(c.getColumnIndex("closed"));
			daibaninfo.work_info=c.getString(c.getColumnIndex("work_info"));
			daibaninfo.str1=c.getString(c.getColumnIndex("str1"));
			daibaninfo.str2=c.getString(c.getColumnIndex("str2"));
			daibaninfo.date=c.getString(c.getColumnIndex("date"));
			daibaninfo.step=c.getInt(c.getColumnIndex("step"));
			daibaninfos.add(daibaninfo);
		}

		c.close();
		return daibaninfos;
	}

	/**
	 * Usually yields zero or one element, but because id is not unique, duplicate rows for the
	 * same id all come back.
	 */
	public List<YgInfo> queryYg(int id)
	{
		List<YgInfo> yginfos=new ArrayList<>();

		Cursor c=queryYgInfo(id);
		while(c.moveToNext())
		{
			YgInfo yginfo=new YgInfo();
			yginfo.id=c.getInt(c.getColumnIndex("id"));
			yginfo.wname=c.getString(c.getColumnIndex("wname"));
			yginfo.wphone=c.getString(c.getColumnIndex("wphone"));
			yginfo.wnum=c.getString(c.getColumnIndex("wnum"));
			yginfos.add(yginfo);
		}

		c.close();
		return yginfos;
	}


	public List<SqGgInfo> querySqGg()
	{
		List<SqGgInfo> gginfos=new ArrayList<>();

		Cursor c=querySqGgInfo();
		while(c.moveToNext())
		{
			SqGgInfo gginfo=new SqGgInfo();
			gginfo.id=c.getInt(c.getColumnIndex("id"));
			gginfo.crtime=c.getString(c.getColumnIndex("crtime"));
			gginfo.edtime=c.getString(c.getColumnIndex("edtime"));
			gginfo.area_IDS=c.getString(c.getColumnIndex("area_IDS"));
			gginfo.title=c.getString(c.getColumnIndex("title"));
			gginfo.smallimg=c.getString(c.getColumnIndex("smallimg"));
			gginfo.content=c.getString(c.getColumnIndex("content"));
			gginfo.bigimg=c.getString(c.getColumnIndex("bigimg"));
			gginfos.add(gginfo);
		}

		c.close();
		return gginfos;
	}

	/**
	 * Each cursor returned by these query methods must be closed by its caller; the list methods
	 * above do this after reading.
	 */
	public Cursor queryDaiBanCursor(){
		return db.rawQuery("select * from daibaninfos ",null);
	}

	public Cursor queryDaiBanInfo(){
		return db.rawQuery("select * from daibaninfos where closed=0 and work_info='我要收房,现场扫描'",null);
	}

	public Cursor queryYgInfo(int id){
		// The int is concatenated straight into the SQL text, so for example 7 gives "select *
		// from yginfo where id=7".
		String s = "select * from yginfo where id="+id;
		return db.rawQuery(s,null);
	}


	public Cursor querySqGgInfo()
	{
		return db.rawQuery("select * from sqgginfo",null);
	}
	
	/**
	 * Closes the shared connection; any later call on this manager then fails, so a new manager
	 * must be created.
	 */
	public void CloseDB(){
		db.close();
	}
	
}
