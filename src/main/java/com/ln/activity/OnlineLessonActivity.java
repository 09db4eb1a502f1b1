/*
 * Hosts three course pages in a ViewPager tied to the rg_menu tabs, plus a search entry that opens
 * SearchLessonActivity. The action.All broadcast, registered in onCreate and unregistered in
 * onDestroy, moves the pager to the second page. Tab and page are paired by position, so the order
 * of pages matters to both the tabs and the receiver.
 */
package com.ln.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;

import com.ln.common.CommPager;
import com.ln.common.CommPagerTabs;
import com.ln.commonpages.OnlineAllClassPage;
import com.ln.commonpages.OnlineClassSelectPage;
import com.ln.commonpages.OnlinePaihangbangPage;
import com.ln.hearben.R;

import java.util.ArrayList;

/**
 * 网上党校：课程分类、全部课程、排行榜
 */
public class OnlineLessonActivity extends Activity {
	private ViewPager vp;
	private RadioGroup radioGroup;
	// 存放CommPager的集合
	private ArrayList<CommPager> pages;

	/** 收到"action.All"（课程分类里的全部课程）时切到全部课程 */
	private BroadcastReceiver mAllReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Index 1 is OnlineAllClassPage, the second page added; if pages are reordered, this
			// index must follow.
			vp.setCurrentItem(1);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mylesson);

		findViewById(R.id.ly_return).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.ly_lesson_sousuo).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(OnlineLessonActivity.this, SearchLessonActivity.class));
			}
		});

		vp = (ViewPager) findViewById(R.id.vp);
		radioGroup = (RadioGroup) findViewById(R.id.rg_menu);
		pages = new ArrayList<CommPager>();

		// Index 0 here, then 1 for all courses and 2 for the ranking, matching rb1 to rb3.
		pages.add(new OnlineClassSelectPage(this));
		pages.add(new OnlineAllClassPage(this));
		pages.add(new OnlinePaihangbangPage(this));

		// 各页在创建时自己加载数据
		CommPagerTabs.bind(vp, radioGroup, new int[] { R.id.rb1, R.id.rb2, R.id.rb3 }, pages, false, null);

		// Registered after the pager is set up, so vp is non-null whenever the receiver runs.
		registerReceiver(mAllReceiver, new IntentFilter("action.All"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mAllReceiver);
	}
}
