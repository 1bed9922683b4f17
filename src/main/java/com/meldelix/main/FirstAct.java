/*
 * Fragment that hosts a nested content area, R.id.fragments_contents_forsc. Once the activity is
 * created it puts SqDsAct there, and the radgroup_gg radio group then swaps in a fresh SqDsAct
 * (rad_gg) or SqGgAct (rad_ds) on each change.
 */
package com.meldelix.main;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import cn.w.song.widget.navigation.PressNavigationBar;

public class FirstAct extends Fragment {

	Context mcontext;
	PressNavigationBar pressNavigationBar;
	private RadioGroup rad_gg;
	private FragmentManager fm;
	private FragmentTransaction ft;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.layout_first, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// This runs in onActivityCreated because the container and getView() only exist after
		// onCreateView has returned.
		fm = getFragmentManager();
		ft = fm.beginTransaction();
		ft.replace(R.id.fragments_contents_forsc, new SqDsAct());
		ft.commit();

		findView();

	}

	/**
	 * find view
	 */
	private void findView() {

		mcontext = getActivity();
		rad_gg = (RadioGroup) getView().findViewById(R.id.radgroup_gg);
		rad_gg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each change builds a new fragment, so the previous page's state is discarded;
				// any other checked id commits an empty transaction.
				fm = getFragmentManager();
				ft = fm.beginTransaction();
				if (checkedId == R.id.rad_gg) {
					ft.replace(R.id.fragments_contents_forsc, new SqDsAct());
				} else if (checkedId == R.id.rad_ds) {
					ft.replace(R.id.fragments_contents_forsc, new SqGgAct());
				}
				ft.commit();
			}
		});

	}
}
