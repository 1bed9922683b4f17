/*
 * Defines the on-device SQLite database file and its schema of four tables, and runs ALTER
 * statements when the stored schema version is older than the one declared here. SQLiteOpenHelper
 * calls onCreate once when the file does not exist yet, and calls onUpgrade when it is opened with
 * a higher DATABASE_VERSION than the one stored in it. DBHelperManager opens the database through
 * this helper and depends on the column order declared here for its positional inserts.
 */
package com.meldelix.SqlDB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	/**
	 * File name under the app's database directory; each helper instance opens this same file.
	 */
	private static final String DATABASE_NAME = "hgy.db";
	/**
	 * Only when this number is raised above the version stored in the file does the framework call
	 * onUpgrade.
	 */
	private static final int DATABASE_VERSION = 1;

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	String createSql = "CREATE TABLE IF NOT EXISTS daibaninfos(id INTEGER,bid INTEGER,member_id INTEGER,do_type STRING,close_time STRING,create_time STRING,closed INTEGER,work_info  STRING,str1 STRING,str2 STRING,date STRING,step INTEGER)";
			db.execSQL(createSql);

			String createSql1 = "CREATE TABLE IF NOT EXISTS BxINFO(id INTEGER,tag STRING,sname STRING,sid INTEGER,type INTEGER,closedTime STRING,creatTime STRING,editTime STRING,replyPhone STRING,wid1 INTEGER,wid2 INTGER,wid3 INTEGER,wname1 STRING,wname2 STRING,wname3 STRING,wphone1 STRING,wphone2 STRING,wphone3 STRING,phone STRING,images STRING,step INTEGER,evaluate1 INTEGER,evaluate2 INTEGER,evaluate3 INTEGER,evaluateRemark  STRING,failReason STRING,workReply STRING,closed INTEGER,uid INTEGER,desc STRING,address STRING,name STRING,status INTEGER)";
		db.execSQL(createSql1);

		String createSql2 = "CREATE TABLE IF NOT EXISTS YGINFO(id INTEGER,wname STRING,wphone STRING,wnum STRING)";
		db.execSQL(createSql2);

		String createSq3 = "CREATE TABLE IF NOT EXISTS SQGGINFO(id INTEGER,crtime STRING,edtime STRING,area_IDS STRING,title STRING,smallimg STRING,content STRING,bigimg STRING)";
		db.execSQL(createSq3);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String upgradeSql = "ALTER TABLE userinfo ADD COLUMN OTHER STRING";
		db.execSQL(upgradeSql);
		
		String upgradeSql1 = "ALTER TABLE bxinfo ADD COLUMN OTHER STRING";
		db.execSQL(upgradeSql1);

		String upgradeSq2 = "ALTER TABLE yginfo ADD COLUMN OTHER STRING";
		db.execSQL(upgradeSq2);

		String upgradeSq3 = "ALTER TABLE sqgginfo ADD COLUMN OTHER STRING";
		db.execSQL(upgradeSq3);
	}
}
