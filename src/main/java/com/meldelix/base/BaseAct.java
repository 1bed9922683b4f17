/*
 * Base activity that keeps a static, process-wide list of activities so Back in any subclass can
 * close all of them.
 */
package com.meldelix.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 基类
 */
public class BaseAct extends Activity
{
	/** 所有activity */
	public static List<Activity> AllActList=new ArrayList<Activity>();
	public Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	/**
	 * 加入一个集合
	 */
	public void AddAct(Activity act)
	{
		// Only activities passed here are tracked; onCreate does not register them.
		AllActList.add(act);
	}
	

	/**
	 * Back finishes every registered activity and is consumed; every other key goes on to the
	 * default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Exit();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	/**
	 * 退出所有
	 */
	public static void Exit()
	{
		Log.i("AllActList^^^^^^^^^^^", String.valueOf(AllActList));
		// An empty list does nothing; after finishing each activity the list is cleared so a later
		// Exit does not finish them again.
		if (AllActList.size() != 0)
		{
			for (int i = 0; i < AllActList.size(); i++)
			{
				Log.i("finish", String.valueOf(AllActList.get(i)));
				AllActList.get(i).finish();
			}
			AllActList.clear();

		}
	}

}
