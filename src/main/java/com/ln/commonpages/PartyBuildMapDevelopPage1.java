/*
 * Loads the party development stages and their steps once, shows each stage as a selectable row
 * and lays out the selected stage's steps as a tappable grid. initData runs the AsynCallback only
 * while dataList is null or empty. Its doThread fetches mapDevelopStage in the background, and
 * doUI parses the reply with getData into a two-level Step list. When that list has entries,
 * initStageView builds the stage buttons and the first one is checked and clicked, which makes
 * initStepView fill stepLayout. Tapping a step opens PartyBuildMapDevelopDetailActivity with that
 * step's id.
 */
package com.ln.commonpages;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ln.activity.BasicActivity;
import com.ln.activity.PartyBuildMapBasicInfoActivity;
import com.ln.activity.PartyBuildMapDevelopDetailActivity;
import com.ln.common.CommPager;
import com.ln.data.Basic;
import com.ln.hearben.R;
import com.ln.utils.asyn.AsynCallback;
import com.quaranix.android.lib.PromptMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//发展轨迹里面的
public class PartyBuildMapDevelopPage1 extends CommPager{
	private BasicActivity activity;
	private PromptMessage mPromptMessage;
	private RelativeLayout rl_test_nothing;
	private RadioGroup	stageLayout;		//阶段栏
	private LinearLayout stepLayout;		//步骤栏
	private AsynCallback callback= null;
	/**
	 * Top-level stages from the last successful reply, each holding its steps; null until a reply
	 * has been parsed.
	 */
	private List<Step> dataList= null;
	
	public PartyBuildMapDevelopPage1(BasicActivity activity) {
		super(activity);
		this.activity= activity;
		callback= new AsynCallback(PartyBuildMapBasicInfoActivity.class.getSimpleName(), new Handler()) {
			
			@Override
			public void doUI(int what, Object obj, Bundle data) {
				activity.dismissDialog();
				// Any failure leaves isError true and shows the empty view instead of the stage
				// and step bars: a success flag other than "true", a JSON error or an empty stage
				// list.
				boolean isError= true;
				try {
					JSONObject dataObject= new JSONObject((String)obj);
					if(dataObject.getString("success").equals("true")) {
						dataList= getData(dataObject);
						if(dataList!= null && !dataList.isEmpty()) {
							isError= false;
						}	
					}
				} catch (JSONException e) {}
				if(!isError) {
					initStageView();
					
					// Each button's id is its list index, so checking 0 selects the first stage,
					// and getChildAt(0) is that same button because each divider is added after
					// its button. The click is what runs initStepView, since the check alone only
					// recolours it.
					stageLayout.check(0);
					stageLayout.getChildAt(0).performClick();
				}
				showError(isError);
			}
			
			@Override
			public void doThread() {
				activity.showDialog();
				sendMessage(1,Basic.inTerfaceLoading.mapDevelopStage());
			}
		}; 
	}
	
