/*
 * Shows a pull-to-refresh list of article rows loaded one page at a time; tapping a row opens its
 * content in WebViewActivity. initView finds the views and registers the page as refresh listener,
 * then initData starts a background thread that calls Basic.inTerfaceLoading.ZhuTiJiaoYu with the
 * page number and page size and posts the raw reply to handler. The handler clears the thread
 * reference and passes the parsed reply to GetData, which replaces or appends rows and sets
 * whether another page may load. PagerIndex, totalPage, thread and isRequestData carry the state
 * between these calls.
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
import com.ln.data.MyBean;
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

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudySiXiangPage extends CommPager implements
		PullToRefreshRelativeLayout.OnRefreshListener{
	private View view;
	private LinearLayout mLinearLayout;
	private PromptMessage mPromptMessage;
	private PullToRefreshRelativeLayout mRefreshRelativeLayout;
	private PullToRefreshScrollView mRefreshScrollView;
	private DisplayImageOptions options;
	private Dialog dialog;

	/**
	 * One-based page to request next: onRefresh sets it to 1, onLoadMore adds one, and a failed
	 * reply takes one back unless it is 1, so after a failed page 3 the next load-more asks for
	 * page 3 again.
	 */
	private int PagerIndex = 1;// 上拉加载更多，传递的页数
	private int PagerTotal = 10;// 上拉加载更多，传递每页的总数
	/**
	 * Set from TotalPage on each successful reply; it is 0 until the first one, so a load-more
	 * before then makes PagerIndex 2 > 0 and sends nothing.
	 */
	private int totalPage;// 总页数
	/**
	 * Non-null from when initData creates a request thread until the handler gets its reply, which
	 * keeps a second request from starting meanwhile.
	 */
	private Thread thread;
	private Thread thread2;
	private Thread thread3;
	private Thread thread4;
	private boolean status = false;// 标识上啦和下拉
	private RelativeLayout rl_lesson_nothing;

	public StudySiXiangPage(Context context) {
		super(context);
	}

	@Override
	public View initView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.page_zhutijiaoyu, null);
		initOptions();
		initView();
		return view;
	}

	@Override
	public void initData() {
		// A request starts only while isRequestData is false and no request thread is pending. The
		// flag is set below even when nothing starts, so repeat calls do nothing until onRefresh or
		// onLoadMore clears it.
		if (!isRequestData && thread == null) {
			if (!status) {
				mPromptMessage
						.LoadingPrompt(false, "正在加载");
			}
			// The thread reads PagerIndex when it runs and hands the reply to handler rather than
			// touching views, since Android views may only change on their own UI thread.
			thread = new Thread() {
				public void run() {
					String result = Basic.inTerfaceLoading.ZhuTiJiaoYu(
							PagerIndex, PagerTotal, 4);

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

	@Override
	protected void initOptions() {
		// Sets up the shared ImageLoader: lowered thread priority, one cached size per image in
		// memory, disk-cache names from an MD5 of the URI, and the newest queued image loaded
		// first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getContext())
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
				.build();

		ImageLoader.getInstance().init(config);

		/** 显示图片的配置 */
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defaultimg)
				.showImageForEmptyUri(R.drawable.defaultimg)
				.showImageOnFail(R.drawable.defaultimg)
				.resetViewBeforeLoading(false).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(false).build();

	}

	/**
	 * 获取网络数据
	 * 
	 * @param jsonObject
	 *            网络数据的操作
	 */
	private void GetData(JSONObject jsonObject, String key) {
		try {
			/* 主题教育 */
			JSONObject json = jsonObject.getJSONObject("data");
			totalPage = json.getInt("TotalPage");
			
			/**
			 * 总数大于每页10条
			 */
			if (json.getInt("TotalRecord") > PagerTotal) {
				mRefreshScrollView.isLoadMore = true;
			} else {// 如果总数小于10，说明已经没有更多的数据了
				mRefreshScrollView.isLoadMore = false;
			}

			// This check gives isLoadMore its final value, replacing the TotalRecord result: with
			// TotalPage 3, page 3 turns load-more off and page 2 turns it on.
			if (PagerIndex == totalPage) { // 我们上拉加载的是第几页
											// 如果上拉加载的页数等同于总页数，那么我们就认为没有更多的数据，反之都有
				mRefreshScrollView.isLoadMore = false;

			} else {
				mRefreshScrollView.isLoadMore = true;
			}

			// org.json returns the text "null" for a JSON null: there is nothing to show, so the
			// rows are cleared and the empty view shown.
			if (json.getString("dataList").equals("null")) {
				mRefreshScrollView.isLoadMore = false;
				mLinearLayout.removeAllViews();
				rl_lesson_nothing.setVisibility(View.VISIBLE);
				mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.SUCCEED);
				mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.SUCCEED);
				return;
			}
			JSONArray jsonArray = json.getJSONArray("dataList");

			// Page 1 replaces the list and later pages append, so a refresh after three loaded
			// pages removes the 30 old rows before adding the new 10.
			if (PagerIndex == 1)
				mLinearLayout.removeAllViews();// 第一页时清空旧的列表项

			if (jsonArray.length() > 0) {
				rl_lesson_nothing.setVisibility(View.GONE);
				for (int i = 0; i < jsonArray.length(); i++) {// 创建图片和标题
					// Each row comes from item_listview: Title, partyOrgName and ReleaseDateTime
					// fill the texts and Img loads into the picture asynchronously with the shared
					// options.
					final View view = View.inflate(getContext(),
							R.layout.item_listview, null);

					ImageView mPicture = (ImageView) view
							.findViewById(R.id.iv_titlePic);
					TextView mTilteName = (TextView) view
							.findViewById(R.id.tv_titleName);
					TextView mTilteData = (TextView) view
							.findViewById(R.id.tv_titleData);
					TextView mTilteResourse = (TextView) view
							.findViewById(R.id.tv_titleResourse);

					JSONObject object = jsonArray.getJSONObject(i);
					mTilteName.setText(object.getString("Title"));
					mTilteResourse.setText(object.getString("partyOrgName"));
					mTilteData.setText(object.getString("ReleaseDateTime"));
					final String ContentId = object.getString("ContentId");
					if (object.getString("Img") != null) {
						ImageLoader.getInstance().displayImage(
								object.getString("Img"), mPicture, options);
					}
					/**
					 * 绑定模式，屏幕点击跳转界面
					 */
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
				// Both indicators are finished because this one path serves refresh and load-more
				// alike and which gesture started the request is not recorded.
				mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.SUCCEED);
				mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.SUCCEED);
			} else {
				// An empty later page keeps the rows already shown; only an empty first page
				// brings up the empty view.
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
	 * 释放线程引用
	 */
	private void StopThread() {
		// Only drops references and stops nothing; clearing thread is what lets initData's null
		// check pass for the next request.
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
	 * 初始化控件
	 */
	private void initView() {
		mLinearLayout = (LinearLayout) view.findViewById(R.id.ly_mLinearLayout);
		mPromptMessage = new PromptMessage(
				view.findViewById(R.id.mPromptMessage));// 提示信息的对象提示
		mRefreshRelativeLayout = (PullToRefreshRelativeLayout) view
				.findViewById(R.id.mRefreshRelativeLayout);
		mRefreshRelativeLayout.setOnRefreshListener(this);
		mRefreshScrollView = (PullToRefreshScrollView) view
				.findViewById(R.id.mRefreshScrollView);
		rl_lesson_nothing = (RelativeLayout) view
				.findViewById(R.id.rl_lesson_nothing);
		Log.i(getClass().getSimpleName(), "initView "
				+ "------------------------------------1");

	}

	/**
	 * Appends one row per MyBean with the same layout and fields as GetData, skipping the image
	 * when getImg is null; these rows get no click listener.
	 */
	private void AddData(List<MyBean> listitem) {
		for (int i = 0; i < listitem.size(); i++) {
			View view = View.inflate(getContext(), R.layout.item_listview, null);
			ImageView mPicture = (ImageView) view
					.findViewById(R.id.iv_titlePic);
			TextView mTilteName = (TextView) view
					.findViewById(R.id.tv_titleName);
			TextView mTilteData = (TextView) view
					.findViewById(R.id.tv_titleData);
			TextView mTilteResourse = (TextView) view
					.findViewById(R.id.tv_titleResourse);
			if (listitem.get(i).getImg() != null) {
				ImageLoader.getInstance().displayImage(
						listitem.get(i).getImg(), mPicture, options);
			}
			mTilteName.setText(listitem.get(i).getTitle());
			mTilteData.setText(listitem.get(i).getReleaseDateTime());
			mTilteResourse.setText(listitem.get(i).getPartyOrgName());
			mLinearLayout.addView(view);

		}
	}

	@Override
	public void onRefresh(PullToRefreshRelativeLayout layout) {
		// status true keeps the loading prompt hidden for pulls; clearing isRequestData lets
		// initData send page 1, provided no earlier request thread is pending.
		status = true;
		PagerIndex = 1;
		isRequestData = false;
		initData();
	}

	@Override
	public void onLoadMore(PullToRefreshRelativeLayout layout) {
		status = true;
		// The page advances before the check: with totalPage 2 and PagerIndex 2 it becomes 3,
		// load-more is turned off and finished with no request, and PagerIndex is left at 3.
		PagerIndex++;
		if (PagerIndex > totalPage) {
			mRefreshScrollView.isLoadMore = false;
			mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.SUCCEED);
		} else {
			this.isRequestData = false;
			initData();
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Runs for every reply: the prompt closes and thread references clear first, so a new
			// request can start whether or not the reply parses.
			mPromptMessage.CloseLoadingRelativeLayout(0);
			StopThread();
			switch (msg.what) {
			case 0:
				try {
					Log.i("mtag", "aaaqqqwww" + msg.obj.toString());
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					// Rows change only when success is "true"; otherwise the list stays as it was and
					// the pull ends as failed.
					if (jsonObject.getString("success").equals("true")) {
						GetData(jsonObject, "PartyEducationList");
					} else {
						// Undoes the advance made by onLoadMore so a retry asks for the same page;
						// page 1 is never lowered.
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
}
