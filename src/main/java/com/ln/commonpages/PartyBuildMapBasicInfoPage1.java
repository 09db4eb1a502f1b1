/*
 * Shows summary figures for a party organisation. initData runs an AsynCallback whose doThread
 * shows the activity's dialog and sends the mapBasicInfo1() response as a String. doUI then
 * dismisses the dialog, parses the response and, on success, shows content and fills the
 * headcounts and the percentage bars for sex, education and age. initView must have run before the
 * response arrives, because doUI toggles rl_test_nothing and content.
 */
package com.ln.commonpages;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ln.activity.PartyBuildMapBasicInfoActivity;
import com.ln.common.CommPager;
import com.ln.data.Basic;
import com.ln.hearben.R;
import com.ln.utils.asyn.AsynCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class PartyBuildMapBasicInfoPage1 extends CommPager {
	
	/**
	 * Built once in the constructor; each initData call runs it again.
	 */
	private AsynCallback callback = null;
	
	private PartyBuildMapBasicInfoActivity activity;
	
	private RelativeLayout rl_test_nothing;
	private LinearLayout content;
	
	public PartyBuildMapBasicInfoPage1(PartyBuildMapBasicInfoActivity activity) {
		super(activity);
		this.activity = activity;
		// The Handler is created with no Looper argument, so it binds to the Looper of the thread
		// that constructs the page.
		this.callback = new AsynCallback(PartyBuildMapBasicInfoActivity.class.getSimpleName(), new Handler()) {
			
			@Override
			public void doUI(int what, Object obj, Bundle bundle) {
				// The dialog is dismissed before parsing, so it closes on every outcome, including
				// a response that fails to parse.
				activity.dismissDialog();
				
				try {
					JSONObject jsonObj = new JSONObject((String)obj);
					
					// Success returns early. Any other value, or a JSONException, falls through to
					// the empty-state lines below, which hide content.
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
				// doUI ignores the what value of 1 and reads only obj, which it casts to String.
				sendMessage(1, Basic.inTerfaceLoading.mapBasicInfo1());
			}
		};
	}

	@Override
	public View initView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.party_build_map_basic_info_page_1, null);
		rl_test_nothing = (RelativeLayout) view.findViewById(R.id.rl_test_nothing);
		content = (LinearLayout) view.findViewById(R.id.content);
		
		return view;
	}
	
	@Override
	public void initData() {
		// Must be called after initView, since the callback's doUI uses the views that initView
		// finds.
		callback.run();
	}
	
	private void getData(JSONObject obj) {
		try {
			// A missing key throws a JSONException, which is caught below and leaves every view
			// already set as it is. The counts are looked up through the activity, the bars
			// through this page's root view.
			JSONObject dataObj = obj.getJSONObject("data");
			
			//基本信息
			int partyOrganizationNum = dataObj.getInt("PartyOrganizationNum");//支部总数
			int userPartyNum = dataObj.getInt("UserPartyNum");//党员总数
			int preUserPartyNum = dataObj.getInt("PreUserPartyNum");//预备党员总数
			
			((TextView)(activity.findViewById(R.id.party_count_1))).setText(String.valueOf(partyOrganizationNum));
			((TextView)(activity.findViewById(R.id.party_count_2))).setText(String.valueOf(userPartyNum));
			((TextView)(activity.findViewById(R.id.party_count_3))).setText(String.valueOf(preUserPartyNum));
			
			//性别比
			double male = dataObj.getDouble("ManPro");//男党员占比
			// Each bar's weightSum is set to the percentage itself, so a child's share is its own
			// weight divided by that value. For example, ManPro 60.0 gives weightSum 60 and the
			// label "60.0%".
			double female = dataObj.getDouble("WoManPro");//女党员占比
			((LinearLayout)(getRoot_view().findViewById(R.id.percent_1))).setWeightSum((float)male);
			((TextView)(getRoot_view().findViewById(R.id.percent_num_1))).setText(male + "%");
			((LinearLayout)(getRoot_view().findViewById(R.id.percent_2))).setWeightSum((float)female);
			((TextView)(getRoot_view().findViewById(R.id.percent_num_2))).setText(female + "%");
			
			//文化程度
			double middle_school = dataObj.getDouble("HighSchoolPro");//中学占比
			double college = dataObj.getDouble("CollegePro");//大学占比
			// The education bars follow the same pattern: the value becomes the weightSum and also
			// the text before "%".
			double research_student = dataObj.getDouble("GraduateStudentPro");//研究生占比
			((LinearLayout)(getRoot_view().findViewById(R.id.percent_3))).setWeightSum((float)middle_school);
			((TextView)(getRoot_view().findViewById(R.id.percent_num_3))).setText(middle_school + "%");
			((LinearLayout)(getRoot_view().findViewById(R.id.percent_4))).setWeightSum((float)college);
			((TextView)(getRoot_view().findViewById(R.id.percent_num_4))).setText(college + "%");
			((LinearLayout)(getRoot_view().findViewById(R.id.percent_5))).setWeightSum((float)research_student);
			((TextView)(getRoot_view().findViewById(R.id.percent_num_5))).setText(research_student + "%");
			
			//党员结构
			double age20_40 = dataObj.getDouble("SmallAgePro");//低年龄段占比
			double age40_60 = dataObj.getDouble("MiddleAgePro");//中年龄段占比
			// The age bars follow the same pattern, one bar and one label for each of the three
			// age proportions.
			double age60_ = dataObj.getDouble("BigAgePro");//高年龄段占比
			((LinearLayout)(getRoot_view().findViewById(R.id.percent_6))).setWeightSum((float)age20_40);
			((TextView)(getRoot_view().findViewById(R.id.percent_num_6))).setText(age20_40 + "%");
			((LinearLayout)(getRoot_view().findViewById(R.id.percent_7))).setWeightSum((float)age40_60);
			((TextView)(getRoot_view().findViewById(R.id.percent_num_7))).setText(age40_60 + "%");
			((LinearLayout)(getRoot_view().findViewById(R.id.percent_8))).setWeightSum((float)age60_);
			((TextView)(getRoot_view().findViewById(R.id.percent_num_8))).setText(age60_ + "%");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
