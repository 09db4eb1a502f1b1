/*
 * Shows one paged list of articles in a pull-to-refresh scroll view and opens a tapped article in
 * WebViewActivity. initData starts a worker thread that calls Basic.inTerfaceLoading.LiangXueYiZuo
 * with the current page, the page size and 7, then posts the reply string to handler. The handler
 * parses the reply, and GetData adds one row per dataList item to mLinearLayout, clearing it first
 * on page 1. Pull-down (onRefresh) resets to page 1 and pull-up (onLoadMore) advances PagerIndex;
 * both go back through initData, which only sends when isRequestData is false and thread is null.
 */
package com.ln.commonpages;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ln.common.CommPager;
import com.ln.data.Basic;
import com.ln.hearben.R;
import com.ln.webview.WebViewActivity;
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

public class TwoLearnDoWayPage extends CommPager implements PullToRefreshRelativeLayout.OnRefreshListener {

	/** 页面布局 **/
	private View view;
	/** 加载更多布局 **/
	private LinearLayout mLinearLayout;
	/** 第一页 **/
	private int PagerIndex = 1;
	/** 每页条数 **/
	private int PagerTotal = 10;
	/** 总页数 **/
	private int totalPage;
	/** 刷新控件 **/
	private PullToRefreshRelativeLayout mRefreshRelativeLayout;
	/**
	 * GetData and GetDataNew set its isLoadMore flag, and onLoadMore clears it once PagerIndex
	 * passes the last page.
	 */
	private PullToRefreshScrollView mRefreshScrollView;
	/** 刷新数据状态 **/
	private boolean status = false;

	/** 数据 **/
	private String json;

	/** 网络提交 **/
	private Thread thread;
	private Thread thread2;
	private Thread thread3;
	private Thread thread4;
	private Dialog dialog;

	/** 提示 **/
	private PromptMessage mPromptMessage;

	/**
	 * Empty-state view: shown when the reply's dataList is null or page 1 comes back with no rows,
	 * and hidden as soon as rows are added.
	 */
	private RelativeLayout rl_lesson_nothing;

	private DisplayImageOptions options;

