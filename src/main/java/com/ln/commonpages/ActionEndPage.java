/*
 * Shows a paged list of finished activities fetched from the server, with pull-to-refresh and
 * load-more. initData runs the request on a background thread and posts the raw response to
 * handler. The handler closes the loading prompt, clears the thread reference and passes a
 * successful result to GetData. GetData turns each record into a row in mListLinearLayout and
 * reports refresh and load-more as finished. onRefresh and onLoadMore only change PagerIndex and
 * status, then reuse initData.
 */
package com.ln.commonpages;

import android.annotation.SuppressLint;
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

import com.ln.activity.DetailActivityActivity;
import com.ln.common.CommPager;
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

public class ActionEndPage extends CommPager implements PullToRefreshRelativeLayout.OnRefreshListener {

	private View view;
	private LinearLayout mListLinearLayout;
	private PullToRefreshRelativeLayout mRefreshRelativeLayout;
	private PullToRefreshScrollView mRefreshScrollView;
	private PromptMessage mPromptMessage;
	private RelativeLayout rl_NoActivity;
	private DisplayImageOptions options;
	
	/**请求的页码**/
	private int PagerIndex = 1;
	private int PagerTotal = 10;
	/**
	 * TotalPage from the latest response. It is compared with PagerIndex to decide whether
	 * load-more stays on.
	 */
	private int totalPage;
	
	/**
	 * False until the first pull gesture. While it is false, initData shows the full-page loading
	 * prompt.
	 */
	private boolean status = false;
	
