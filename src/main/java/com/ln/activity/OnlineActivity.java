/*
 * Shows a paged, pull-to-refresh list fetched through the Online request, ten entries at a time.
 * It uses the same layouts and flow as the notice list: initData runs the call on a worker thread,
 * and the handler parses the reply on the UI thread through GetData. The thread field blocks a
 * second request until the handler clears it. Rows open WebViewActivity with their ContentId.
 * PagerIndex, PagerTotal and totalPage are shared by the pull callbacks, the worker and GetData.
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

public class OnlineActivity extends Activity implements OnClickListener,
		OnRefreshListener {

	private LinearLayout ly_return;
	private LinearLayout ly_newsEventLinearLayout;

	private TextView tv_name;

	/**
	 * 1-based page sent with the next request; stepped back after a failed reply or a load-more
	 * beyond totalPage.
	 */
	private int PagerIndex = 1;
	/**
	 * Page size per request; GetData also compares it with TotalRecord.
	 */
	private int PagerTotal = 10;
	/**
	 * Page count from the last successful reply; it is 0 until the first one arrives.
	 */
	private int totalPage;
	private PullToRefreshRelativeLayout mRefreshRelativeLayout;
	private PullToRefreshScrollView mRefreshScrollView;
	private RelativeLayout rl_lesson_nothing;
	/** 上下拉刷新的状态 **/
	private boolean status = false;
	/** 提示条 */
	private PromptMessage mPromptMessage;

	/**
	 * Worker for the request in flight; non-null means busy.
	 */
	private Thread thread;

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
	 * 初始化imageLoader
	 */
	protected void initOptions() {
		// Sets up the shared ImageLoader singleton with below-normal thread priority,
		// last-requested-first loading, MD5 disk names, and memory plus disk caching. The default
		// picture covers loading, an empty URI and a failed load.
		DisplayImageOptions.Builder builder = null;
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs()
				.build();
		ImageLoader.getInstance().init(config);

		builder = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defaultimg)
				.showImageForEmptyUri(R.drawable.defaultimg)
				.showImageOnFail(R.drawable.defaultimg).resetViewBeforeLoading(false).cacheInMemory(true) // 开启内存缓存
				.cacheOnDisc(true) // 设置下载的图片是否缓存在flash卡上
				.considerExifParams(false);

		options = builder.build();
	}

	/**
	 * Runs on the main thread, where it was created. It closes the prompt and clears the busy flag
	 * before parsing, so a failed reply still frees the next pull.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			mPromptMessage.CloseLoadingRelativeLayout(0);
			StopThread();
			if (msg.what == 0) {
				try {
					JSONObject json = new JSONObject(msg.obj.toString());
					if (json.getString("success").equals("true")) {
						GetData(json);
					} else {
						// Any reply without success "true" ends both indicators as failed and
						// undoes the page step. A failed page 2 returns PagerIndex to 1, so the
						// next load-more requests page 2 again.
						mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.FAIL);
						mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.FAIL);
						if (PagerIndex > 1) {
							PagerIndex--;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Malformed JSON takes the same failure path.
					mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.FAIL);
					mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.FAIL);
					if (PagerIndex > 1) {
						PagerIndex--;
					}
				}
			}
		};
	};
	
	/**
	 * Parses data.TotalPage, data.TotalRecord and data.dataList; page 1 replaces the rows and
	 * later pages append to them.
	 */
	private void GetData(JSONObject json){
		try {
			JSONObject object = json.getJSONObject("data");
			
			totalPage = object.getInt("TotalPage");
			if(object.getInt("TotalRecord")>PagerTotal){
				mRefreshScrollView.isLoadMore = true;
			}else{
				mRefreshScrollView.isLoadMore = false;
			}
			
			// The page comparison decides the final load-more flag. With totalPage 4, page 4 turns
			// it off and pages 1 to 3 keep it on.
			if(PagerIndex == totalPage){
				mRefreshScrollView.isLoadMore = false;
			}else{
				mRefreshScrollView.isLoadMore = true;
			}
			
			// A dataList reading as the text "null" (as a JSON null does) shows the placeholder,
			// turns load-more off and leaves the existing rows untouched.
			if(object.getString("dataList").equals("null")){
				mRefreshScrollView.isLoadMore = false;
				rl_lesson_nothing.setVisibility(View.VISIBLE);
				mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.SUCCEED);
				return;
			}
			
			JSONArray itemArray = object.getJSONArray("dataList");
			// Only a page-1 reply, from the first load or a refresh, clears the previous rows.
			if(PagerIndex == 1){
				ly_newsEventLinearLayout.removeAllViews();
			}
			// An empty array adds no rows but still finishes both indicators below.
			if(itemArray.length()>0){
				
				for(int i =0;i<itemArray.length();i++){
					// One row view is inflated from the item layout for each array entry and
					// appended in order.
					View view = View.inflate(getApplicationContext(), R.layout.item_listview,
							null);
					
					LinearLayout ly_item = (LinearLayout) view.findViewById(R.id.ly_item);
					ImageView iv_titlePic = (ImageView) view.findViewById(R.id.iv_titlePic);
					TextView tv_titleName = (TextView) view.findViewById(R.id.tv_titleName);
					TextView tv_titleData = (TextView) view.findViewById(R.id.tv_titleData);
					TextView tv_titleResourse = (TextView)view.findViewById(R.id.tv_titleResourse);
					
					JSONObject item_object = itemArray.getJSONObject(i);
					// Held in a final local so each row's listener opens its own entry.
					final String ContentId = item_object.getString("ContentId");
					tv_titleName.setText(item_object.getString("Title"));
					Log.i("molg", "Title:"+item_object.getString("Title"));
					tv_titleResourse.setText(item_object.getString("partyOrgName"));
					tv_titleData.setText(item_object.getString("ReleaseDateTime"));
					
					if(item_object.getString("Img")!=null){
						ImageLoader.getInstance().displayImage(item_object.getString("Img"), iv_titlePic, options);
					}
					
					view.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Log.i("mlog", "第一步");
							// Opens WebViewActivity with the entry's ContentId, and passes the
							// screen title as Name.
							Intent intent = new Intent(getApplicationContext(),WebViewActivity.class);
							intent.putExtra("ContentId", ContentId);
							intent.putExtra("Name", "网上展厅");
							startActivity(intent);
						}
					});
					
					ly_newsEventLinearLayout.addView(view);
				}
			}
			// The placeholder is shown only when no rows remain after appending, so an empty later
			// page keeps earlier rows.
			rl_lesson_nothing.setVisibility(ly_newsEventLinearLayout.getChildCount() == 0 ? View.VISIBLE : View.GONE);
			mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.SUCCEED);
			mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.SUCCEED);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initData() {
		if (thread == null) {
			if (status != true) {
				mPromptMessage.LoadingPrompt(false, "正在加载");
			}
			// Reads PagerIndex and PagerTotal at run time and posts the result string as message
			// 0.
			thread = new Thread() {
				@Override
				public void run() {
					String result = Basic.inTerfaceLoading.Online(
							PagerIndex, PagerTotal);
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

	/**
	 * Only clears the reference; the worker thread is not interrupted.
	 */
	private void StopThread() {
		if (thread != null) {
			thread = null;
		}
	}

	private void initEvent() {
		ly_return.setOnClickListener(this);
	}

	private void initView() {
		tv_name = (TextView) this.findViewById(R.id.tv_name);
		tv_name.setText("网上展厅");
		ly_return =  (LinearLayout)this.findViewById(R.id.ly_return);
		ly_newsEventLinearLayout =  (LinearLayout)this.findViewById(R.id.ly_newsEventLinearLayout);
		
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
		}
	}

	@Override
	public void onRefresh(PullToRefreshRelativeLayout view) {
		// A refresh goes back to page 1 with page size 10; the first-page reply clears the old
		// rows.
		status = true;
		PagerIndex = 1;
		PagerTotal = 10;
		initData();
	}

	@Override
	public void onLoadMore(PullToRefreshRelativeLayout view) {
		status = true;
		// Advances before the bound check. With totalPage 1, the first load-more gives 2, which
		// disables load-more, sends nothing and steps back to 1, so a first page still loading
		// is not taken for page 2.
		PagerIndex++;
		if(PagerIndex>totalPage){
			mRefreshScrollView.isLoadMore = false;
			PagerIndex--;
			// Finishes the load-more indicator directly, since no request is sent and the handler
			// will not run.
			mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.SUCCEED);
		}else{
			initData();
		}
		
	}

}
