/*
 * Modal loading dialog with a spinning image: the animation starts in onStart each time the dialog
 * is shown and is cleared in onStop. startProgressDialog and stopProgressDialog guard show and
 * dismiss, so repeated or late calls do nothing.
 */
package com.meldelix.progress;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.meldelix.main.R;

/**
 * 加载进度框：中间一个旋转的图片
 */
public class CustomProgressDialog extends Dialog {

	private Context context;
	private ImageView imageView;

	public CustomProgressDialog(Context context) {
		super(context, R.style.CustomProgressDialog);
		this.context = context;
		setContentView(R.layout.sys_layout_pdg);
		getWindow().getAttributes().gravity = Gravity.CENTER;
		// Only outside touches are blocked; Back still cancels the dialog by default.
		setCanceledOnTouchOutside(false);
		imageView = (ImageView) findViewById(R.id.loadingImageView);
	}

	public static CustomProgressDialog createDialog(Context context) {
		return new CustomProgressDialog(context);
	}

	@Override
	protected void onStart() {
		super.onStart();
		imageView.startAnimation(AnimationUtils.loadAnimation(context,
				R.anim.progress_round));// 开始转动
	}

	@Override
	protected void onStop() {
		super.onStop();
		imageView.clearAnimation();
	}

	/**
	 * 显示进度框（已经显示时不再重复显示）
	 */
	public void startProgressDialog() {
		if (isShowing()) {
			return;
		}
		// Showing a window over an Activity that is finishing fails because its window is being
		// removed, so the call is skipped.
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		show();
	}

	/**
	 * 关闭进度框（未显示或界面已关闭时什么也不做）
	 */
	public void stopProgressDialog() {
		if (!isShowing()) {
			return;
		}
		try {
			dismiss();
		} catch (Exception e) {
			// 界面已销毁，窗口已不存在
		}
	}

}
