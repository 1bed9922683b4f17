/*
 * Vertical container that hides a header above its list with a negative top margin and adds a
 * footer below the list; every movement is made by changing that one margin. onInterceptTouchEvent
 * claims a vertical drag only when a listener is set and the list sits at its top or bottom.
 * onTouchEvent then calls move on each step and release on lift. Each end stays REFRESHING until
 * the caller invokes the matching complete method.
 */
package com.meldelix.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meldelix.main.R;

/**
 * 下拉刷新、上拉加载的容器：在布局里包住一个列表（ListView 等）。
 * 列表在顶部时下拉超过头部高度后松开，回调 OnHeaderRefreshListener；
 * 列表在底部时上拉超过底部高度后松开，回调 OnFooterRefreshListener。
 */
public class PullToRefreshView extends LinearLayout {

	/**
	 * State of each end; the header and the footer keep their own copy and use the same constants.
	 */
	private static final int PULL_TO_REFRESH = 2;// 继续拉
	private static final int RELEASE_TO_REFRESH = 3;// 松开刷新
	private static final int REFRESHING = 4;// 正在刷新

	/**
	 * Direction of the current drag, set by startPull and cleared on each down event and after
	 * release.
	 */
	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;// 下拉（头部）
	private static final int PULL_UP = 2;// 上拉（底部）

	private View mHeaderView;
	private View mFooterView;
	private AdapterView<?> mAdapterView;

	private ImageView mHeaderImageView;
	private ProgressBar mHeaderProgressBar;
	private TextView mHeaderTextView;
	private TextView mHeaderUpdateTextView;

	private ImageView mFooterImageView;
	private ProgressBar mFooterProgressBar;
	private TextView mFooterTextView;

	private int mHeaderViewHeight;
	private int mFooterViewHeight;

	private int mHeaderState = PULL_TO_REFRESH;
	private int mFooterState = PULL_TO_REFRESH;
	private int mPullState = PULL_NONE;

	/**
	 * Every move distance is measured from this point, not from the previous event.
	 */
	private int mDownY;// 按下时的 y
	/**
	 * Drag distance the finger must pass before a pull is claimed, so taps and small jitters still
	 * reach the list.
	 */
	private int mTouchSlop;

	private RotateAnimation mFlipAnimation;// 箭头转向
	private RotateAnimation mReverseFlipAnimation;// 箭头转回

	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public interface OnHeaderRefreshListener {
		public void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		public void onFooterRefresh(PullToRefreshView view);
	}

