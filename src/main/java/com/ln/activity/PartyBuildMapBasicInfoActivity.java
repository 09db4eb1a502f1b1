/*
 * Hosts three statistics pages in a ViewPager tied to the rg_menu tabs through CommPagerTabs.bind.
 * An extra page-change listener slides an underline view under the selected tab. The back row
 * closes the screen.
 */
package com.ln.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;

import com.ln.common.CommPager;
import com.ln.common.CommPagerTabs;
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
		// The underline's own width is the step it moves for each page.
		line = findViewById(R.id.basic_info_line);
		pages = new ArrayList<CommPager>();
		pages.add(new PartyBuildMapBasicInfoPage1(this));
		pages.add(new PartyBuildMapBasicInfoPage2(this));
		pages.add(new PartyBuildMapBasicInfoPage3(this));

		// Example: a 360-pixel underline is shifted by 720 pixels for page 2. getWidth is 0 before
		// layout, so a change that early leaves the underline at the left.
		CommPagerTabs.bind(vp, radioGroup, new int[] { R.id.rb1, R.id.rb2, R.id.rb3 }, pages, true,
				new ViewPager.SimpleOnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						// 下划线移到所选的标签下
						line.setTranslationX(position * line.getWidth());
					}
				});
	}
}
