/*
 * Shows a paged list of articles for the category given as type inside a pull-to-refresh layout,
 * and opens a web view for the tapped row. initData starts a background thread that calls
 * LiangXueYiZuo with the current page index, page size and type, then posts the raw JSON text to
 * handler. handler runs on the page's looper thread and clears thread so that a new request may
 * start. It passes a successful reply to GetData, which replaces or appends rows and sets the
 * load-more flag. onRefresh and onLoadMore move PagerIndex and call initData again, and a failed
 * load steps PagerIndex back.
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

public class TwoLearnWorkStartPage extends CommPager implements
		PullToRefreshRelativeLayout.OnRefreshListener {
	/**
	 * Category code passed unchanged into every request this page makes.
	 */
	private int type;

	private Thread thread;// 数据
	private Thread thread2;
	private Thread thread3;
	private Thread thread4;
	private PullToRefreshRelativeLayout mRefreshRelativeLayout;
	private PullToRefreshScrollView mRefreshScrollView;

	private Dialog dialog;
	private View view;
	private String json;

	/**
	 * 1-based page number sent with the next request; GetData compares it with totalPage and
	 * clears the list only when it is 1.
	 */
	private int PagerIndex = 1; // 页码基准
	private int PagerTotal = 10; // 每页数量
	private int totalPage;

	private PromptMessage mPromptMessage; // 提示消息
	private LinearLayout mLinearLayout;

	private DisplayImageOptions options;

	/**
	 * Stays false until the first pull gesture, so the full-screen loading prompt appears only on
	 * the first load; later loads rely on the pull layout's own indicator.
	 */
	private boolean status = false;

	public TwoLearnWorkStartPage(Context context,int type) {
		super(context);
		this.type = type;
	}

	private RelativeLayout rl_lesson_nothing;

	@Override
	public View initView(LayoutInflater inflater) {
		// initView must run before initData, because initData uses mPromptMessage, which initView
		// creates.
		view = inflater.inflate(R.layout.page_zhutijiaoyu, null);
		initOptions();
		initView();
		return view;
	}

	@Override
	public void initData() {
		// thread is non-null while a request is in flight, so a second call before the handler
		// clears it does nothing. isRequestData is set true on both branches, so a new request
		// needs onRefresh or onLoadMore to reset it first.
		if (!isRequestData && thread == null) {
			// 开启数据加载动画
			if (!status) {
				mPromptMessage.LoadingPrompt(false, "正在加载"); // 开启加载动画
			}

			// PagerIndex, PagerTotal and type are read when run executes, not when the thread
			// object is built.
			thread = new Thread() {
				@Override
				public void run() {
					String result = Basic.inTerfaceLoading.LiangXueYiZuo(
							PagerIndex, PagerTotal,type);
					// The reply travels as what 0 with the response text in obj, and handleMessage
					// acts only on what 0.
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
		isRequestData = true;
	}

	// 初始化加载图片
	@Override
	protected void initOptions() {

		// ImageLoader is a process-wide singleton, so this configuration is shared by every caller
		// of getInstance. LIFO order serves the most recently queued image first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getContext())
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);

		// 配置显示图片的显示方式
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.liangxueyizuo)
				.showImageForEmptyUri(R.drawable.liangxueyizuo)
				.showImageOnFail(R.drawable.liangxueyizuo)
				.resetViewBeforeLoading(false).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(false)
				.build();
	}

	/**
	 * The no-argument constructor binds this handler to the looper of the thread that creates the
	 * page, which lets handleMessage update views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			mPromptMessage.CloseLoadingRelativeLayout(0); // 关闭加载动画
			// Clearing the thread reference here is what lets the next initData start a request.
			StopThread();
			if (msg.what == 0) {
				try {
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					// getString turns a JSON boolean into its text, so both true and "true" pass.
					// Any other value leaves the rows and ends the pull as failed.
					if (jsonObject.getString("success").equals("true")) {
						GetData(jsonObject, "PartyEducationList");
					} else {
						// Undoes the increment made by onLoadMore, so the next load-more asks for
						// the same page again. For example, a failed request for page 2 drops
						// PagerIndex back to 1, and the next pull requests page 2 again. Page 1
						// never goes below 1.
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
			}
		}
	};

	/**
	 * 获取课程数据数据
	 * 
	 * @param jsonObject
	 *            数据
	 * @param key
	 *            标识
	 */
	private void GetData(JSONObject jsonObject, String key) {
		try {
			JSONObject datas = jsonObject.getJSONObject("data");
			totalPage = datas.getInt("TotalPage");// 总页数

			if (datas.getInt("TotalRecord") > PagerTotal) { // 判断总记录数是否大于每页记录数
				mRefreshScrollView.isLoadMore = true;

			} else {
				mRefreshScrollView.isLoadMore = false;
			}

			// Overrides the TotalRecord result above. With totalPage 3, page 3 turns load-more off
			// and pages 1 and 2 leave it on.
			if (PagerIndex == totalPage) {
				mRefreshScrollView.isLoadMore = false;
			} else {
				mRefreshScrollView.isLoadMore = true;
			}
			// getString renders a JSON null as the text "null", so a null dataList is caught here
			// before getJSONArray runs. The list is cleared and the placeholder shown, even when
			// the null arrives on a later page.
			if(datas.getString("dataList").equals("null"))
			{
				mRefreshScrollView.isLoadMore = false;
				mLinearLayout.removeAllViews();
				rl_lesson_nothing.setVisibility(View.VISIBLE);
				mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.SUCCEED);
				mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.SUCCEED);
				return;//暂无数据
			}
			JSONArray array = datas.getJSONArray("dataList");
			// Page 1 replaces the rows; later pages append to them.
			if (PagerIndex == 1) {
				mLinearLayout.removeAllViews(); // 删除所有子控件
			}
			if (array.length() > 0) { // 有数据
				rl_lesson_nothing.setVisibility(View.GONE);
				for (int i = 0; i < array.length(); i++) {
					View view = View.inflate(getContext(),
							R.layout.item_listviewliangxue, null);
					TextView tv_titleName = (TextView) view
							.findViewById(R.id.tv_titleName);
					TextView tv_titleData = (TextView) view
							.findViewById(R.id.tv_titleData);
					TextView tv_titleResourse = (TextView) view
							.findViewById(R.id.tv_titleResourse);
					ImageView iv_titlePic = (ImageView) view
							.findViewById(R.id.iv_titlePic);
					// Any JSONException in this loop, such as one from a missing key, jumps to the
					// final catch and keeps the rows added so far. That catch only logs, so
					// neither finish call on the pull layout runs.
					JSONObject object = array.getJSONObject(i);
					tv_titleName.setText(object.getString("Title"));
					tv_titleResourse.setText(object.getString("partyOrgName"));
					tv_titleData.setText(object.getString("ReleaseDateTime"));
					// Each row's listener captures its own ContentId and passes it to
					// WebViewActivity along with a fixed title.
					String ContentId = object.getString("ContentId");
					if (object.getString("Img") != null) {
						ImageLoader.getInstance().displayImage(
								object.getString("Img"), iv_titlePic, options);
					}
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
				// An empty array on page 1 shows the placeholder; on later pages the existing rows
				// stay.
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
	 * Only drops the references and does not interrupt a running thread.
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

	private void initView() {
		mLinearLayout = (LinearLayout) view.findViewById(R.id.ly_mLinearLayout);
		mPromptMessage = new PromptMessage(
				view.findViewById(R.id.mPromptMessage)); // 提示消息工具类
		mRefreshRelativeLayout = (PullToRefreshRelativeLayout) view
				.findViewById(R.id.mRefreshRelativeLayout);
		mRefreshRelativeLayout.setOnRefreshListener(this); // 添加刷新监听
		mRefreshScrollView = (PullToRefreshScrollView) view
				.findViewById(R.id.mRefreshScrollView); // 下拉刷新控件
		rl_lesson_nothing = (RelativeLayout) view.findViewById(R.id.rl_lesson_nothing);

		Log.i(getClass().getSimpleName(), "initView ------------------------------------1");
	}

	@Override
	public void onRefresh(PullToRefreshRelativeLayout pullToRefreshLayout) {
		// Returning to page 1 makes GetData clear the list. isRequestData must be false here, or
		// initData would skip the request.
		status = true;
		PagerIndex = 1;
		PagerTotal = 10; // 每页数量
		isRequestData = false;
		initData();
	}

	@Override
	public void onLoadMore(PullToRefreshRelativeLayout pullToRefreshLayout) {
		status = true;
		// The index is incremented before the check. With totalPage 3 and PagerIndex 3 it becomes
		// 4, no request is made, and the footer closes as succeeded.
		PagerIndex++;
		if (PagerIndex > totalPage) {
			mRefreshScrollView.isLoadMore = false;
			mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.SUCCEED);
		} else {
			isRequestData = false;
			initData();
		}
	}
}
