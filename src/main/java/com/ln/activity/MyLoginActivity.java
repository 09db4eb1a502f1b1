/*
 * Lists the user's login records in pages, fetched on a background thread for Basic.UserId.
 * initData posts the reply of MyLoginJiLu to handler. handler clears the thread guard and passes a
 * successful reply to GetData, which adds one row per record with its time and device.
 * Pull-to-refresh starts again at page 1, and load-more requests the next page while it is within
 * totalPage.
 */
package com.ln.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ln.data.Basic;
import com.ln.hearben.R;
import com.quaranix.android.lib.PromptMessage;
import com.quaranix.android.widget.PullToRefreshRelativeLayout;
import com.quaranix.android.widget.PullToRefreshScrollView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyLoginActivity extends Activity implements
		PullToRefreshRelativeLayout.OnRefreshListener {
	// 分页当前页面和总页面
	private int PagerIndex = 1;// 加载页数
	/**
	 * The page size, also compared with TotalRecord in GetData.
	 */
	private int PagerTotal = 10;// 每页加载条数
	/**
	 * Taken from the last successful reply; it is 0 before the first one arrives.
	 */
	private int totalPage;

	private PullToRefreshScrollView mRefreshScrollView;
	private PullToRefreshRelativeLayout mRefreshRelativeLayout;

	private PromptMessage mPromptMessage;
	private RelativeLayout rl_report_nothing;
	private LinearLayout mLinearLayout;
	private LinearLayout ly_return;
	// 开启线程
	private Thread thread;
	private boolean status = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mylogin);
		initView();
		initData();
	}

	private void initView() {
		mRefreshRelativeLayout = (PullToRefreshRelativeLayout) findViewById(R.id.mRefreshRelativeLayout);
		mRefreshRelativeLayout.setOnRefreshListener(this);
		mRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.mRefreshScrollView);
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage));
		rl_report_nothing = (RelativeLayout) findViewById(R.id.rl_report_nothing);
		mLinearLayout = (LinearLayout) findViewById(R.id.ly_report_mLinearLayout);
		ly_return = (LinearLayout) findViewById(R.id.ly_return);
		ly_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initData() {
		// 开启线程请求我的登录记录数据
		if (thread == null) {
			// This prompt is shown for every request, including refresh and load-more.
			mPromptMessage.LoadingPrompt(false, "正在加载");
			thread = new Thread() {
				public void run() {
					String str = "";
					// A blocking call off the main thread; it reads PagerIndex at run time, so the
					// value set by the gesture is the one sent.
					str = Basic.inTerfaceLoading.MyLoginJiLu(Basic.UserId, PagerIndex, PagerTotal);
					Message m = new Message();
					m.what = 0;
					m.obj = str;
					handler.sendMessage(m);
				}
			};
			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}

	private void StopThread() {
		if (thread != null) {
			thread = null;
		}
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			// The prompt is closed and the guard cleared before parsing, so a malformed reply
			// still allows the next request.
			mPromptMessage.CloseLoadingRelativeLayout(0);
			StopThread();
			JSONObject jobj;
			switch (msg.what) {
			case 0:
				try {
					jobj = new JSONObject(msg.obj.toString());
					if (jobj.getString("success").equals("true")) {
						mLinearLayout.setVisibility(View.VISIBLE);
						GetData(jobj);
					} else if (jobj.getString("success").equals("false")) {
						rl_report_nothing.setVisibility(View.VISIBLE);
						// Steps a failed later page back so that a retry asks for the same page
						// again.
						if (PagerIndex > 1) PagerIndex--;
						mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.FAIL);
						mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.FAIL);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A reply that cannot be parsed is handled like a failure: the page steps back
					// and both gestures end as failed.
					if (PagerIndex > 1) PagerIndex--;
					mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.FAIL);
					mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.FAIL);
				}
				break;
			}
		}
	};

	/**
	 * 解析json数据
	 * 
	 * @param jobj
	 */
	private void GetData(JSONObject jobj) {

		try {
			// 获取总数、总页码
			JSONObject jsonObj_PagerBean = jobj.getJSONObject("data");

			// Used by onLoadMore as the upper bound for PagerIndex.
			totalPage = jsonObj_PagerBean.getInt("TotalPage");

			// 刷新列表
			if (jsonObj_PagerBean.getInt("TotalRecord") > PagerTotal) {
				mRefreshScrollView.isLoadMore = true;
			} else {
				mRefreshScrollView.isLoadMore = false;
			}

			// 判断是否还有数据，不显示更多
			if (PagerIndex == totalPage) {
				// The page comparison runs last and sets the final isLoadMore; on page 2 of 2 it
				// turns off.
				mRefreshScrollView.isLoadMore = false;
			} else {
				mRefreshScrollView.isLoadMore = true;
			}

			// getString turns a JSON null dataList into the text "null", which this branch treats
			// as no records.
			if (jsonObj_PagerBean.getString("dataList").equals("null")) {
				mRefreshScrollView.isLoadMore = false;
				rl_report_nothing.setVisibility(View.VISIBLE);
				mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.SUCCEED);
				mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.SUCCEED);
			} else {
				JSONArray jsonArray = jsonObj_PagerBean
						.getJSONArray("dataList");

				// Page 1 replaces the old rows (the empty view shows until rows come), and later
				// pages are appended.
				if (PagerIndex == 1) {
					// Page 1 clears the old rows; later pages keep them and add to the end.
					mLinearLayout.removeAllViews();
					rl_report_nothing.setVisibility(View.VISIBLE);
				}

				if (jsonArray.length() > 0) {
					rl_report_nothing.setVisibility(View.GONE);

					for (int i = 0; i < jsonArray.length(); i++) {
						// Each record inflates a new item_login row, which is added in reply
						// order.
						JSONObject jsonObj = jsonArray.getJSONObject(i);
						// 动态的加载登录记录的子集条目
						View child = View.inflate(getApplicationContext(),
								R.layout.item_login, null);
						TextView tv_logintime = (TextView) child
								.findViewById(R.id.tv_logintime);
						TextView tv_loginway = (TextView) child
								.findViewById(R.id.tv_loginway);
						ImageView iv_loginway = (ImageView) child
								.findViewById(R.id.iv_loginway);
						// 填充控件数据
						tv_logintime
								.setText(jsonObj.getString("LoginTimeFormat"));
						// Only ClientDevice "AdminPC" shows the PC label and icon; any other value
						// shows the mobile ones.
						tv_loginway
								.setText((jsonObj.getString("ClientDevice")
										.equals("AdminPC")) ? "PC端" : "移动端");
						iv_loginway
								.setImageResource((jsonObj
										.getString("ClientDevice").equals("AdminPC")) ? R.drawable.pc
										: R.drawable.mobile);

						mLinearLayout.addView(child);
					}
					// 刷新完成后再刷新布局
					mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.SUCCEED);
					mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.SUCCEED);
				} else {
					// An empty later page keeps the rows already shown and just ends the gestures.
					mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.SUCCEED);
					mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.SUCCEED);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onRefresh(PullToRefreshRelativeLayout view) {
		// 刷新
		status = true;
		// Going back to page 1 makes GetData replace the list.
		PagerIndex = 1;
		PagerTotal = 10;
		initData();
	}

	@Override
	public void onLoadMore(PullToRefreshRelativeLayout view) {
		// 加载更多
		status = true;
		// With totalPage 2, a load-more after page 2 sets the index to 3, which is past the bound,
		// so no request is made.
		PagerIndex++;
		if (PagerIndex > totalPage) {
			mRefreshScrollView.isLoadMore = false;
			mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.SUCCEED);
		} else {
			initData();
		}
	}

}
