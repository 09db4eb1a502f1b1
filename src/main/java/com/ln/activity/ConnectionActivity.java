/*
 * Hosts two pages, PartyPage and NoPartyPage, in a ViewPager kept in step with a two-button radio
 * group. It also has a side drawer that lists organizations fetched in the background. onCreate
 * binds the views, starts the fetch with initdanglist, builds the drawer and its toggle, then
 * installs the pages. The reply reaches a main-thread handler, and GetData turns it into
 * OrganizationBean items for an LvAdapter that also receives the pages, drawer and list. Leaving
 * through the return button or the back key clears both pages' static state and
 * Basic.IsOrganization.
 */
package com.ln.activity;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ln.common.CommPager;
import com.ln.commonpages.NoPartyPage;
import com.ln.commonpages.PartyPage;
import com.ln.data.Basic;
import com.ln.hearben.R;
import com.ln.silde.LvAdapter;
import com.ln.silde.OrganizationBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionActivity extends FragmentActivity implements View.OnClickListener{

	private RadioButton 				rb1, rb2;
	private ViewPager 					vp;
	private RelativeLayout 				rl_return,rl_admin;
	private TextView 					tv_Party, tv_NoParty;
	private View 						view_party, view_noparty;
	private DrawerLayout 				mDrawerLayout;
	private ActionBarDrawerToggle 		mDrawerToggle;
	private CharSequence 				mTitle;
	private String[] 					mPlanetTitles = { "11", "22", "33", "44" };
	private CharSequence 				mDrawerTitle;
	private ListView 					lv;
	private RadioGroup 					radioGroup;
	private ArrayList<CommPager> 		pages;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_connection);
		initView();
		initEvent();
		// The fetch starts before the drawer and pages exist. This works because the handler runs
		// on the main looper, so GetData cannot run until onCreate returns.
		initdanglist();
		mTitle = mDrawerTitle = getTitle();
		initDrawerLayout();

		// Ties the drawer's open and close events to a rebuild of the options menu.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.drawable.backselect, R.string.drawer_open, R.string.drawer_close) {
			/** Called when a drawer has settled in a completely closed state. */
			public void onDrawerClosed(View view) {
				invalidateOptionsMenu(); // creates call to
											// onPrepareOptionsMenu()
			}

			/** Called when a drawer has settled in a completely open state. */
			public void onDrawerOpened(View drawerView) {
				invalidateOptionsMenu(); // creates call to
											// onPrepareOptionsMenu()
			}
		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		// List order fixes the index mapping: 0 is PartyPage and rb1, 1 is NoPartyPage and rb2.
		pages = new ArrayList<CommPager>();
		pages.add(new PartyPage(this));
		pages.add(new NoPartyPage(this));

		vp.setAdapter(new MyPageAdapter());
		vp.setCurrentItem(0);
		vp.setOffscreenPageLimit(0);
		// Loads page 0 directly so the first page has data without waiting for a page change.
		pages.get(0).initData();
		// The listener is attached after this call, so this initial check does not call back into
		// the pager.
		radioGroup.check(R.id.rb1);

		// Radio to page; the listener at 311 goes page to radio. Each direction selects the item
		// already showing, so the two do not loop.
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
				default:
					break;
				}
			}
		});
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Runs on every selection, so returning to a page calls its initData again.
				pages.get(position).initData();
				switch (position) {
				case 0:
					radioGroup.check(R.id.rb1);
					break;
				case 1:
					radioGroup.check(R.id.rb2);
					break;

				default:
					break;
				}

			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	/**
	 * Clears the thread reference first, so a later initdanglist call could fetch again; only a
	 * "true" success fills the drawer list.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			stopThread();
			if (msg.what == 0) {
				try {
					JSONObject jb = new JSONObject(msg.obj.toString());
					if (jb.getString("success").equals("true")) {
						Log.i("mlog", "党组织列表的信息获取成功");
						GetData(jb);
					} else {
						Log.i("mlog", "党组织列表的信息获取失败");
					}
				} catch (JSONException e) {
					Log.i("mlog", "党组织列表的信息获取接口出现异常");
					e.printStackTrace();
				}
			}
		}
	};
	private Thread thread;
	private List<OrganizationBean> Organizationlist;

	/**
	 * Same single-request pattern as the other screens: the thread is created only when no request
	 * is pending.
	 */
	private void initdanglist() {
		if (thread == null) {
			thread = new Thread() {
				@Override
				public void run() {
					String value = Basic.inTerfaceLoading.Organization();
					Message message = new Message();
					message.what = 0;
					message.obj = value;
					handler.sendMessage(message);
				}
			};
			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}

	/**
	 * When using the ActionBarDrawerToggle, you must call it during
	 * onPostCreate() and onConfigurationChanged()...
	 */

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * Page views belong to the CommPager objects and are reused. The pager only attaches and
	 * detaches them, and matches a view to its page by identity.
	 */
	@SuppressWarnings("deprecation")
	private class MyPageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View root_view = pages.get(position).getRoot_view();
			container.addView(root_view);
			return root_view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	// 获取数值
	private void GetData(JSONObject jb) {
		try {
			// A new list on each reply; an empty "data" array still installs an adapter, with no
			// rows.
			Organizationlist = new ArrayList<OrganizationBean>();
			JSONArray jArray = jb.getJSONArray("data");
			if (jArray.length() > 0) {
				for (int i = 0; i < jArray.length(); i++) {
					OrganizationBean bean = new OrganizationBean();
					JSONObject job = jArray.getJSONObject(i);
					bean.setPartyOrganizationId(job.getString("PartyOrganizationId"));
					bean.setShortName(job.getString("ShortName"));
					Organizationlist.add(bean);
				}
			}
			LvAdapter adapter = new LvAdapter(Organizationlist, this, pages,
					mDrawerLayout, lv);
			lv.setAdapter(adapter);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void stopThread() {
		if (thread != null) {
			thread = null;
		}
	}

	/** drawerlayout 的初始化 */
	private void initDrawerLayout() {

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// Draws a shadow beside the drawer on its start edge.
		mDrawerLayout.setDrawerShadow(R.drawable.backselect,
				GravityCompat.START);

	}

	private void initEvent() {
		rl_return.setOnClickListener(this);
		rl_admin.setOnClickListener(this);

	}

	private void initView() {
		lv = (ListView) findViewById(R.id.lv);
		rl_return = (RelativeLayout) findViewById(R.id.rl_return);
		rl_admin = (RelativeLayout) findViewById(R.id.rl_admin);
		// Only super administrators see the drawer button; INVISIBLE keeps its space in the title
		// bar.
		if(Basic.IsSuperAdministrator)
		{
			rl_admin.setVisibility(View.VISIBLE);
		}
		else
		{
			rl_admin.setVisibility(View.INVISIBLE);
		}
		vp = (ViewPager) findViewById(R.id.vp);
		rb1 = (RadioButton) findViewById(R.id.rb1);
		rb2 = (RadioButton) findViewById(R.id.rb2);
		radioGroup = (RadioGroup) findViewById(R.id.rg_menu);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_return:
			// Resets the shared organization flag and both pages' static state before closing;
			// onKeyDown does the same for the back key.
			Basic.IsOrganization=false;
			PartyPage.Clear();
			NoPartyPage.Clear();
			finish();
			break;
		case R.id.rl_admin:
			// The ListView is the drawer child, so passing it opens that drawer.
			mDrawerLayout.openDrawer(lv);
			break;
		default:
			break;
		}

	}

	/** 选中状态重置 */
	private void reset() {
		tv_Party.setTextColor(Color.rgb(255, 0, 0));
		view_party.setBackgroundColor(Color.rgb(255, 0, 0));
		tv_NoParty.setTextColor(Color.rgb(0, 0, 0));
		view_noparty.setBackgroundColor(Color.rgb(0, 0, 0));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press counts; a held key's repeats fall through to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			PartyPage.Clear();
			NoPartyPage.Clear();
			Basic.IsOrganization=false;
			ConnectionActivity.this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
