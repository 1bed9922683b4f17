/*
 * Fragment whose three text entries open other activities. txt_sqt_sf opens JfAct with extra Tag
 * "1" through ActUtil, txt_sqt_bx opens BxAct through ActUtil with no extras, and txt_sqt_jy
 * starts JyPxAct with a plain Intent. The views are wired in onActivityCreated because findView
 * needs getView().
 */
package com.meldelix.main;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.meldelix.bx.BxAct;
import com.meldelix.jf.JfAct;
import com.meldelix.jy.JyPxAct;
import com.meldelix.utils.ActUtil;

public class SQTAct extends Fragment implements View.OnClickListener {
	private RadioGroup radgroup;
	TextView txt_jf;
	TextView txt_bx;
	TextView txt_jy;
	Context mcotext;
	ActUtil acutil;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.layout_sqt, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		findView();
	}

	/**
	 * find view
	 */
	private void findView() {
		// onClick depends on mcotext and acutil being set here, so clicks only work after findView
		// has run.
		mcotext = getActivity();
		acutil = ActUtil.getActUtil();
		View view = getView();
		txt_jf = (TextView) view.findViewById(R.id.txt_sqt_sf);
		txt_bx = (TextView) view.findViewById(R.id.txt_sqt_bx);
		txt_jy = (TextView) view.findViewById(R.id.txt_sqt_jy);

		txt_jf.setOnClickListener(this);
		txt_bx.setOnClickListener(this);
		txt_jy.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Passes Tag "1" as the only extra.
		case R.id.txt_sqt_sf:
			acutil.MoveToNewAct(mcotext, JfAct.class,
					new String[] { "Tag" }, new String[] { "1" });
			break;
		case R.id.txt_sqt_bx:
			acutil.MoveToNewAct(getActivity(), BxAct.class);
			break;
		case R.id.txt_sqt_jy:
			Intent intent = new Intent(getActivity(), JyPxAct.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
