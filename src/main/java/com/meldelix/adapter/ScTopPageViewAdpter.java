/*
 * Pager adapter whose pages are the given image views themselves. instantiateItem adds the view
 * for that position to the pager and returns it as the page key, isViewFromObject compares by
 * identity, and destroyItem removes the view again so it can be re-added later instead of being
 * recreated.
 */
package com.meldelix.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

/**
 * 商城首页顶部轮播：每一页就是传入的一个 NetworkImageView
 */
public class ScTopPageViewAdpter extends PagerAdapter
{
	private List<NetworkImageView> imagelist;

	public ScTopPageViewAdpter(List<NetworkImageView> imagelist)
	{
		super();
		this.imagelist = imagelist;
	}

	@Override
	public int getCount()
	{
		return imagelist.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1)
	{
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		NetworkImageView view = imagelist.get(position);
		container.addView(view);
		return view;
	}

}
