/*
 * Shows a pull-to-refresh list of party transfer records fetched page by page. initData starts a
 * background thread that calls mapDevelopTransfer with the current page index and size and posts
 * the reply to handler. The handler clears the thread reference and passes successful replies to
 * GetData, which appends rows. The inherited isRequestData flag and the thread reference keep
 * initData from starting a second request while one is running. onRefresh and onLoadMore clear the
 * flag and set the page before calling initData again.
 */
package com.ln.commonpages;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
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

public class PartyBuildMapDevelopPage2 extends CommPager implements
		PullToRefreshRelativeLayout.OnRefreshListener {

	private View view;
	private LinearLayout mLinearLayout;// 线性布局，所有View的集合,区域局部刷新用到mLinearLayout
	private PromptMessage mPromptMessage;// 消息提示活动
	private PullToRefreshRelativeLayout mRefreshRelativeLayout;
	private PullToRefreshScrollView mRefreshScrollView;
	private RelativeLayout rl_test_nothing;
	/**
	 * 1-based page to request; page 1 replaces the list, later pages append to it.
	 */
	private int PagerIndex = 1;// 分页当前索引,默认从第一页开始
	private int PagerTotal = 10;// 默认每页10条数据， 滚动是每次请求10条数据，加载完所有后不再滚动
	private Thread thread;
	/**
	 * Set by onRefresh and onLoadMore; while it is false, initData shows the loading prompt.
	 */
	private boolean status = false;
	/**
	 * Page count from the last successful reply; it is 0 before one, so a load-more before any
	 * success sends no request.
	 */
	private int totalPage;

	public PartyBuildMapDevelopPage2(Context mContext) {
		super(mContext);
	}

	@Override
	public View initView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.pagedangshibaike, null);
		initView();
		return view;
	}

	@Override
	public void initData() {

		// Nothing starts while isRequestData is true or a thread is still referenced. The flag is
		// set true afterwards either way, so later calls do nothing until onRefresh or onLoadMore
		// clears it.
		if (!isRequestData && thread == null) {
			if (!status) {
				mPromptMessage.LoadingPrompt(false, "正在加载");
			}
			thread = new Thread() {
				public void run() {
					String result = Basic.inTerfaceLoading.mapDevelopTransfer(
							PagerIndex, PagerTotal);
					Message msg = new Message();
					msg.what = 0;
					msg.obj = result;
					handler.sendMessage(msg);
				};
			};
			if (!thread.isAlive()) {
				thread.start();
			}
		}
		isRequestData = true;
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			mPromptMessage.CloseLoadingRelativeLayout(0);
			stopThread();
			if (msg.what == 0) {
				try {
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					String success = jsonObject.getString("success");
					if (success.equals("true")) {
						rl_test_nothing.setVisibility(View.INVISIBLE);
						GetData(jsonObject);
					} else {
						// Step back so the next load-more requests the failed page again; page 1
						// stays as it is.
						if (PagerIndex > 1) PagerIndex--;
						mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.FAIL);
						mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.FAIL);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (PagerIndex > 1) PagerIndex--;
					mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.FAIL);
					mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.FAIL);
				}
			}
		};
	};

	private void GetData(JSONObject response) {
		try {
			JSONObject jsonObject = response.getJSONObject("data");
			totalPage = jsonObject.getInt("TotalPage");

			mRefreshScrollView.isLoadMore = jsonObject.getInt("TotalRecord") > PagerTotal;
			// This leaves load-more on unless the current page equals TotalPage, e.g. on for page
			// 2 of 3 and off for page 3 of 3.
			mRefreshScrollView.isLoadMore = PagerIndex == totalPage ? false
					: true;
			// A dataList sent as JSON null ends paging and reports success while keeping the rows
			// already shown.
			if (jsonObject.getString("dataList").equals("null")) {
				mRefreshScrollView.isLoadMore = false;
				mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.SUCCEED);
				mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.SUCCEED);
				return;
			}
			JSONArray jsonArray = jsonObject.getJSONArray("dataList");
			// A refresh starts again at page 1, so the old rows are removed before the new ones
			// are added.
			if (PagerIndex == 1) {
				mLinearLayout.removeAllViews();
			}
			if (jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					View v = View.inflate(getContext(),
							R.layout.item_listview_develop_transfer, null);
					TextView name = (TextView) v
							.findViewById(R.id.develop_transfer_name);
					TextView type = (TextView) v
							.findViewById(R.id.develop_transfer_type);
					TextView partyOld = (TextView) v
							.findViewById(R.id.develop_transfer_party1);
					TextView partyNew = (TextView) v
							.findViewById(R.id.develop_transfer_party2);
					TextView time = (TextView) v
							.findViewById(R.id.develop_transfer_time);
					JSONObject data = jsonArray.getJSONObject(i);
					name.setText(data.getString("Name"));
					type.setText("类型：" + data.getString("TransferTypeName"));
					time.setText("转移日期："
							+ data.getString("TransferDateTime"));
					partyOld.setText(data
							.getString("TransOutPartyOrganizationName"));
					partyNew.setText(data
							.getString("TransInPartyOrganizationName"));
					mLinearLayout.addView(v, new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT));
				}
				mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.SUCCEED);
				mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.SUCCEED);
			} else {
				mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.SUCCEED);
				mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.SUCCEED);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/*
	 * 停止线程
	 */
	private void stopThread() {
		// Only the reference is cleared, and that is what lets initData start the next request;
		// the running thread is not interrupted.
		if (thread != null) {
			thread = null;
		}
	}

	/*
	 * 初始化控件
	 */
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
		status = true;
		PagerIndex = 1;
		PagerTotal = 10;
		isRequestData = false;
		initData();
	}

	@Override
	public void onLoadMore(PullToRefreshRelativeLayout layout) {
		status = true;
		PagerIndex+= 1;
		// Past the last page no request is sent. With totalPage 3, a load-more on page 3 moves
		// PagerIndex to 4, turns load-more off and just finishes the gesture.
		if (PagerIndex > totalPage) {
			mRefreshScrollView.isLoadMore = false;
			mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.SUCCEED);
		} else {
			isRequestData = false;
			initData();
		}

	}

}
