/*
 * Pages a fixed list of prebuilt views in a ViewPager, using each view itself as the page key so
 * isViewFromObject is an identity check. Adding a page attaches its view to the container and
 * wires a click that forwards to the IViewPagerAdapter callback, which does nothing until
 * setIViewPagerAdapter replaces it.
 */
package com.quaranix.android.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ViewPagerAdapter extends PagerAdapter {
	private ArrayList<View> vlist;

	public ViewPagerAdapter(ArrayList<View> list) {
		this.vlist = list;
	}

	public IViewPagerAdapter viewPagerAdapter = new IViewPagerAdapter() {

		@Override
		public void ClickViewPager() {

		}
	};

	public interface IViewPagerAdapter {
		void ClickViewPager();
	}

	/**
	 * 取出控件的大小
	 */
	@Override
	public int getCount() {
		if (vlist != null) {
			return vlist.size();
		}
		// A null list means zero pages.
		return 0;
	}

	/**
	 * 返回真假
	 */
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * 设置添加图片
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(vlist.get(position), 0);
		// The listener reads viewPagerAdapter at click time, so a callback set after the page was
		// created still receives clicks.
		vlist.get(position).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				viewPagerAdapter.ClickViewPager();
			}
		});
		return vlist.get(position);
	}

	/**
	 * 移除控件
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(vlist.get(position));
	}

	/**
	 * 设置监听器以关联类的ClickViewPager()
	 * @param iViewPagerAdapter
	 */
	public void setIViewPagerAdapter(IViewPagerAdapter iViewPagerAdapter) {
		this.viewPagerAdapter = iViewPagerAdapter;
	}

}
