/*
 * Drives the fragment container mContent from the rg_menu tabs. onCreate shows the first list and
 * checks rb1, and each later tab change calls select with the tab's index, rb1 as 0 and rb2 as 1.
 * The back row closes the screen through onClick.
 */
package com.ln.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.ln.hearben.R;
import com.ln.target.fragment.MyBeConnFragment;
import com.ln.target.fragment.MyConnFragment;

/**
 * 我的结对: two tabs, the people I pair with (MyConnFragment) and the people who pair with me
 * (MyBeConnFragment). The "ID" extra (the current user) is read by the fragments from this
 * activity's intent.
 */
public class MyConnTargetActivity extends FragmentActivity implements View.OnClickListener {

	private LinearLayout ly_return;
	private RadioGroup radioGroup;
	private FragmentManager mFragmentManager;
	private MyConnFragment mMyConnFragment;
	private MyBeConnFragment mMyBeConnFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_conn_target);
		initView();
		// select(0) runs before the listener is attached, so checking rb1 next does not select the
		// first tab a second time.
		select(0);
		radioGroup.check(R.id.rb1);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb1:
					select(0);
					break;
				case R.id.rb2:
					select(1);
					break;
				default:
					break;
				}
			}
		});
	}

	private void initView() {
		mFragmentManager = getSupportFragmentManager();
		ly_return = (LinearLayout) findViewById(R.id.ly_return);
		radioGroup = (RadioGroup) findViewById(R.id.rg_menu);
		ly_return.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ly_return:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 选中: each fragment is added once and then only shown or hidden, so it loads its list once.
	 */
	private void select(int i) {
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		// Both fragments are hidden first, so only the one chosen below is visible after the
		// commit.
		if (mMyConnFragment != null) {
			transaction.hide(mMyConnFragment);
		}
		if (mMyBeConnFragment != null) {
			transaction.hide(mMyBeConnFragment);
		}
		switch (i) {
		case 0:// 我结对的人
			if (mMyConnFragment == null) {
				mMyConnFragment = new MyConnFragment();
				transaction.add(R.id.mContent, mMyConnFragment);
			} else {
				transaction.show(mMyConnFragment);
			}
			break;
		case 1:// 与我结对的人
			if (mMyBeConnFragment == null) {
				mMyBeConnFragment = new MyBeConnFragment();
				transaction.add(R.id.mContent, mMyBeConnFragment);
			} else {
				transaction.show(mMyBeConnFragment);
			}
			break;
		default:
			break;
		}
		// commitAllowingStateLoss commits even after the activity state has been saved; such a
		// change may be lost if the activity is recreated.
		transaction.commitAllowingStateLoss();
	}
}
