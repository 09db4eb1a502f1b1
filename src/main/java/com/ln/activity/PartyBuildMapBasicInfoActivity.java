package com.ln.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.ln.common.CommPager;
import com.ln.commonpages.PartyBuildMapBasicInfoPage1;
import com.ln.commonpages.PartyBuildMapBasicInfoPage2;
import com.ln.commonpages.PartyBuildMapBasicInfoPage3;
import com.ln.hearben.R;

import java.util.ArrayList;

/**
 * 党建地图·基本信息：三个页面（党员统计、登录占比、最新登录），上方为支部数、党员数、预备党员数。
 */
public class PartyBuildMapBasicInfoActivity extends BasicActivity {
	private ViewPager vp;
	private RadioGroup radioGroup;
	private View line;
	private ArrayList<CommPager> pages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_party_build_map_basic_info);

		findViewById(R.id.rl_return).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		vp = (ViewPager) findViewById(R.id.vp);
		radioGroup = (RadioGroup) findViewById(R.id.rg_menu);
		line = findViewById(R.id.basic_info_line);
		pages = new ArrayList<CommPager>();
		pages.add(new PartyBuildMapBasicInfoPage1(this));
		pages.add(new PartyBuildMapBasicInfoPage2(this));
		pages.add(new PartyBuildMapBasicInfoPage3(this));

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
				pages.get(position).initData();
				// 下划线移到所选的标签下
				line.setTranslationX(position * line.getWidth());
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

		pages.get(0).initData();
	}
}
