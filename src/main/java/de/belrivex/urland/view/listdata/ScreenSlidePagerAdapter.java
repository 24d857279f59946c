/*
 * Serves a fixed array of ready-built page views to a ViewPager. instantiateItem attaches
 * views[position] to the container and returns that same view as the page's key, which
 * isViewFromObject matches by identity and destroyItem detaches again.
 */
package de.belrivex.urland.view.listdata;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pager adapter over a fixed array of page views; page i is views[i].
 */
public class ScreenSlidePagerAdapter extends PagerAdapter {

	/**
	 * Starts as an empty array, so getCount is 0 and a pager bound before setViews shows no pages.
	 */
	private View[] views = new View[0];

	public ScreenSlidePagerAdapter() {
	}

	public void setViews(View[] views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = views[position];
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
