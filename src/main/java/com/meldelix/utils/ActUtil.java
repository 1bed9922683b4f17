/*
 * Starts activities from any Context, optionally with parallel arrays of string extras; both
 * public entry points build an Intent and hand it to startAct.
 */
package com.meldelix.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * 界面跳转工具
 */
public class ActUtil {

	public static ActUtil getActUtil() {
		return new ActUtil();
	}

	public ActUtil() {
	}

	/**
	 * 跳转到新界面（不关闭当前界面）
	 */
	public void MoveToNewAct(Context context, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		startAct(context, intent);
	}

	/**
	 * 跳转到新界面，并以字符串形式携带参数 keys[i] -> values[i]
	 */
	public void MoveToNewAct(Context context, Class<?> cls, String[] keys,
			String[] values) {
		Intent intent = new Intent(context, cls);
		// values must be at least as long as keys; extra values are ignored, and a shorter values
		// array throws.
		for (int i = 0; i < keys.length; i++) {
			intent.putExtra(keys[i], values[i]);
		}
		startAct(context, intent);
	}

	private void startAct(Context context, Intent intent) {
		if (!(context instanceof Activity)) {
			// 非 Activity 的 Context 启动界面需要新任务标志
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

}
