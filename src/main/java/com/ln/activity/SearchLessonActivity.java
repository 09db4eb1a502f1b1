/*
 * Lets the user type a course query, fetches matching courses page by page on a background thread,
 * and shows each result as a tappable row. A search from the Enter key or the search icon, a
 * pull-down or a pull-up each reset or advance PagerIndex and then call initData. initData starts
 * one worker thread, and its reply comes back through handler on the main thread. handler clears
 * the thread reference, then either passes a successful reply to GetData, which replaces or
 * appends rows and toggles load-more, or shows the no-result panel. The shared fields thread,
 * PagerIndex and status decide whether a request may start and which page it asks for.
 */
package com.ln.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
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

/**
 * 课程搜索页面
 *
 */
public class SearchLessonActivity extends Activity implements View.OnClickListener,
		PullToRefreshRelativeLayout.OnRefreshListener {
	private EditText et_SouSuo;
	private ImageView iv_search;
	private RelativeLayout rl_cancle, rl_shouye_sousuo_nothing;
	private TextView tv_info, tv_null;
	private LinearLayout ly_info;

	// 刷新与加载更多
	private PullToRefreshRelativeLayout mRefreshRelativeLayout;
	private PullToRefreshScrollView mRefreshScrollView;
	private LinearLayout mLinearLayout;
	private PromptMessage mPromptMessage;
	/**
	 * The 1-based page requested next; new searches and refreshes reset it to 1, and a pull-up
	 * raises it.
	 */
	private int PagerIndex = 1;
	/**
	 * Page size sent with every request.
	 */
	private int PagerTotal = 10;
	/**
	 * Stays false until the first pull-down or pull-up. While it is false, initData shows the
	 * blocking loading prompt; afterwards the pull widgets give their own feedback.
	 */
	private boolean status = false;
	/**
	 * Page count reported by the server, compared with PagerIndex to decide whether pull-up is
	 * still allowed.
	 */
	private int totalPage;
	/**
	 * Non-null while a request is in flight. initData starts nothing while it is set, and handler
	 * clears it when the reply arrives.
	 */
	private Thread thread;
	private String text;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		initOptions();
		initView();
		initEvent();
	}

	/**
	 * Initialises the shared ImageLoader singleton with a LIFO task queue and MD5-named disc
	 * cache, then builds the logo display options, which show defaultimg while loading, for empty
	 * URIs and on failure.
	 */
	protected void initOptions() {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs().build();

		ImageLoader.getInstance().init(config);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defaultimg)
				.showImageForEmptyUri(R.drawable.defaultimg)
				.showImageOnFail(R.drawable.defaultimg)
				.resetViewBeforeLoading(false).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(false).build();
	}

	// 加载数据
	private void GetData(final JSONObject jsonObject) {
		try {
			// 判断是否为最后一页
			final JSONObject data = jsonObject.getJSONObject("data");
			totalPage = data.getInt("TotalPage");
			// Load-more stays enabled only while pages remain: with TotalPage 3, pages 1 and 2
			// leave it on and page 3 turns it off.
			if (PagerIndex == totalPage) {
				mRefreshScrollView.isLoadMore = false;
			} else {
				mRefreshScrollView.isLoadMore = true;
			}

			JSONArray jsonArray_Lesson = data.getJSONArray("dataList");

			// Page 1 means a new search or a refresh, so earlier rows are dropped; later pages
			// append below them.
			if (PagerIndex == 1) {
				mLinearLayout.removeAllViews();
			}

			if (jsonArray_Lesson.length() > 0) {
				for (int i = 0; i < jsonArray_Lesson.length(); i++) {
					final JSONObject jsonObject_Lesson = jsonArray_Lesson
							.getJSONObject(i);
					View view_Lesson = View.inflate(getApplicationContext(),
							R.layout.list_kecheng3, null);
					ImageView iv_logo_Lesson = (ImageView) view_Lesson
							.findViewById(R.id.iv_Lesson_big);
					ImageView iv_Lesson_small = (ImageView) view_Lesson
							.findViewById(R.id.iv_Lesson_small);
					ImageView progressimage = (ImageView) view_Lesson
							.findViewById(R.id.iv_progressbar_jindu);
					CircleProgressView progressbar = (CircleProgressView) view_Lesson
							.findViewById(R.id.progressbar_jindu);

					TextView tv_title_Lesson = (TextView) view_Lesson
							.findViewById(R.id.tv_Lesson_title);
					TextView tv_content_Lesson = (TextView) view_Lesson
							.findViewById(R.id.tv_Lesson_content);
					TextView tv_num_Lesson = (TextView) view_Lesson
							.findViewById(R.id.tv_Lesson_num);
					TextView tv_lesson_right = (TextView) view_Lesson
							.findViewById(R.id.tv_lesson_right);
					TextView tv_lesson_right_bottom = (TextView) view_Lesson
							.findViewById(R.id.tv_lesson_right_bottom);
					LinearLayout ly_lesson_right = (LinearLayout) view_Lesson
							.findViewById(R.id.ly_lesson_right);

					// 判断课程logo
					if (jsonObject_Lesson.getString("Img") != null) {

						ImageLoader.getInstance().displayImage(
								jsonObject_Lesson.getString("Img"),
								iv_logo_Lesson, options);

					}

					tv_title_Lesson.setText(jsonObject_Lesson
							.getString("Name"));
					tv_content_Lesson.setText(jsonObject_Lesson
							.getString("TypeName"));
					tv_num_Lesson.setText(jsonObject_Lesson
							.getString("LearnNum"));

					// 判断是否已开始学习
					if (jsonObject_Lesson.getString("IsLearn")
							.equals("false")) {
						progressbar.setVisibility(View.GONE);
						progressimage.setVisibility(View.VISIBLE);
						progressimage
								.setImageResource(R.drawable.startlearn);
					} else {
						String CompletePercent = jsonObject_Lesson
								.getString("CompletePercent");
						// CompletePercent is a fraction: 0.456 becomes 45.6 and is truncated to 45
						// for the ring, while 1.0 gives 100 and swaps the ring for the finished
						// badge.
						Double value = 100 * Double
								.parseDouble(CompletePercent);
						int percent = value.intValue();
						if (percent == 100) {
							progressbar.setVisibility(View.GONE);
							progressimage.setVisibility(View.VISIBLE);
							progressimage.setImageResource(R.drawable.endlearn);
						} else {
							progressbar.setProgress(percent);
						}
					}

					// Captured per row so that each click listener opens the detail screen for its
					// own course.
					final String CourseId = jsonObject_Lesson
							.getString("CourseId");

					view_Lesson.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(
									SearchLessonActivity.this.getApplicationContext(),
									DetailLessonActivity.class);
							intent.putExtra("CourseId", CourseId);
							startActivity(intent);
						}
					});

					mLinearLayout.addView(view_Lesson);
				}
			}

			// 关闭刷新和加载更多
			mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.SUCCEED);
			mRefreshRelativeLayout
					.loadmoreFinish(PullToRefreshRelativeLayout.SUCCEED);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts one background search for the current query and PagerIndex. The EditText is read when
	 * the thread runs, not when initData is called.
	 */
	private void initData() {
		if (thread == null) {
			if (!status) {
				// Only requests made before any pull gesture show the full-screen loading prompt.
				mPromptMessage.LoadingPrompt(false, "正在加载");
			}
			thread = new Thread() {
				public void run() {
					String result = Basic.inTerfaceLoading.KeChengSouSuo(
							Basic.UserId, et_SouSuo.getText().toString(),
							PagerIndex, PagerTotal);
					Message message = new Message();
					message.what = 0;
					message.obj = result;
					// Posts the raw reply string to handler so that parsing and view updates
					// happen on the main thread.
					handler.sendMessage(message);
				}
			};
			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}

	/**
	 * Dropping the reference lets the next initData start a new thread. The old thread is not
	 * interrupted and ends after posting its message.
	 */
	private void StopThread() {
		if (thread != null) {
			thread = null;
		}
	}

	private void initEvent() {
		rl_cancle.setOnClickListener(this);
		iv_search.setOnClickListener(this);
	}

	/**
	 * Binds the views and wires the Enter key on the search box to the same validation and
	 * first-page search as the search icon.
	 */
	private void initView() {
		iv_search = (ImageView) findViewById(R.id.iv_search);
		mRefreshRelativeLayout = (PullToRefreshRelativeLayout) findViewById(R.id.mRefreshRelativeLayout);
		mRefreshRelativeLayout.setOnRefreshListener(this);
		mRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.mRefreshScrollView);
		tv_null = (TextView) findViewById(R.id.tv_null);
		ly_info = (LinearLayout) findViewById(R.id.ly_info);
		et_SouSuo = (EditText) findViewById(R.id.et_SouSuo);
		et_SouSuo.setHint("请输入课程名称");
		rl_cancle = (RelativeLayout) findViewById(R.id.rl_cancle);
		tv_info = (TextView) findViewById(R.id.tv_info);
		mLinearLayout = (LinearLayout) findViewById(R.id.ly_mLinearLayout);
		rl_shouye_sousuo_nothing = (RelativeLayout) findViewById(R.id.rl_shouye_sousuo_nothing);

		mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage));
		et_SouSuo.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down of Enter triggers, so a single press does not search twice;
				// returning false lets the EditText still handle the key.
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					// Blank or whitespace-only input shows an error instead of searching.
					if (et_SouSuo.getText().toString().trim().equals("")) {
						mPromptMessage.ErrorPrompt(
								"请输入搜索内容", 1);
					} else {
						// Hides any earlier no-result panel before the new first-page request.
						rl_shouye_sousuo_nothing.setVisibility(View.GONE);
						PagerIndex = 1;
						initData();
					}
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.iv_search:
			if (et_SouSuo.getText().toString().trim().equals("")) {
				mPromptMessage.ErrorPrompt("请输入搜索内容", 1);
			} else {
				rl_shouye_sousuo_nothing.setVisibility(View.GONE);
				PagerIndex = 1;
				initData();
			}
			break;
		case R.id.rl_cancle:
			finish();
			break;
		default:
			break;
		}

	}

	// 下拉刷新
	@Override
	public void onRefresh(PullToRefreshRelativeLayout view) {
		// Marks pull gestures as in use and reloads page 1, which GetData will clear and refill.
		status = true;
		PagerIndex = 1;
		initData();
	}

	// 上拉加载更多
	@Override
	public void onLoadMore(PullToRefreshRelativeLayout view) {
		status = true;
		// The page number is advanced before the request is made; a failed reply takes it back.
		PagerIndex++;
		initData();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Closes the loading prompt and frees the thread slot before parsing, so a new request
			// can start even if this reply cannot be parsed.
			mPromptMessage.CloseLoadingRelativeLayout(0);
			StopThread();
			if (msg.what == 0) {
				try {
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					// success is read as a string. Only true and false are handled; any other
					// value leaves the list and the pull widgets unchanged.
					if (jsonObject.getString("success").equals("true")) {
						mRefreshScrollView.isRefreshTop = true;
						GetData(jsonObject);
					} else if (jsonObject.getString("success").equals("false")) {
						// A false reply disables both pull directions and shows the no-result
						// panel.
						mRefreshScrollView.isLoadMore = false;
						mRefreshScrollView.isRefreshTop = false;
						mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.FAIL);
						mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.FAIL);
						// With empty input only the generic empty message appears; otherwise the
						// query is echoed in tv_info.
						if (et_SouSuo.getText().toString().trim().equals("")) {
							rl_shouye_sousuo_nothing.setVisibility(View.VISIBLE);
							tv_null.setVisibility(View.VISIBLE);
							ly_info.setVisibility(View.GONE);
						} else {
							rl_shouye_sousuo_nothing.setVisibility(View.VISIBLE);
							tv_null.setVisibility(View.GONE);
							tv_info.setText(et_SouSuo.getText().toString());
							ly_info.setVisibility(View.VISIBLE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.FAIL);
					mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.FAIL);
					// When the reply cannot be parsed, a pull-up's page advance is undone so that
					// retrying asks for the same page; page 1 is never lowered.
					if (PagerIndex > 1) {
						PagerIndex--;
					}
				}
			}
		}
	};

}
