/*
 * Binds a list of string maps to grid cells. Each cell shows a thumbnail loaded over the network,
 * plus text and prices chosen by a mode number given at construction. The constructor reuses one
 * static Volley queue and gives each adapter its own image loader. getView inflates a cell or
 * reuses one through the ViewHolder kept in its tag, builds the image URL with getImg and fills
 * the fields that the mode selects.
 */
package com.meldelix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.meldelix.SqlDB.ShangPininfo;
import com.meldelix.main.R;
import com.meldelix.network.BitmapCache;

import java.util.HashMap;
import java.util.List;

public class GridViewAdapter extends BaseAdapter
{
	private LayoutInflater inflate;
	List<HashMap<String, String>> lists;
	/**
	 * Static so it outlives each adapter; it is built from the application context so the queue
	 * keeps no activity alive.
	 */
	static RequestQueue reQueue;
	private List<ShangPininfo> ShangPinInfo;
	ImageLoader imageloader;
	Context context;
	/**
	 * Display mode: 1, 2 and 8 choose which map keys and price fields appear; any other value sets
	 * only the image.
	 */
	int Tag;

	public GridViewAdapter(Context context, List<HashMap<String, String>> liveList, int tag)
	{
		this.context = context;
		Tag = tag;
		lists = liveList;
		inflate = LayoutInflater.from(context);
		// One request queue serves every adapter (started once, for the app); each adapter keeps its
		// own bitmap cache, so images are not shared with other adapters.
		if (reQueue == null) reQueue = Volley.newRequestQueue(context.getApplicationContext());
		imageloader = new ImageLoader(reQueue, new BitmapCache());
	}

	@Override
	public int getCount()
	{
		return lists.size();
	}

	@Override
	public Object getItem(int position)
	{
		return lists.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// New cells get this holder; recycled cells replace it with the one in their tag, so
		// findViewById runs once per inflated cell.
		ViewHolder holder = new ViewHolder();
		if (convertView == null)
		{
			convertView = inflate.inflate(R.layout.sys_splb_item, null);
			holder.image = (NetworkImageView) convertView.findViewById(R.id.sc_splb_img);
			holder.txt_des = (TextView) convertView.findViewById(R.id.txt_splb_des);
			holder.txt_Zcost = (TextView) convertView.findViewById(R.id.txt_splb_xj);
			holder.txt_Ycost = (TextView) convertView.findViewById(R.id.txt_splb_yj);
			holder.txt_zK = (TextView) convertView.findViewById(R.id.txt_splb_zk);
			holder.frameLayout = (FrameLayout) convertView.findViewById(R.id.frameLayout_Ycost);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// 设置默认图标
		holder.image.setDefaultImageResId(R.drawable.pub_noimg);
		holder.image.setErrorImageResId(R.drawable.pub_noimg);
		strimg = lists.get(position).get("thumb");
		String ip = getImg(strimg);
		holder.image.setImageUrl(ip, imageloader);

		if (Tag == 1)
		{
			holder.txt_des.setText(lists.get(position).get("group_title"));
			holder.txt_Ycost.setText("￥" + lists.get(position).get("old_price"));
			holder.txt_Zcost.setText("￥" + lists.get(position).get("price"));
		}
		else if (Tag == 2)
		{
			// Mode 2 hides the original-price frame and discount label, leaving name and current
			// price.
			holder.frameLayout.setVisibility(View.GONE);
			holder.txt_zK.setVisibility(View.GONE);
			holder.txt_des.setText(lists.get(position).get("pname"));
			holder.txt_Zcost.setText("￥" + lists.get(position).get("price"));
		}
		// Mode 8 makes the original price visible explicitly.
		if (Tag == 8)
		{
			holder.txt_des.setText(lists.get(position).get("pname"));
			holder.txt_Ycost.setVisibility(View.VISIBLE);
			holder.txt_Ycost.setText("￥" + lists.get(position).get("old_price"));
			holder.txt_Zcost.setText("￥" + lists.get(position).get("price"));
		}
		 
		return convertView;

	}

	String strimg;

	/**
	 * Takes the first entry of a semicolon-separated list, drops its first character and prefixes
	 * the file-server host: "/a.jpg;/b.jpg" gives host + "a.jpg". An empty string gives null, and
	 * NetworkImageView then shows its default image.
	 */
	private String getImg(String img)
	{
		String s;
		if (img.isEmpty())
		{
			s = null;
		}
		else
		{
			String[] imglist = img.split(";");
			s = "http://file.shop.example" + imglist[0].substring(1);
		}
		return s;
	}

	class ViewHolder
	{
		NetworkImageView image;
		TextView txt_des, txt_zK, txt_Zcost, txt_Ycost,txt_jL;
		FrameLayout frameLayout;
	}

}
