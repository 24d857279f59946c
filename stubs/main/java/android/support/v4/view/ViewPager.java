package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the support library's ViewPager (android.support.v4.view): shows its adapter's
 * current page. As in the real one, the pages next to the current one are made too (so their
 * views can be found), but only the current page is visible. Pages change through
 * setCurrentItem; there is no swiping.
 */
public class ViewPager extends FrameLayout {

	private PagerAdapter adapter;
	private int currentItem;
	/** The adapter's objects of the pages made, by position. */
	private final SparseArray<Object> items = new SparseArray<Object>();

	public ViewPager(Context context) {
		super(context);
	}

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(PagerAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.viewPager = null;
			for (int i = items.size() - 1; i >= 0; i--) {
				this.adapter.destroyItem(this, items.keyAt(i), items.valueAt(i));
			}
			items.clear();
		}
		this.adapter = adapter;
		currentItem = 0;
		if (adapter != null) {
			adapter.viewPager = this;
			populate();
		}
	}

	public void setCurrentItem(int item) {
		currentItem = item;
		populate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	void dataSetChanged() {
		populate();
	}

	/**
	 * Keeps the current page and its neighbours made, drops the others, and shows only the
	 * current page.
	 */
	private void populate() {
		if (adapter == null) {
			return;
		}
		int count = adapter.getCount();
		currentItem = Math.max(0, Math.min(currentItem, count - 1));
		for (int i = items.size() - 1; i >= 0; i--) {
			int position = items.keyAt(i);
			if (position < currentItem - 1 || position > currentItem + 1 || position >= count) {
				adapter.destroyItem(this, position, items.valueAt(i));
				items.removeAt(i);
			}
		}
		for (int position = Math.max(0, currentItem - 1); position <= Math.min(count - 1, currentItem + 1); position++) {
			if (items.get(position) == null) {
				items.put(position, adapter.instantiateItem(this, position));
			}
		}
		// Pages other than the current one are set GONE here, unlike the support library, which
		// keeps them visible and lays them out beside it.
		for (int c = 0; c < getChildCount(); c++) {
			View child = getChildAt(c);
			Object current = items.get(currentItem);
			child.setVisibility(current != null && adapter.isViewFromObject(child, current) ? VISIBLE : GONE);
		}
	}
}
