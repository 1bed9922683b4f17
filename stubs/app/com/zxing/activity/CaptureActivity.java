/*
 * Stand-in for com.zxing.activity.CaptureActivity, the QR-code scanner activity of the
 * ZXing-based scanner library (not shipped with this repo). For now it only opens, shows
 * R.layout.camera and finishes when txt_cancel_scan is tapped; the scan step itself is
 * written later. Started with String extras "uid", "id" (booking id) and "pwd"
 * (jf/JfAct.java, main/DaiBanAct.java).
 */
package com.zxing.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.meldelix.main.R;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.camera);
		findViewById(R.id.txt_cancel_scan).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();// 取消扫描
					}
				});
	}

}
