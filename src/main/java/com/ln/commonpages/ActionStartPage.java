/*
 * Shows a paged list of activities that the user can sign up for, with pull-to-refresh and pull-up
 * loading. initData fetches one page on a background thread and posts the raw JSON text to the
 * handler. On the main thread, the handler either rolls back the page counter on failure or passes
 * the reply to GetData, which builds one row per activity. Each row's button starts a join or
 * cancel request on a second thread; a successful reply clears the list and fetches again from
 * page 1, and an "action.reFlash" broadcast does the same. PagerIndex, the thread references and
 * the status flag are shared by all these paths, and a list fetch starts only while thread is
 * null, which the handler restores on every message.
 */
package com.ln.commonpages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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

/**
 * 活动报名列表
 */
public class ActionStartPage extends CommPager implements PullToRefreshRelativeLayout.OnRefreshListener{
	/**
	 * Holds the activity rows. It is emptied when page 1 arrives, and also before a reload
	 * triggered by join, cancel or the broadcast.
	 */
	private LinearLayout mListLinearLayout;
	private PullToRefreshRelativeLayout mRefreshRelativeLayout;
	private PullToRefreshScrollView mRefreshScrollView;
	private PromptMessage mPromptMessage;
	/**
	 * Empty-state view. GetData hides it at the start of every call and shows it only when
	 * Reportinglist comes back as null.
	 */
	private RelativeLayout rl_NoActivity;
	//thread盛装线程
	private Thread thread,thread2;
	private View view;
	/**
	 * 1-based page to request next. onRefresh and reloads reset it to 1, onLoadMore adds one, and
	 * the handler takes one back after a failed page above 1.
	 */
	private int PagerIndex=1;
	/**
	 * Page size sent with every list request.
	 */
	private int PagerTotal=10;
	//总页面数
	private int totalPage;
	
	/**
	 * Reassigned for each row built, so after GetData it refers to the last row's button. The
	 * click listeners capture the row's ActivityId, not this field.
	 */
	private TextView tv_baoming;
	// 是否由刷新或加载更多触发，为true时不显示正在加载
	private boolean status = false;
	
	//ImageLoader图片加载框架需要
	private DisplayImageOptions options;

	public ActionStartPage(Context context) {
		super(context);
	}

