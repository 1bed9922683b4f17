/*
 * Main screen. onCreate stores the display width and height through MyPreferences, then places
 * FirstAct in fragment_main_content. A bottom radio group replaces that page with a new FirstAct,
 * SQTAct, DaiBanAct or SeZhiAct. The back key must be pressed twice within 5 seconds to exit, and
 * the second press calls BaseAct.Exit() and finish().
 */
package com.meldelix.main;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.meldelix.base.BaseAct;
import com.meldelix.utils.ActUtil;
import com.meldelix.utils.MyPreferences;

public class MainAct extends FragmentActivity {

	private boolean isExit;
	private RadioGroup radg_bottm;
	private FragmentManager fm;
	private FragmentTransaction ft;

	private RadioButton rad1;
	private RadioButton rad2;
	private RadioButton rad3;
	private RadioButton rad4;
	private Button btn_jf;
	ActUtil acutil;
	String Tag;
	Context context;
	MyPreferences myPreferences;
	private DisplayMetrics dm ; 
	boolean isFirst = true;

	protected void onCreate(Bundle savedInstanceState) {
		// 设置页的遮罩是内部类，不能从保存的状态重建；各页由下面的代码和底部按钮重新加上
		if (savedInstanceState != null) savedInstanceState.remove("android:fragments");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.layout_main);

		myPreferences = MyPreferences.getPreferences();
		// init is called with this activity before SavePhone writes through the same instance.
		myPreferences.init(this);
		
		WindowManager wm  =  (WindowManager) this.getBaseContext().getSystemService(Context.WINDOW_SERVICE);  
		// The size is in pixels and stored as strings, for example "1080" and "1920".
		String phoneX = String.valueOf(wm.getDefaultDisplay().getWidth());
		String phoneY = String.valueOf(wm.getDefaultDisplay().getHeight());
		myPreferences.SavePhone(phoneX, phoneY);

		findView();

		dm = new DisplayMetrics();
		fm = getFragmentManager();
		ft = fm.beginTransaction();
		ft.replace(R.id.fragment_main_content, new FirstAct());
		ft.commit();

	}

	/**
	 * find view
	 */
	private void findView() {

		rad1 = (RadioButton) findViewById(R.id.rad_home);
		rad2 = (RadioButton) findViewById(R.id.rad_sqt);
		rad3 = (RadioButton) findViewById(R.id.rad_db);
		rad4 = (RadioButton) findViewById(R.id.rad_sz);
		// The first button is checked before the listener is attached, so no transaction fires
		// here; FirstAct is placed by onCreate instead.
		rad1.setChecked(true);

		radg_bottm = (RadioGroup) findViewById(R.id.radgrop);

		radg_bottm.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				fm = getFragmentManager();
				// 重建时首页尚未执行的事务（其中的商城页）先执行，再换页
				fm.executePendingTransactions();
				ft = fm.beginTransaction();
				// Every selection creates a new page instance, so returning to a tab starts it
				// fresh.
				if (checkedId == R.id.rad_home) {
					ft.replace(R.id.fragment_main_content, new FirstAct());
				} else if (checkedId == R.id.rad_sqt) {
					ft.replace(R.id.fragment_main_content, new SQTAct());
				} else if (checkedId == R.id.rad_db) {
					ft.replace(R.id.fragment_main_content, new DaiBanAct());
				} else if (checkedId == R.id.rad_sz) {
					ft.replace(R.id.fragment_main_content, new SeZhiAct());
				}
				ft.commit();
			}
		});
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// The first press sets isExit, shows a toast, and schedules a reset after 5000 ms; it
			// returns without passing the key to super.
			if (!isExit) {
				isExit = true;
				Toast.makeText(getApplicationContext(),
						"再按一次退出", Toast.LENGTH_SHORT).show();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						isExit = false;
					}
				}, 5000);
				
				return false;
			} else if (isExit) {
				isExit = false;
				BaseAct.Exit();
				finish();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
