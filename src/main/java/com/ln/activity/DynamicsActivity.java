/*
 * Paged news list: each page is fetched on a worker thread through DangJianDongTai, parsed on the
 * main thread by handler and turned into rows by GetData. PagerIndex and totalPage are shared with
 * the pull-to-refresh callbacks. Refresh resets to page 1 and replaces the rows, while load more
 * advances one page and appends. A failed reply rolls PagerIndex back so the same page is asked
 * for again next time. Tapping a row opens WebViewActivity with that item's ContentId.
 */
package com.ln.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

public class DynamicsActivity extends Activity implements View.OnClickListener,
		PullToRefreshRelativeLayout.OnRefreshListener {
	private TextView tv_name;
	private PullToRefreshRelativeLayout mRefreshRelativeLayout;
	private PullToRefreshScrollView mRefreshScrollView;
	private LinearLayout ly_return;
	private PromptMessage mPromptMessage;
	private LinearLayout ly_newsEventLinearLayout;
	private RelativeLayout rl_lesson_nothing;

	/**
	 * 1-based page last asked for. It is rolled back on failure and kept at or below totalPage by
	 * onLoadMore.
	 */
	private int PagerIndex = 1;
	/**
	 * Page size sent with each request.
	 */
	private int PagerTotal = 10;
	/**
	 * Page count from the latest successful reply. It stays 0 until the first reply, so a
	 * load-more gesture before then sends no request.
	 */
	private int totalPage;
	private Thread thread;
	/**
	 * False only for the first load, which shows the full-screen loading prompt; the pull
	 * callbacks set it to true so later loads skip that prompt.
	 */
	private boolean status = false;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_event);
		initView();
		initEvent();
		initOptions();
		initData();
	}

	/**
	 * Sets up the shared ImageLoader with lowered thread priority, one cached size per image in
	 * memory, MD5-named disk files and LIFO order, so the most recently requested images load
	 * first. The options give each row the same placeholder while loading, for an empty URI and on
	 * failure, and cache results in memory and on disk.
	 */
	protected void initOptions() {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defaultimg)
				// 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.defaultimg)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.defaultimg) // 设置图片加载/解码过程中错误时候显示的图片
				.resetViewBeforeLoading(false)
				// 设置图片在下载前是否重置，复位
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
				.considerExifParams(false) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.build();

	}

	// 获取数据
	private void GetData(JSONObject json) {

		try {
			JSONObject data = json.getJSONObject("data");// 每一项的数据
			totalPage = data.getInt("TotalPage");
			int TotalRecord = data.getInt("TotalRecord");// 总共条数
			if (TotalRecord > PagerTotal) {// PagerTotal是取回来的条数
				mRefreshScrollView.isLoadMore = true;
			} else {
				mRefreshScrollView.isLoadMore = false;
			}

			// This check runs after the record-count check and sets the flag in both branches, so
			// load more ends up on unless this is the last page. For example, PagerIndex 3 with
			// totalPage 3 turns it off.
			if (PagerIndex == totalPage) {
				mRefreshScrollView.isLoadMore = false;
			} else {
				mRefreshScrollView.isLoadMore = true;
			}
			// org.json returns the text "null" for a JSON null, so a missing list shows the empty
			// placeholder and stops further loading.
			if (data.getString("dataList").equals("null")) {
				mRefreshScrollView.isLoadMore = false;
				rl_lesson_nothing.setVisibility(View.VISIBLE);
				mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.SUCCEED);
			} else {
				JSONArray dataList = data.getJSONArray("dataList");
				// Page 1, from the first load or a refresh, replaces the rows; later pages are
				// appended.
				if (PagerIndex == 1) {
					ly_newsEventLinearLayout.removeAllViews();
				}
				// The refresh and load-more indicators are finished below, also when the array is
				// empty.
				if (dataList.length() > 0) {
					for (int i = 0; i < dataList.length(); i++) {
						View view = View.inflate(getApplicationContext(),
								R.layout.item_listview, null);
						final LinearLayout ly_item = (LinearLayout) view
								.findViewById(R.id.ly_item);// 单个条目
						final ImageView iv_titlePic = (ImageView) view
								.findViewById(R.id.iv_titlePic);// 标题图片
						final TextView tv_titleName = (TextView) view
								.findViewById(R.id.tv_titleName);// 标题
						final TextView tv_titleData = (TextView) view
								.findViewById(R.id.tv_titleData);// 发布时间
						final TextView tv_titleResourse = (TextView) view
								.findViewById(R.id.tv_titleResourse);// 来源
						JSONObject itemJson = dataList.getJSONObject(i);
						final String ContentId = itemJson.getString("ContentId");// 标题ID
						tv_titleName.setText(itemJson.getString("Title"));// 标题
						Log.i("molg", "Title:" + itemJson.getString("Title"));
						tv_titleResourse.setText(itemJson
								.getString("partyOrgName"));
						tv_titleData.setText(itemJson
								.getString("ReleaseDateTime"));
						if (itemJson.getString("Img") == null) {

						} else {
							ImageLoader.getInstance().displayImage(
									itemJson.getString("Img"), iv_titlePic,
									options);// 标题图片
						}
						// ContentId is captured per row, so each tap opens its own item.
						view.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(
										getApplicationContext(),
										WebViewActivity.class);
								intent.putExtra("ContentId", ContentId);
								intent.putExtra("Name", "党建动态");
								startActivity(intent);
							}
						});
						ly_newsEventLinearLayout.addView(view);
					}
				}
				// The placeholder follows the total row count, so an empty later page keeps the
				// earlier rows visible.
				rl_lesson_nothing.setVisibility(ly_newsEventLinearLayout.getChildCount() == 0 ? View.VISIBLE : View.GONE);
				mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.SUCCEED);
				mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.SUCCEED);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	// 获取数据
	private void initData() {
		// Does nothing while a request is pending; the handler clears thread when the reply
		// arrives. The worker reads PagerIndex and PagerTotal at the moment it runs.
		if (thread == null) {
			if (!status) {
				mPromptMessage.LoadingPrompt(false, "正在加载");
			}
			thread = new Thread() {
				public void run() {
					String json = Basic.inTerfaceLoading.DangJianDongTai(PagerIndex,
							PagerTotal);
					Message msg = new Message();
					msg.what = 0;
					msg.obj = json;
					handler.sendMessage(msg);
				};
			};
			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Closed on every reply, whether or not it was shown for this load.
			mPromptMessage
					.CloseLoadingRelativeLayout(0);
			StopThread();
			switch (msg.what) {
			case 0:
				JSONObject json;
				try {
					json = new JSONObject(msg.obj.toString());
					if (json.getString("success").equals("true")) {
						GetData(json);
					} else {
						mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.FAIL);
						mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.FAIL);
						// Undoes the raise made in onLoadMore. If loading page 3 fails, PagerIndex
						// goes back to 2 and the next pull asks for page 3 again; page 1 is never
						// lowered.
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
		};
	};

	private void StopThread() {
		if (thread != null) {
			thread = null;

		}
	}

	private void initEvent() {
		ly_return.setOnClickListener(this);
	}

	private void initView() {
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_name.setText("党建动态");
		ly_return = (LinearLayout) findViewById(R.id.ly_return);
		ly_newsEventLinearLayout = (LinearLayout) findViewById(R.id.ly_newsEventLinearLayout);
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage));
		mRefreshRelativeLayout = (PullToRefreshRelativeLayout) findViewById(R.id.mRefreshRelativeLayout);
		mRefreshRelativeLayout.setOnRefreshListener(this);
		mRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.mRefreshScrollView);
		rl_lesson_nothing = (RelativeLayout) findViewById(R.id.rl_lesson_nothing);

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
		// Restarts paging from the first page. The old rows stay until page 1 arrives, when
		// GetData clears them.
		status = true;
		PagerIndex = 1;
		PagerTotal = 10;
		initData();
	}

	@Override
	public void onLoadMore(PullToRefreshRelativeLayout view) {
		status = true;
		// The index is raised before the check; past totalPage it is lowered again and nothing is
		// asked.
		PagerIndex++;
		// For example, with totalPage 3 and PagerIndex 3 the index becomes 4 and fails this check.
		// It returns to 3 and the load-more indicator closes without a request.
		if (PagerIndex > totalPage) {
			mRefreshScrollView.isLoadMore = false;
			PagerIndex--;
			mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.SUCCEED);
		} else {
			initData();
		}
	}
}
