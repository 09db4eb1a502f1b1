/*
 * Hosts six activity-list pages in a ViewPager under a horizontally scrolling strip of
 * radio-button tabs, and keeps the two in sync in both directions. Each LinkagePage gets a type
 * code that selects which list it shows. The page list, the pager positions and the tabs rb1 to
 * rb6 share one index. Page data is loaded lazily: page 0 loads in onCreate, and any other page
 * loads when it is selected. Selecting a page also scrolls the tab strip so the chosen tab is
 * centred.
 */
package com.ln.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ln.common.CommPager;
import com.ln.commonpages.LinkagePage;
import com.ln.hearben.R;

import java.util.ArrayList;

public class LinkageActivity extends Activity {
	private ViewPager vp;
	/** "全部活动" */
	private static final int ACTIVITY_ALL = 16;
	/** "我的活动" */
	private static final int ACTIVITY_MY = 17;
	/** "我的发起" */
	private static final int ACTIVITY_MY_SPONSOR = 18;
	/** "我的参与" */
	private static final int ACTIVITY_MY_JOIN = 19;
//  "待替补"
	private static final int REPLEMENT_TO_WAIT = 20;
//  "待分组"	
	private static final int TO_WAIT_GROUPING = 21;
	private RadioGroup radioGroup;
	// 存放CommPager的集合
	private ArrayList<CommPager> pages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_linkage);

		findViewById(R.id.rl_return).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		vp = (ViewPager) findViewById(R.id.vp);
		radioGroup = (RadioGroup) findViewById(R.id.rg_menu);
		pages = new ArrayList<CommPager>();
		
		// Pages are added in this order, so pager position 0 is ACTIVITY_MY_SPONSOR, not
		// ACTIVITY_ALL. The tabs rb1 to rb6 and the child order of the radio group must follow the
		// same order.
		pages.add(new LinkagePage(this, ACTIVITY_MY_SPONSOR));
		pages.add(new LinkagePage(this, ACTIVITY_MY_JOIN));
		pages.add(new LinkagePage(this, ACTIVITY_ALL));
		pages.add(new LinkagePage(this, ACTIVITY_MY));
		pages.add(new LinkagePage(this, REPLEMENT_TO_WAIT));
		pages.add(new LinkagePage(this, TO_WAIT_GROUPING));

		// The adapter reuses each CommPager's single root view. The pager adds a view when its
		// page enters the off-screen window and removes it when the page leaves. isViewFromObject
		// can compare by identity because instantiateItem returns the view itself.
		PagerAdapter adapter = new PagerAdapter() {

			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				CommPager commPager = pages.get(position);
				View view = commPager.getRoot_view();
				container.addView(view);
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView((View) object);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
		};

		vp.setAdapter(adapter);
		vp.setCurrentItem(0);
		// The initial tab is checked before the listener is attached, so this does not trigger a
		// page change.
		radioGroup.check(R.id.rb1);

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// setCurrentItem leads to onPageSelected, which checks the tab again. Checking an
				// already-checked button does not fire this listener again, so the two listeners
				// do not loop.
				switch (checkedId) {
				case R.id.rb1:
					vp.setCurrentItem(0);
					break;
				case R.id.rb2:
					vp.setCurrentItem(1);
					break;
				case R.id.rb3:
					vp.setCurrentItem(2);
					break;
				case R.id.rb4:
					vp.setCurrentItem(3);
					break;
				case R.id.rb5:
					vp.setCurrentItem(4);
					break;
				case R.id.rb6:
					vp.setCurrentItem(5);
					break;
				default:
					break;
				}

			}
		});

		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				CommPager commPager = pages.get(position);
				// initData runs every time a page is selected, including when the user returns to
				// a page already shown.
				commPager.initData();// 初始化数据
				setTab(position);

				switch (position) {
				case 0:
					radioGroup.check(R.id.rb1);
					break;
				case 1:
					radioGroup.check(R.id.rb2);
					break;
				case 2:
					radioGroup.check(R.id.rb3);
					break;
				case 3:
					radioGroup.check(R.id.rb4);
					break;
				case 4:
					radioGroup.check(R.id.rb5);
					break;
				case 5:
					radioGroup.check(R.id.rb6);
					break;
				}

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

		});

		// onPageSelected does not fire for the initial item, so the first page has to load its
		// data explicitly here.
		pages.get(0).initData();
	}

	/**
	 * Scrolls the tab strip so that tab index is centred on screen. The radio group's children
	 * must be RadioButtons, and its parent must be a HorizontalScrollView, or a ClassCastException
	 * is thrown.
	 */
	private void setTab(int index) {
		RadioButton tabView = (RadioButton) radioGroup.getChildAt(index);
		tabView.setChecked(true);
		int l = tabView.getLeft();
		int width = tabView.getMeasuredWidth();
		DisplayMetrics metrics = new DisplayMetrics();
		super.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int screenWidth = metrics.widthPixels;
		// getLeft is relative to the radio group, which is the scroll content, so it matches the
		// scroll x coordinate. Example: left 400, width 200 and screen 1080 give 400+100-540 =
		// -40, and a negative target leaves the strip at its start.
		int len = l + width / 2 - screenWidth / 2;
		// 实现滚动
		HorizontalScrollView scrollView = (HorizontalScrollView) radioGroup
				.getParent();
		scrollView.smoothScrollTo(len, 0);
	}

}
