/*
 * Runs a four-tab bottom bar that swaps fragments inside R.id.content. A tap reaches select
 * through onClick. select greys every tab with reset, hides every existing fragment, then
 * highlights the chosen tab and adds its fragment on first use or shows the cached one, all in one
 * transaction. A broadcast receiver is registered in initEvent and unregistered in onDestroy. It
 * calls select with the rebuild codes 4 and 5, which replace a fragment with a new instance.
 */
package com.ln.hearben;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ln.data.Basic;
import com.ln.fragment.ActivityFragment;
import com.ln.fragment.HomePageFragment;
import com.ln.fragment.MyselfFragment;
import com.ln.fragment.TestFragment;
import com.ln.utils.SysApplication;

public class MainActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Each tab is a clickable container plus an icon and a label. reset greys every icon and
	 * label, and select recolors the chosen pair.
	 */
	private LinearLayout ly_main_HomePage;
	private ImageView iv_main_HomePage;
	private TextView tv_main_HomePage;

	private LinearLayout ly_main_Activity;
	private ImageView iv_main_Activity;
	private TextView tv_main_Activity;

	private LinearLayout ly_main_Test;
	private ImageView iv_main_Test;
	private TextView tv_main_Test;

	private LinearLayout ly_main_Myself;
	private ImageView iv_main_Myself;
	private TextView tv_main_Myself;

	/**
	 * The four fragments are created lazily and stay null until their tab is first selected. The
	 * null checks in select and hideFragments rely on that.
	 */
	private FragmentManager mFragmentManager;
	private HomePageFragment mHomePageFragment;
	private MyselfFragment mMyselfFragment;
	private TestFragment mTestFragment;
	private ActivityFragment mActivityFragment;

	/**
	 * For "action.ReLoadingMySelfInfo", each of the three select calls commits its own
	 * transaction. select(5) adds a new Myself fragment. select(4) hides it and adds a new Test
	 * fragment. select(0) hides both and leaves the home tab highlighted and visible.
	 */
	private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("action.reLoading")) {// 考试
				Log.i("mlog", "执行广播");
				select(4);
			} else if (action.equals("action.ReLoadingMySelfInfo")) {// 重新加载我的josn数据
				select(5);
				select(4);// 考试
				select(0);// 首页重新加载数据
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The no-title window feature is requested before setContentView, because Android rejects
		// that request once content has been set.
		setContentView(R.layout.activity_main);
		SysApplication.getInstance().close();// 关闭其他界面
		SysApplication.getInstance().addActivity(this);// 将本界面添加到管理中
		// initView must run before initEvent and select, since both use the views it looks up.
		initView();
		initEvent();
		select(0);// 初始化首页
	}

	private void initEvent() {
		IntentFilter intentFilter = new IntentFilter();// 注册广播
		intentFilter.addAction("action.reLoading");
		intentFilter.addAction("action.ReLoadingMySelfInfo");// 重新加载我的
		this.registerReceiver(mRefreshBroadcastReceiver, intentFilter);
		ly_main_HomePage.setOnClickListener(this);// 添加监听
		ly_main_Activity.setOnClickListener(this);
		ly_main_Test.setOnClickListener(this);
		ly_main_Myself.setOnClickListener(this);
	}

	private void initView() {
		mFragmentManager = getSupportFragmentManager();// 获得操作的fragmentmanager
		// 主页
		ly_main_HomePage = (LinearLayout) findViewById(R.id.ly_main_HomePage);
		iv_main_HomePage = (ImageView) findViewById(R.id.iv_main_HomePage);
		tv_main_HomePage = (TextView) findViewById(R.id.tv_main_HomePage);
		// 活动
		ly_main_Activity = (LinearLayout) findViewById(R.id.ly_main_Activity);
		iv_main_Activity = (ImageView) findViewById(R.id.iv_main_Activity);
		tv_main_Activity = (TextView) findViewById(R.id.tv_main_Activity);
		// 考试
		ly_main_Test = (LinearLayout) findViewById(R.id.ly_main_Test);
		iv_main_Test = (ImageView) findViewById(R.id.iv_main_Test);
		tv_main_Test = (TextView) findViewById(R.id.tv_main_Test);
		// 我
		ly_main_Myself = (LinearLayout) findViewById(R.id.ly_main_Myself);
		iv_main_Myself = (ImageView) findViewById(R.id.iv_main_Myself);
		tv_main_Myself = (TextView) findViewById(R.id.tv_main_Myself);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.ly_main_HomePage:// 主页
			select(0);
			break;
		case R.id.ly_main_Activity:// 活动
			select(1);
			break;
		case R.id.ly_main_Test:// 考试
			select(2);
			break;
		case R.id.ly_main_Myself:// 个人
			select(3);
			break;
		default:
			break;
		}
	}

	/**
	 * Codes 0 to 3 reuse a cached fragment when one exists. Codes 4 to 6 always create a new
	 * instance and rebind the field. For example, select(2) with mTestFragment already set only
	 * shows it, while select(4) adds a fresh TestFragment.
	 */
	private void select(int i) {
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		reset();
		hideFragments(transaction);
		switch (i) {
		case 0:
			iv_main_HomePage.setImageResource(R.drawable.main_shouye1);
			tv_main_HomePage.setTextColor(Color.rgb(240, 21, 1));
			if (mHomePageFragment == null) {
				mHomePageFragment = new HomePageFragment();
				transaction.add(R.id.content, mHomePageFragment);
			} else {
				transaction.show(mHomePageFragment);
			}
			break;
		case 1:
			iv_main_Activity.setImageResource(R.drawable.main_huodong1);
			tv_main_Activity.setTextColor(Color.rgb(240, 21, 1));
			if (mActivityFragment == null) {
				mActivityFragment = new ActivityFragment();
				transaction.add(R.id.content, mActivityFragment);
			} else {
				transaction.show(mActivityFragment);
			}
			break;
		case 2:
			iv_main_Test.setImageResource(R.drawable.main_kaoshi1);
			tv_main_Test.setTextColor(Color.rgb(240, 21, 1));
			if (mTestFragment == null) {
				mTestFragment = new TestFragment();
				transaction.add(R.id.content, mTestFragment);
			} else {
				transaction.show(mTestFragment);
			}
			break;
		case 3:
			iv_main_Myself.setImageResource(R.drawable.main_wo1);
			tv_main_Myself.setTextColor(Color.rgb(240, 21, 1));
			if (mMyselfFragment == null) {
				mMyselfFragment = new MyselfFragment();
				transaction.add(R.id.content, mMyselfFragment);
			} else {
				transaction.show(mMyselfFragment);
			}
			break;
		// hideFragments ran before the field is overwritten, so the earlier instance is already
		// hidden when the new one is added.
		case 4:// 考试 重新加载数据
			iv_main_Test.setImageResource(R.drawable.main_kaoshi1);
			tv_main_Test.setTextColor(Color.rgb(240, 21, 1));
			mTestFragment = new TestFragment();
			transaction.add(R.id.content, mTestFragment);
			break;
		case 5:// 我重新加载数据
			iv_main_Myself.setImageResource(R.drawable.main_wo1);
			tv_main_Myself.setTextColor(Color.rgb(240, 21, 1));
			mMyselfFragment = new MyselfFragment();
			transaction.add(R.id.content, mMyselfFragment);
			break;
		case 6:// 活动 重新加载数据
			iv_main_Activity.setImageResource(R.drawable.main_huodong1);
			tv_main_Activity.setTextColor(Color.rgb(240, 21, 1));
			mActivityFragment = new ActivityFragment();
			transaction.add(R.id.content, mActivityFragment);
			break;
		}
		// commitAllowingStateLoss does not throw if the state has already been saved. This matters
		// for a broadcast arriving while the activity is stopped, but such a change can be lost if
		// the activity is later restored.
		transaction.commitAllowingStateLoss();
	}

	private void hideFragments(FragmentTransaction transaction) {
		if (mHomePageFragment != null) {
			transaction.hide(mHomePageFragment);
		}

		if (mActivityFragment != null) {
			transaction.hide(mActivityFragment);
		}

		if (mTestFragment != null) {
			transaction.hide(mTestFragment);
		}
		if (mMyselfFragment != null) {
			transaction.hide(mMyselfFragment);
		}
	}

	/**
	 * Sets every tab to the unselected drawable and grey rgb(99, 99, 99). select then paints one
	 * tab red with rgb(240, 21, 1).
	 */
	private void reset() {
		iv_main_HomePage.setImageResource(R.drawable.main_shouye2);
		tv_main_HomePage.setTextColor(Color.rgb(99, 99, 99));

		iv_main_Activity.setImageResource(R.drawable.main_huodong2);
		tv_main_Activity.setTextColor(Color.rgb(99, 99, 99));

		iv_main_Test.setImageResource(R.drawable.main_kaoshi2);
		tv_main_Test.setTextColor(Color.rgb(99, 99, 99));

		iv_main_Myself.setImageResource(R.drawable.main_wo2);
		tv_main_Myself.setTextColor(Color.rgb(99, 99, 99));
	}

	private long backTime;

	/**
	 * backTime starts at 0, so the first back press always shows the prompt and is consumed. A
	 * press 1500 ms after that prompt is not over 2000, so it falls through to the default back
	 * handling. A press 2500 ms after the prompt shows the prompt again and restarts the window.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long curTime = System.currentTimeMillis();
			if (curTime - backTime > 2000) {
				backTime = curTime;
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initEvent; the shared Basic.UserId is then reset to an
		// empty string.
		unregisterReceiver(mRefreshBroadcastReceiver);// 销毁广播
		Basic.UserId = "";// 用户主键置空
	}

}