	public PullToRefreshView(Context context) {
		super(context);
		init();
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

		// Both flips keep their end angle, so the arrow stays turned until the opposite flip runs.
		mFlipAnimation = new RotateAnimation(0, -180,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mFlipAnimation.setInterpolator(new LinearInterpolator());
		mFlipAnimation.setDuration(250);
		mFlipAnimation.setFillAfter(true);
		mReverseFlipAnimation = new RotateAnimation(-180, 0,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mReverseFlipAnimation.setInterpolator(new LinearInterpolator());
		mReverseFlipAnimation.setDuration(250);
		mReverseFlipAnimation.setFillAfter(true);

		// 头部放在最上面，用负的 topMargin 藏起来
		mHeaderView = LayoutInflater.from(getContext()).inflate(
				R.layout.new_refresh_header, this, false);
		mHeaderImageView = (ImageView) mHeaderView.findViewById(R.id.pull_to_refresh_image);
		mHeaderProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.pull_to_refresh_progress);
		mHeaderTextView = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
		mHeaderUpdateTextView = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_updated_at);
		// Measured before layout, so the hiding margin and the release threshold are known from
		// the start.
		mHeaderViewHeight = measureHeight(mHeaderView);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderViewHeight);
		// For example, a header 60 px tall gets topMargin -60 and sits just above the visible
		// area.
		params.topMargin = -mHeaderViewHeight;
		addView(mHeaderView, 0, params);
	}

	/**
	 * Runs once the XML children are added, so the footer lands last, below the list. The loop
	 * keeps the last AdapterView child if there are several; with none, the edge checks always
	 * report true.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// 底部放在列表下面，整体上移时露出
		mFooterView = LayoutInflater.from(getContext()).inflate(
				R.layout.new_refresh_footer, this, false);
		mFooterImageView = (ImageView) mFooterView.findViewById(R.id.pull_to_load_images);
		mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.pull_to_load_progress);
		mFooterTextView = (TextView) mFooterView.findViewById(R.id.pull_to_load_text);
		mFooterViewHeight = measureHeight(mFooterView);
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterViewHeight));

		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof AdapterView<?>) {
				mAdapterView = (AdapterView<?>) getChildAt(i);
			}
		}
	}

	/**
	 * Sizes a view before layout: a positive height from its layout params is used exactly,
	 * otherwise the view reports its natural height.
	 */
	private int measureHeight(View child) {
		android.view.ViewGroup.LayoutParams p = child.getLayoutParams();
		int heightSpec;
		if (p != null && p.height > 0) {
			heightSpec = MeasureSpec.makeMeasureSpec(p.height, MeasureSpec.EXACTLY);
		} else {
			heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightSpec);
		return child.getMeasuredHeight();
	}

	/**
	 * Lets events through to the list until a drag passes the slop in a pullable direction;
	 * returning true then sends the rest of the gesture to onTouchEvent.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		int y = (int) e.getY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = y;
			mPullState = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaY = y - mDownY;
			if (Math.abs(deltaY) > mTouchSlop && startPull(deltaY)) {
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		int y = (int) e.getY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 列表没有接收按下事件时由这里接收，后续事件才会交给这里
			mDownY = y;
			mPullState = PULL_NONE;
			return true;
		case MotionEvent.ACTION_MOVE:
			// Handles gestures that arrive without interception; if startPull claims nothing, the
			// state stays PULL_NONE and move does nothing.
			if (mPullState == PULL_NONE) {
				startPull(y - mDownY);
			}
			move(y - mDownY);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Applies the final position first, because release reads the state that move leaves.
			move(y - mDownY);
			release();
			mPullState = PULL_NONE;
			return true;
		}
		return super.onTouchEvent(e);
	}

	/**
	 * 判断这次拖动是否是下拉/上拉，是则记下方向
	 */
	private boolean startPull(int deltaY) {
		// No new pull starts while either end is refreshing, so only one refresh runs at a time.
		if (mHeaderState == REFRESHING || mFooterState == REFRESHING) {
			return false;
		}
		// A direction is claimed only when its listener is set, which the refreshing methods rely
		// on when they call it.
		if (deltaY > 0 && mOnHeaderRefreshListener != null && isListTop()) {
			mPullState = PULL_DOWN;
			return true;
		}
		if (deltaY < 0 && mOnFooterRefreshListener != null && isListBottom()) {
			mPullState = PULL_UP;
			return true;
		}
		return false;
	}

	private boolean isListTop() {
		// A missing or empty list counts as being at both edges, so pulling still works with no
		// rows.
		if (mAdapterView == null || mAdapterView.getChildCount() == 0) {
			return true;
		}
		View first = mAdapterView.getChildAt(0);
		// True only when the first row is shown and its top is not above the top padding, that is,
		// not partly scrolled off.
		return mAdapterView.getFirstVisiblePosition() == 0
				&& first.getTop() >= mAdapterView.getPaddingTop();
	}

	private boolean isListBottom() {
		if (mAdapterView == null || mAdapterView.getChildCount() == 0) {
			return true;
		}
		View last = mAdapterView.getChildAt(mAdapterView.getChildCount() - 1);
		return mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1
				&& last.getBottom() <= mAdapterView.getHeight() - mAdapterView.getPaddingBottom();
	}

	/**
	 * 按手指移动的距离露出头部或底部
	 */
	private void move(int deltaY) {
		if (mPullState == PULL_DOWN) {
			// Upward travel is clamped to 0. With a 60 px header, deltaY 40 gives margin -20 and
			// stays in pull state; deltaY 75 gives margin 15 and switches to release once.
			int distance = Math.max(deltaY, 0);
			setHeaderTopMargin(-mHeaderViewHeight + distance);
			// These state checks run each flip once per threshold crossing, not on every move
			// event.
			if (distance >= mHeaderViewHeight && mHeaderState != RELEASE_TO_REFRESH) {
				mHeaderTextView.setText(R.string.pull_to_refresh_release_label);
				mHeaderImageView.clearAnimation();
				mHeaderImageView.startAnimation(mFlipAnimation);
				mHeaderState = RELEASE_TO_REFRESH;
			} else if (distance < mHeaderViewHeight && mHeaderState == RELEASE_TO_REFRESH) {
				mHeaderTextView.setText(R.string.pull_to_refresh_pull_label);
				mHeaderImageView.clearAnimation();
				mHeaderImageView.startAnimation(mReverseFlipAnimation);
				mHeaderState = PULL_TO_REFRESH;
			}
		} else if (mPullState == PULL_UP) {
			int distance = Math.max(-deltaY, 0);
			// A more negative header margin lifts the whole column and reveals the footer; with
			// header 60 and footer 50, deltaY -70 gives margin -130 and the release state.
			setHeaderTopMargin(-mHeaderViewHeight - distance);
			if (distance >= mFooterViewHeight && mFooterState != RELEASE_TO_REFRESH) {
				mFooterTextView.setText(R.string.pull_to_refresh_footer_release_label);
				mFooterImageView.clearAnimation();
				mFooterImageView.startAnimation(mFlipAnimation);
				mFooterState = RELEASE_TO_REFRESH;
			} else if (distance < mFooterViewHeight && mFooterState == RELEASE_TO_REFRESH) {
				mFooterTextView.setText(R.string.pull_to_refresh_footer_pull_label);
				mFooterImageView.clearAnimation();
				mFooterImageView.startAnimation(mReverseFlipAnimation);
				mFooterState = PULL_TO_REFRESH;
			}
		}
	}

	/**
	 * 松开：拉够了就开始刷新，否则收起
	 */
	private void release() {
		if (mPullState == PULL_DOWN) {
			if (mHeaderState == RELEASE_TO_REFRESH) {
				headerRefreshing();
			} else {
				// Not pulled far enough: margin -header height restores the resting layout.
				setHeaderTopMargin(-mHeaderViewHeight);
			}
		} else if (mPullState == PULL_UP) {
			if (mFooterState == RELEASE_TO_REFRESH) {
				footerRefreshing();
			} else {
				setHeaderTopMargin(-mHeaderViewHeight);
			}
		}
	}

	private void headerRefreshing() {
		mHeaderState = REFRESHING;
		// Margin 0 keeps the whole header visible while the refresh runs.
		setHeaderTopMargin(0);
		mHeaderImageView.clearAnimation();
		mHeaderImageView.setVisibility(View.GONE);
		mHeaderProgressBar.setVisibility(View.VISIBLE);
		mHeaderTextView.setText(R.string.pull_to_refresh_refreshing_label);
		// Runs after the header shows the refreshing look; the caller must later call
		// onHeaderRefreshComplete to hide the header and allow new pulls.
		mOnHeaderRefreshListener.onHeaderRefresh(this);
	}

	private void footerRefreshing() {
		mFooterState = REFRESHING;
		// Lifts the content by exactly the footer height, so the footer stays fully visible while
		// loading.
		setHeaderTopMargin(-mHeaderViewHeight - mFooterViewHeight);
		mFooterImageView.clearAnimation();
		mFooterImageView.setVisibility(View.GONE);
		mFooterProgressBar.setVisibility(View.VISIBLE);
		mFooterTextView.setText(R.string.pull_to_refresh_footer_refreshing_label);
		mOnFooterRefreshListener.onFooterRefresh(this);
	}

	private void setHeaderTopMargin(int topMargin) {
		// The header is the first child of a vertical layout, so changing its margin moves every
		// view below it by the same amount.
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		params.topMargin = topMargin;
		mHeaderView.setLayoutParams(params);
		invalidate();
	}

	/**
	 * 头部刷新完成，收起头部
	 */
	public void onHeaderRefreshComplete() {
		// The state goes back to PULL_TO_REFRESH, which lets startPull accept the next drag.
		setHeaderTopMargin(-mHeaderViewHeight);
		mHeaderImageView.setVisibility(View.VISIBLE);
		mHeaderProgressBar.setVisibility(View.GONE);
		mHeaderTextView.setText(R.string.pull_to_refresh_pull_label);
		mHeaderState = PULL_TO_REFRESH;
	}

	/**
	 * 头部刷新完成，并显示更新时间
	 */
	public void onHeaderRefreshComplete(CharSequence lastUpdated) {
		// The update-time view stays visible afterwards; the no-argument form never hides it.
		mHeaderUpdateTextView.setText(lastUpdated);
		mHeaderUpdateTextView.setVisibility(View.VISIBLE);
		onHeaderRefreshComplete();
	}

	/**
	 * 底部加载完成，收起底部
	 */
	public void onFooterRefreshComplete() {
		// Margin -header height hides the footer again, and the state reset lets new pulls start.
		setHeaderTopMargin(-mHeaderViewHeight);
		mFooterImageView.setVisibility(View.VISIBLE);
		mFooterProgressBar.setVisibility(View.GONE);
		mFooterTextView.setText(R.string.pull_to_refresh_footer_pull_label);
		mFooterState = PULL_TO_REFRESH;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

}
