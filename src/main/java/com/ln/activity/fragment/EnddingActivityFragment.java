/*
 * Shows a paged list of activities read from the reply's Finishlist key. initData fetches one page
 * on a worker thread, the handler parses the JSON reply on the UI looper, and GetData appends one
 * row per entry to a LinearLayout inside a pull-to-refresh scroll view. Pull to refresh resets
 * PagerIndex to 1, while load more increments it before the request and the handler steps it back
 * on a failed reply. Only one list request runs at a time, because initData does nothing until the
 * handler clears thread. Tapping a row opens DetailActivityActivity with that entry's ActivityId.
 */
package com.ln.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ln.activity.DetailActivityActivity;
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
 * initView registers this fragment with the pull-to-refresh widget, so the widget calls onRefresh
 * and onLoadMore back here.
 */
public class EnddingActivityFragment extends Fragment implements PullToRefreshRelativeLayout.OnRefreshListener {
	/**
	 * Page count from the last successful reply, compared with PagerIndex to decide whether load
	 * more stays enabled.
	 */
	private int totalPage;
	private DisplayImageOptions options;
	private LinearLayout mListLinearLayout;
	private PullToRefreshRelativeLayout mRefreshRelativeLayout;
	private PromptMessage mPromptMessage;
	private PullToRefreshScrollView mRefreshScrollView;
	/**
	 * The 1-based page requested next; page 1 also means existing rows are cleared before the new
	 * ones are added.
	 */
	private int PagerIndex = 1;
	/**
	 * Passed with PagerIndex to every list request and never changed here.
	 */
	private int PagerTotal = 10;
	private RelativeLayout rl_NoActivity;
	private View view;
	/**
	 * Fragments need a public no-argument constructor so the system can recreate them.
	 */
	public EnddingActivityFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The order matters: initOptions sets up the image loader before any row asks for an
		// image, and initView must bind mPromptMessage before initData shows the prompt on it.
		view = inflater.inflate(R.layout.fragment_activity_runningactivity,
				container, false);
		// 初始化Options
		initOptions();
		// 实例化组件
		initView();
		initEvent();
		// 初始化数据
		initData();
		return view;
	}

	/**
	 * Renders one page of a reply that was already checked for success=true, hiding the
	 * empty-state view first so it shows only when the reply has no list.
	 */
	private void GetData(JSONObject root) {
		rl_NoActivity.setVisibility(View.GONE);
		try {
			JSONObject jsondata = root.getJSONObject("data");
			// org.json's getString returns a JSON null as the text null, so this branch handles a
			// reply with no list: load more is turned off, the empty view is shown and only the
			// refresh animation is ended.
			if (jsondata.getString("Finishlist").equals("null")) {
				mRefreshScrollView.isLoadMore = false;
				rl_NoActivity.setVisibility(View.VISIBLE);
				// 没有内容了，去掉下拉刷新动画
				mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.SUCCEED);
				return;
			} else {
				JSONObject finishList = jsondata.getJSONObject("Finishlist");
				totalPage = finishList.getInt("TotalPage");
				// For example, with TotalPage 3 and PagerIndex 3 load more is turned off, while
				// PagerIndex 2 keeps it on; equality is the only stop test.
				if (PagerIndex == totalPage) {
					mRefreshScrollView.isLoadMore = false;
				} else {
					mRefreshScrollView.isLoadMore = true;
				}
				JSONArray dataList = finishList.getJSONArray("dataList");
				// 如果是第一页，就清除所有布局
				if (PagerIndex == 1) {
					mListLinearLayout.removeAllViews();
				}
				if (dataList.length()>0) {
					for (int i = 0; i < dataList.length(); i++) {
						JSONObject json = dataList.getJSONObject(i);

						// Each row is a newly inflated view that is never recycled, so rows from
						// earlier pages stay in the layout until page 1 is loaded again.
						View itemView = View.inflate(getActivity().getApplicationContext(),
							R.layout.item_listview3, null);
						ImageView iv_Activity = (ImageView)itemView.findViewById(R.id.iv_Activity);
						TextView tv_Activity_title = (TextView) itemView.findViewById(R.id.tv_Activity_title);
						TextView tv_Activity_data = (TextView) itemView.findViewById(R.id.tv_Activity_data);
						TextView tv_Activity_site = (TextView) itemView.findViewById(R.id.tv_Activity_site);
						TextView tv_Activity_num = (TextView) itemView.findViewById(R.id.tv_Activity_num);
	
						// Img is taken as a path relative to a fixed server base, and the shared
						// options show the default image while loading or after a failure.
						ImageLoader.getInstance().displayImage("http://203.0.113.10:924/"+ json.getString("Img"),
						iv_Activity,options);
						tv_Activity_title.setText(json.getString("Title"));
						tv_Activity_data.setText(json.getString("StartDateTime"));
						// A JSON null site becomes an empty label rather than the word null.
						if (json.getString("ActivitySite").equals("null")) {
							tv_Activity_site.setText("");
						} else {
							tv_Activity_site.setText(json.getString("ActivitySite"));
						}
						tv_Activity_num.setText(json.getString("JoinCount"));
						// Copied into a final local so that each row's click listener keeps its
						// own id.
						final String ActivityId = json.getString("ActivityId");
						itemView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent (getActivity().getApplicationContext(), DetailActivityActivity.class);
								intent.putExtra("ActivityId", ActivityId);
								startActivity(intent);
							}
						});
						mListLinearLayout.addView(itemView);
					}
				}
				// Both animations are ended because the same handler path serves pull to refresh
				// and load more.
				mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.SUCCEED);
				// 控制上拉加载没有更多动画显示消失
				mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.SUCCEED);
			}
		} catch (JSONException e) {
			// On a parse error the finish calls after the failing read are skipped.
			e.printStackTrace();
		}
	}

	/**
	 * Non-null while a list request is pending, and cleared only by stopThread in the handler.
	 */
	private Thread thread;
	/**
	 * Stays false until the first pull or load more, so only the initial load shows the full
	 * loading prompt; after that the pull widget shows its own animation.
	 */
	private boolean status = false;
	private void initData() {
		// A call made while a request is pending returns without effect, even though the caller
		// has already changed PagerIndex.
		if (thread == null) {
			if (status == false) {
				mPromptMessage.LoadingPrompt(false, "正在加载");
			}
			thread = new Thread() {

				@Override
				public void run() {
					// This runs off the UI thread, so the reply string is handed to the handler as
					// message 0 instead of touching views here.
					String result = Basic.inTerfaceLoading.ActivityList(PagerIndex, PagerTotal);
					Message message = new Message();
					message.what = 0;
					message.obj = result;
					handler.sendMessage(message);
				}
			};
			// 判断线程是否在执行
			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}

	private void stopThread() {
		if (thread != null) {
			thread = null;
		}
	}

	/**
	 * The handler is bound to the looper of the thread that creates the fragment, so handleMessage
	 * and GetData touch views there and not on the worker.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
				// The prompt is closed and thread is cleared before anything else, so a new
				// request can start even if this reply is then dropped.
				mPromptMessage.CloseLoadingRelativeLayout(0);
			stopThread();
			// A reply that arrives after the fragment has left its activity has nothing to show.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
				case 0:
					try {
						JSONObject root = new JSONObject(msg.obj.toString());
						if (root.getString("success").equals("true")) {
							Log.i("mlog", "首页的信息获取成功");
							GetData(root);
						} else {
							Log.i("mlog", "首页的信息获取失败");
							mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.FAIL);
							mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.FAIL);
							// Undoes the increment made by onLoadMore, so the next load more asks
							// for the same page again; for example, if page 3 fails, PagerIndex
							// returns to 2. Page 1 is never decremented.
							if (PagerIndex > 1) {
								PagerIndex--;
							}
						}
					} catch (JSONException e) {
						Log.i("mlog", "首页的信息获取接口出现异常");
						e.printStackTrace();
						mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.FAIL);
						mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.FAIL);
						if (PagerIndex > 1) {
							PagerIndex--;
						}
					}
					break;
			}
		}
	};


	/**
	 * Binds the views from the inflated layout; this must run before initData, which uses the
	 * prompt and the list.
	 */
	private void initView() {
		mListLinearLayout = (LinearLayout) view
				.findViewById(R.id.mListLinearLayout);
		mRefreshRelativeLayout = (PullToRefreshRelativeLayout) view
				.findViewById(R.id.mRefreshRelativeLayout);
		mRefreshRelativeLayout.setOnRefreshListener(this);
		mRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.mRefreshScrollView);
		mPromptMessage = new PromptMessage(
				view.findViewById(R.id.mPromptMessage));
		rl_NoActivity = (RelativeLayout) view.findViewById(R.id.rl_NoActivity);
	}

	private void initEvent() {
	}

	/**
	 * Configures the shared ImageLoader singleton. LIFO order loads the most recently requested
	 * images first, memory keeps one cached size per image, and disk cache files get MD5-based
	 * names. The display options use the same default image for loading, an empty URI and failure,
	 * and cache images in memory and on disk.
	 */
	protected void initOptions() {
		// 图片加载显示的配置
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getActivity()).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defaultimg)
				.showImageForEmptyUri(R.drawable.defaultimg)
				.showImageOnFail(R.drawable.defaultimg).resetViewBeforeLoading(false)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(false)
				.build();
	}

	/**
	 * Resets to page 1, which makes GetData clear all rows when the reply arrives.
	 */
	public void onRefresh(PullToRefreshRelativeLayout view) {
		status = true;
		PagerIndex = 1;
		initData();

	}

	@Override
	public void onLoadMore(PullToRefreshRelativeLayout view) {
		status = true;
		// Advanced before the request is sent; the handler steps it back if the reply fails.
		PagerIndex++;
		initData();
	}
}
