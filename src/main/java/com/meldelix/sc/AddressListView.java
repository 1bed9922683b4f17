/*
 * Address list in which a long press on a row shows one shared popup with update and delete
 * buttons beside that row. The constructor builds and measures the popup once. The long-click
 * handler records the row and places the popup, and each button dismisses the popup and passes the
 * recorded row to its listener, if one is set.
 */
package com.meldelix.sc;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.meldelix.main.R;

/**
 * 收货地址列表：长按某一行，在该行右侧弹出“编辑”“删除”按钮，点击后回调该行的位置
 */
public class AddressListView extends ListView {

	public interface DelButtonClickListener {
		public void clickHappend(int position);
	}

	public interface UpdateButtonClickListener {
		public void clickHappend(int position);
	}

	private DelButtonClickListener mDelListener;
	private UpdateButtonClickListener mUpdateListener;

	private PopupWindow mPopupWindow;
	private int mPopupWidth;
	private int mPopupHeight;
	/**
	 * Shared by showButtons and the button handlers; it always holds the row that was long-pressed
	 * last.
	 */
	private int mCurrentPosition;// 弹出按钮的行

	public AddressListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		View view = LayoutInflater.from(context).inflate(
				R.layout.layout_sc_addr_item_updateordelete, null);
		Button btn_update = (Button) view.findViewById(R.id.btn_sc_addr_update);
		Button btn_delete = (Button) view.findViewById(R.id.btn_sc_addr_delete);
		btn_update.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				if (mUpdateListener != null) {
					mUpdateListener.clickHappend(mCurrentPosition);
				}
			}
		});
		btn_delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				if (mDelListener != null) {
					mDelListener.clickHappend(mCurrentPosition);
				}
			}
		});

		mPopupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		mPopupWindow.setAnimationStyle(R.style.popwindow_delete_btn_anim_style);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));// 点击外部关闭
		// Measured here because the popup has no size until it is shown, and showButtons needs its
		// width and height to place it.
		view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mPopupWidth = view.getMeasuredWidth();
		mPopupHeight = view.getMeasuredHeight();

		setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				showButtons(view, position);
				// Returning true consumes the long press, so no ordinary item click follows.
				return true;
			}
		});
	}

	/**
	 * 在 item 这一行的右侧显示按钮
	 */
	private void showButtons(View item, int position) {
		mCurrentPosition = position;
		int[] location = new int[2];
		item.getLocationOnScreen(location);
		// The right edges line up and the popup is centred vertically on the row; a 720x100 row at
		// (0, 300) with a 200x40 popup gives x 520 and y 330.
		int x = location[0] + item.getWidth() - mPopupWidth;
		int y = location[1] + (item.getHeight() - mPopupHeight) / 2;
		mPopupWindow.showAtLocation(this, Gravity.LEFT | Gravity.TOP, x, y);
	}

	public void setDelButtonClickListener(DelButtonClickListener listener) {
		mDelListener = listener;
	}

	public void setUpdateButtonClickListener(UpdateButtonClickListener listener) {
		mUpdateListener = listener;
	}

}
