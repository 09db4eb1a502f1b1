/*
 * Shows the user's courses as a paged list, where each page is fetched on a background thread and
 * drawn on the main thread. onCreate sets up the shared ImageLoader and the image options, binds
 * the views and calls initData. initData starts a thread that calls WoDeKeCheng with PagerIndex
 * and PagerTotal and posts the reply string to handler. handler closes the loading prompt, clears
 * the thread field and passes a successful reply to GetData, which adds one row per course.
 * Pull-to-refresh goes back to page 1, and load-more steps PagerIndex forward while it stays
 * within totalPage.
 */
package com.ln.activity;

import android.app.Activity;
import android.content.Intent;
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
import com.ln.view.CircleProgressView;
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

public class MyLessonActivity extends Activity implements View.OnClickListener,
		PullToRefreshRelativeLayout.OnRefreshListener {

	/**
	 * The page number is 1-based and is read when each request runs; page 1 replaces the list and
	 * later pages are added to it.
	 */
	private int PagerIndex = 1;// 加载页数
	/**
	 * The page size, also compared with TotalRecord in GetData.
	 */
	private int PagerTotal = 10;// 每页加载条数
	/**
	 * Taken from the last successful reply; it is 0 until then, so onLoadMore makes no request
	 * before the first page arrives.
	 */
	private int totalPage;

	private PromptMessage mPromptMessage;
	private LinearLayout ly_return;
	private PullToRefreshRelativeLayout mRefreshRelativeLayout;
	private PullToRefreshScrollView mRefreshScrollView;
	private LinearLayout ly_lesson_mLinearLayout;// 列表
	private RelativeLayout rl_lesson_nothing;// 没有结果

	/**
	 * Non-null while a request is outstanding; initData starts nothing while it is set, and
	 * handler clears it through StopThread.
	 */
	private Thread thread;
	/**
	 * Stays false until the first refresh or load-more, so the loading prompt in initData appears
	 * only for the first load.
	 */
	private boolean status = false;

	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mylessonactivity);
		// This must run before any reply reaches GetData, because it initializes the ImageLoader
		// singleton and builds options.
		initOptions();

		initView();
		initEvent();
		// Runs last because it uses mPromptMessage, which initView creates.
		initData();
	}

	/**
	 * 配置imageloader imageloader 做图片缓存
	 */
	protected void initOptions() {
		// 配置图片缓存
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				// 将保存的时候的URI名称用MD5加密
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
				.build();
		// Initialize ImageLoader with configuration.
		// 配置缓存
		ImageLoader.getInstance().init(config);

		// 配置图片参数并显示
		options = new DisplayImageOptions.Builder()
				// 设置加载中显示的图片
				.showImageOnLoading(R.drawable.wangshangdangxiao_bg)
				// 设置加载链接为空时显示的图片
				.showImageForEmptyUri(R.drawable.wangshangdangxiao_bg)
				// 设置加载失败时显示的图片
				.showImageOnFail(R.drawable.wangshangdangxiao_bg)
				// 加载前不重置视图
				.resetViewBeforeLoading(false)
				// 是否开启内存缓存
				.cacheInMemory(true)
				// 是否开启本地缓存
				.cacheOnDisc(true)
				// 是否考虑Exif参数
				.considerExifParams(false)
				.build();
	}

	/**
	 * 解析json数据
	 * 
	 * @param jobj
	 */
	private void GetData(JSONObject jobj) {
		// 得到请求回来的详情类表信息

		try {
			// 获取总数、总页码
			JSONObject jsonObj_PagerBean = jobj.getJSONObject("data");

			// Stored so that onLoadMore can stop at the last page.
			totalPage = jsonObj_PagerBean.getInt("TotalPage");

			// 刷新列表
			if (jsonObj_PagerBean.getInt("TotalRecord") > PagerTotal) {
				mRefreshScrollView.isLoadMore = true;
			} else {
				mRefreshScrollView.isLoadMore = false;
			}

			// 判断是否还有数据，不显示更多
			if (PagerIndex == totalPage) {
				// This page check runs after the TotalRecord test, so it sets the final
				// isLoadMore: with TotalPage 3, page 3 turns it off and pages 1 and 2 turn it on.
				mRefreshScrollView.isLoadMore = false;
			} else {
				mRefreshScrollView.isLoadMore = true;
			}

			JSONArray jsonArray = jsonObj_PagerBean.getJSONArray("dataList");

			if (PagerIndex == 1) {
				// Only a first-page reply clears old rows, so a refresh replaces the list while
				// load-more appends to it.
				ly_lesson_mLinearLayout.removeAllViews();
			}

			if (jsonArray.length() > 0) {
				rl_lesson_nothing.setVisibility(View.GONE);

				for (int i = 0; i < jsonArray.length(); i++) {
					// Each entry inflates a new list_kecheng3 row, which is filled and added in
					// reply order.
					JSONObject jsonObj = jsonArray.getJSONObject(i);
					// 动态加载课程列表的子集布局
					View child = View.inflate(getApplicationContext(),
							R.layout.list_kecheng3, null);
					TextView tv_Lesson_content = (TextView) child
							.findViewById(R.id.tv_Lesson_content);
					ImageView iv_Lesson_big = (ImageView) child
							.findViewById(R.id.iv_Lesson_big);
					ImageView iv_Lesson_small = (ImageView) child
							.findViewById(R.id.iv_Lesson_small);
					CircleProgressView pb = (CircleProgressView) child
							.findViewById(R.id.progressbar_jindu);
					ImageView iv_jindu = (ImageView) child
							.findViewById(R.id.iv_progressbar_jindu);

					TextView tv_Lesson_title = (TextView) child
							.findViewById(R.id.tv_Lesson_title);
					TextView tv_Lesson_num = (TextView) child
							.findViewById(R.id.tv_Lesson_num);
					TextView tv_lesson_right = (TextView) child
							.findViewById(R.id.tv_lesson_right);
					TextView tv_lesson_bottom = (TextView) child
							.findViewById(R.id.tv_lesson_right_bottom);
					LinearLayout ly_lesson_right = (LinearLayout) child
							.findViewById(R.id.ly_lesson_right);

					if (jsonObj.getString("Img") != null) {
						// The image loads asynchronously with options, and the placeholder
						// drawable shows while it loads, for an empty URI and on failure.
						ImageLoader.getInstance().displayImage(
								jsonObj.getString("Img"), iv_Lesson_big,
								options);
					}

					// 取出课程title以及appemdle.填充控件
					tv_Lesson_title.setText(jsonObj.getString("Name"));
					tv_Lesson_content.setText(jsonObj.getString("TypeName"));
					tv_Lesson_num.setText(jsonObj.getString("LearnNum"));
					// IsLearn is compared as text; the value "false" hides the progress ring and
					// shows the start image.
					if (jsonObj.getString("IsLearn").equals("false")) {
						pb.setVisibility(View.GONE);
						iv_jindu.setVisibility(View.VISIBLE);
						iv_jindu.setImageResource(R.drawable.startlearn);
					} else {
						String progress = jsonObj.getString("CompletePercent");
						// CompletePercent is a fraction, so "0.35" gives 35 on the ring and "1"
						// gives 100, which shows the end image instead; intValue truncates, so
						// 0.999 gives 99 and stays on the ring.
						Double percent = Double.parseDouble(progress) * 100;
						if (percent.intValue() == 100) {
							pb.setVisibility(View.GONE);
							iv_jindu.setVisibility(View.VISIBLE);
							iv_jindu.setImageResource(R.drawable.endlearn);
						} else {
							pb.setProgress(percent.intValue());
						}

					}
					// Declared final so the row's listener captures the id of its own course.
					final String CourseId = jsonObj.getString("CourseId");
					child.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getApplicationContext(),
									DetailLessonActivity.class);
							// The course id is passed to DetailLessonActivity as the CourseId
							// extra.
							intent.putExtra("CourseId", CourseId);
							startActivity(intent);
						}
					});
					ly_lesson_mLinearLayout.addView(child);
				}
				// 刷新完成后再刷新布局
				mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.SUCCEED);
				// Both finish calls run whichever gesture started the request, so any pending
				// refresh or load-more animation ends.
				mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.SUCCEED);
			} else {
				// An empty page leaves any rows already shown and reveals the empty view only when
				// there are none.
				rl_lesson_nothing.setVisibility(ly_lesson_mLinearLayout.getChildCount() == 0 ? View.VISIBLE : View.GONE);
				mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.SUCCEED);
				mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.SUCCEED);
			}
		} catch (JSONException e) {
			// Parse errors are only printed, and rows added before the error stay in the list.
			e.printStackTrace();
		}

	}

	private void initData() {
		// 开启线程请求我的课程列表数据
		if (thread == null) {
			if (!status) {
				// The text shown in the loading prompt comes from the argument passed here.
				mPromptMessage.LoadingPrompt(false, "正在加载");
			}
			thread = new Thread() {
				public void run() {
					String str = "";

					// A blocking call made off the main thread; it reads the page fields at the
					// moment the thread runs.
					str = Basic.inTerfaceLoading.WoDeKeCheng(PagerIndex,
							PagerTotal);
					Message m = new Message();
					m.what = 0;
					m.obj = str;
					// The Handler was created on the main thread, so handleMessage runs there and
					// can touch views.
					handler.sendMessage(m);
				}
			};

			if (!thread.isAlive())
				thread.start();

		}

	}

	/**
	 * Only drops the reference and does not stop a running thread; its effect is to let initData
	 * start the next request.
	 */
	private void StopThread() {
		if (thread != null) {
			thread = null;
		}
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			// The prompt is closed before parsing, so it also goes away when the reply fails to
			// parse.
			mPromptMessage.CloseLoadingRelativeLayout(0);
			// The guard is cleared before parsing, so a later refresh can start even if this reply
			// is bad.
			StopThread();
			JSONObject jobj;
			switch (msg.what) {

			// 如果是成功返回的话
			case 0:
				try {
					jobj = new JSONObject(msg.obj.toString());
					// "success" is compared as text; any value other than "true" disables
					// load-more, shows the empty view and ends both gestures as failed.
					if (jobj.getString("success").equals("true")) {
						ly_lesson_mLinearLayout.setVisibility(View.VISIBLE);
						GetData(jobj);
					} else {
						mRefreshScrollView.isLoadMore = false;
						rl_lesson_nothing.setVisibility(View.VISIBLE);
						mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.FAIL);
						mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.FAIL);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.FAIL);
					mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.FAIL);
					// Steps back after a bad later page so the next load-more asks for it again:
					// page 3 fails, the index returns to 2, and the next load-more requests 3.
					if (PagerIndex > 1) {
						PagerIndex--;
					}
				}
				break;
			}
		}
	};

	private void initEvent() {
		ly_return.setOnClickListener(this);
	}

	private void initView() {
		ly_return = (LinearLayout) findViewById(R.id.ly_return);
		ly_lesson_mLinearLayout = (LinearLayout) findViewById(R.id.ly_lesson_mLinearLayout);
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage));
		rl_lesson_nothing = (RelativeLayout) findViewById(R.id.rl_lesson_nothing);
		mRefreshRelativeLayout = (PullToRefreshRelativeLayout) findViewById(R.id.mRefreshRelativeLayout);
		// This registration is what routes pull gestures to onRefresh and onLoadMore.
		mRefreshRelativeLayout.setOnRefreshListener(this);
		mRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.mRefreshScrollView);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.ly_return:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh(PullToRefreshRelativeLayout view) {
		// 刷新
		status = true;
		// Resetting to page 1 makes GetData clear the list before it adds rows.
		PagerIndex = 1;
		PagerTotal = 10;
		initData();
	}

	@Override
	public void onLoadMore(PullToRefreshRelativeLayout view) {
		// 加载更多
		{
			// Setting status keeps initData from showing the loading prompt for gesture-driven
			// requests.
			status = true;
			PagerIndex++;
			// Example: with totalPage 3, after page 3 the index becomes 4, goes back to 3 and no
			// request is made. Before the first page arrives totalPage is 0, so the index stays 1.
			if (PagerIndex > totalPage) {
				mRefreshScrollView.isLoadMore = false;
				mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.SUCCEED);
				PagerIndex--;
			} else {
				initData();
			}
		}
	}

}
