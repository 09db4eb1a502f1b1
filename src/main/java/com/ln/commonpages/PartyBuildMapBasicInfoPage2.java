/*
 * Shows one proportion for each party organisation in a grid of three boxes per row. initData runs
 * an AsynCallback that sends the mapBasicInfo2() response. doUI dismisses the dialog and, when
 * success is "true", shows content and rebuilds it from the data array through getData. Otherwise
 * it shows the empty-state view.
 */
package com.ln.commonpages;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ln.activity.BasicActivity;
import com.ln.activity.PartyBuildMapBasicInfoActivity;
import com.ln.common.CommPager;
import com.ln.data.Basic;
import com.ln.hearben.R;
import com.ln.utils.asyn.AsynCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PartyBuildMapBasicInfoPage2 extends CommPager {
	
	private AsynCallback callback = null;
	
	private BasicActivity activity;
	
	private RelativeLayout rl_test_nothing;
	private LinearLayout content;
	
	public PartyBuildMapBasicInfoPage2(BasicActivity activity) {
		super(activity);
		this.activity = activity;
		this.callback = new AsynCallback(PartyBuildMapBasicInfoActivity.class.getSimpleName(), new Handler()) {
			
			@Override
			public void doUI(int what, Object obj, Bundle bundle) {
				activity.dismissDialog();
				
				try {
					JSONObject jsonObj = new JSONObject((String)obj);
					
					// Success returns early. Any other value, or a JSONException, falls through to
					// the empty-state lines below.
					if(jsonObj.getString("success").equals("true")) {
						rl_test_nothing.setVisibility(View.INVISIBLE);
						content.setVisibility(View.VISIBLE);
						
						getData(jsonObj);
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				rl_test_nothing.setVisibility(View.VISIBLE);
				content.setVisibility(View.INVISIBLE);
			}
			
			@Override
			public void doThread() {
				activity.showDialog();
				sendMessage(1, Basic.inTerfaceLoading.mapBasicInfo2());
			}
		};
	}

	@Override
	public View initView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.party_build_map_basic_info_page_2, null);
		rl_test_nothing = (RelativeLayout) view.findViewById(R.id.rl_test_nothing);
		content = (LinearLayout) view.findViewById(R.id.content);
		
		return view;
	}
	
	@Override
	public void initData() {
		callback.run();
	}
	
	private void getData(JSONObject obj) {
		// content is cleared first, so a repeated load replaces the grid instead of adding to it.
		content.removeAllViews();
		
		try {
			JSONArray dataArr = obj.getJSONArray("data");
			
			LinearLayout line = null;
			TextView text1, text2;
			
			for(int i = 0; i < dataArr.length(); i++) {
				JSONObject jsonObj = dataArr.getJSONObject(i);
				
				// 每行三个格子
				if(i % 3 == 0) {
					// The row layout must contain at least three LinearLayout children, each with
					// two TextViews, because the lines below index into them.
					line = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.party_build_map_basic_info_page_2_item, null);
					content.addView(line);
				}
				
				// i % 3 picks the column within the current row: for example, i = 4 lands in the
				// second row, middle box.
				LinearLayout box = (LinearLayout) line.getChildAt(i % 3);
				
				text1 = (TextView) box.getChildAt(0);
				text2 = (TextView) box.getChildAt(1);
				
				text1.setText(jsonObj.getString("PartyOrganizationName"));
				text2.setText(jsonObj.getString("Pro") + "%");
				
				// 最后一行剩余的空格子去掉背景
				if(i == dataArr.length() - 1) {
					// For 7 items, the last i is 6 and i % 3 is 0, so boxes 1 and 2 become
					// transparent. When the count is a multiple of 3, j starts at 3 and nothing
					// changes. An empty array builds no rows at all.
					for(int j = i % 3 + 1; j < 3; j++) {
						LinearLayout l = (LinearLayout) line.getChildAt(j);
						l.setBackgroundColor(Color.TRANSPARENT);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
