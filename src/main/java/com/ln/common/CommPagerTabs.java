/*
 * Sets a PagerAdapter that adds each CommPager's root view as its page, and pairs index i of tabs
 * with index i of pages in both directions. A checked id is looked up in tabs to find its page,
 * and a selected position indexes tabs to find its id. Both lists must therefore have the same
 * length and order, and tabs must not be empty.
 */
package com.ln.common;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import java.util.List;

/**
 * 页面与标签：把CommPager的ViewPager和各页的标签(RadioGroup)连起来，同LinkageActivity的做法。
 * 点标签或滑动切到该页，标签随页选中；loadOnShow为true时所选的页加载数据；also(可为null)也收到换页。
 */
public class CommPagerTabs {

	public static void bind(final ViewPager vp, final RadioGroup radioGroup, final int[] tabs,
			final List<CommPager> pages, final boolean loadOnShow, final ViewPager.OnPageChangeListener also) {
		vp.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View view = pages.get(position).getRoot_view();
				container.addView(view);
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
		});
		// The page listener is attached only further down, so the first page and its tab are set
		// here, and its data is loaded at the end.
		vp.setCurrentItem(0);
		radioGroup.check(tabs[0]);

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				for (int i = 0; i < tabs.length; i++) {
					if (tabs[i] == checkedId) {
						vp.setCurrentItem(i);
					}
				}
			}
		});

		vp.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				if (loadOnShow) {
					pages.get(position).initData();// 初始化数据
				}
				// If a tab click caused this page change, the id is already checked, and
				// RadioGroup ignores a check of the checked id, so the two listeners do not set
				// each other off again.
				radioGroup.check(tabs[position]);
				if (also != null) {
					also.onPageSelected(position);
				}
			}
		});

		if (loadOnShow) {
			pages.get(0).initData();
		}
	}
}
