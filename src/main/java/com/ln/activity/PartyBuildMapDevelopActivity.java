/*
 * Hosts two pages in a ViewPager tied to the rg_menu tabs through CommPagerTabs.bind. Each tab has
 * its own underline view, and an extra page-change listener shows only the underline of the
 * selected page. The back row closes the screen.
 */
package com.ln.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;

import com.ln.common.CommPager;
import com.ln.common.CommPagerTabs;
import com.ln.commonpages.PartyBuildMapDevelopPage1;
import com.ln.commonpages.PartyBuildMapDevelopPage2;
import com.ln.hearben.R;

import java.util.ArrayList;

/**
 * 党建地图·发展轨迹：发展阶段与步骤、组织关系转接两个页面。
 */
public class PartyBuildMapDevelopActivity extends BasicActivity {
	private ViewPager vp;
	private RadioGroup radioGroup;
	private View developLine;
	private View transferLine;
	private ArrayList<CommPager> pages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_party_build_map_develop);

		findViewById(R.id.rl_return).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		vp = (ViewPager) findViewById(R.id.vp);
		radioGroup = (RadioGroup) findViewById(R.id.rg_menu);
		developLine = findViewById(R.id.develop_line);
		// One underline per tab; onPageSelected keeps exactly one of the two visible.
		transferLine = findViewById(R.id.develop_transfer_line);
		pages = new ArrayList<CommPager>();
		pages.add(new PartyBuildMapDevelopPage1(this));
		pages.add(new PartyBuildMapDevelopPage2(this));

		CommPagerTabs.bind(vp, radioGroup, new int[] { R.id.rb1, R.id.rb2 }, pages, true,
				new ViewPager.SimpleOnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						// 所选标签下显示下划线
						developLine.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);
						// INVISIBLE rather than GONE keeps the hidden underline's space, so the
						// tab row does not shift.
						transferLine.setVisibility(position == 1 ? View.VISIBLE : View.INVISIBLE);
					}
				});
	}
}