	/**
	 * Non-null while a request is running. initData starts nothing until the handler clears it
	 * through stopThread.
	 */
	private Thread thread;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Runs on the thread that created the handler. The prompt is closed and the thread
			// slot freed before parsing, so a malformed response still lets the next request
			// start.
			mPromptMessage.CloseLoadingRelativeLayout(0);
			stopThread();
			if(msg.what == 0){
				try {
					JSONObject rs = new JSONObject(msg.obj.toString());
					// Android's getString turns a JSON boolean true into "true", so both the
					// boolean and the string form pass.
					if(rs.getString("success").equals("true")){
			  			Log.i("mlog", "首页的信息获取成功");
						GetData(rs);
					}else{
						Log.i("mlog", "首页的信息获取失败");
					}
				} catch (JSONException e) {
					Log.i("mlog", "首页的信息获取接口出现异常");
					e.printStackTrace();
				}
			}
		}
	};
	
	public ActionEndPage(Context context) {
		super(context);
	}
	
	@Override
	public View initView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.fragment_activity_runningactivity, null);
		initOptions();
		initView();
		initEvent();
		return view;
	}

	@Override
	public void initData() {
		if(thread == null){
			if(!status){
				mPromptMessage.LoadingPrompt(false, "正在加载");
			}
			thread = new Thread(){
				@Override
				public void run() {
					// This is a blocking call, so it runs here off the calling thread. The raw
					// string is passed to handler in a Message with what set to 0.
					String rs = Basic.inTerfaceLoading.ActivityList(PagerIndex, PagerTotal);
					Message m = new Message();
					m.what = 0;
					m.obj = rs;
					handler.sendMessage(m);
				}
			};
			if(!thread.isAlive()){
				thread.start();
			}
		}		
	}

	private void GetData(JSONObject rs) {
		rl_NoActivity.setVisibility(View.GONE);
		try {
			JSONObject data = rs.getJSONObject("data");
			// A JSON null "Finishlist" reads back as the string "null". In that case the code
			// shows the empty-state view, turns load-more off and ends the refresh.
			if(data.getString("Finishlist").equals("null")){
				mRefreshScrollView.isLoadMore = false;
				rl_NoActivity.setVisibility(View.VISIBLE);
				mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.SUCCEED);
				return;
			}else{
				JSONObject finishList = data.getJSONObject("Finishlist");
				totalPage = finishList.getInt("TotalPage");
				// Load-more stays on until the last page arrives. For example, TotalPage 3 keeps
				// it on for pages 1 and 2 and turns it off at page 3.
				if(PagerIndex == totalPage){
					mRefreshScrollView.isLoadMore = false;
				}else{
					mRefreshScrollView.isLoadMore = true;
				}
				JSONArray dataList = finishList.getJSONArray("dataList");
				// Only page 1 clears the old rows; later pages are appended below the ones already
				// shown.
				if(PagerIndex == 1){
					mListLinearLayout.removeAllViews();
				}
				if(dataList.length() > 0){
					JSONObject json;
					for(int i=0;i<dataList.length();i++){
						json = dataList.getJSONObject(i);
						View itemView = View.inflate(getContext().getApplicationContext(), R.layout.item_listview3, null);
						ImageView iv_Activity = (ImageView) itemView.findViewById(R.id.iv_Activity);
						TextView tv_Activity_title = (TextView) itemView.findViewById(R.id.tv_Activity_title);
						TextView tv_Activity_data = (TextView) itemView.findViewById(R.id.tv_Activity_data);
						TextView tv_Activity_site = (TextView) itemView.findViewById(R.id.tv_Activity_site);
						TextView tv_Activity_num = (TextView) itemView.findViewById(R.id.tv_Activity_num);
						
						ImageLoader.getInstance().displayImage(json.getString("Img"), iv_Activity, options);
						tv_Activity_title.setText(json.getString("Title"));
						tv_Activity_data.setText(json.getString("StartDateTime"));
						tv_Activity_site.setText(json.getString("PartyOrganizationName"));
						tv_Activity_num.setText(json.getString("JoinCount"));
						
						// Captured per row as a final local, so each click opens the detail screen
						// for its own record.
						final String ActivityId = json.getString("ActivityId");
						
		    			itemView.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								// 跳转到活动详情面
								Intent intent = new Intent(getContext(), DetailActivityActivity.class);
								intent.putExtra("ActivityId", ActivityId);
								getContext().startActivity(intent);
							}
		    			});
						// 把布局文件添加到布局文件夹中显示
						mListLinearLayout.addView(itemView);
					}
				}
			}
			// Both are signalled, whichever gesture started the request.
			mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.SUCCEED);	
			mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.SUCCEED);	
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
		
	private void stopThread() {
		if (thread != null) {
			thread = null;
		}
	}
	
	private void initView(){
		mListLinearLayout = (LinearLayout)view.findViewById(R.id.mListLinearLayout);
		mRefreshRelativeLayout = (PullToRefreshRelativeLayout)view.findViewById(R.id.mRefreshRelativeLayout);
		mRefreshRelativeLayout.setOnRefreshListener(this);
		mRefreshScrollView = (PullToRefreshScrollView)view.findViewById(R.id.mRefreshScrollView);
		mPromptMessage = new PromptMessage(view.findViewById(R.id.mPromptMessage));
		rl_NoActivity = (RelativeLayout)view.findViewById(R.id.rl_NoActivity);
	}

	private void initEvent(){
		
	}
	
	@Override
	protected void initOptions(){
		// Configures the shared ImageLoader with lower-than-normal thread priority, one cached
		// size per image in memory, MD5 disk file names, and the newest requests served first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getContext())
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs().build();
		ImageLoader.getInstance().init(config);
		// defaultimg is shown while an image loads, for a missing URL and on failure. Images are
		// cached both in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defaultimg)
				.showImageForEmptyUri(R.drawable.defaultimg)
				.showImageOnFail(R.drawable.defaultimg).resetViewBeforeLoading(false).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(false).build();
	}

	@Override
	public void onRefresh(PullToRefreshRelativeLayout pullToRefreshLayout) {
		status = true;
		// A refresh restarts from page 1, which makes GetData clear the list.
		PagerIndex = 1;
		initData();
	}

	@Override
	public void onLoadMore(PullToRefreshRelativeLayout pullToRefreshLayout) {
		status = true;
		// Load-more asks for the next page, and GetData appends its rows.
		PagerIndex = PagerIndex + 1;
		initData();
	}
	
}