	@Override
	public View initView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.fragment_activity_runningactivity,null);
		// options must exist before GetData passes them to ImageLoader.
		initOptions();	
		initView();
		return view;
	}

	@Override
	public void initData() {
		// A non-null thread means a list request is running or its reply is not handled yet, so a
		// call made then starts no second request.
		if(thread==null){
			// status becomes true on the first refresh or load-more and is never set back, so from
			// then on no loading prompt is shown, including for reloads after join or cancel.
			if (!status) {
				mPromptMessage.LoadingPrompt(false,"正在加载");
			}
			thread = new Thread(){
				@Override
				public void run() {
					// PagerIndex is read when the thread runs. The reply goes to the handler as
					// what 0 because views may only be changed on the main thread.
					String data = Basic.inTerfaceLoading.ActivityList(PagerIndex, PagerTotal);
					Message msg = new Message();
					msg.what = 0;
					msg.obj = data;
					handler.sendMessage(msg);
				}
			};
			if(!thread.isAlive()){
				thread.start();
			}
		}
	}
	
	/**
	 * 利用异步方式进行结果回调
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			// Clears both references whatever the message, so a join or cancel reply also lets
			// initData start a new fetch.
			stopThread();
			switch (msg.what) {
			case 0:
				//关闭等待层
				mPromptMessage.CloseLoadingRelativeLayout(0);
				try {
					JSONObject json = new JSONObject(msg.obj.toString());
					if(json.getString("success").equals("true")){
						GetData(json);
					}else{
						mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.FAIL);
						mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.FAIL);
						// Undoes the increment from onLoadMore: if loading page 3 fails,
						// PagerIndex returns to 2, so the next pull-up asks for page 3 again. Page
						// 1 is never lowered.
						if (PagerIndex > 1) {
							PagerIndex--;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A reply that is not valid JSON is handled like a reply without success.
					mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.FAIL);
					mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.FAIL);
					if (PagerIndex > 1) {
						PagerIndex--;
					}
				}
				break;
				
			case 1:
				try {
					JSONObject json = new JSONObject(msg.obj.toString());
					if(json.getString("success").equals("true")){
						//内容提示
						Toast.makeText(getContext(), "报名成功", Toast.LENGTH_SHORT).show();
						// The list is cleared here and reloaded from page 1, so no earlier page is
						// lost.
						mListLinearLayout.removeAllViews();
						PagerIndex=1;
						initData();
					}else{
						//错误提示
						mPromptMessage.ErrorPrompt(json.getString("message"),1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Closes the prompt opened by join when its reply cannot be parsed.
					mPromptMessage.CloseLoadingRelativeLayout(0);
				}
				break;
				
			case 2:
				try {
					JSONObject json = new JSONObject(msg.obj.toString());
					if(json.getString("success").equals("true")){
						//内容提示
						Toast.makeText(getContext(), "已取消报名", Toast.LENGTH_SHORT).show();
						mListLinearLayout.removeAllViews();
						PagerIndex=1;
						initData();
					}else{
						//错误提示
						mPromptMessage.ErrorPrompt(json.getString("message"),1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mPromptMessage.CloseLoadingRelativeLayout(0);
				}
				break;

			default:
				break;
			}
			
		};
	};

	/**
	 * 解析JSON
	 * @param jsonObject
	 */
	private void GetData(JSONObject jsonObject) {
		rl_NoActivity.setVisibility(View.GONE);
		try {
			JSONObject json = jsonObject.getJSONObject("data");
			// A JSON null reads back through getString as "null". The method returns here before
			// the rows are cleared, with pull-up loading turned off.
			if (json.getString("Reportinglist").equals("null")) {
				mRefreshScrollView.isLoadMore=false;
				rl_NoActivity.setVisibility(View.VISIBLE);
				//改变刷新状态
				mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.SUCCEED);
				return;
			}
			JSONObject jsonSon = json.getJSONObject("Reportinglist");

			//获取总页面数
			totalPage = jsonSon.getInt("TotalPage");
			// For example, with TotalPage 3, page 3 turns pull-up loading off and pages 1 or 2
			// turn it on.
			if (PagerIndex == totalPage) {
				mRefreshScrollView.isLoadMore = false;
			}else{
				mRefreshScrollView.isLoadMore=true;
			}
			
			JSONArray jsonArray = jsonSon.getJSONArray("dataList");
			//代表刷新，清空所有view，重新加载
			if (PagerIndex==1) {
				// Page 1 replaces the rows; later pages are appended below the earlier ones.
				mListLinearLayout.removeAllViews();
			}
			if(jsonArray.length()>0){
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject item = jsonArray.getJSONObject(i);
					
					View viewItem = View.inflate(getContext(), R.layout.item_listview2,null);
					ImageView iv_Activity = (ImageView) viewItem.findViewById(R.id.iv_Activity);
					TextView tv_Activity_title = (TextView) viewItem.findViewById(R.id.tv_Activity_title);
					TextView tv_Activity_data = (TextView) viewItem.findViewById(R.id.tv_Activity_data);
					TextView tv_Activity_site = (TextView) viewItem.findViewById(R.id.tv_Activity_site);
					TextView tv_Activity_num = (TextView) viewItem.findViewById(R.id.tv_Activity_num);
					tv_baoming = (TextView) viewItem.findViewById(R.id.tv_baoming);

					//ImageLoader类加载网络图片必不可少的类
					ImageLoader.getInstance().displayImage(item.getString("Img"),iv_Activity,options);
					//赋值
					tv_Activity_title.setText(item.getString("Title"));
					tv_Activity_data.setText(item.getString("StartDateTime"));
					tv_Activity_site.setText(item.getString("PartyOrganizationName"));
					tv_Activity_num.setText(item.getString("JoinCount"));
					// Final so that each row's listeners keep their own activity id.
					final String ActivityId = item.getString("ActivityId");
					//如果已经报名了，显示取消报名
					if (item.getBoolean("IsJoin")) {
						tv_baoming.setText("取消参加");
						tv_baoming.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								cancelJoin(ActivityId);
							}
						});
					}else{
						//显示立刻报名
						tv_baoming.setText("报名参加");
						tv_baoming.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								join(ActivityId);
							}
						});
					}
					
					//点击查看详情
					viewItem.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getContext(), DetailActivityActivity.class);
							intent.putExtra("ActivityId", ActivityId);
							getContext().startActivity(intent);
						}
					});
					mListLinearLayout.addView(viewItem);
				}
			}
		} catch (JSONException e) {
			// If an item fails to parse, the rows added before it stay, and both indicators below
			// still finish as succeeded.
			e.printStackTrace();
		}

		//改变刷新状态
		mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.SUCCEED);
		//隐藏刷新视图
		mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.SUCCEED);
	}

	/**
	 * 清空所有线程引用
	 */
	private void stopThread() {
		// Only drops the references; a thread that is still running keeps running, and its reply
		// still reaches the handler.
		if(thread!=null){
			thread = null;
		}
		if(thread2!=null){
			thread2 = null;
		}
	}

	/**
	 * 报名
	 */
	private void join(final String id){
		// The prompt stays up until the handler processes the reply with what 1.
		mPromptMessage.LoadingPrompt(false, "正在报名");
		thread2 = new Thread(){
			@Override
			public void run() {
				try {
					// If this call throws JSONException, no message is sent to the handler.
					String data = Basic.inTerfaceLoading.HuoDongBaoMing(id);
					Message msg = new Message();
					msg.what = 1;
					msg.obj = data;
					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		if(!thread2.isAlive()){
			thread2.start();
		}
	}

	/**
	 * 取消报名
	 */
	private void cancelJoin(final String id){
		mPromptMessage.LoadingPrompt(false, "正在取消报名");
		thread2 = new Thread(){
			@Override
			public void run() {
				try {
					String data = Basic.inTerfaceLoading.HuoDongQuXiaoBaoMing(id);
					Message msg = new Message();
					msg.what = 2;
					msg.obj = data;
					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		if(!thread2.isAlive()){
			thread2.start();
		}
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		//注册接收广播
		final IntentFilter intentFilter = new IntentFilter();
		// Must match the action that mRefreshBroadcastReceiver compares against.
		intentFilter.addAction("action.reFlash");
		// The receiver is registered while the page's view is in a window (this runs from the
		// constructor, before mRefreshBroadcastReceiver is set) and reloads the list whenever
		// "action.reFlash" is broadcast. A page that is gone holds no receiver.
		view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
				getContext().registerReceiver(mRefreshBroadcastReceiver, intentFilter);
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				getContext().unregisterReceiver(mRefreshBroadcastReceiver);
			}
		});

		mListLinearLayout = (LinearLayout) view.findViewById(R.id.mListLinearLayout);
		mRefreshRelativeLayout = (PullToRefreshRelativeLayout) view.findViewById(R.id.mRefreshRelativeLayout);
		mRefreshRelativeLayout.setOnRefreshListener(this);
		mRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.mRefreshScrollView);
		//等待框加载
		mPromptMessage = new PromptMessage(view.findViewById(R.id.mPromptMessage));
		rl_NoActivity = (RelativeLayout) view.findViewById(R.id.rl_NoActivity);
	}
	
	//收到刷新广播时重新加载列表
	private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// After clearing, the list is reloaded from page 1, so no earlier page is lost.
			if (intent.getAction().equals("action.reFlash")) {
				// Reset before initData so that GetData treats the reply as page 1.
				mListLinearLayout.removeAllViews();
				PagerIndex=1;
				initData();
			}
		}
	};
	
	/**
	 * 使用ImageLoader控件去加载网络图片，需要配置一些属性选项，在此初始化
	 */
	@Override
	protected void initOptions() {
		//配置属性
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getContext())
		.threadPriority(Thread.NORM_PRIORITY-2)
		.denyCacheImageMultipleSizesInMemory()
		.discCacheFileNameGenerator(new Md5FileNameGenerator())
		.tasksProcessingOrder(QueueProcessingType.LIFO)
		.writeDebugLogs()//开启ImageLoader调试日志
		.build();
		// ImageLoader is a process-wide singleton, so this configuration belongs to the shared
		// instance and not to this page alone.
		ImageLoader.getInstance().init(config);

		//配置Options
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.defaultimg) // resource or drawable
		.showImageForEmptyUri(R.drawable.defaultimg) // resource or drawable
		.showImageOnFail(R.drawable.defaultimg) // resource or drawable
		.resetViewBeforeLoading(false) // default
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.considerExifParams(false) // default
		.build();
	}

	/**
     * 下拉刷新代码
     */
	@Override
	public void onRefresh(PullToRefreshRelativeLayout view) {
		// Suppresses the loading prompt, because the pull-to-refresh layout shows its own
		// indicator.
		status = true;
		PagerIndex=1;
		initData();
	}

	/**
     * 上滑加载
     */
	@Override
	public void onLoadMore(PullToRefreshRelativeLayout view) {
		status = true;
		// Incremented before the fetch; the handler rolls it back if the page fails.
		PagerIndex++;
		initData();
	}
}
