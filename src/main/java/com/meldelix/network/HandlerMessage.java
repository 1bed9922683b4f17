/*
 * Turns a server reply into a toast for the user: the constructor reads msg.obj as JSON text,
 * extracts its flag field through JsonUtils and shows the message that matches that error code.
 * Flags not listed here, such as a success value, show nothing.
 */
package com.meldelix.network;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.meldelix.utils.JsonUtils;

/**
 * @description: 根据返回 json 中的 flag 提示错误信息
 */
public class HandlerMessage extends Handler {
	Context mcontext;

	private void Hand(Context context) {
		mcontext = context;
	}

	public HandlerMessage(Context context, Message msg) {
		// The context must be stored first, because every toast branch below uses mcontext.
		Hand(context);
		// String.valueOf gives the text null when msg.obj is null, so the lookup still receives a
		// string.
		String flag = JsonUtils.getJSONString(String.valueOf(msg.obj), "flag");
		if (flag.equals("-1")) {
			Toast.makeText(mcontext, "该用户不存在！", 50).show();
		} else if (flag.equals("-2")) {
			Toast.makeText(mcontext, "密码错误！", 50).show();
		} else if (flag.equals("-3")) {
			Toast.makeText(mcontext, "参数为空或者格式不对！", 50).show();
		} else if (flag.equals("-4")) {
			Toast.makeText(mcontext, "系统维护中！", 50).show();
		} else if (flag.equals("-5")) {
			Toast.makeText(mcontext, "异常错误！", 50).show();
		} else if (flag.equals("-101")) {
			Toast.makeText(mcontext, "验证码验证失败！", 50).show();
		} else if (flag.equals("-102")) {
			Toast.makeText(mcontext, "验证码次数用完！", 50).show();
		} else if (flag.equals("-103")) {
			Toast.makeText(mcontext, "手机号码格式不对！", 50).show();
		} else if (flag.equals("-104")) {
			Toast.makeText(mcontext, "验证码超时！", 50).show();
		} else if (flag.equals("-105")) {
			Toast.makeText(mcontext, "短信发送失败！", 50).show();
		} else if (flag.equals("-106")) {
			Toast.makeText(mcontext, "用户已经注册！", 50).show();
		}
	}

	public void HandlerMessage1(Message msg) {

	}

}
