package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the support library's PagerAdapter (android.support.v4.view): supplies the pages of
 * a ViewPager. A subclass adds page views to the pager in instantiateItem and removes them in
 * destroyItem.
 */
public abstract class PagerAdapter {

	ViewPager viewPager;

	public abstract int getCount();

	public abstract boolean isViewFromObject(View view, Object object);

	/** Adds the page at position to container and returns the object that stands for it. */
	public Object instantiateItem(ViewGroup container, int position) {
		throw new UnsupportedOperationException("instantiateItem must be overridden");
	}

	/** Removes the page that instantiateItem made for position. */
	public void destroyItem(ViewGroup container, int position, Object object) {
		throw new UnsupportedOperationException("destroyItem must be overridden");
	}

	/** Makes the ViewPager showing this adapter take up a changed page count. */
	public void notifyDataSetChanged() {
		if (viewPager != null) {
			viewPager.dataSetChanged();
		}
	}
}
