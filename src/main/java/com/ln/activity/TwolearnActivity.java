/*
 * Hosts four pages in a ViewPager tied to the rg_menu tabs through CommPagerTabs.bind, with a back
 * row that closes the screen. Only the last page takes a type number, WORK_START; the other three
 * are built from their context alone.
 */
package com.ln.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;

import com.ln.common.CommPager;
import com.ln.common.CommPagerTabs;
import com.ln.commonpages.TwoLearnDoWayPage;
import com.ln.commonpages.TwoLearnWayDoPage;
import com.ln.commonpages.TwoLearnWorkStartPage;
import com.ln.commonpages.TwoLearnZhiDaoFilePage;
import com.ln.hearben.R;

import java.util.ArrayList;

/**
 * Pager host: one tab of rg_menu per page; a tab or a swipe shows its page, and a page loads its
 * data when it is first shown.
 */
public class TwolearnActivity extends Activity {
	/** "工作开展": CMSContentList Type 5, the one left between the home lists (1-4) and the other pages (6-8). */
	private static final int WORK_START = 5;
	/** The tab of each page, in page order. */
	private static final int[] TABS = { R.id.rb1, R.id.rb2, R.id.rb3, R.id.rb4 };
	private ViewPager vp;
	private RadioGroup radioGroup;
	// 存放CommPager的集合
	private ArrayList<CommPager> pages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_twolearn);

		findViewById(R.id.rl_return).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		vp = (ViewPager) findViewById(R.id.vp);
		radioGroup = (RadioGroup) findViewById(R.id.rg_menu);
		pages = new ArrayList<CommPager>();
		pages.add(new TwoLearnZhiDaoFilePage(this));
		pages.add(new TwoLearnDoWayPage(this));
		pages.add(new TwoLearnWayDoPage(this));
		// Added fourth, so it sits at index 3 and is shown by rb4.
		pages.add(new TwoLearnWorkStartPage(this, WORK_START));

		// Passed true, as in the other hosts whose pages load when first shown.
		CommPagerTabs.bind(vp, radioGroup, TABS, pages, true, null);
	}
}
