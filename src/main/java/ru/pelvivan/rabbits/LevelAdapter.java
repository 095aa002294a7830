/*
 * Serves a fixed list of prebuilt page views to a ViewPager. The pager asks for the count,
 * attaches a page when it comes into range and detaches it when it leaves; each page view is also
 * its own key object.
 */
package ru.pelvivan.rabbits;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of level buttons for the level select's ViewPager.
 */
public class LevelAdapter extends PagerAdapter {
	List<View> pages;

	public LevelAdapter(List<View> pages) {
		this.pages = pages;
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public Object instantiateItem(ViewGroup collection, int position) {
		View page = pages.get(position);
		collection.addView(page, 0);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup collection, int position, Object view) {
		collection.removeView((View) view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// A key is the page view itself, so identity comparison is enough to match them.
		return view == object;
	}
}
