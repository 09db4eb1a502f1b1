/*
 * Two-tab screen that switches between a running-activities fragment and an ended-activities
 * fragment inside R.id.mContent. Each switch goes through select, which repaints both tab labels
 * and hides every fragment already created. It then adds the chosen fragment under its tag on
 * first use, or shows it afterwards, all in one transaction. onCreate must run initView before
 * select, because select needs the label views and the fragment manager.
 */
package com.ln.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ln.activity.fragment.EnddingActivityFragment;
import com.ln.activity.fragment.RunningActivityFragment;
import com.ln.hearben.R;

public class BuildingActivity extends FragmentActivity implements
		View.OnClickListener {

	private RelativeLayout rl_return;
	private TextView tv_RunningActivity, tv_EnddingActivity;
	private FragmentManager mFragmentManager;
	private RunningActivityFragment mRunningActivityFragment;
	private EnddingActivityFragment mEnddingActivityFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_activity2);
		initView();
		initEvent();
		// Opens on the running tab.
		select(0);
	}

	private void initEvent() {
		tv_RunningActivity.setOnClickListener(this);
		tv_EnddingActivity.setOnClickListener(this);
		rl_return.setOnClickListener(this);
	}

	private void initView() {
		rl_return = (RelativeLayout) findViewById(R.id.rl_return);
		mFragmentManager = getSupportFragmentManager();
		// After a recreation the manager already holds the restored fragments; they are taken up
		// again so that select stacks no second copy over them.
		mRunningActivityFragment = (RunningActivityFragment) mFragmentManager.findFragmentByTag("running");
		mEnddingActivityFragment = (EnddingActivityFragment) mFragmentManager.findFragmentByTag("endding");
		tv_RunningActivity = (TextView) findViewById(R.id.tv_RunningActivity);
		tv_EnddingActivity = (TextView) findViewById(R.id.tv_EnddingActivity);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_return:
			finish();// 返回
			break;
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

	/**
	 * 选中
	 */
	private void select(int i) {
		// reset and hideFragments must come first. The chosen tab below then overrides the reset
		// colours, and hiding both fragments leaves only the selected one visible once the
		// transaction commits.
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		reset();// 重置颜色
		hideFragments(transaction);
		switch (i) {
		case 0:// 正在进行的活动
			tv_RunningActivity.setTextColor(Color.rgb(241, 39, 20));
			tv_RunningActivity.setBackgroundColor(Color.rgb(255, 255, 255));
			// A null field means the fragment was never added or restored, so it is added with the
			// same tag initView looks it up by. Otherwise the existing instance is only shown.
			if (mRunningActivityFragment == null) {
				mRunningActivityFragment = new RunningActivityFragment();
				transaction.add(R.id.mContent, mRunningActivityFragment, "running");
			} else {
				transaction.show(mRunningActivityFragment);
			}
			break;
		case 1:// 已结束的活动
			tv_EnddingActivity.setTextColor(Color.rgb(241, 39, 20));
			tv_EnddingActivity.setBackgroundColor(Color.rgb(255, 255, 255));
			if (mEnddingActivityFragment == null) {
				mEnddingActivityFragment = new EnddingActivityFragment();
				transaction.add(R.id.mContent, mEnddingActivityFragment, "endding");
			} else {
				transaction.show(mEnddingActivityFragment);
			}
			break;
		default:
			break;
		}
		// commitAllowingStateLoss lets a tap after the state has been saved still commit instead
		// of throwing. That change is then lost if the activity is recreated.
		transaction.commitAllowingStateLoss();
	}

	/**
	 * 将Fragment全部隐藏
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (mRunningActivityFragment != null) {
			transaction.hide(mRunningActivityFragment);
		}
		if (mEnddingActivityFragment != null) {
			transaction.hide(mEnddingActivityFragment);
		}
	}

	/**
	 * 将所有的文字设置为初始状态
	 */
	private void reset() {
		// Unselected look is white text on red (241, 39, 20); select inverts it to red on white
		// for the chosen tab.
		tv_EnddingActivity.setTextColor(Color.rgb(255, 255, 255));
		tv_EnddingActivity.setBackgroundColor(Color.rgb(241, 39, 20));
		tv_RunningActivity.setTextColor(Color.rgb(255, 255, 255));
		tv_RunningActivity.setBackgroundColor(Color.rgb(241, 39, 20));
	}
}
