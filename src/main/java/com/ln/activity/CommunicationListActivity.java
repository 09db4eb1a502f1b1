/*
 * Shows the communication entries between the current user and a paired user, fetched on a
 * background thread and drawn as inflated rows that each open a detail screen. initData starts the
 * request, the worker posts the raw JSON text to handler, and handler passes a successful reply to
 * GetData or shows the empty panel. The thread field doubles as a busy flag: while it is non-null
 * further loads are ignored, and handler clears it. Pull-to-refresh and an "action.flash"
 * broadcast both call initData again.
 */
package com.ln.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ln.data.Basic;
import com.ln.hearben.R;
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

public class CommunicationListActivity extends Activity implements
		OnClickListener,OnRefreshListener{
	private LinearLayout ly_return,ly_CommunicationListLinearLayout,ly_ZhiTongChe;
	private PullToRefreshScrollView mRefreshScrollView;// 刷新的ScrollView
	private PullToRefreshRelativeLayout mRefreshRelativeLayout;// 刷新的RelativeLayout
	private PromptMessage mPromptMessage;
	private RelativeLayout rl_nothing;
	/**
	 * Non-null only while a load is running; initData checks it and handler resets it through
	 * StopThread.
	 */
	private Thread thread;
	/**
	 * Read from the PairingUserId extra in initView, so initView must run before initData.
	 */
	private String pairingUserId;
	/**
	 * Built in initOptions and used by GetData for every avatar, so it must exist before any reply
	 * is handled.
	 */
	private DisplayImageOptions options;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_communication_list);
		
		// initView must come first, because it sets pairingUserId, mPromptMessage and rl_nothing,
		// which initData uses at once.
		initView();
		initEvent();
		initOptions();
		initData();
	}
	
	protected void initOptions() {
		// Configures the shared ImageLoader singleton so that the newest display requests are
		// processed first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())			
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
				.build();

		ImageLoader.getInstance().init(config);
		// 显示图片的配置
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.su)
				.showImageForEmptyUri(R.drawable.su)
				.showImageOnFail(R.drawable.su)
				.resetViewBeforeLoading(false)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(false)
				.build();
	}
	/**
	 * Rebuilds the list from the reply's data array, clearing the old rows first so that a refresh
	 * replaces rather than appends. An empty array leaves the list empty without showing
	 * rl_nothing. A JSONException on any row stops the loop, but the rows already added are kept.
	 */
	private void GetData(JSONObject json){
		JSONObject jsonobject;
		JSONArray jsonarray;
		try {
			ly_CommunicationListLinearLayout.removeAllViews();
			
			jsonarray = json.getJSONArray("data");
			if(jsonarray.length()>0){
				for(int i=0;i<jsonarray.length();i++){
					jsonobject = jsonarray.getJSONObject(i);
					View v = View.inflate(getApplicationContext(), R.layout.item_communication_list, null);
					TextView tv_UserName = (TextView) v.findViewById(R.id.tv_UserName);
					TextView tv_Title = (TextView) v.findViewById(R.id.tv_Title);
					TextView tv_Content = (TextView) v.findViewById(R.id.tv_Content);
					TextView tv_CreatedDateTime = (TextView) v.findViewById(R.id.tv_CreatedDateTime);
					ImageView mImageView = (ImageView) v.findViewById(R.id.iv_UserAvatar);
					
					tv_UserName.setText(jsonobject.getString("UserName"));
					tv_Title.setText(jsonobject.getString("Title"));
					tv_Content.setText(jsonobject.getString("Content"));
					tv_CreatedDateTime.setText(jsonobject.getString("CreatedDateTimeFormat"));
					// Copied to a final local so each row's click listener opens its own entry.
					final String OnlineCommunicationId = jsonobject.getString("OnlineCommunicationId");
					// An empty avatar string skips loading and leaves the ImageView as it was
					// inflated.
					if(!jsonobject.getString("UserAvatar").equals("")){
						ImageLoader.getInstance().displayImage(jsonobject.getString("UserAvatar"), mImageView, options);
					}
					v.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent mIntent = new Intent(getApplicationContext(),CommunicationDetailActivity.class);
							mIntent.putExtra("OnlineCommunicationId", OnlineCommunicationId);
							startActivity(mIntent);
						}
					});
					ly_CommunicationListLinearLayout.addView(v);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Starts a load only when none is running, so a refresh that arrives during a load is dropped.
	 * It shows the loading prompt and hides rl_nothing before the request is sent.
	 */
	private void initData(){
		if (thread == null) {
			mPromptMessage.LoadingPrompt(false, "正在加载");
			rl_nothing.setVisibility(View.GONE);
			thread = new Thread() {
				@Override
				public void run() {
					String jsondata = null;
					// The Intent must carry a Type extra. For "1" the current user is passed first
					// and the paired user second; any other value swaps them.
					if(getIntent().getStringExtra("Type").equals("1")){
						jsondata = Basic.inTerfaceLoading.CommunicationList(Basic.UserId,pairingUserId);
					}else{
						jsondata = Basic.inTerfaceLoading.CommunicationList(pairingUserId,Basic.UserId);
					}
					
					// The result goes back through handler, so views are touched only on the
					// thread that created handler.
					Message message = new Message();
					message.what = 0;
					message.obj = jsondata;
					handler.sendMessage(message);
				}
			};
			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}
	/**
	 * Created along with the activity, so its messages run on the main thread. It closes the
	 * prompt and clears thread before parsing, so a reply that fails to parse still allows the
	 * next load.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			mPromptMessage.CloseLoadingRelativeLayout(0);
			StopThread();
			switch (msg.what) {
			case 0:
				JSONObject json;
				try {
					json = new JSONObject(msg.obj.toString());
					// Any success value other than "true" shows rl_nothing, while a missing key
					// throws and is only logged.
					if (json.getString("success").equals("true")) {
						GetData(json);
					} else {
						rl_nothing.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Dropping the reference is what re-enables initData; the worker itself is not interrupted.
	 */
	private void StopThread() {
		if (thread != null) {
			thread = null;
		}
	}

	private void initEvent() {
		ly_return.setOnClickListener(this);
		ly_ZhiTongChe.setOnClickListener(this);
	}
	private void initView() {
		pairingUserId = getIntent().getStringExtra("PairingUserId");
		ly_return = (LinearLayout) findViewById(R.id.ly_return);
		ly_CommunicationListLinearLayout = (LinearLayout) findViewById(R.id.ly_CommunicationListLinearLayout);
		ly_ZhiTongChe = (LinearLayout) findViewById(R.id.ly_ZhiTongChe);
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage));
		rl_nothing = (RelativeLayout) findViewById(R.id.rl_nothing);
		
		registerRefreshReceiver();
		mRefreshRelativeLayout = (PullToRefreshRelativeLayout) findViewById(R.id.mRefreshRelativeLayout);
		mRefreshRelativeLayout.setOnRefreshListener(this);
		mRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.mRefreshScrollView);
		mRefreshScrollView.isLoadMore = false;
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ly_return:
			finish();
			break;
		case R.id.ly_ZhiTongChe:
			startActivity(new Intent(getApplicationContext(),CreateContentActivity.class));
			break;
		default:
			break;
		}
	}
	/**
	 * The receiver is registered here and unregistered in onDestroy.
	 */
	private void registerRefreshReceiver(){
		IntentFilter mRefreshIntentFilter = new IntentFilter();
        mRefreshIntentFilter.addAction("action.flash");
        registerReceiver(mRefreshBroadcastReceiver, mRefreshIntentFilter);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mRefreshBroadcastReceiver);
	}
	private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A matching broadcast reloads the list, subject to the same busy check in initData.
            if (action.equals("action.flash")) {
            	// 刷新你的控件
            	initData();
            }
        }
    };
	@Override
	public void onLoadMore(PullToRefreshRelativeLayout view) {
		
	}

	/**
	 * Reports success to the pull-to-refresh view immediately; the reload itself finishes later
	 * through handler.
	 */
	@Override
	public void onRefresh(PullToRefreshRelativeLayout view) {
		initData();
		view.refreshFinish(PullToRefreshRelativeLayout.SUCCEED);
	}
}
