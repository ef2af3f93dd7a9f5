/*
 * Shows a vertical strip of visibleItems rows built from an adapter, with the current item in the
 * middle row. A vertical drag steps the current item, and a tap reports which item was touched.
 * Every change to the adapter, current item, row count or cyclic mode goes through rebuildItems,
 * which throws away all child views and asks the adapter for new ones, so rows are never recycled.
 * onTouchEvent turns drag distance into whole row steps and passes them to setCurrentItem, which
 * clamps or wraps the index and notifies change listeners. Scroll listeners bracket a drag, and
 * click listeners fire only on an up that ended no drag.
 */
package com.galsalia.SDK.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.galsalia.SDK.wheel.adapters.WheelViewAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮视图：当前项居中，上下各显示若干项；拖动切换当前项，点击通知点击监听
 */
public class WheelView extends LinearLayout {

	private WheelViewAdapter viewAdapter;
	/**
	 * Index into the adapter's items. setCurrentItem keeps it in 0..count-1, but replacing the
	 * adapter does not re-check it, so rows for out-of-range indexes show as empty.
	 */
	private int currentItem = 0;
	/**
	 * The middle row, visibleItems / 2 (row 2 for the default 5), shows currentItem, and every row
	 * gets an equal share of the height.
	 */
	private int visibleItems = 5;
	private boolean isCyclic = false;
	private float lastY;
	private float downY;
	/**
	 * True from the first move beyond touchSlop until up or cancel; it decides whether the gesture
	 * ends as a scroll or a click.
	 */
	private boolean isScrollingPerformed;
	private final int touchSlop;

	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();
	private List<OnWheelClickedListener> clickingListeners = new LinkedList<OnWheelClickedListener>();

	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Re-applying the index first lets a shrunken item count clamp or wrap currentItem
			// before the rows are rebuilt.
			setCurrentItem(currentItem);
			rebuildItems();
		}

		@Override
		public void onInvalidated() {
			rebuildItems();
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * The observer is moved from the old adapter to the new one, so only the attached adapter
	 * triggers rebuilds; a null adapter leaves the view empty.
	 */
	public void setViewAdapter(WheelViewAdapter adapter) {
		if (viewAdapter != null) {
			viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		viewAdapter = adapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		rebuildItems();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		// The index is normalised before the comparison, so listeners hear only real changes. With
		// count 10, a cyclic index of -3 gives ((-3 % 10) + 10) % 10 = 7; without cycling, -3
		// becomes 0 and 12 becomes 9.
		int count = viewAdapter.getItemsCount();
		if (isCyclic) {
			index = ((index % count) + count) % count;
		} else {
			index = Math.max(0, Math.min(index, count - 1));
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			rebuildItems();
			// Listeners run after the rebuild, so they see the new rows.
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
		}
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		rebuildItems();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		rebuildItems();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	/** Item index shown at the given row, or -1 for an empty row. */
	private int indexAtRow(int row) {
		// Row 0 is visibleItems / 2 items above currentItem. With 5 rows, currentItem 1 and count
		// 10, row 0 gives 1 - 2 + 0 = -1, which is empty without cycling and item 9 with it.
		int count = viewAdapter.getItemsCount();
		int index = currentItem - visibleItems / 2 + row;
		if (isCyclic && count > 0) {
			return ((index % count) + count) % count;
		}
		return index >= 0 && index < count ? index : -1;
	}

	private void rebuildItems() {
		// Rows are always recreated with a null convertView, so the adapter builds fresh views
		// each time.
		removeAllViews();
		if (viewAdapter == null) {
			return;
		}
		for (int row = 0; row < visibleItems; row++) {
			int index = indexAtRow(row);
			View item = index >= 0 ? viewAdapter.getItem(index, null, this) : viewAdapter.getEmptyItem(null, this);
			// Zero height with weight 1 splits the height evenly. A null from the adapter becomes
			// a blank View, so there are always visibleItems rows.
			addView(item != null ? item : new View(getContext()), new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Taking every touch away from the rows means item views never get touches; the wheel
		// handles all gestures itself.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || viewAdapter == null) {
			return true;
		}
		// Zero before layout, which the itemHeight > 0 checks below guard against.
		float itemHeight = (float) getHeight() / visibleItems;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = lastY = event.getY();
			isScrollingPerformed = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!isScrollingPerformed && Math.abs(event.getY() - downY) > touchSlop) {
				isScrollingPerformed = true;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingStarted(this);
				}
			}
			if (isScrollingPerformed && itemHeight > 0) {
				// Moving the finger up gives positive steps, toward later items. The cast
				// truncates, so with itemHeight 40 a 95 pixel drag makes 2 steps and lastY moves
				// by 80, which keeps the 15 pixel remainder for the next move.
				int steps = (int) ((lastY - event.getY()) / itemHeight);
				if (steps != 0) {
					lastY -= steps * itemHeight;
					setCurrentItem(currentItem + steps);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A gesture that scrolled never counts as a click, and a cancel without a scroll does
			// nothing.
			if (isScrollingPerformed) {
				isScrollingPerformed = false;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingFinished(this);
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP && itemHeight > 0) {
				// The touched row comes from the up position. With height 200 and 5 rows,
				// itemHeight is 40 and y 130 is row 3, the item right after currentItem.
				int index = indexAtRow((int) (event.getY() / itemHeight));
				if (index >= 0) {
					for (OnWheelClickedListener listener : clickingListeners) {
						listener.onItemClicked(this, index);
					}
				}
			}
			break;
		}
		return true;
	}
}
