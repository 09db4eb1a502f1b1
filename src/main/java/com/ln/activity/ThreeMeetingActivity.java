/*
 * Lists entries page by page from SanHuiYiKe inside a pull-to-refresh layout. initData requests
 * the current PagerIndex and PagerTotal on a worker thread, and the main-thread handler passes a
 * successful reply to GetData. GetData builds one row per entry and appends it to
 * ly_newsEventLinearLayout, clearing the rows first when page 1 is loaded. onRefresh restarts from
 * page 1 and onLoadMore advances the page; a failed reply winds PagerIndex back so that page can
 * be asked for again. Tapping a row opens WebViewActivity with that entry's ContentId.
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

public class ThreeMeetingActivity extends Activity implements View.OnClickListener,
		PullToRefreshRelativeLayout.OnRefreshListener {
	private PromptMessage mPromptMessage; // 提示控件
	private PullToRefreshRelativeLayout mRefreshRelativeLayout;
	private PullToRefreshScrollView mRefreshScrollView; // 下拉控件
	/**
	 * Set while a request is pending; initData ignores calls until the handler clears it, so a
	 * refresh or load-more started during a pending request sends nothing.
	 */
	private Thread thread; // 网络请求的线程
	/**
	 * One-based page; GetData compares it with totalPage and treats page 1 as a fresh list.
	 */
	private int PagerIndex = 1; // 分页加载的页数
	private int totalPage; // 根据后台的数据获取到的那个总页数
	private int PagerTotal = 10; // 分页加载的条数
	/**
	 * False only until the first refresh or load-more, so only the opening load shows the loading
	 * prompt.
	 */
	private boolean status = false;
	private LinearLayout ly_return; // 返回按钮
	private TextView tv_name; // Action 的名字
	private LinearLayout ly_newsEventLinearLayout;
	private RelativeLayout rl_lesson_nothing;// 空内容分页的布局

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mPromptMessage.CloseLoadingRelativeLayout(0);
			StopThread();
			switch (msg.what) {
			case 0:
				try {
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					if (jsonObject.getString("success").equals("true")) {
						GetData(jsonObject);
					} else {
						// Both indicators are finished as failed because the handler cannot tell
						// whether a refresh or a load-more started the request.
						mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.FAIL);
						mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.FAIL);
						// Undoes the step taken in onLoadMore; for example, a failed page 3 leaves
						// PagerIndex at 2, so the next load-more asks for 3 again. Page 1 is never
						// lowered.
						if (PagerIndex > 1) {
							PagerIndex = PagerIndex - 1;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.FAIL);
					mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.FAIL);
					if (PagerIndex > 1) {
						PagerIndex = PagerIndex - 1;
					}
				}
				break;
			default:
				break;
			}
		};
	};

	// 图片显示的配置
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_threemeeting);
		initView();
		initEvent();
		// Sets up the global ImageLoader and the display options before any row calls
		// displayImage.
		initOptions();
		initData();
	}

	protected void initOptions() {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				ThreeMeetingActivity.this).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())// 将保存的时候的URI名称用MD5加密
				.tasksProcessingOrder(QueueProcessingType.LIFO)// 设置加载显示图片的顺序为LIFO，默认为FIFO
				.writeDebugLogs()
				.build();// 开始构建
		ImageLoader.getInstance().init(config);// 全局初始化此配置
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.threemeeting) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.threemeeting)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.threemeeting) // 设置图片加载/解码过程中错误时候显示的图片
				.resetViewBeforeLoading(false)// 设置图片在下载前是否重置，复位
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
				.considerExifParams(false)
				.build();
	}

	private void GetData(JSONObject jsonObject) {
		try {
			JSONObject data = jsonObject.getJSONObject("data");
			totalPage = data.getInt("TotalPage");
			if (data.getInt("TotalRecord") > PagerTotal) {
				mRefreshScrollView.isLoadMore = true;
			} else {
				mRefreshScrollView.isLoadMore = false;
			}
			// This check sets the flag that stays: with TotalPage 3, page 3 turns load-more off
			// and pages 1 and 2 turn it on.
			if (PagerIndex == totalPage) {
				mRefreshScrollView.isLoadMore = false;
			} else {
				mRefreshScrollView.isLoadMore = true;
			}
			// A JSON null list reads back through getString as the text "null", so this branch is
			// the no-data case: the empty view is shown and load-more is turned off.
			if (data.getString("dataList").equals("null")) {
				mRefreshScrollView.isLoadMore = false;
				rl_lesson_nothing.setVisibility(View.VISIBLE);
				mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.SUCCEED);
			} else {
				JSONArray jsonArray = data.getJSONArray("dataList");
				// Page 1 comes from the first load or from onRefresh, so old rows are removed;
				// later pages are added after the rows already shown.
				if (PagerIndex == 1) {
					ly_newsEventLinearLayout.removeAllViews();
				}
				if (jsonArray.length() > 0) {
					for(int i = 0;i<jsonArray.length();i++){
						View view = View.inflate(getApplicationContext(), R.layout.item_listviewthreemeeting, null);
						LinearLayout ly_item = (LinearLayout) view.findViewById(R.id.ly_item);
						ImageView image = (ImageView) view.findViewById(R.id.iv_titlePic);
						TextView tv_name = (TextView) view.findViewById(R.id.tv_titleName);
						TextView tv_date = (TextView) view.findViewById(R.id.tv_titleData);
						TextView tv_resource = (TextView) view.findViewById(R.id.tv_titleResourse);
						JSONObject json = jsonArray.getJSONObject(i);
						// Copied into a final local so each row's click listener keeps its own id.
						final String ContentId = json.getString("ContentId");
						tv_name.setText(json.getString("Title"));
						Log.i("molg", "Title:"+json.getString("Title"));
						tv_resource.setText(json.getString("partyOrgName"));
						tv_date.setText(json.getString("ReleaseDateTime"));
						if(json.getString("Img")!=null){
							// Loads in the background with the options from initOptions, so the
							// placeholder drawable shows until the image arrives.
							ImageLoader.getInstance().displayImage(json.getString("Img"),image,options);
						}
						view.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Log.i("mlog", "第一步"); 
								Intent intent = new Intent(getApplicationContext(),WebViewActivity.class);
								intent.putExtra("ContentId", ContentId);
								intent.putExtra("Name", "党建动态");
								startActivity(intent);//跳转到下一个activity
							}
						});
						ly_newsEventLinearLayout.addView(view);
					}
				}
				// Decided by the whole container rather than this page, so an empty later page
				// keeps the earlier rows and leaves the empty view hidden.
				rl_lesson_nothing.setVisibility(ly_newsEventLinearLayout.getChildCount() == 0 ? View.VISIBLE : View.GONE);
				mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.SUCCEED);
				mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.SUCCEED);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化加载数据
	 */
	private void initData() {
		if (thread == null) {
			if (!status) {
				mPromptMessage.LoadingPrompt(false, "正在加载");
			}
			thread = new Thread() {
				public void run() {
					// Reads PagerIndex and PagerTotal when the worker runs, so it uses the values
					// onRefresh or onLoadMore set just before calling initData.
					String value = Basic.inTerfaceLoading.SanHuiYiKe(PagerIndex, PagerTotal);
					Message message = new Message();
					message.what = 0;
					message.obj = value;
					handler.sendMessage(message);
				};
			};
			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}

	/**
	 * Clearing the reference is what lets initData send the next refresh or page request.
	 */
	private void StopThread() {
		if (thread != null) {
			thread = null;
		}
	}

	/**
	 * 初始化监听事件
	 */
	private void initEvent() {
		ly_return.setOnClickListener(this);
	}

	/**
	 * 实例化控件
	 */
	private void initView() {
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_name.setText("三会一课");
		ly_return = (LinearLayout) findViewById(R.id.ly_return);
		ly_newsEventLinearLayout = (LinearLayout) findViewById(R.id.ly_newsEventLinearLayout);
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage));// 提示控件
		mRefreshRelativeLayout = (PullToRefreshRelativeLayout) findViewById(R.id.mRefreshRelativeLayout);// 下拉总布局控件
		mRefreshRelativeLayout.setOnRefreshListener(this); // 通过此方法设置下拉刷新和滚动到底部后自动加载回调
		mRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.mRefreshScrollView);// 下拉控件
		rl_lesson_nothing = (RelativeLayout) findViewById(R.id.rl_lesson_nothing);// 空内容提示
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ly_return:
			finish();
			break;
		}
	}

	@Override
	public void onRefresh(PullToRefreshRelativeLayout view) {
		// 下拉刷新的回调方法
		status = true;
		// Going back to page 1 makes GetData clear the container before it adds the fresh rows.
		PagerIndex = 1;
		PagerTotal = 10;
		initData();
	}

	@Override
	public void onLoadMore(PullToRefreshRelativeLayout view) {
		// 滚动到底部，加载更多的回调方法
		status = true;
		// The page is advanced before the bound check. For example, with totalPage 3 and
		// PagerIndex 3, it becomes 4, load-more is switched off, no request is sent and it goes
		// back to 3.
		PagerIndex = PagerIndex + 1;
		if (PagerIndex > totalPage) {
			mRefreshScrollView.isLoadMore = false;
			PagerIndex = PagerIndex - 1;
			mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.SUCCEED);
		} else {
			// If this request fails, the handler lowers PagerIndex again, so the same page is
			// retried on the next load-more.
			initData();
		}
	}

}
