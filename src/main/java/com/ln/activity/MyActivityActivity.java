/*
 * Lists the user's activities in pages of PagerTotal rows. Each page is fetched with WoDeHuoDong
 * on a worker thread and rendered on the main thread by handler and GetData. A pull-down or the
 * action.reFlash broadcast restarts at page 1 and replaces the list, and pulling up loads the next
 * page and appends it. thread allows one request at a time and is cleared when its reply arrives.
 * The receiver registered in initView is unregistered in onDestroy.
 */
package com.ln.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的活动: the activities the user has signed up for, page by page. A row opens
 * DetailActivityActivity with its ActivityId; "action.reFlash" reloads the list. 扫一扫 opens
 * CaptureActivity, the sign-in at an activity by its QR code.
 */
public class MyActivityActivity extends Activity implements
		PullToRefreshRelativeLayout.OnRefreshListener {
	/**
	 * 1-based number of the page to request; 1 also means the reply replaces the list instead of
	 * extending it.
	 */
	private int PagerIndex = 1;
	/**
	 * Rows per page sent with every request.
	 */
	private int PagerTotal = 10;
	/**
	 * Page count from the last reply; load more stays enabled while PagerIndex is below it.
	 */
	private int totalPage;
	private LinearLayout ly_return;
	private LinearLayout mListLinearLayout;
	private PullToRefreshRelativeLayout mRefreshRelativeLayout;
	private PullToRefreshScrollView mRefreshScrollView;
	private RelativeLayout rl_NoActivity;
	private PromptMessage mPromptMessage;
	private DisplayImageOptions options;
	/**
	 * The request in flight, or null; initData starts nothing while it is set.
	 */
	private Thread thread;
	/**
	 * False until the first pull, so the full-screen loading prompt shows only for the first load;
	 * later loads use the pull layout's own indicator.
	 */
	private boolean status = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myactivity);
		initOptions();
		initView();
		initData();
	}

	private void initView() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("action.reFlash");
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(mRefreshBroadcastReceiver, filter);
		mListLinearLayout = (LinearLayout) findViewById(R.id.mListLinearLayout);
		mRefreshRelativeLayout = (PullToRefreshRelativeLayout) findViewById(R.id.mRefreshRelativeLayout);
		mRefreshRelativeLayout.setOnRefreshListener(this);
		mRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.mRefreshScrollView);
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage));
		rl_NoActivity = (RelativeLayout) findViewById(R.id.rl_NoActivity);
		ly_return = (LinearLayout) findViewById(R.id.ly_return);
		ly_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.ly_ErWeiMa).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(), CaptureActivity.class));
			}
		});
	}

	/**
	 * Sets up the ImageLoader singleton, then options that show defaultimg while loading, for an
	 * empty URI and on failure, caching in memory and on disk.
	 */
	protected void initOptions() {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
				.build();
		ImageLoader.getInstance().init(config);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defaultimg)
				.showImageForEmptyUri(R.drawable.defaultimg)
				.showImageOnFail(R.drawable.defaultimg).resetViewBeforeLoading(false)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(false)
				.build();
	}

	private void initData() {
		// When a request is running, the call returns without starting another.
		if (thread == null) {
			if (status == false) {
				mPromptMessage.LoadingPrompt(false, "正在加载");
			}
			thread = new Thread() {
				@Override
				public void run() {
					String result = Basic.inTerfaceLoading.WoDeHuoDong(PagerIndex, PagerTotal);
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

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The prompt is closed and thread is cleared for every reply, including failures, so
			// the next pull can start a request.
			mPromptMessage.CloseLoadingRelativeLayout(0);
			thread = null;
			try {
				JSONObject obj = new JSONObject(msg.obj.toString());
				if (obj.getString("success").equals("true")) {
					GetData(obj);
				} else {
					// On failure there is no next page, the empty-state panel shows, and the pull
					// indicator is closed.
					mRefreshScrollView.isLoadMore = false;
					rl_NoActivity.setVisibility(View.VISIBLE);
					mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.SUCCEED);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	private void GetData(JSONObject obj) throws JSONException {
		rl_NoActivity.setVisibility(View.GONE);
		JSONObject data = obj.getJSONObject("data");
		// A JSON null list means the user has joined nothing.
		if (data.getString("dataList").equals("null")) {
			mListLinearLayout.removeAllViews();
			mRefreshScrollView.isLoadMore = false;
			rl_NoActivity.setVisibility(View.VISIBLE);
			mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.SUCCEED);
			return;
		}
		// Example: with TotalPage 3, PagerIndex 2 keeps load more on, and at PagerIndex 3 it turns
		// off.
		totalPage = data.getInt("TotalPage");
		mRefreshScrollView.isLoadMore = PagerIndex < totalPage;
		// Page 1 replaces the rows; later pages are appended after the rows already shown.
		if (PagerIndex == 1) {
			mListLinearLayout.removeAllViews();
		}
		JSONArray dataList = data.getJSONArray("dataList");
		for (int i = 0; i < dataList.length(); i++) {
			JSONObject json = dataList.getJSONObject(i);
			View itemView = View.inflate(getApplicationContext(), R.layout.item_listview4, null);
			ImageView iv_Activity = (ImageView) itemView.findViewById(R.id.iv_Activity);
			TextView tv_Activity_title = (TextView) itemView.findViewById(R.id.tv_Activity_title);
			TextView tv_Activity_data = (TextView) itemView.findViewById(R.id.tv_Activity_data);
			TextView tv_Activity_site = (TextView) itemView.findViewById(R.id.tv_Activity_site);
			// The image loads asynchronously, and defaultimg shows until it arrives or if it
			// fails.
			ImageLoader.getInstance().displayImage(json.getString("Img"), iv_Activity, options);
			tv_Activity_title.setText(json.getString("Title"));
			tv_Activity_data.setText(json.getString("StartDateTime"));
			// A null ActivitySite arrives as "null" and is shown as empty text.
			tv_Activity_site.setText(json.getString("ActivitySite").equals("null") ? "" : json.getString("ActivitySite"));
			// Captured per row, so each click opens its own activity.
			final String ActivityId = json.getString("ActivityId");
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(), DetailActivityActivity.class);
					intent.putExtra("ActivityId", ActivityId);
					startActivity(intent);
				}
			});
			mListLinearLayout.addView(itemView);
		}
		// Both indicators are closed, since either a pull or a load-more may have started this
		// request.
		mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.SUCCEED);
		mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.SUCCEED);
	}

	@Override
	public void onRefresh(PullToRefreshRelativeLayout view) {
		status = true;
		PagerIndex = 1;
		initData();
	}

	@Override
	public void onLoadMore(PullToRefreshRelativeLayout view) {
		status = true;
		// Moves to the next page before loading; GetData appends its rows because PagerIndex is no
		// longer 1.
		PagerIndex++;
		initData();
	}

	private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads from page 1 without changing status, so the loading prompt shows only if no
			// pull has happened yet.
			PagerIndex = 1;
			initData();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mRefreshBroadcastReceiver);
	}
}
