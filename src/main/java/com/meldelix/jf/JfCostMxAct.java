/*
 * Shows a fixed portrait screen with no title bar from the layout_jf_cost_mx layout, registers
 * itself through AddAct, and closes when its back image is tapped.
 */
package com.meldelix.jf;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;

import com.meldelix.base.BaseAct;
import com.meldelix.main.R;
import com.meldelix.utils.ActUtil;

public class JfCostMxAct extends BaseAct {
	
	ImageView img_back;
	String UID,PWD,ID;	
	ActUtil actuil;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, because Android rejects window
		// features once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.layout_jf_cost_mx);
		AddAct(this);
		// findView runs after setContentView; before that, findViewById would return null.
		findView();
	}

	private void findView() {
		img_back = (ImageView) findViewById(R.id.img_jf_cost_mx_back);
		img_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			    finish();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.layout_jf_cost_mx, menu);
		// Returning true makes the inflated menu appear.
		return true;
	}

}
