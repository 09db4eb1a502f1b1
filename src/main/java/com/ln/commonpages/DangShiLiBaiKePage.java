/*
 * Shows a paged list of articles, with pull-to-refresh and pull-up loading, where each row opens
 * its article in WebViewActivity. initData starts one background fetch for the current page and
 * sets isRequestData, so later calls fetch nothing until onRefresh or onLoadMore clear that flag.
 * The reply goes to the handler, which closes the loading prompt, clears the thread references and
 * either rolls back the page counter or passes the reply to GetData. GetData reads TotalPage and
 * dataList directly from the reply's data object, replaces the rows on page 1 and appends them on
 * later pages. onLoadMore stops once totalPage is passed, without sending a request.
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

/**
 * 党史百科列表
 */
public class DangShiLiBaiKePage extends CommPager implements PullToRefreshRelativeLayout.OnRefreshListener{
	/**
	 * Holds the article rows. It is emptied when page 1 arrives.
	 */
	private LinearLayout mLinearLayout;
	private PullToRefreshRelativeLayout mRefreshRelativeLayout;
	private PullToRefreshScrollView mRefreshScrollView;
	private PromptMessage mPromptMessage;
	private String json;
	// 是否由刷新或加载更多触发，为true时不显示正在加载
	private boolean status = false;
	
	private Dialog dialog;
	// 无数据页面
	private RelativeLayout rl_test_nothing;
	//thread盛装线程
	private Thread thread,thread2,thread3,thread4;
	private View view;
	/**
	 * 1-based page to request next. onRefresh resets it, onLoadMore adds one, and the handler
	 * takes one back after a failed page above 1.
	 */
	private int PagerIndex=1;
	/**
	 * Page size sent with each request; onRefresh sets it back to 10.
	 */
	private int PagerTotal=10;
	//总页面数
	private int totalPage;
	
	//ImageLoader图片加载框架需要
	private DisplayImageOptions options;
	
	public DangShiLiBaiKePage(Context context) {
		super(context);
	}

