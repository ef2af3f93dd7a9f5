package com.elvevio.jingin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;

/**
 * Wraps a list (its first child): a downward drag that starts with the list at its top calls
 * onRefresh; an upward drag that ends with the list at its end calls onLoad. With loadNoFull false
 * a list whose rows all fit on screen does not load.
 */
public class SwipeRefreshLayout extends FrameLayout {

	public static enum Mode {
		PULL_FROM_START, PULL_FROM_END, BOTH
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadListener {
		void onLoad();
	}

	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener mRefreshListener;
	private OnLoadListener mLoadListener;
	private boolean mRefreshing;
	private boolean mLoading;
	private boolean mLoadNoFull = true;
	private final int mTouchSlop;
	private final int mTriggerDistance;
	private float mDownY;
	private boolean mDownAtTop;

	public SwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mTriggerDistance = (int) (64 * getResources().getDisplayMetrics().density);
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	public void setOnLoadListener(OnLoadListener listener) {
		mLoadListener = listener;
	}

	public void setRefreshing(boolean refreshing) {
		mRefreshing = refreshing;
	}

	public void setLoading(boolean loading) {
		mLoading = loading;
	}

	public void setLoadNoFull(boolean loadNoFull) {
		mLoadNoFull = loadNoFull;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mDownAtTop = isAtTop();
			break;
		case MotionEvent.ACTION_UP:
			float dy = ev.getY() - mDownY;
			if (dy > mTriggerDistance && mDownAtTop && mMode != Mode.PULL_FROM_END && !mRefreshing
					&& mRefreshListener != null) {
				mRefreshing = true;
				mRefreshListener.onRefresh();
			} else if (dy < -mTouchSlop && isAtEnd() && mMode != Mode.PULL_FROM_START && !mLoading
					&& mLoadListener != null && (mLoadNoFull || !isAtTop())) {
				mLoading = true;
				mLoadListener.onLoad();
			}
			break;
		}
		return handled;
	}

	private AbsListView getList() {
		return (AbsListView) getChildAt(0);
	}

	private boolean isAtTop() {
		AbsListView list = getList();
		return list.getChildCount() == 0
				|| (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
	}

	private boolean isAtEnd() {
		AbsListView list = getList();
		int count = list.getChildCount();
		if (count == 0) {
			return true;
		}
		View last = list.getChildAt(count - 1);
		return list.getLastVisiblePosition() == list.getCount() - 1
				&& last.getBottom() <= list.getHeight() - list.getPaddingBottom();
	}
}
