/*
 * Pager adapter that shows one network image per URL in the list, using an ImageLoader supplied by
 * the caller. instantiateItem inflates a page, adds it to the container and returns the view
 * itself as the page key. isViewFromObject matches keys to views by identity, and destroyItem
 * removes that same view.
 */
package com.meldelix.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.meldelix.main.R;

import java.util.List;

public class PageViewAdpter extends PagerAdapter
{
	private List<String> imgurl;
	private Context context;
	private ImageLoader imageLoader;
	private TextView txt_page;

	
	public PageViewAdpter(Context context, ImageLoader imageLoader, List<String> imgurl, TextView txt_page)
	{
		super();
		this.context = context;
		this.imageLoader = imageLoader;
		this.imgurl = imgurl;
		this.txt_page = txt_page;
	}

	@Override
	public int getCount()
	{

		return imgurl.size();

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
	public int getItemPosition(Object object)
	{

		// The inherited result, POSITION_UNCHANGED, means notifyDataSetChanged keeps existing
		// pages instead of rebuilding them.
		return super.getItemPosition(object);

	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{

		View view_item = LayoutInflater.from(context).inflate(R.layout.item_netimg, null);

		NetworkImageView netimage = (NetworkImageView) view_item.findViewById(R.id.networkimage);
		// FIT_XY stretches each image to fill the page, ignoring its aspect ratio.
		netimage.setScaleType(ImageView.ScaleType.FIT_XY);
		netimage.setDefaultImageResId(R.drawable.pub_noimg);
		netimage.setErrorImageResId(R.drawable.pub_noimg);

		// URLs are used as given, with no host prefix added.
		netimage.setImageUrl(imgurl.get(position), imageLoader);
		container.addView(view_item);

		return view_item;

	}

}
