/*
 * Shows three lists of the same page type, SjdPage, in a ViewPager tied to the rg_menu tabs. The
 * pages differ only in the number each is built with. The back row closes the screen.
 */
package com.ln.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;

import com.ln.common.CommPager;
import com.ln.common.CommPagerTabs;
import com.ln.commonpages.SjdPage;
import com.ln.hearben.R;

import java.util.ArrayList;

/**
 * Pager host: one tab of rg_menu per page; a tab or a swipe shows its page, and a page loads its
 * data when it is first shown.
 */
public class SjdActivity extends Activity {
	/** The tab of each page, in page order. */
	private static final int[] TABS = { R.id.rb1, R.id.rb2, R.id.rb3 };
	private ViewPager vp;
	private RadioGroup radioGroup;
	// 存放CommPager的集合
	private ArrayList<CommPager> pages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sjd);

		findViewById(R.id.rl_return).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		vp = (ViewPager) findViewById(R.id.vp);
		radioGroup = (RadioGroup) findViewById(R.id.rg_menu);
		pages = new ArrayList<CommPager>();
		// Each number picks one page's content, and the comment beside it names its tab; the order
		// must match TABS.
		pages.add(new SjdPage(this, 12));// 指示精神
		pages.add(new SjdPage(this, 13));// 权威解读
		pages.add(new SjdPage(this, 14));// 工作开展

		// Passed true, like the other hosts whose pages load when first shown.
		CommPagerTabs.bind(vp, radioGroup, TABS, pages, true, null);
	}
}