	/**
	 * 0加载数据
	 * */
	private Handler handler = new Handler() {
		// A Handler built without a Looper argument belongs to the thread that created the page,
		// so these view updates run there while the request itself ran on the worker thread. Each
		// reply first closes the loading prompt and clears thread, which lets the next initData
		// call start a new request.
		@Override
		public void handleMessage(android.os.Message msg) {
			mPromptMessage.CloseLoadingRelativeLayout(0);
			StopThread();
			switch (msg.what) {
			case 0:
				try {
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					// A success value other than "true" leaves the list as it is, and so does a
					// reply that is not JSON; both end the pull as failed.
					if (jsonObject.getString("success").equals("true")) {
						GetData(jsonObject, "PartyEducationList");
					} else {
						// onLoadMore raised PagerIndex before asking, so a failed page is stepped
						// back: if page 3 fails, PagerIndex returns to 2 and the next pull-up asks
						// for page 3 again. Page 1 is never decremented.
						if (PagerIndex > 1)
							PagerIndex--;
						mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.FAIL);
						mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.FAIL);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (PagerIndex > 1)
						PagerIndex--;
					mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.FAIL);
					mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.FAIL);
				}
				break;

			}
		};
	};

	public TwoLearnDoWayPage(Context context) {
		super(context);
	}

	@Override
	public View initView(LayoutInflater mInflater) {
		view = mInflater.inflate(R.layout.page_zhutijiaoyu, null);
		initOptions();
		initView();
		return view;
	}

	@Override
	public void initData() {
		// Both gates must pass: isRequestData is cleared only by onRefresh and onLoadMore, and
		// thread stays non-null from here until the handler gets the reply, so a pull made while a
		// request is pending sends nothing.
		if (!isRequestData) { // 判断数据是否已经加载过
			if (thread == null) {
				// status stays false only until the first pull, so just the first load shows the
				// full loading prompt; later loads rely on the pull widget's own indicator.
				if (!status) {
					mPromptMessage.LoadingPrompt(false, "正在加载");
				}
				thread = new Thread() {
					@Override
					public void run() {
						// Runs off the main thread; whatever string comes back, even one that is
						// not JSON, goes to the handler, which turns a parse failure into a failed
						// pull.
						String data = Basic.inTerfaceLoading.LiangXueYiZuo(
								PagerIndex, PagerTotal, 7);
						Message msg = new Message();
						msg.what = 0;
						msg.obj = data;
						handler.sendMessage(msg);
					};
				};
				if (!thread.isAlive()) {
					thread.start();
				}
			}
		}
		// Set even when no thread was started, so nothing more is sent until a pull clears it
		// again.
		isRequestData = true;
	}

	@Override
	protected void initOptions() {

		// The configuration goes to the shared ImageLoader singleton, so it governs image loading
		// for the whole process; options holds the per-row display settings that GetData passes to
		// displayImage.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getContext())
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defaultimg)
				// 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.defaultimg)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.defaultimg)
				// 设置图片加载/解码过程中错误时候显示的图片
				.resetViewBeforeLoading(false)
				// 设置图片在下载前是否重置，复位
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true)
				// 设置下载的图片是否缓存在SD卡中
				.considerExifParams(false).build();
	}

	/**
	 * Reads paging and rows one level deeper, under data.<key>, and builds rows from item_listview5
	 * without an image.
	 */
	private void GetDataNew(JSONObject map, String key) {
		try {
			map = map.getJSONObject("data");
			map = map.getJSONObject(key);
			totalPage = map.getInt("TotalPage");
			// Only the page comparison decides load-more here: with TotalPage 4, page 4 turns it
			// off and page 2 turns it on.
			if (PagerIndex == totalPage) {
				mRefreshScrollView.isLoadMore = false;
			} else {
				mRefreshScrollView.isLoadMore = true;
			}

			JSONArray array = map.getJSONArray("dataList");

			// 重要：必须把mLinearLayout中的所有View清空后重新加载，不然会出现多次加载后刷新数据重复
			if (PagerIndex == 1) {
				mLinearLayout.removeAllViews();
			}

			// An empty array adds no rows and leaves the refresh and load-more states as they are.
			if (array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					View view = View.inflate(getContext(),
							R.layout.item_listview5, null);
					TextView tv_title = (TextView) view
							.findViewById(R.id.tv_titleName);
					TextView tv_titletime = (TextView) view
							.findViewById(R.id.tv_titleData);
					TextView tv_titleRasouse = (TextView) view
							.findViewById(R.id.tv_titleResourse);
					map = array.getJSONObject(i);
					tv_title.setText(map.getString("Title"));
					tv_titleRasouse.setText(map.getString("partyOrgName"));
					tv_titletime.setText(map.getString("ReleaseDateTime"));
					final String ContentId = map.getString("ContentId");

					view.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Log.i("mlog", "第一步");
							Intent intent = new Intent(getContext(),
									WebViewActivity.class);
							intent.putExtra("ContentId", ContentId);
							intent.putExtra("Name", "主题教育");
							getContext().startActivity(intent);
						}
					});
					mLinearLayout.addView(view);
				}
				mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.SUCCEED);
				mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.SUCCEED);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Expects data.TotalPage, data.TotalRecord and data.dataList in the reply. A JSONException
	 * stops at that point: rows added before it stay in the list, and this method does not mark
	 * the pull finished.
	 */
	private void GetData(JSONObject map, String key) {
		try {
			map = map.getJSONObject("data");
			totalPage = map.getInt("TotalPage");
			// TotalRecord大于每页条数时显示加载更多
			if (map.getInt("TotalRecord") > PagerTotal) {
				mRefreshScrollView.isLoadMore = true;
			} else {
				mRefreshScrollView.isLoadMore = false;
			}
			// This check assigns isLoadMore in both branches, so it sets the final value: with
			// TotalRecord 25, PagerTotal 10 and TotalPage 3, pages 1 and 2 leave load-more on and
			// page 3 turns it off.
			if (PagerIndex == totalPage) {
				mRefreshScrollView.isLoadMore = false;
			} else {
				mRefreshScrollView.isLoadMore = true;
			}
			// org.json's getString returns the text "null" for a JSON null value, so a null
			// dataList lands here: the list is emptied on any page, load-more is turned off and
			// the empty-state view shows.
			if (map.getString("dataList").equals("null")) {
				mRefreshScrollView.isLoadMore = false;
				mLinearLayout.removeAllViews();
				rl_lesson_nothing.setVisibility(View.VISIBLE);
				mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.SUCCEED);
				mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.SUCCEED);
				return;
			}

			JSONArray array = map.getJSONArray("dataList");

			// 重要：必须把mLinearLayout中的所有View清空后重新加载，不然会出现多次加载后刷新数据重复
			if (PagerIndex == 1) {
				mLinearLayout.removeAllViews();
			}
			if (array.length() > 0) {
				rl_lesson_nothing.setVisibility(View.GONE);
				for (int i = 0; i < array.length(); i++) {
					View view = View.inflate(getContext(),
							R.layout.item_listview, null);
					ImageView iv = (ImageView) view
							.findViewById(R.id.iv_titlePic);
					TextView tv_title = (TextView) view
							.findViewById(R.id.tv_titleName);
					TextView tv_titletime = (TextView) view
							.findViewById(R.id.tv_titleData);
					TextView tv_titleRasouse = (TextView) view
							.findViewById(R.id.tv_titleResourse);
					map = array.getJSONObject(i);
					tv_title.setText(map.getString("Title"));
					tv_titleRasouse.setText(map.getString("partyOrgName"));
					tv_titletime.setText(map.getString("ReleaseDateTime"));
					final String ContentId = map.getString("ContentId");
					if (map.getString("Img") != null) {
						ImageLoader.getInstance().displayImage(
								map.getString("Img"), iv, options);
					}
					// ContentId is captured per row as a final local, so each row opens its own
					// article; the intent also carries a fixed display name.
					view.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Log.i("mlog", "第一步");
							Intent intent = new Intent(getContext(),
									WebViewActivity.class);
							intent.putExtra("ContentId", ContentId);
							intent.putExtra("Name", "主题教育");
							getContext().startActivity(intent);
						}
					});
					mLinearLayout.addView(view);
				}
				mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.SUCCEED);
				mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.SUCCEED);
			} else {
				// An empty page after page 1 keeps the rows already shown and only ends the pull;
				// the empty-state view is reserved for page 1.
				if (PagerIndex == 1)
					rl_lesson_nothing.setVisibility(View.VISIBLE);
				mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.SUCCEED);
				mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.SUCCEED);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Nulling a reference does not stop a running thread; it only reopens the thread == null gate
	 * in initData.
	 */
	private void StopThread() {
		if (thread != null) {
			thread = null;
		}
		if (thread2 != null) {
			thread2 = null;
		}
		if (thread3 != null) {
			thread3 = null;
		}
		if (thread4 != null) {
			thread4 = null;
		}
	}

	/**
	 * Must run after view is inflated; registering this page as the refresh listener is what makes
	 * the widget call onRefresh and onLoadMore.
	 */
	private void initView() {
		mLinearLayout = (LinearLayout) view
				.findViewById(R.id.ly_mLinearLayout);
		mPromptMessage = new PromptMessage(
				view.findViewById(R.id.mPromptMessage));
		mRefreshRelativeLayout = (PullToRefreshRelativeLayout) view
				.findViewById(R.id.mRefreshRelativeLayout);
		mRefreshRelativeLayout.setOnRefreshListener(this);
		mRefreshScrollView = (PullToRefreshScrollView) view
				.findViewById(R.id.mRefreshScrollView);
		rl_lesson_nothing = (RelativeLayout) view
				.findViewById(R.id.rl_lesson_nothing);
		Log.i(getClass().getSimpleName(),
				"initView ------------------------------------1");
	}

	/************************************* 刷新 ******************************************************/
	@Override
	public void onRefresh(PullToRefreshRelativeLayout refreshView) {
		// PagerTotal is reset along with the page, so each refresh asks for 10 rows of page 1;
		// clearing isRequestData lets initData send.
		status = true;
		PagerIndex = 1;
		PagerTotal = 10;
		isRequestData = false;
		initData();
	}

	@Override
	public void onLoadMore(PullToRefreshRelativeLayout refreshView) {
		status = true;
		// Past the last page no request is made: with totalPage 3, a pull-up on page 3 makes
		// PagerIndex 4, load-more is turned off and the pull ends as succeeded. totalPage is 0
		// until a reply has been parsed, so a pull-up before that also stops here.
		PagerIndex = PagerIndex + 1;
		if (PagerIndex > totalPage) {
			mRefreshScrollView.isLoadMore = false;
			mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.SUCCEED);
		} else {
			isRequestData = false;
			initData();
		}
	}

}
