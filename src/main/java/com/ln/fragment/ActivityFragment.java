/*
 * Hosts two child fragments in R.id.mContent behind two tab labels, and every switch goes through
 * select. select restores both labels to the unselected style and hides whichever children exist.
 * It then highlights the chosen label and either adds its fragment on first use or shows the
 * instance already added, all in one transaction. onCreateView opens on the first tab.
 */
package com.ln.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ln.activity.fragment.EnddingActivityFragment;
import com.ln.activity.fragment.RunningActivityFragment;
import com.ln.hearben.R;

/**
 * Activities tab: 报名中 (open for sign-up) and 已结束 (finished), each a child fragment that is
 * added once and afterwards only shown or hidden.
 */
public class ActivityFragment extends Fragment implements View.OnClickListener {

	private View view;
	private TextView tv_RunningActivity, tv_EnddingActivity;
	private FragmentManager mFragmentManager;
	private RunningActivityFragment mRunningActivityFragment;
	private EnddingActivityFragment mEnddingActivityFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_activity, container, false);
		initView();
		initEvent();
		select(0);
		return view;
	}

	private void initView() {
		// This is the child manager, so the tab fragments live inside this fragment and go away
		// with it.
		mFragmentManager = getChildFragmentManager();
		tv_RunningActivity = (TextView) view.findViewById(R.id.tv_RunningActivity);
		tv_EnddingActivity = (TextView) view.findViewById(R.id.tv_EnddingActivity);
	}

	private void initEvent() {
		tv_RunningActivity.setOnClickListener(this);
		tv_EnddingActivity.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_RunningActivity:
			select(0);
			break;
		case R.id.tv_EnddingActivity:
			select(1);
			break;
		default:
			break;
		}
	}

	private void select(int i) {
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		// Clearing both labels and hiding both children first leaves exactly one label highlighted
		// and one child visible, whichever tab was active before.
		reset();
		hideFragments(transaction);
		switch (i) {
		case 0:// 报名中
			tv_RunningActivity.setTextColor(Color.rgb(241, 39, 20));
			tv_RunningActivity.setBackgroundColor(Color.rgb(255, 255, 255));
			// A null field means the fragment was never added. After the first add the same
			// instance is only shown again, so its views and loaded data survive switching away.
			if (mRunningActivityFragment == null) {
				mRunningActivityFragment = new RunningActivityFragment();
				transaction.add(R.id.mContent, mRunningActivityFragment);
			} else {
				transaction.show(mRunningActivityFragment);
			}
			break;
		case 1:// 已结束
			tv_EnddingActivity.setTextColor(Color.rgb(241, 39, 20));
			tv_EnddingActivity.setBackgroundColor(Color.rgb(255, 255, 255));
			if (mEnddingActivityFragment == null) {
				mEnddingActivityFragment = new EnddingActivityFragment();
				transaction.add(R.id.mContent, mEnddingActivityFragment);
			} else {
				transaction.show(mEnddingActivityFragment);
			}
			break;
		default:
			break;
		}
		// Allowing state loss lets a tap commit even after the state was saved, at the cost that
		// this switch may not be restored later.
		transaction.commitAllowingStateLoss();
	}

	private void hideFragments(FragmentTransaction transaction) {
		if (mRunningActivityFragment != null) {
			transaction.hide(mRunningActivityFragment);
		}
		if (mEnddingActivityFragment != null) {
			transaction.hide(mEnddingActivityFragment);
		}
	}

	/**
	 * The unselected style uses the same two colours as the selected one, swapped between text and
	 * background.
	 */
	private void reset() {
		tv_EnddingActivity.setTextColor(Color.rgb(255, 255, 255));
		tv_EnddingActivity.setBackgroundColor(Color.rgb(241, 39, 20));
		tv_RunningActivity.setTextColor(Color.rgb(255, 255, 255));
		tv_RunningActivity.setBackgroundColor(Color.rgb(241, 39, 20));
	}
}
