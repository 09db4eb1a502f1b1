/*
 * Shows a paged list of activities read from the reply's Reportinglist key, each row with a button
 * that signs up for the activity or cancels the sign-up. List loads, join requests and cancel
 * requests each run on a worker thread and report to one handler as messages 0, 1 and 2, and the
 * handler parses the JSON on the UI looper. A successful join or cancel, or an action.reFlash
 * broadcast, empties the list and reloads it from page 1. The receiver is registered when the
 * views are bound and unregistered in onDestroy. The fields thread, joinThread, status and
 * PagerIndex are shared by all these paths.
 */
package com.ln.activity.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ln.activity.DetailActivityActivity;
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
 * initView registers this fragment with the pull-to-refresh widget, so the widget calls onRefresh
 * and onLoadMore back here.
 */
public class RunningActivityFragment extends Fragment implements PullToRefreshRelativeLayout.OnRefreshListener {
	private int totalPage;
	private DisplayImageOptions options;
	private LinearLayout mListLinearLayout;
	private PullToRefreshRelativeLayout mRefreshRelativeLayout;
	private PromptMessage mPromptMessage;
	private PullToRefreshScrollView mRefreshScrollView;
	/**
	 * The 1-based page asked for next; page 1 also means existing rows are cleared before the new
	 * ones are added.
	 */
	private int PagerIndex = 1;
	private int PagerTotal = 10;
	private RelativeLayout rl_NoActivity;
	private View view;
	/**
	 * Reassigned for every row built, so after a page it holds only the last row's button; each
	 * listener keeps its own id instead.
	 */
	private TextView tv_baoming;
	/**
	 * Fragments need a public no-argument constructor so the system can recreate them.
	 */
	public RunningActivityFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initView registers the broadcast receiver and binds the prompt, so it has to run before
		// initData.
		view = inflater.inflate(R.layout.fragment_activity_runningactivity,
				container, false);
		// 初始化Options
		initOptions();
		// 实例化组件
		initView();
		// 初始化数据
		initData();
		return view;
	}

	/**
	 * Renders one page of a reply that was already checked for success=true, hiding the
	 * empty-state view first.
	 */
	private void GetData(JSONObject root) {
		rl_NoActivity.setVisibility(View.GONE);
		try {
			JSONObject jsondata = root.getJSONObject("data");
			// org.json's getString returns a JSON null as the text null, so a missing list turns
			// load more off, shows the empty view and ends only the refresh animation.
			if (jsondata.getString("Reportinglist").equals("null")) {
				mRefreshScrollView.isLoadMore = false;
				rl_NoActivity.setVisibility(View.VISIBLE);
				// 没有内容了，去掉下拉刷新动画
				mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.SUCCEED);
				return;
			} else {
				JSONObject reportingList = jsondata.getJSONObject("Reportinglist");
				totalPage = reportingList.getInt("TotalPage");
				// For example, with TotalPage 4 and PagerIndex 4 load more is turned off; any
				// other page leaves it on.
				if (PagerIndex == totalPage) {
					mRefreshScrollView.isLoadMore = false;
				} else {
					mRefreshScrollView.isLoadMore = true;
				}
				JSONArray dataList = reportingList.getJSONArray("dataList");
				// Only page 1 clears rows here. The join, cancel and broadcast paths empty the
				// list themselves and reload from page 1.
				if (PagerIndex == 1) {
					mListLinearLayout.removeAllViews();
				}
				Log.i("mlog", "长度：" + dataList.length());
				if (dataList.length()>0) {
					for (int i = 0; i < dataList.length(); i++) {
						JSONObject json = dataList.getJSONObject(i);
						View itemView = View.inflate(getActivity().getApplicationContext(),
						R.layout.item_listview2, null);
						ImageView iv_Activity = (ImageView)itemView.findViewById(R.id.iv_Activity);
						TextView tv_Activity_title = (TextView) itemView.findViewById(R.id.tv_Activity_title);
						TextView tv_Activity_data = (TextView) itemView.findViewById(R.id.tv_Activity_data);
						TextView tv_Activity_site = (TextView) itemView.findViewById(R.id.tv_Activity_site);
						TextView tv_Activity_num = (TextView) itemView.findViewById(R.id.tv_Activity_num);
						// getBoolean throws JSONException when IsJoin is missing or not a boolean,
						// which stops building the rest of this page's rows.
						final boolean Isjoin = json.getBoolean("IsJoin");
						tv_baoming = (TextView) itemView.findViewById(R.id.tv_baoming);

						// Img is used as the full URI here, with the shared options supplying the
						// default image.
						ImageLoader.getInstance().displayImage(json.getString("Img"),iv_Activity,options);
						tv_Activity_title.setText(json.getString("Title"));
						tv_Activity_data.setText(json.getString("StartDateTime"));
						tv_Activity_site.setText(json.getString("ActivitySite"));
						tv_Activity_num.setText(json.getString("JoinCount"));
						//判断是否是报名状态，如果是报名状态的话，文字显示为取消参加，点击事件为取消报名
						final String ActivityId = json.getString("ActivityId");
						// The button's text and action follow IsJoin: a row already joined offers
						// cancel (reply as message 2), and any other row offers join (reply as
						// message 1).
						if(Isjoin){
							tv_baoming.setText("取消参加");
							tv_baoming.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									cancelJoin(ActivityId);
								}
							});
						}else{
							tv_baoming.setText("报名参加");
							tv_baoming.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									join(ActivityId);
								}
							});
						}
						// A tap on the row outside the button opens DetailActivityActivity for
						// this id.
						itemView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent (getActivity().getApplicationContext(), DetailActivityActivity.class);
								intent.putExtra("ActivityId", ActivityId);
								startActivity(intent);
							}
						});
						mListLinearLayout.addView(itemView);
					}
				}
				// Both animations are ended because the same handler path serves pull to refresh
				// and load more.
				mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.SUCCEED);
                // 控制上拉加载没有更多动画显示消失
				mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.SUCCEED);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * thread guards list loading. joinThread holds the latest join or cancel request and is kept
	 * separate, so it never blocks list loading.
	 */
	private Thread thread,joinThread;
	/**
	 * Stays false until the first pull or load more, so only the initial load shows the full
	 * loading prompt.
	 */
	private boolean status = false;
	private void initData() {
		// A call made while a list request is pending returns without effect, even though the
		// caller has already changed PagerIndex.
		if (thread == null) {
			if (status == false) {
				mPromptMessage.LoadingPrompt(false, "正在加载");
			}
			thread = new Thread() {

				@Override
				public void run() {
					// This runs off the UI thread, so the reply string is handed to the handler as
					// message 0 instead of touching views here.
					String result = Basic.inTerfaceLoading.ActivityList(PagerIndex, PagerTotal);
					Message message = new Message();
					message.what = 0;
					message.obj = result;
					handler.sendMessage(message);
				}
			};
			// 判断线程是否在执行
			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}

	/**
	 * Clears both request fields, so any reply, including a join or cancel result, frees the list
	 * guard.
	 */
	private void stopThread() {
		if (thread != null) {
			thread = null;
		}
		if (joinThread != null) {
			joinThread = null;
		}
	}

	/**
	 * The handler is bound to the looper of the thread that creates the fragment, so every reply
	 * is handled there and not on a worker.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// This runs first for every message, so thread is already null when the join and
			// cancel branches call initData, and their reload is not skipped.
			stopThread();
			// A reply that arrives after the fragment has left its activity has nothing to show.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
				case 0:
					// Only list replies close the loading prompt here; after a successful join or
					// cancel the prompt stays until the reload's own reply closes it.
					mPromptMessage.CloseLoadingRelativeLayout(0);
					try {
						JSONObject root = new JSONObject(msg.obj.toString());
						if (root.getString("success").equals("true")) {
							GetData(root);
						} else {
							mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.FAIL);
							mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.FAIL);
							// Undoes the increment made by onLoadMore so the same page is asked
							// for again; for example, if page 2 fails, PagerIndex returns to 1.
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
				case 1:
						try {
							// On a successful join the rows are rebuilt from page 1 with fresh
							// IsJoin values; otherwise the reply's message field is shown as an
							// error.
							JSONObject baoming = new JSONObject(msg.obj.toString());
							if (baoming.getString("success").equals("true")) {
								Toast.makeText(getActivity(), "报名成功", Toast.LENGTH_SHORT).show();
								// The list is emptied here first and reloaded from page 1, so
								// no earlier page is lost.
								mListLinearLayout.removeAllViews();
								PagerIndex = 1;
								initData();
							}else{
								mPromptMessage.ErrorPrompt(baoming.getString("message"), 1);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							mPromptMessage.CloseLoadingRelativeLayout(0);
						}
					break;
				case 2:
					try {
						// Same flow as a join reply: a successful cancel rebuilds the list from
						// page 1, and any other reply shows the server's message.
						JSONObject cancelJoin = new JSONObject(msg.obj.toString());
						if (cancelJoin.getString("success").equals("true")) {
							Toast.makeText(getActivity(), "已取消报名", Toast.LENGTH_SHORT).show();
							mListLinearLayout.removeAllViews();
							PagerIndex = 1;
							initData();
						}else{
							mPromptMessage.ErrorPrompt(cancelJoin.getString("message"), 1);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						mPromptMessage.CloseLoadingRelativeLayout(0);
					}
					break;
			}
		}
	};

	/**
	 * 报名参加
	 */
	private void join(final String id) {
		// Shows the prompt and then sends the join call for id on a new worker, whose reply
		// arrives as message 1; any earlier joinThread reference is replaced.
		mPromptMessage.LoadingPrompt(false, "正在报名");
		joinThread = new Thread(){
			@Override
			public void run() {
				try {
					String resultStr = Basic.inTerfaceLoading.HuoDongBaoMing(id);
					Message msg = new Message();
					msg.what = 1;
					msg.obj = resultStr;
					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		if(!joinThread.isAlive()){
			joinThread.start();
		}
	}

	/**
	 * 取消活动报名
	 */
	private void cancelJoin(final String id) {
		// Same pattern as join, but sends the cancel call and replies as message 2.
		mPromptMessage.LoadingPrompt(false, "正在取消报名");
		joinThread = new Thread(){
			@Override
			public void run() {
				try {
					String resultStr = Basic.inTerfaceLoading.HuoDongQuXiaoBaoMing(id);
					Message msg = new Message();
					msg.what = 2;
					msg.obj = resultStr;
					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		if(!joinThread.isAlive()){
			joinThread.start();
		}
	}

	private void initView() {
		// Registered with the host activity here and removed in onDestroy; it listens only for
		// action.reFlash.
		IntentFilter filter = new IntentFilter();
		filter.addAction("action.reFlash");
		getActivity().registerReceiver(mRefreshBroadcastReceiver, filter);
		
		mListLinearLayout = (LinearLayout) view
				.findViewById(R.id.mListLinearLayout);
		mRefreshRelativeLayout = (PullToRefreshRelativeLayout) view
				.findViewById(R.id.mRefreshRelativeLayout);
		mRefreshRelativeLayout.setOnRefreshListener(this);
		mRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.mRefreshScrollView);
		mPromptMessage = new PromptMessage(
				view.findViewById(R.id.mPromptMessage));
		rl_NoActivity = (RelativeLayout) view.findViewById(R.id.rl_NoActivity);
	}

	/**
	 * Configures the shared ImageLoader singleton. LIFO order loads the most recently requested
	 * images first, memory keeps one cached size per image, and disk cache files get MD5-based
	 * names. The display options use one default image for loading, an empty URI and failure.
	 */
	protected void initOptions() {
		// 图片加载显示的配置
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getActivity()).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defaultimg)
				.showImageForEmptyUri(R.drawable.defaultimg)
				.showImageOnFail(R.drawable.defaultimg).resetViewBeforeLoading(false)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(false)
				.build();
	}

	/**
	 * Resets to page 1, which makes GetData clear all rows when the reply arrives.
	 */
	public void onRefresh(PullToRefreshRelativeLayout view) {
		status = true;
		PagerIndex = 1;
		initData();

	}

	@Override
	public void onLoadMore(PullToRefreshRelativeLayout view) {
		status = true;
		// Advanced before the request is sent; the handler steps it back if the reply fails.
		PagerIndex++;
		initData();
	}
	
	/******************************广播*********************************/
	/**
     * 广播接收者
     */
    private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
        @Override
		public void onReceive(Context context, Intent intent) {
            // The filter registered in initView contains only action.reFlash, so this is normally
            // that action.
            String action = intent.getAction();
            // Other actions are ignored. The list is emptied and reloaded from page 1, so no
            // earlier page is lost.
            if (action.equals("action.reFlash")) {
            	mListLinearLayout.removeAllViews();
            	PagerIndex = 1;
                initData();
            }
        }
    };
    @Override
    public void onDestroy() {
    	// super runs first, and then the receiver that initView registered is removed from the
    	// host activity.
    	super.onDestroy();
    	//注销掉广播
    	getActivity().unregisterReceiver(mRefreshBroadcastReceiver);
    }
	
}