	private void showError(boolean isError) {
		if(isError) {
			rl_test_nothing.setVisibility(View.VISIBLE);
			stageLayout.setVisibility(View.INVISIBLE);
			stepLayout.setVisibility(View.INVISIBLE);
		} else {
			rl_test_nothing.setVisibility(View.INVISIBLE);
			stageLayout.setVisibility(View.VISIBLE);
			stepLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public View initView(LayoutInflater inflater) {
		View view= inflater.inflate(R.layout.party_build_map_develop_page_1, null);
		mPromptMessage= new PromptMessage(view.findViewById(R.id.mPromptMessage));
		rl_test_nothing= (RelativeLayout)view.findViewById(R.id.rl_test_nothing);
		stageLayout= (RadioGroup)view.findViewById(R.id.party_build_map_develop_stage);
		stepLayout= (LinearLayout)view.findViewById(R.id.party_build_map_develop_step);
		return view;
	}

	@Override
	public void initData() {
		// Later visits reuse the loaded stages; only a missing or empty list triggers a new
		// request.
		if(dataList== null || dataList.isEmpty()) {
			callback.run();
		}
	}
	
	/**
	 * Builds one Step per stage with its steps in childStepList, which stays null when
	 * PartyStepList is empty. A stage is added only after all its steps were read, so a
	 * JSONException returns just the stages completed before it. An empty result is treated by
	 * doUI as an error.
	 */
	private List<Step> getData(JSONObject dataObject) {
		List<Step> dataList= new ArrayList<Step>();
		try {
			JSONArray stages= dataObject.getJSONArray("data");
			for (int i = 0; i < stages.length(); i++) {
				JSONObject stageObject= stages.getJSONObject(i);
				Step stage= new Step();
				stage.id= stageObject.getString("PartyStageId");
				stage.name= stageObject.getString("Name");
				
				JSONArray steps= stageObject.getJSONArray("PartyStepList");
				for (int j = 0; j < steps.length(); j++) {
					JSONObject stepObject= steps.getJSONObject(j);
					Step step= new Step();
					step.id= stepObject.getString("PartyStepId");
					step.name= stepObject.getString("Name");
					
					if(stage.childStepList== null){
						stage.childStepList= new ArrayList<Step>();
					}
					stage.childStepList.add(step);
				}
				dataList.add(stage);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return dataList;
	}
	
	private void initStageView() {
		// 10dp converted to pixels, e.g. 20 px at density 2.
		int padding= (int)(10 * activity.getResources().getDisplayMetrics().density);
		stageLayout.removeAllViews();
		for (int i = 0; i < dataList.size(); i++) {
			Step stage= dataList.get(i);
			RadioButton button= new RadioButton(activity);
			button.setId(i);
			button.setTag(stage);
			button.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
			button.setText(stage.name);
			button.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));//去掉单选按钮
			button.setGravity(Gravity.CENTER);
			button.setPadding(0, padding, 0, padding);
			button.setBackgroundColor(Color.WHITE);
			button.setTextColor(Color.parseColor("#333333"));
			// Clicks, not check changes, rebuild the step grid.
			button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					initStepView((Step)v.getTag());
				}
			});
			button.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton button, boolean isChecked) {
					button.setBackgroundColor(isChecked? Color.parseColor("#F01300") : Color.WHITE);
					button.setTextColor(isChecked? Color.WHITE : Color.parseColor("#333333"));
				}
			});
			stageLayout.addView(button, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			
			TextView divider= new TextView(activity);
			divider.setBackgroundColor(Color.parseColor("#A3A3A3"));
			// A 1 px high empty TextView serves as the divider under each stage button.
			stageLayout.addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
		}
	}
	
	private void initStepView(Step stage) {
		int padding= (int)(10 * activity.getResources().getDisplayMetrics().density);
		stepLayout.removeAllViews();
		// a stage without steps has no child list
		if(stage.childStepList== null) {
			return;
		}
		
		LinearLayout linearLayout= null;
		for (int j = 0; j < stage.childStepList.size(); j++) {
			int index= j+ 1;
			// A row opens at j = 0, at every j divisible by 3 and at every j where j+1 is
			// divisible by 3, so rows alternate between two steps and one. For six steps, steps 1
			// and 2 share a row, 3 is alone, 4 and 5 share one and 6 is alone.
			if(j == 0 || j % 3 == 0 || index % 3 == 0) {
				linearLayout= new LinearLayout(getContext());
				linearLayout.setGravity(Gravity.CENTER);
				linearLayout.setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout.LayoutParams params= new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				// Single-step rows (index a multiple of 3) are 6 × padding high and two-step rows
				// 8 × padding, e.g. 60 px and 80 px at density 1.
				params.height= index % 3 == 0? 6 * padding : 8 * padding;
				stepLayout.addView(linearLayout, params);
			}
			
			LinearLayout.LayoutParams layoutParams= new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			layoutParams.setMargins(padding / 2, padding / 2, padding / 2, padding / 2);
			// Zero width with weight 1 splits a row evenly among its views, so a step alone in a
			// single-step row spans the full width.
			layoutParams.width= 0;
			layoutParams.weight= 1;
			
			final Step step= stage.childStepList.get(j);
			TextView textView= genStepView();
			textView.setTag(step);
			textView.setText(index+ "."+ step.name);
			textView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent= new Intent(activity, PartyBuildMapDevelopDetailActivity.class);
					intent.putExtra("id", ((Step)v.getTag()).id);
					activity.startActivity(intent);
				}
			});
			linearLayout.addView(textView, layoutParams);
			
			// When the last step opens a two-step row (j divisible by 3), it would otherwise
			// stretch across the row. A blank view without background fills the second slot so the
			// step keeps half the width; with four steps, step 4 sits beside a blank cell.
			if(j == stage.childStepList.size()- 1 && j % 3 == 0) {
				TextView spacer= genStepView();
				spacer.setBackgroundDrawable(null);
				linearLayout.addView(spacer, layoutParams);
			}
		}
	}
	
	/**
	 * Step cell with 5dp side padding, 12sp text and the selector background and text colours from
	 * drawables.
	 */
	private TextView genStepView() {
		int padding= (int)(5 * activity.getResources().getDisplayMetrics().density);
		TextView textView= new TextView(activity);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
		textView.setGravity(Gravity.CENTER);
		textView.setPadding(padding, 0, padding, 0);
		textView.setBackgroundResource(R.drawable.select_choose_text_bg);
		textView.setTextColor(activity.getResources().getColorStateList(R.drawable.select_choose_text_color));
		return textView;
	}
	
	private class Step {
		public String id;			//阶段id或步骤id
		public String name;			//阶段或步骤名
		
		List<Step> childStepList;
	}
}
