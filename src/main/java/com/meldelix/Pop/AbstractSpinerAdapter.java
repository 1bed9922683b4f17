/*
 * Backs a dropdown list: refreshData swaps in the items and the selected index and then asks the
 * list to redraw, and getView inflates or reuses a row, shows the item's String.valueOf text and
 * marks only the row at the selected index as selected. The class declares no abstract methods, so
 * it holds all the shared state and row logic itself.
 */
package com.meldelix.Pop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meldelix.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉选择框的适配器：保存选项列表和当前选中项，每项显示 toString() 的文字
 */
public abstract class AbstractSpinerAdapter<T> extends BaseAdapter {

	/**
	 * 选中某一项时回调
	 */
	public static interface IOnItemSelectListener {
		public void onItemClick(int pos);
	}

	private Context mContext;
	private List<T> mObjects = new ArrayList<T>();
	/**
	 * Index of the row drawn as selected; a value outside the list marks no row, because no
	 * position equals it.
	 */
	private int mSelectItem = 0;

	public AbstractSpinerAdapter(Context context) {
		mContext = context;
	}

	public void refreshData(List<T> objects, int selIndex) {
		// Keeps the caller's list object itself, not a copy, so later changes to it appear at the
		// next redraw.
		mObjects = objects;
		mSelectItem = selIndex;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public Object getItem(int pos) {
		return mObjects.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup arg2) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.spiner_item_layout, null);
			viewHolder = new ViewHolder();
			viewHolder.mTextView = (TextView) convertView
					.findViewById(R.id.textView);
			convertView.setTag(viewHolder);
		} else {
			// Recycled rows carry their holder in the tag, so no findViewById runs on reuse.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.mTextView.setText(String.valueOf(getItem(pos)));
		viewHolder.mTextView.setSelected(pos == mSelectItem);// 当前选中项
		return convertView;
	}

	public static class ViewHolder {
		public TextView mTextView;
	}

}