	@Override
	public View initView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.pagedangshibaike,null);
        initOptions();
		initView();
		return view;
	}
	
	@Override
	public void initData() {
		// The gate stays closed after the first call, so repeated initData calls send nothing
		// until onRefresh or onLoadMore reopen it.
		if(!isRequestData){
			// A non-null thread means a fetch is running or its reply is not handled yet.
			if(thread==null){
				if (!status) {
					mPromptMessage.LoadingPrompt(false,"正在加载");
				}
				thread = new Thread(){
					@Override
					public void run() {
						// PagerIndex is read when the thread runs; the reply is posted to the
						// handler as what 0.
						String data = Basic.inTerfaceLoading.LiangXueYiZuo(PagerIndex, PagerTotal,11);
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
		// Set even when no thread was started, so the gate closes in every case.
		isRequestData = true;
		
	}
	
	/**
	 * 异步回调数据
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			// Closed before parsing, so the prompt goes away on success and on failure alike.
			mPromptMessage.CloseLoadingRelativeLayout(0);
			// Clearing the references allows the next initData call to create a thread.
			StopThread();
			switch (msg.what) {
			case 0:
				try {
					JSONObject json = new JSONObject(msg.obj.toString());
					if(json.getString("success").equals("true")){
						//隐藏无数据页面
						rl_test_nothing.setVisibility(View.INVISIBLE);
						//解析数据
						GetData(json,"PartyEducationList");
					}else{
						// If loading page 2 fails, PagerIndex goes back to 1, so the next pull-up
						// asks for page 2 again.
						if (PagerIndex > 1)
							PagerIndex--;
						mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.FAIL);
						mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.FAIL);
					}
				} catch (JSONException e) {
					// A reply that is not valid JSON is handled like a reply without success.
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
	 * 解析data下指定名称的分页列表
	 * @param jsonObject
	 * @param DataListName
	 */
	private void GetDataNew(JSONObject jsonObject,String DataListName) {
		try {
			JSONObject json = jsonObject.getJSONObject("data");
			// Reads the list from the nested object named by DataListName inside data, whereas
			// GetData reads it from data itself.
			JSONObject jsonSon = json.getJSONObject(DataListName);
			//获取总页面数
			totalPage = jsonSon.getInt("TotalPage");
			if (PagerIndex == totalPage) {
				// With TotalPage 2, page 2 turns pull-up loading off and page 1 turns it on.
				mRefreshScrollView.isLoadMore = false;
			}else{
				mRefreshScrollView.isLoadMore=true;
			}
			JSONArray jsonArray = jsonSon.getJSONArray("dataList");
			//代表刷新，清空所有view，重新加载
			if (PagerIndex==1) {
				// Page 1 replaces the rows; later pages are appended.
				mLinearLayout.removeAllViews();
			}
			if(jsonArray.length()>0){
				for (int i = 0; i < jsonArray.length(); i++) {
					View viewItem = View.inflate(getContext(), R.layout.item_listview,null);
					ImageView iv_titlePic = (ImageView) viewItem.findViewById(R.id.iv_titlePic);
					TextView tv_titleName = (TextView) viewItem.findViewById(R.id.tv_titleName);
					TextView tv_titleData = (TextView) viewItem.findViewById(R.id.tv_titleData);
					TextView tv_titleResourse = (TextView) viewItem.findViewById(R.id.tv_titleResourse);

					JSONObject item = jsonArray.getJSONObject(i);
					//赋值
					tv_titleName.setText(item.getString("Title"));
					tv_titleResourse.setText(item.getString("partyOrgName"));
					tv_titleData.setText(item.getString("ReleaseDateTime"));
					// Final so that each row's click listener keeps its own content id.
					final String ContentId = item.getString("ContentId");
					if (item.getString("Img") != null) {
						//ImageLoader类加载网络图片必不可少的类
						ImageLoader.getInstance().displayImage(item.getString("Img"),iv_titlePic,options);
					}
					//点击查看详情
					viewItem.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Log.i("mlog", "第一步");
							Intent intent = new Intent(getContext(),WebViewActivity.class);
							intent.putExtra("ContentId", ContentId);
							intent.putExtra("Name", "主题教育");
							getContext().startActivity(intent);
						}
					});
					mLinearLayout.addView(viewItem);
				}
				//改变刷新状态
				mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.SUCCEED);
				//隐藏刷新视图
				mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.SUCCEED);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 解析data下的分页列表
	 * @param jsonObject
	 * @param DataListName
	 */
	private void GetData(JSONObject jsonObject,String DataListName) {
		try {
			// The data object carries TotalPage, TotalRecord and dataList at its top level.
			JSONObject json = jsonObject.getJSONObject("data");
			//获取总页面数
			totalPage = json.getInt("TotalPage");
			//判断加载跟新条件
			if (json.getInt("TotalRecord")<=PagerTotal) {
				mRefreshScrollView.isLoadMore = false;
			}else{
				mRefreshScrollView.isLoadMore = true;
			}
			//当前是最后一页，则不需要加载更多
			if (PagerIndex == totalPage) {
				// This page test decides isLoadMore whatever the TotalRecord test set. For
				// example, with TotalPage 4, page 4 turns pull-up off and page 2 turns it on.
				mRefreshScrollView.isLoadMore = false;
			}else{
				mRefreshScrollView.isLoadMore = true;
			}
			// A JSON null dataList reads back as "null". The rows already shown are kept.
			if (json.getString("dataList").equals("null")) {
				// Also turns pull-up loading off, so the user cannot request further pages from an
				// empty reply.
				mRefreshScrollView.isLoadMore = false;
				//改变刷新状态
				mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.SUCCEED);
				mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.SUCCEED);
				return;
			}
			JSONArray jsonArray = json.getJSONArray("dataList");
			//代表刷新，清空所有view，重新加载
			if (PagerIndex==1) {
				// Page 1 replaces the rows; later pages are appended below the earlier ones.
				mLinearLayout.removeAllViews();
			}
			if(jsonArray.length()>0){
				for (int i = 0; i < jsonArray.length(); i++) {
					View viewItem = View.inflate(getContext(), R.layout.item_listview,null);
					ImageView iv_titlePic = (ImageView) viewItem.findViewById(R.id.iv_titlePic);
					TextView tv_titleName = (TextView) viewItem.findViewById(R.id.tv_titleName);
					TextView tv_titleData = (TextView) viewItem.findViewById(R.id.tv_titleData);
					TextView tv_titleResourse = (TextView) viewItem.findViewById(R.id.tv_titleResourse);
					
					JSONObject item = jsonArray.getJSONObject(i);
									
					//赋值
					tv_titleName.setText(item.getString("Title"));
					tv_titleResourse.setText(item.getString("partyOrgName"));
					tv_titleData.setText(item.getString("ReleaseDateTime"));
					// Final so that each row's click listener keeps its own content id.
					final String ContentId = item.getString("ContentId");
					
					if (item.getString("Img") != null) {
						//ImageLoader类加载网络图片必不可少的类
						ImageLoader.getInstance().displayImage(item.getString("Img"),iv_titlePic,options);
					}
					
					//点击查看详情
					viewItem.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Log.i("mlog", "第一步");
							// Opens the article by its ContentId, with a fixed Name extra passed
							// to WebViewActivity.
							Intent intent = new Intent(getContext(),WebViewActivity.class);
							intent.putExtra("ContentId", ContentId);
							intent.putExtra("Name", "主题教育");
							getContext().startActivity(intent);
						}
					});

					mLinearLayout.addView(viewItem);
				}
				//改变刷新状态
				mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.SUCCEED);
				//隐藏刷新视图
				mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.SUCCEED);
			}else{
				// An empty page still ends both indicators as succeeded, without changing the
				// rows.
				mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.SUCCEED);
				mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.SUCCEED);
			}
		} catch (JSONException e) {
			// Rows added before the failing item stay in the list.
			e.printStackTrace();
		}
	}
	
	/**
	 * 清空线程引用
	 */
	private void StopThread() {
		// Only drops the references; a thread that is still running keeps running, and its reply
		// still reaches the handler.
		if(thread!=null){
			thread = null;
		}
		if(thread2!=null){
			thread2 = null;
		}
		if(thread3!=null){
			thread3 = null;
		}
		if(thread4!=null){
			thread4 = null;
		}
	}

	/**
	 * 通用的初始化控件方法
	 */
	private void initView() {
		mLinearLayout = (LinearLayout) view.findViewById(R.id.ly_mLinearLayout);
		// The prompt must exist before initData first shows "正在加载".
		mPromptMessage = new PromptMessage(view.findViewById(R.id.mPromptMessage));
		mRefreshRelativeLayout = (PullToRefreshRelativeLayout) view.findViewById(R.id.mRefreshRelativeLayout);
		mRefreshRelativeLayout.setOnRefreshListener(this);	
		mRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.mRefreshScrollView);
		//无数据页面
		rl_test_nothing = (RelativeLayout) view.findViewById(R.id.rl_test_nothing);
		Log.i(getClass().getSimpleName(), "initView ------------------------------------1");
	}
	
	/**
     * 下拉刷新代码
     */
	@Override
	public void onRefresh(PullToRefreshRelativeLayout view) {
		status = true;
		PagerIndex=1;
		// Restores the page size together with the page number, so a refresh always asks for the
		// first 10 records.
		PagerTotal=10;
		// Reopens the gate so that initData actually sends the request.
		isRequestData=false;
		initData();
	}

	/**
     * 上滑加载
     */
	@Override
	public void onLoadMore(PullToRefreshRelativeLayout view) {
		status = true;
		PagerIndex++;
		// For example, with totalPage 3 and PagerIndex at 3, a pull-up makes it 4, which is
		// greater than 3, so load-more ends as succeeded and no request is sent.
		if (PagerIndex>totalPage) {
			mRefreshScrollView.isLoadMore=false;
			mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.SUCCEED);
		}else{
			// Reopens the gate for the next page's request.
			isRequestData=false;
			initData();
		}
	}
}
