/*
 * Shows a paged list of users with name, number, organisation and login time. initData fetches
 * page PagerIndex of size PagerTotal from mapBasicInfo3 on a worker thread and posts the result to
 * handler on the page's own thread, which parses it and builds the rows. Page 1 replaces the rows
 * and later pages add to them. Pull-to-refresh resets to page 1, and load-more asks for the next
 * page until totalPage is passed.
 */
package com.ln.commonpages;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ln.common.CommPager;
import com.ln.data.Basic;
import com.ln.hearben.R;
import com.quaranix.android.lib.PromptMessage;
import com.quaranix.android.widget.PullToRefreshRelativeLayout;
import com.quaranix.android.widget.PullToRefreshScrollView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PartyBuildMapBasicInfoPage3 extends CommPager implements
		PullToRefreshRelativeLayout.OnRefreshListener {

	private LinearLayout mLinearLayout;
	private PromptMessage mPromptMessage;
	private View view;
	private Thread thread;
	private PullToRefreshRelativeLayout mRefreshRelativeLayout;
	private PullToRefreshScrollView mRefreshScrollView;
	/**
	 * The 1-based page number sent with each request. onRefresh sets it to 1, onLoadMore raises
	 * it, and a failed response steps it back.
	 */
	private int PagerIndex = 1;
	private int PagerTotal = 10;
	/**
	 * The loading prompt appears only while this is false, that is, before the first refresh or
	 * load-more.
	 */
	private boolean status = false;
	/**
	 * Total page count from the most recent successful response; it is 0 until then.
	 */
	private int totalPage;
	private RelativeLayout rl_test_nothing;

	public PartyBuildMapBasicInfoPage3(Context context) {
		super(context);
	}

	@Override
	public View initView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.pagedangshibaike, null);
		initView();
		return view;
	}

	@Override
	public void initData() {
		// isRequestData is set true after every call, so repeated calls do nothing until onRefresh
		// or onLoadMore clears it.
		if (!isRequestData) {
			if (thread == null) {
				if (!status) {
					mPromptMessage.LoadingPrompt(false, "正在加载");
				}
				thread = new Thread() {
					public void run() {
						String result = Basic.inTerfaceLoading.mapBasicInfo3(
								PagerIndex, PagerTotal);
						Message message = new Message();
						message.what = 0;
						message.obj = result;
						handler.sendMessage(message);
					}
				};
				if (thread.isAlive() == false) {
					thread.start();
				}
			}
		}
		// This is set whether or not a request was started, including when one was already
		// pending.
		isRequestData = true;
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			mPromptMessage.CloseLoadingRelativeLayout(0);
			// The thread reference is cleared first, so the next refresh or load-more can start a
			// request whatever this response holds.
			stopThread();
			String state = "";
			if (msg.what == 0) {
				JSONObject jO;
				try {
					jO = new JSONObject(msg.obj.toString());
					state = jO.getString("success");
					// A response whose success is not "true" leaves the list and the empty-state
					// view as they were, and ends the pull as failed.
					if (state.equals("true")) {
						rl_test_nothing.setVisibility(View.INVISIBLE);
						GetData(jO);
					} else {
						// Stepping back undoes the increment from onLoadMore, so the next
						// load-more asks for the same page again. For example, page 3 fails and
						// the index becomes 2, so the next load-more asks for 3. The index never
						// goes below 1.
						if (PagerIndex > 1) PagerIndex--;
						mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.FAIL);
						mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.FAIL);
					}
				} catch (JSONException e) {
					// A response that cannot be parsed is handled like an unsuccessful one: the
					// page index steps back and both pulls end as failed.
					e.printStackTrace();
					if (PagerIndex > 1) PagerIndex--;
					mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.FAIL);
					mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.FAIL);
				}
			}
		}
	};

	// 获取数据
	private void GetData(JSONObject jO) {
		try {
			JSONArray jA;
			JSONObject jO_dataList = jO.getJSONObject("data");
			totalPage = jO_dataList.getInt("TotalPage");
			mRefreshScrollView.isLoadMore = jO_dataList.getInt("TotalRecord") > PagerTotal;
			// Load-more stays enabled while the page just loaded is not the last. Page 2 of 5
			// gives true; page 5 of 5 gives false.
			mRefreshScrollView.isLoadMore = PagerIndex != totalPage;
			// A JSON null dataList reads back as the string "null". It counts as no more data:
			// load-more is disabled and both pulls end as succeeded without touching the rows.
			if (jO_dataList.getString("dataList").equals("null")) {
				mRefreshScrollView.isLoadMore = false;
				mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.SUCCEED);
				mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.SUCCEED);
			} else {
				jA = jO_dataList.getJSONArray("dataList");
				// Only the first page clears the list; later pages add their rows under those
				// already shown.
				if (PagerIndex == 1) {
					mLinearLayout.removeAllViews();
				}
				if (jA.length() > 0) {
					for (int i = 0; i < jA.length(); i++) {
						// The row is inflated with no parent, so its layout params are given at
						// addView: full width, wrapped height.
						View row = View
								.inflate(
										getContext(),
										R.layout.item_listview_basic_info,
										null);
						TextView basic_info_name = (TextView) row
								.findViewById(R.id.basic_info_name);
						TextView basic_info_number = (TextView) row
								.findViewById(R.id.basic_info_number);
						TextView basic_info_bumen = (TextView) row
								.findViewById(R.id.basic_info_bumen);
						TextView basic_info_login = (TextView) row
								.findViewById(R.id.basic_info_login);
						JSONObject jO_Data = jA.getJSONObject(i);
						basic_info_name.setText(jO_Data.getString("UserName"));
						basic_info_number.setText("工号：" + jO_Data.getString("UserNo"));
						basic_info_bumen.setText(jO_Data
								.getString("PartyOrganizationName"));
						basic_info_login.setText("登陆时间："
								+ jO_Data.getString("LoginTime"));
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						mLinearLayout.addView(row, layoutParams);
					}
					mRefreshRelativeLayout
							.refreshFinish(PullToRefreshRelativeLayout.SUCCEED);
					mRefreshRelativeLayout
							.loadmoreFinish(PullToRefreshRelativeLayout.SUCCEED);
				} else {
					// An empty array still ends both pulls as succeeded. On page 1 the list has
					// just been cleared, so it stays empty.
					mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.SUCCEED);
					mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.SUCCEED);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * This only drops the reference; it does not stop a running thread.
	 */
	private void stopThread() {
		if (thread != null) {
			thread = null;
		}
	}

	private void initView() {
		mLinearLayout = (LinearLayout) view.findViewById(R.id.ly_mLinearLayout);
		mPromptMessage = new PromptMessage(
				view.findViewById(R.id.mPromptMessage));
		mRefreshRelativeLayout = (PullToRefreshRelativeLayout) view
				.findViewById(R.id.mRefreshRelativeLayout);
		mRefreshRelativeLayout.setOnRefreshListener(this);
		mRefreshScrollView = (PullToRefreshScrollView) view
				.findViewById(R.id.mRefreshScrollView);
		rl_test_nothing = (RelativeLayout) view
				.findViewById(R.id.rl_test_nothing);
	}

	@Override
	public void onRefresh(PullToRefreshRelativeLayout layout) {
		// Resetting to page 1 and clearing isRequestData lets initData send a fresh first-page
		// request; status true keeps the loading prompt hidden.
		status = true;
		PagerIndex = 1;
		PagerTotal = 10;
		isRequestData = false;
		initData();
	}

	@Override
	public void onLoadMore(PullToRefreshRelativeLayout layout) {
		status = true;
		// The index is raised before the check. With totalPage 3 and index 3 it becomes 4, which
		// is more than 3, so load-more is disabled and no request is sent. The index stays at 4
		// until a refresh resets it.
		PagerIndex++;
		// totalPage is 0 until the first response arrives, so load-more before that only disables
		// itself, ends the pull and sends no request.
		if (PagerIndex > totalPage) {
			mRefreshScrollView.isLoadMore = false;
			mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.SUCCEED);
		} else {
			// Clearing the flag is what allows initData to send the request for the new page.
			isRequestData = false;
			initData();
		}
	}
}
