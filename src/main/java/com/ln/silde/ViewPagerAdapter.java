/*
 * Pager adapter over a fixed list of ready-made views. Each view is its own page key, so
 * isViewFromObject is an identity check.
 */
package com.ln.silde;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages are the given views, shown as they are (the home menu's grid pages).
 */
public class ViewPagerAdapter extends PagerAdapter {
	private List<View> mViewList;

	public ViewPagerAdapter(List<View> mViewList) {
		this.mViewList = mViewList;
	}

	@Override
	public int getCount() {
		return mViewList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(mViewList.get(position));
		return mViewList.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the view by position, so the list must not change while the pager holds pages.
		container.removeView(mViewList.get(position));
	}
}
