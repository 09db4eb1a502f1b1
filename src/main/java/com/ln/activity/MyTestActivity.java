/*
 * Shows a pull-to-refresh list of records fetched page by page through
 * Basic.inTerfaceLoading.WoDeKaoShi. initData runs that call on a background thread and posts the
 * reply string to a Handler on the main thread. The Handler parses the JSON and passes a
 * successful reply to GetData, which inflates one row per record. The thread field works as a busy
 * flag: it is set when a request starts and cleared in the Handler, so only one request is
 * outstanding at a time. onRefresh and onLoadMore change PagerIndex before asking for the next
 * request.
 */
package com.ln.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ln.data.Basic;
import com.ln.hearben.R;
import com.quaranix.android.lib.PromptMessage;
import com.quaranix.android.widget.PullToRefreshRelativeLayout;
import com.quaranix.android.widget.PullToRefreshRelativeLayout.OnRefreshListener;
import com.quaranix.android.widget.PullToRefreshScrollView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTestActivity extends Activity implements OnRefreshListener {
	private LinearLayout ly_return;
	private LinearLayout mLinearLayout;
	private PullToRefreshRelativeLayout mRefreshRelativeLayout;
	private PullToRefreshScrollView mRefreshScrollView;
	/**
	 * Non-null from the start of a request until its reply is handled; while it is set, initData
	 * starts nothing.
	 */
	private Thread thread;
	private int totalPage;
	/**
	 * One-based page to request next. Page 1 replaces the list, and later pages append to it.
	 */
	private int PagerIndex = 1;
	private int PagerTotal = 20;
	private PromptMessage mPromptMessage;
	/**
	 * False only for the first load, so the loading prompt appears when the screen opens but not
	 * for pulls.
	 */
	private boolean status = false;
	private RelativeLayout rl_test_nothing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mytest);
		initView();
		// initView must run first because initData uses mPromptMessage.
		initData();
	}

	private void initView() {
		mRefreshRelativeLayout = (PullToRefreshRelativeLayout) findViewById(R.id.mRefreshRelativeLayout);
		mRefreshRelativeLayout.setOnRefreshListener(this);
		mRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.mRefreshScrollView);
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage));
		rl_test_nothing = (RelativeLayout) findViewById(R.id.rl_test_nothing);
		mLinearLayout = (LinearLayout) findViewById(R.id.ly_test_mLinearLayout);
		ly_return = (LinearLayout) findViewById(R.id.ly_return);
		ly_return.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MyTestActivity.this.finish();
			}
		});
	}

	private void initData() {
		if (thread == null) {
			if (status == false) {
				mPromptMessage.LoadingPrompt(false, "正在加载");
			}
			thread = new Thread() {
				public void run() {
					// Runs off the main thread; the reply string reaches the Handler as msg.obj
					// with what set to 0.
					String result = Basic.inTerfaceLoading.WoDeKaoShi(
							PagerIndex, PagerTotal);
					Message msg = new Message();
					msg.what = 0;
					msg.obj = result;
					handler.sendMessage(msg);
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
		public void handleMessage(Message msg) {
			// Clearing the thread here, on the main thread, lets the next pull start a new
			// request.
			mPromptMessage.CloseLoadingRelativeLayout(0);
			StopThread();
			switch (msg.what) {
			case 0:
				try {
					JSONObject obj = new JSONObject(msg.obj.toString());
					if (obj.getString("success").equals("true")) {
						mLinearLayout.setVisibility(View.VISIBLE);
						GetData(obj);
					} else if (obj.getString("success").equals("false")) {
						mRefreshScrollView.isLoadMore = false;
						rl_test_nothing.setVisibility(View.VISIBLE);
						mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.SUCCEED);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}
	};

	private void GetData(JSONObject obj) {
		try {
			JSONObject data = obj.getJSONObject("data");
			totalPage = data.getInt("TotalPage");
			// For example, with TotalPage 3, reaching page 3 turns load-more off, while pages 1
			// and 2 leave it on.
			if (PagerIndex == totalPage) {
				mRefreshScrollView.isLoadMore = false;
			} else {
				mRefreshScrollView.isLoadMore = true;
			}
			JSONArray dataList = data.getJSONArray("dataList");
			if (PagerIndex == 1) {
				mLinearLayout.removeAllViews();
			}
			if (dataList.length() > 0) {
				for (int i = 0; i < dataList.length(); i++) {
					JSONObject record = dataList.getJSONObject(i);
					View view = View.inflate(getApplicationContext(),
							R.layout.item_test, null);
					TextView tv_test_Name = (TextView) view
							.findViewById(R.id.tv_test_Name);
					TextView tv_test_Data = (TextView) view
							.findViewById(R.id.tv_test_Data);
					TextView tv_test_Point = (TextView) view
							.findViewById(R.id.tv_test_Point);
					tv_test_Name.setText(record.getString("Title"));
					tv_test_Data.setText(record
							.getString("CreatedDateTime"));
					// Android's getString turns a JSON null into the text "null", so a null score
					// shows as blank.
					if (record.getString("Score").equals("null")) {
						tv_test_Point.setText("");
					} else {
						tv_test_Point.setText(record.getString("Score"));
					}
					mLinearLayout.addView(view);
				}
			}
			// Both indicators are closed because either a refresh or a load-more gesture may have
			// started this request.
			mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.SUCCEED);
			mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.SUCCEED);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRefresh(PullToRefreshRelativeLayout parent) {
		status = true;
		PagerIndex = 1;
		initData();
	}

	@Override
	public void onLoadMore(PullToRefreshRelativeLayout parent) {
		status = true;
		// Advances before initData, so the background thread requests the new page.
		PagerIndex++;
		initData();
	}

}
