/*
 * A settings fragment that shows a login entry, opens other screens and logs the user out. On
 * activity creation it wires the views, reads the saved uid, and shows or hides the login entry
 * from the "isFirst" flag in the "logininfo" preferences. Logging out saves empty strings through
 * SaveUseInfo, calls CleanDaiBanTb, resets that flag and then calls ShowLoginText. ShowLoginText
 * adds an overlay fragment the size of the root view, and a tap on the overlay removes it. The
 * showAssert field is shared by ShowLoginText, the overlay and hideTheAssert, so a second overlay
 * is not added while one is pending or shown.
 */
package com.meldelix.main;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldelix.SqlDB.DBHelperManager;
import com.meldelix.login.LoginAct;
import com.meldelix.sc.ScAddrAct;
import com.meldelix.sc.ScBuyCartAct;
import com.meldelix.utils.ActUtil;
import com.meldelix.utils.MyPreferences;

public class SeZhiAct extends Fragment implements View.OnClickListener {
	Context mcontext;
	TextView txt_dl;
	FrameLayout layout_sz_gwc;
	LinearLayout layout_sz_addrs; //送货地址
	LinearLayout layout_exit; //退出
	ActUtil actUtil;
	View view;
	boolean isLoggedIn = false;
	String UID;
	MyPreferences myPreferences;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.layout_shezhi, null);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		// Runs after onCreateView, so getView already returns the inflated layout that findview
		// searches.
		actUtil = ActUtil.getActUtil();
		mcontext = getActivity();
		view = getView();
		findview();
		
		myPreferences = MyPreferences.getPreferences();
		// init gets the activity context before getUid is read here.
		myPreferences.init(mcontext);
		UID = myPreferences.getUid();
		
		super.onActivityCreated(savedInstanceState);
	}
	
	private void findview() {
		txt_dl = (TextView)view. findViewById(R.id.txt_shezhi_dl);
		layout_sz_gwc = (FrameLayout)view. findViewById(R.id.layout_sz_gwc);
		layout_sz_addrs = (LinearLayout)view. findViewById(R.id.layout_sz_addrs);
		layout_exit = (LinearLayout)view. findViewById(R.id.layout_shezhhi_exit);
		
		layout_sz_gwc.setOnClickListener(this);
		layout_exit.setOnClickListener(this);
		layout_sz_addrs.setOnClickListener(this);
		txt_dl.setOnClickListener(this);
		
		// The same flag is set to false by the logout dialog, so the entry reappears the next time
		// this view is built.
		SharedPreferences loginInfo  = getActivity().getSharedPreferences("logininfo", Context.MODE_PRIVATE);
		// If the key is absent, this falls back to the isLoggedIn field, which is false, so the login
		// entry is visible by default.
		boolean loggedIn = loginInfo.getBoolean("isFirst", isLoggedIn);
		if(!loggedIn){
			txt_dl.setVisibility(View.VISIBLE);
		}else{
			txt_dl.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.txt_shezhi_dl:
			// Opens the login screen with the key array {"Tag"} and the value array {"5"}.
			actUtil.MoveToNewAct(getActivity(), LoginAct.class, new String[]{"Tag"}, new String[]{"5"});
			break;
		case R.id.layout_sz_gwc:
			actUtil.MoveToNewAct(getActivity(), ScBuyCartAct.class);
			break;
		case R.id.layout_sz_addrs:
			actUtil.MoveToNewAct(getActivity(), ScAddrAct.class);
			break;
		case R.id.layout_shezhhi_exit:
			// Reads the uid again because it may have changed since onActivityCreated. Both an
			// empty string and the literal text "null" count as logged out.
			UID = myPreferences.getUid();
			if(UID.equals("") || UID.equals("null")){
				
				txt_dl.setVisibility(View.VISIBLE);
				
				ShowLoginText();
				
			}else{
				// Declared final so the negative-button listener can refer to it.
				final AlertDialog.Builder Dialog = new AlertDialog.Builder(mcontext);
				Dialog.setTitle("温馨提示").setMessage("您确定要退出当前用户吗？").setPositiveButton("是", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Twelve empty strings overwrite every stored user field.
						myPreferences.SaveUseInfo("", "","", "","","", "","", "", "","","");
						new DBHelperManager(mcontext).CleanDaiBanTb();
						
						txt_dl.setVisibility(View.VISIBLE);
						ShowLoginText();
						
						
						SharedPreferences loginInfo  = getActivity().getSharedPreferences("logininfo", Context.MODE_PRIVATE);
						// commit writes at once, so a later findview reads false and shows the
						// login entry.
						loginInfo.edit().putBoolean("isFirst", false).commit();
					
					}
				});
				Dialog.setNegativeButton("否", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Dialog.setCancelable(true);
						txt_dl.setVisibility(View.GONE);
					}
				});
				// The user must pick yes or no, because back and touches outside do not close the
				// dialog.
				Dialog.setCancelable(false);
				Dialog.create().show();
			}
			break;
		default:
			break;
		}
	}
	
	private View rootView;
	void ShowLoginText() {
		// 遮罩已显示或正等着加上时，再点不加第二层
		if (showAssert) return;
		showAssert = true;
		// Kept in a field because the overlay's onCreateView sizes itself from this view.
		rootView = view.findViewById(R.id.shezhi_root);
		final Handler mHandler = new Handler();
		// Retry until the root view has been laid out, then add the overlay
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 半秒内已离开设置页时不再加遮罩
				if (!isAdded()) return;
				// Width stays 0 until layout has run. For example, if the check at 500 ms sees 0,
				// it checks again at 600 ms, 700 ms and so on until the width is above 0.
				if(rootView.getWidth() > 0){
					assertFragment = new MyJobDetailsAssertFragment();
                    // 半秒内已离开本屏（状态已保存）时照样加上，回来时显示
                    getFragmentManager().beginTransaction().add(R.id.shezhi_root, assertFragment).commitAllowingStateLoss();
                }else{
                    mHandler.postDelayed(this, 100);
                }	
			}
		}, 500);
	}
	public class MyJobDetailsAssertFragment extends Fragment {

        public void MyJobDetailsAssertFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
        	View view = inflater.inflate(R.layout.sys_layout_blmb, null);
        	// The overlay takes the root's measured width and height, so it covers the whole
        	// settings page.
        	ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(rootView.getWidth(), rootView.getHeight());
        	view.setLayoutParams(params);
        	view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					hideTheAssert();
				}
			});
            showAssert = true;
            return view;
        }

    }
	/**
	 * Holds the overlay that was added last, so that hideTheAssert can remove it.
	 */
	Fragment assertFragment;
	private void hideTheAssert() {
        // Uses a plain commit, unlike the add, and clears the flag so the next ShowLoginText can
        // add a new overlay.
        getFragmentManager().beginTransaction().remove(assertFragment).commit();
        showAssert = false;
    }
	/**
	 * Set true when ShowLoginText schedules an overlay and false only when the overlay is tapped
	 * away.
	 */
	private boolean showAssert = false;
}
