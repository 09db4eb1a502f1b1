package com.ln.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.ln.common.CommPager;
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

		pages.add(new OnlineClassSelectPage(this));
		pages.add(new OnlineAllClassPage(this));
		pages.add(new OnlinePaihangbangPage(this));

		PagerAdapter adapter = new PagerAdapter() {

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
		};

		vp.setAdapter(adapter);
		vp.setCurrentItem(0);
		radioGroup.check(R.id.rb1);

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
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
				default:
					break;
				}
			}
		});

		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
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
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		registerReceiver(mAllReceiver, new IntentFilter("action.All"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mAllReceiver);
	}
}
