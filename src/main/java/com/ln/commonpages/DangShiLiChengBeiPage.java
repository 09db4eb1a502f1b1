/*
 * Shows a paged list of articles inside a pull-to-refresh layout. The list is fetched from
 * Basic.inTerfaceLoading.LiangXueYiZuo with 10 as its third argument, and each entry becomes a
 * tappable row. initData starts a worker thread that requests page PagerIndex of size PagerTotal
 * and posts the raw response to handler, which parses it on the page's Looper and passes it to
 * GetData to build rows. onRefresh resets paging to page 1 and onLoadMore advances it, and both
 * clear isRequestData before calling initData again. The worker, the handler and these callbacks
 * share thread, PagerIndex and totalPage, and a new request starts only after handler has cleared
 * thread through StopThread.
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

public class DangShiLiChengBeiPage extends CommPager implements PullToRefreshRelativeLayout.OnRefreshListener
{
	private LinearLayout												mLinearLayout;
	private PromptMessage 											mPromptMessage;		
	private PullToRefreshRelativeLayout					mRefreshRelativeLayout;
	private PullToRefreshScrollView							mRefreshScrollView;
	//第一次请求
	private Thread 															thread;
	private View																view;
	private Dialog 														dialog;
	
  /**
   * One-based page number sent with each request: onRefresh sets it to 1, onLoadMore adds one, and
   * a failed response takes it back by one.
   */
  private int																	PagerIndex = 1;
  /**
   * Page size sent with each request; GetData also compares TotalRecord against it.
   */
  private int																	PagerTotal = 10;
  /**
   * Page count from the last successful response, which onLoadMore uses to stop before asking past
   * the end.
   */
  private int																	totalPage;
  /**
   * False until the first pull; while false, initData shows the full-page loading prompt, and
   * after any pull it no longer does.
   */
  private boolean															status= false;
  
  private RelativeLayout 									rl_test_nothing;
  private String                           json;
  
  private Thread   thread2;	
	private Thread   thread3;
	private Thread thread4;
	private DisplayImageOptions 	options;

	public DangShiLiChengBeiPage(Context context) {
		super(context);
	}

	@Override
	public View initView(LayoutInflater inflater)
	{
		view = inflater.inflate(R.layout.pagedangshibaike, null);
		
		// Options are built before the views are bound so GetData can hand them to ImageLoader
		// when it fills rows, and initView must follow the inflate because it looks up children
		// inside view.
		initOptions();
		initView();		
		return view;
	}
	@Override
	public void initData()
	{
		// isRequestData comes from CommPager and turns repeated calls into no-ops until onRefresh
		// or onLoadMore clears it.
		if(!isRequestData)
		{
			if (thread == null)
			{
				if(!status)
				{
					mPromptMessage.LoadingPrompt(false, "正在加载");
				}
				thread = new Thread()
				{
					@Override
					public void run() {
						// Runs off the UI thread and reads PagerIndex and PagerTotal when it runs,
						// not when the thread was created; the response goes to handler with what
						// 0, the one code handler acts on.
						String result = Basic.inTerfaceLoading.LiangXueYiZuo(
								PagerIndex, PagerTotal, 10);
						Message message = new Message();
						message.what = 0;
						message.obj = result;
			
						handler.sendMessage(message);
					}
				};
				
				if(!thread.isAlive())
		  	{
					thread.start();		
		  	}
			}
		}
		// Set even when a request was already in flight, so the call is absorbed by the pending
		// request rather than queued.
		isRequestData = true;
	}
	@Override
	protected void initOptions() {
		// ImageLoader is a process-wide singleton, so this configuration is shared with every
		// other user of it. It lowers thread priority, names disk cache files by MD5 and loads
		// last-in-first-out.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getContext())
	    .threadPriority(Thread.NORM_PRIORITY - 2)
	    .denyCacheImageMultipleSizesInMemory()
	    .discCacheFileNameGenerator(new Md5FileNameGenerator())
	    .tasksProcessingOrder(QueueProcessingType.LIFO)
	    .writeDebugLogs()
	    .build();
			// Initialize ImageLoader with configuration.
			ImageLoader.getInstance().init(config);
			
			// Each row shows the defaultimg drawable while loading, for an empty URL and on
			// failure, and fetched images are kept in memory and on disk.
			options = new DisplayImageOptions.Builder()
	    .showImageOnLoading(R.drawable.defaultimg)
	    .showImageForEmptyUri(R.drawable.defaultimg)
	    .showImageOnFail(R.drawable.defaultimg)
	    .resetViewBeforeLoading(false)
	    .cacheInMemory(true)
	    .cacheOnDisc(true)
	    .considerExifParams(false)
	    .build();
	}
	/**
	 * Reads the list from the nested object data.<dataListName>. The paging rules match GetData.
	 */
	private void GetDataNew(JSONObject json,String dataListName)
	{	
		try
		{		
			JSONObject jsonData=json.getJSONObject("data").getJSONObject(dataListName);
			totalPage = jsonData.getInt("TotalPage");

			// Load-more stays enabled until the current page equals TotalPage; for example, page 2
			// of 3 keeps it on and page 3 of 3 turns it off.
			if(PagerIndex==totalPage)
			{
				mRefreshScrollView.isLoadMore = false;
			}else{
				mRefreshScrollView.isLoadMore = true;
			}
		
			JSONArray dataArray = jsonData.getJSONArray("dataList");
			
			// Page 1 replaces the rows already shown, while any later page appends below them.
			if(PagerIndex==1)
			{
				mLinearLayout.removeAllViews();
			}
			
			if (dataArray.length() > 0)
			{						
				for (int i = 0; i < dataArray.length(); i++)
				{
					View view = View.inflate(getContext(), R.layout.item_listview, null);

					ImageView iv_titlePic= (ImageView) view.findViewById(R.id.iv_titlePic);
					TextView tv_titleName=(TextView) view.findViewById(R.id.tv_titleName);
					TextView tv_titleData=(TextView) view.findViewById(R.id.tv_titleData);
					TextView tv_titleResourse=(TextView) view.findViewById(R.id.tv_titleResourse);		
					JSONObject listObj=dataArray.getJSONObject(i);
					
					tv_titleName.setText(listObj.getString("Title"));
					tv_titleResourse.setText(listObj.getString("partyOrgName"));
					tv_titleData.setText(listObj.getString("ReleaseDateTime"));
					final String contentId=listObj.getString("ContentId");
					if(listObj.getString("Img")!=null)
					{
						ImageLoader.getInstance().displayImage(listObj.getString("Img"), iv_titlePic, options);
					}								
					view.setOnClickListener(new View.OnClickListener() {
						//点击跳转
						@Override
						public void onClick(View v) {
							Log.i("mlog", "第一步");
							Intent intent=new Intent(getContext(), WebViewActivity.class);					
							intent.putExtra("ContentId", contentId);							
							intent.putExtra("Name", "主题教育");
							getContext().startActivity(intent);	
									
						}
					});
					mLinearLayout.addView(view);
				}
				mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.SUCCEED);
				mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.SUCCEED);
			}
		}catch (JSONException e)
		{
			e.printStackTrace();
		}
	
	}
	/**
	 * Expects data.TotalPage, data.TotalRecord and data.dataList. The dataListName argument is not
	 * read here.
	 */
	@SuppressWarnings("deprecation")
	private void GetData(JSONObject json,String dataListName)
	{
		try
		{
			JSONObject jsonData=json.getJSONObject("data");
			
			totalPage = jsonData.getInt("TotalPage");
			
			int totalRecord = jsonData.getInt("TotalRecord");
			
			// With TotalRecord 25 and PagerTotal 10 this turns load-more on, but the page check
			// right below sets the final value.
			if (totalRecord > PagerTotal)
				mRefreshScrollView.isLoadMore = true;
			else
				mRefreshScrollView.isLoadMore = false;
			
			// With TotalPage 3, pages 1 and 2 leave load-more on and page 3 turns it off.
			if(PagerIndex==totalPage)
			{
				mRefreshScrollView.isLoadMore = false;
			}else{
				mRefreshScrollView.isLoadMore = true;
			}		
			
			// A JSON null dataList reads back as the text "null". That case ends the pull as
			// successful, disables load-more and returns before the page-1 clear, so the rows
			// already shown stay even on a refresh.
			if (jsonData.getString("dataList").equals("null"))
			{
				
				mRefreshScrollView.isLoadMore = false;
				mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.SUCCEED);
				mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.SUCCEED);
				
				return; 
			}
		
			JSONArray dataArray = jsonData.getJSONArray("dataList");
			
			if(PagerIndex==1)
			{
				mLinearLayout.removeAllViews();
			}
			
			if (dataArray.length() > 0)
			{						
				for (int i = 0; i < dataArray.length(); i++)
				{
					// Each entry inflates its own row view, which is added straight to
					// mLinearLayout with no recycling.
					View view = View.inflate(getContext(), R.layout.item_listview, null);

					ImageView iv_titlePic= (ImageView) view.findViewById(R.id.iv_titlePic);
					TextView tv_titleName=(TextView) view.findViewById(R.id.tv_titleName);
					TextView tv_titleData=(TextView) view.findViewById(R.id.tv_titleData);
					TextView tv_titleResourse=(TextView) view.findViewById(R.id.tv_titleResourse);		
					JSONObject listObj=dataArray.getJSONObject(i);
					
					tv_titleName.setText(listObj.getString("Title"));
					tv_titleResourse.setText(listObj.getString("partyOrgName"));
					tv_titleData.setText(listObj.getString("ReleaseDateTime"));
					// Captured per row so each click listener opens the article of its own row.
					final String contentId=listObj.getString("ContentId");
					if(listObj.getString("Img")!=null)
					{
						ImageLoader.getInstance().displayImage(listObj.getString("Img"), iv_titlePic, options);
					}
								
					// Opens WebViewActivity with this row's ContentId and a fixed Name extra.
					view.setOnClickListener(new View.OnClickListener() {
						//点击跳转
						@SuppressWarnings("deprecation")
						@Override
						public void onClick(View v) {
							Log.i("mlog", "第一步");
							Intent intent=new Intent(getContext(), WebViewActivity.class);					
							intent.putExtra("ContentId", contentId);							
							intent.putExtra("Name", "主题教育");
							getContext().startActivity(intent);	
									
						}
					});
					mLinearLayout.addView(view);
				}
				// handler does not record whether a refresh or a load-more started the request, so
				// both indicators are ended.
				mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.SUCCEED);
				mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.SUCCEED);
			}
			else
			{
				// On page 1 the list was already cleared above, so an empty array leaves it empty;
				// on later pages the existing rows stay.
				mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.SUCCEED);
				mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.SUCCEED);
			}					
		}catch (JSONException e)
		{
			e.printStackTrace();
		}
	
	}

	
	/**
	 * Only drops the references and interrupts nothing. Clearing thread is what lets the next
	 * initData start a new request.
	 */
	private void StopThread()
	{
		if(thread!=null)
		{
			thread=null;
		}
		if(thread2!=null)
		{
			thread2=null;
		}
		if(thread3!=null)
		{
			thread3=null;
		}
		if(thread4!=null)
		{
			thread4=null;
		}
	}
	
	/**
	 * Built with the no-argument constructor, so messages run on the Looper of the thread that
	 * constructs the page, where the views may be touched.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			
			// The prompt is closed and the in-flight marker cleared before parsing, so both still
			// happen when the response is malformed.
			mPromptMessage.CloseLoadingRelativeLayout(0);
			StopThread();
			if (msg.what == 0)
			{
				try
				{
					JSONObject json=new JSONObject(msg.obj.toString());
					
					// Any success value other than "true" leaves the list and the empty-state view
					// unchanged, and ends the pull as failed.
					if(json.getString("success").equals("true"))
					{		
						rl_test_nothing.setVisibility(View.INVISIBLE);
						GetData(json, "PartyEducationList");
					}
					else
					{
						// Undoes onLoadMore's increment so the next load-more asks for the same
						// page: a failed page 3 sets PagerIndex back to 2, and the next pull
						// requests 3 again.
						if (PagerIndex > 1)
							PagerIndex--;
						mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.FAIL);
						mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.FAIL);
					}
					
				} catch (JSONException e)
				{
					// An unparsable response or a missing success key gets the same failure
					// handling as a false success.
					e.printStackTrace();
					if (PagerIndex > 1)
						PagerIndex--;
					mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.FAIL);
					mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.FAIL);
				}			
			}			
		}
	};
	private void initView()
	{
		mLinearLayout=(LinearLayout) view. findViewById(R.id.ly_mLinearLayout);
		mPromptMessage=new PromptMessage(view.findViewById(R.id.mPromptMessage));
		mRefreshRelativeLayout=(PullToRefreshRelativeLayout) view. findViewById(R.id.mRefreshRelativeLayout);
		// Registers this page for pull events, which arrive at onRefresh and onLoadMore.
		mRefreshRelativeLayout.setOnRefreshListener(this);
		mRefreshScrollView=(PullToRefreshScrollView) view. findViewById(R.id.mRefreshScrollView);
		
		rl_test_nothing=(RelativeLayout) view.findViewById(R.id.rl_test_nothing);
		Log.i(getClass().getSimpleName(), "initView ------------------------------------1");
	}
	@Override
	public void onRefresh(PullToRefreshRelativeLayout parent)
	{
		// Starts over from page 1, and PagerTotal also returns to its initial 10.
		status= true;
		PagerIndex = 1;
		PagerTotal = 10;
		isRequestData=false;
		
		initData();
	}

	@Override
	public void onLoadMore(PullToRefreshRelativeLayout parent)
	{
		status= true;
		// For example, with totalPage 3 and PagerIndex 3 this gives 4, which is past the total, so
		// load-more is turned off and the pull ends as successful without a request.
		PagerIndex += 1;

		if (PagerIndex > totalPage) {
			mRefreshScrollView.isLoadMore = false;
			mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.SUCCEED);
		} else
		{
			isRequestData = false;
			initData();
		}
	}
}
