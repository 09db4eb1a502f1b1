/*
 * Lists news items page by page from Basic.inTerfaceLoading.ZhiShiJingShen with pull-to-refresh
 * and load-more. Tapping a row opens WebViewActivity with that item's ContentId. initData runs the
 * request on a background thread and posts its reply string to a Handler on the main thread. The
 * Handler either passes a successful JSON reply to GetData or marks both pull indicators failed.
 * GetData sets the load-more flag from the page count, then replaces or appends rows, whose images
 * load through the ImageLoader singleton that initOptions configures in onCreate before the first
 * request.
 */
package com.ln.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ln.data.Basic;
import com.ln.hearben.R;
import com.ln.webview.WebViewActivity;
import com.quaranix.android.lib.PromptMessage;
import com.quaranix.android.widget.PullToRefreshRelativeLayout;
import com.quaranix.android.widget.PullToRefreshRelativeLayout.OnRefreshListener;
import com.quaranix.android.widget.PullToRefreshScrollView;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsEventActivity extends Activity implements OnClickListener,
		OnRefreshListener {
	private PromptMessage mPromptMessage;
	private LinearLayout ly_return;
	private PullToRefreshRelativeLayout mRefreshRelativeLayout;
	private PullToRefreshScrollView mRefreshScrollView;
	private int PagerIndex = 1;
	/**
	 * Second argument of each request, and the count that TotalRecord is compared with; onRefresh
	 * sets it back to 10.
	 */
	private int PagerTotal = 10;
	/**
	 * Held from the start of a request until its reply is handled, so initData starts no second
	 * request meanwhile.
	 */
	private Thread thread;
	/**
	 * TotalPage from the last successful reply; onLoadMore uses it to stop before asking past the
	 * end.
	 */
	private int totalPage;
	/**
	 * Set by the first pull; from then on the loading prompt is no longer shown.
	 */
	private boolean status = false;
	private DisplayImageOptions options;
	private LinearLayout ly_newsEventLinearLayout;
	private RelativeLayout rl_lesson_nothing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_event);
		// initView must come first because initEvent and initData use the views it finds. options
		// is built before the first reply can reach GetData.
		initView();
		initEvent();
		initOptions();
		initData();
	}

	protected void initOptions() {
		// Background image loads run below normal priority, newest requests first, with disc cache
		// files named by MD5.
		ImageLoaderConfiguration mImageLoaderConfiguration = new ImageLoaderConfiguration.Builder(
				this)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs().build();
		ImageLoader.getInstance().init(mImageLoaderConfiguration);

		// The loading, empty-URI and failure states all show defaultimg, and loaded images are
		// kept in memory and on disc.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defaultimg)
				.showImageForEmptyUri(R.drawable.defaultimg)
				.showImageOnFail(R.drawable.defaultimg).resetViewBeforeLoading(false)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(false)
				.build();
	}

	private void GetData(JSONObject obj) {
		try {
			JSONObject data = obj.getJSONObject("data");
			totalPage = data.getInt("TotalPage");
			if (data.getInt("TotalRecord") > PagerTotal) {
				mRefreshScrollView.isLoadMore = true;
			} else {
				mRefreshScrollView.isLoadMore = false;
			}
			// This page check sets the flag that stays. For example, TotalPage 4 with PagerIndex 4
			// turns load-more off, and PagerIndex 2 turns it on.
			if (PagerIndex == totalPage) {
				mRefreshScrollView.isLoadMore = false;
			} else {
				mRefreshScrollView.isLoadMore = true;
			}
			// A JSON null dataList reads as the text "null". It shows the empty view and returns
			// before the load-more indicator is closed.
			if (data.getString("dataList").equals("null")) {
				mRefreshScrollView.isLoadMore = false;
				rl_lesson_nothing.setVisibility(View.VISIBLE);
				mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.SUCCEED);
				return;
			}
			JSONArray mJsonArray = data.getJSONArray("dataList");
			// Page 1 replaces the existing rows; later pages append below them.
			if (PagerIndex == 1) {
				ly_newsEventLinearLayout.removeAllViews();
			}
			if (mJsonArray.length() > 0) {
				for (int i = 0; i < mJsonArray.length(); i++) {
					View view = View.inflate(getApplicationContext(),
							R.layout.item_listview, null);
					LinearLayout ly_item = (LinearLayout) view
							.findViewById(R.id.ly_item);
					ImageView iv_titlePic = (ImageView) view
							.findViewById(R.id.iv_titlePic);
					TextView tv_titleName = (TextView) view
							.findViewById(R.id.tv_titleName);
					TextView tv_titleSend = (TextView) view
							.findViewById(R.id.tv_titleData);
					TextView tv_titleResourse = (TextView) view
							.findViewById(R.id.tv_titleResourse);

					JSONObject mJSONObject = mJsonArray.getJSONObject(i);
					// Copied into a final local so each row's click listener opens its own item.
					final String ContentId = mJSONObject.getString("ContentId");
					tv_titleName.setText(mJSONObject.getString("Title"));
					Log.i("mlog", "Title:" + mJSONObject.getString("Title"));
					tv_titleResourse.setText(mJSONObject
							.getString("partyOrgName"));
					tv_titleSend
							.setText(mJSONObject.getString("ReleaseDateTime"));
					if (mJSONObject.getString("Img") != null) {
						ImageLoader.getInstance().displayImage(
								mJSONObject.getString("Img"), iv_titlePic,
								options);
					}
					view.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getApplicationContext(),
									WebViewActivity.class);
							// The item's id and a fixed title string are passed as extras.
							intent.putExtra("ContentId", ContentId);
							intent.putExtra("Name", "指示精神");
							startActivity(intent);
						}
					});
					ly_newsEventLinearLayout.addView(view);
				}
			}
			// The empty view shows only when no rows exist after this page, so an empty later page
			// keeps earlier rows visible.
			rl_lesson_nothing.setVisibility(ly_newsEventLinearLayout.getChildCount() == 0 ? View.VISIBLE : View.GONE);
			mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.SUCCEED);
			mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.SUCCEED);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initData() {
		if (thread == null) {
			if (status == false) {
				mPromptMessage.LoadingPrompt(false, "正在加载");
			}
			thread = new Thread() {
				public void run() {
					String mString = Basic.inTerfaceLoading.ZhiShiJingShen(
							PagerIndex, PagerTotal);
					Message msg = new Message();
					msg.what = 0;
					msg.obj = mString;
					// The reply goes to the main thread with what set to 0, the only case the
					// Handler acts on.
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

	/**
	 * Created on the main thread, so views may be updated here. A reply whose success is not
	 * "true", or that is not JSON, ends the pull as failed and takes back a load-more's page.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mPromptMessage.CloseLoadingRelativeLayout(0);
			// Clearing the thread before parsing lets the next pull start a request even when this
			// reply fails.
			StopThread();
			switch (msg.what) {
			case 0:
				try {
					JSONObject obj = new JSONObject(msg.obj.toString());
					if (obj.getString("success").equals("true")) {
						GetData(obj);
					} else {
						mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.FAIL);
						mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.FAIL);
						if (PagerIndex > 1) {
							PagerIndex--;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.FAIL);
					mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.FAIL);
					if (PagerIndex > 1) {
						PagerIndex--;
					}
				}
				break;

			default:
				break;
			}
		}
	};

	private void initEvent() {
		// Only the return button uses this activity as its listener, so onClick needs to handle
		// just that id.
		ly_return.setOnClickListener(this);
	}

	private void initView() {
		ly_return = (LinearLayout) findViewById(R.id.ly_return);
		ly_newsEventLinearLayout = (LinearLayout) findViewById(R.id.ly_newsEventLinearLayout);
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage));
		mRefreshRelativeLayout = (PullToRefreshRelativeLayout) findViewById(R.id.mRefreshRelativeLayout);
		mRefreshRelativeLayout.setOnRefreshListener(this);
		mRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.mRefreshScrollView);
		rl_lesson_nothing = (RelativeLayout)findViewById(R.id.rl_lesson_nothing);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ly_return:
			this.finish();
			break;
		}
	}

	@Override
	public void onRefresh(PullToRefreshRelativeLayout parent) {
		status = true;
		PagerIndex = 1;
		// Resets paging so the first page is fetched again with the starting page size.
		PagerTotal = 10;
		initData();
	}

	@Override
	public void onLoadMore(PullToRefreshRelativeLayout parent) {
		status = true;
		PagerIndex++;
		// Past the last page no request is made. For example, with totalPage 3, a pull from page 3
		// makes PagerIndex 4, turns load-more off and goes back to 3.
		if (PagerIndex > totalPage) {
			mRefreshScrollView.isLoadMore = false;
			PagerIndex--;
			mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.SUCCEED);
		} else {
			initData();
		}
	}
}
