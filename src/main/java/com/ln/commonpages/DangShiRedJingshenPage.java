/*
 * Lists articles page by page in a pull-to-refresh layout, fetched through
 * Basic.inTerfaceLoading.LiangXueYiZuo with 9 rather than DangShiLiChengBeiPage's 10 as the third
 * argument. A worker thread started by initData returns the raw response to handler. handler
 * parses it on the page's Looper, and GetData turns each entry into a row that opens
 * WebViewActivity when tapped. Pull-down refresh restarts at page 1 and load-more moves to the
 * next page, both by clearing isRequestData and calling initData. thread marks a request in
 * flight, and only handler's call to StopThread clears it.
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

public class DangShiRedJingshenPage extends CommPager implements PullToRefreshRelativeLayout.OnRefreshListener
{

	private LinearLayout												mLinearLayout;
	private PromptMessage 											mPromptMessage;		
	private PullToRefreshRelativeLayout					mRefreshRelativeLayout;
	private PullToRefreshScrollView							mRefreshScrollView;
	//第一次请求
	private Thread 															thread;
	private View																view;
	/**
	 * Page requested next, counted from 1; it is lowered again after a failed response so the same
	 * page is retried.
	 */
	private int																	PagerIndex = 1;
  /**
   * Number of entries asked for per page, reset to 10 on every refresh.
   */
  private int																	PagerTotal = 10;
  /**
   * Taken from TotalPage in the latest successful response; onLoadMore refuses to go past it.
   */
  private int																	totalPage;
  /**
   * Stays false until the user first pulls, and only then is the full-page loading prompt skipped.
   */
  private boolean															status= false;
  
  private Dialog 														dialog;
  private RelativeLayout 									rl_test_nothing;
  private String                           json;
  
  private Thread   thread2;	
	private Thread   thread3;
	private Thread thread4;
	private DisplayImageOptions 	options;
	

	public DangShiRedJingshenPage(Context context) {
		super(context);
	}
	@Override
	public View initView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.pagedangshibaike, null);
		// initOptions must come before the first GetData call, since every row passes options to
		// ImageLoader.
		initOptions();
		initView();		
		return view;
	}
	@Override
	public void initData()
	{
		// isRequestData, inherited from CommPager, is reset only by the pull callbacks, so other
		// calls after the first load do nothing.
		if(!isRequestData)
		{
			// A refresh that arrives before the previous response still finds thread set and
			// starts no request.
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
						// The worker thread reads PagerIndex and PagerTotal at run time; the
						// result string goes to handler with what 0.
						String result =Basic.inTerfaceLoading.LiangXueYiZuo(
								PagerIndex, PagerTotal, 9);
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
		// Marked as requested even if no thread was started, so the pending response serves this
		// call too.
		isRequestData = true;
	}
	@Override
	protected void initOptions() {
		// Configures the shared ImageLoader singleton: lower thread priority, MD5 disk cache names
		// and newest-first loading.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getContext())
	    .threadPriority(Thread.NORM_PRIORITY - 2)
	    .denyCacheImageMultipleSizesInMemory()
	    .discCacheFileNameGenerator(new Md5FileNameGenerator())
	    .tasksProcessingOrder(QueueProcessingType.LIFO)
	    .writeDebugLogs()
	    .build();
			// Initialize ImageLoader with configuration.
			ImageLoader.getInstance().init(config);
			
			// A rendered row shows defaultimg until its image arrives, or keeps it if the URL is
			// empty or loading fails; loaded images are cached in memory and on disk.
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
	 * Reads the list from the nested object data.<dataListName>.
	 */
	private void GetDataNew(JSONObject json,String dataListName)
	{	
		try
		{		
			JSONObject jsonData=json.getJSONObject("data").getJSONObject(dataListName);
			totalPage = jsonData.getInt("TotalPage");

			// With TotalPage 4, pages 1 to 3 keep load-more on and page 4 switches it off.
			if(PagerIndex==totalPage)
			{
				mRefreshScrollView.isLoadMore = false;
			}else{
				mRefreshScrollView.isLoadMore = true;
			}
		
			JSONArray dataArray = jsonData.getJSONArray("dataList");
			
			// A first page replaces the list; later pages are added under the rows already
			// present.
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
			
			// A first verdict from the record count; for example, 8 records with page size 10
			// turns load-more off, but the TotalPage comparison right after decides the value
			// kept.
			if (totalRecord > PagerTotal)
				mRefreshScrollView.isLoadMore = true;
			else
				mRefreshScrollView.isLoadMore = false;
			
			// Decides the kept load-more value: it is off only when this response is for the last
			// page.
			if(PagerIndex==totalPage)
			{
				mRefreshScrollView.isLoadMore = false;
			}else{
				mRefreshScrollView.isLoadMore = true;
			}		
			
			// A JSON null dataList comes back as the string "null". This branch ends both
			// indicators as successful and disables load-more without touching the rows, even on
			// page 1.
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
					// Each entry gets a freshly inflated row appended to mLinearLayout.
					View view = View.inflate(getContext(), R.layout.item_listview, null);

					ImageView iv_titlePic= (ImageView) view.findViewById(R.id.iv_titlePic);
					TextView tv_titleName=(TextView) view.findViewById(R.id.tv_titleName);
					TextView tv_titleData=(TextView) view.findViewById(R.id.tv_titleData);
					TextView tv_titleResourse=(TextView) view.findViewById(R.id.tv_titleResourse);		
					JSONObject listObj=dataArray.getJSONObject(i);
					
					tv_titleName.setText(listObj.getString("Title"));
					tv_titleResourse.setText(listObj.getString("partyOrgName"));
					tv_titleData.setText(listObj.getString("ReleaseDateTime"));
					// Held in a final local so the listener for this row keeps its own id.
					final String contentId=listObj.getString("ContentId");
					if(listObj.getString("Img")!=null)
					{
						ImageLoader.getInstance().displayImage(listObj.getString("Img"), iv_titlePic, options);
					}
								
					// The tap starts WebViewActivity carrying ContentId and a fixed Name.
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
				// Both the refresh and the load-more indicators are ended, because the response
				// can answer either kind of pull.
				mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.SUCCEED);
				mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.SUCCEED);
			}
			else
			{
				// An empty page ends the pull as successful; if it was page 1, the list has
				// already been emptied above.
				mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.SUCCEED);
				mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.SUCCEED);
			}					
		}catch (JSONException e)
		{
			e.printStackTrace();
		}
	
	}

	
	/**
	 * Nulls the references without stopping any thread; initData's thread == null check depends on
	 * this.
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
	 * Created on the page's constructing thread, so GetData runs there and can change the views.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			
			// Runs before parsing so that a bad response still hides the prompt and frees the page
			// for the next request.
			mPromptMessage.CloseLoadingRelativeLayout(0);
			StopThread();
			if (msg.what == 0)
			{
				try
				{
					JSONObject json=new JSONObject(msg.obj.toString());
					
					// Any success value other than "true" leaves the list and ends the pull as failed.
					if(json.getString("success").equals("true"))
					{		
						rl_test_nothing.setVisibility(View.INVISIBLE);
						GetData(json, "PartyEducationList");
					}
					else
					{
						// A failed load-more of page 2 returns PagerIndex to 1, so the next
						// load-more asks for page 2 again; page 1 is never lowered.
						if (PagerIndex > 1)
							PagerIndex--;
						mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.FAIL);
						mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.FAIL);
					}
					
				} catch (JSONException e)
				{
					// A response that is not JSON, or that has no success key, is handled as a
					// failure.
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
		// Looks up children of the already inflated view, so it must not run before the inflate.
		mLinearLayout=(LinearLayout) view. findViewById(R.id.ly_mLinearLayout);
		mPromptMessage=new PromptMessage(view.findViewById(R.id.mPromptMessage));
		mRefreshRelativeLayout=(PullToRefreshRelativeLayout) view. findViewById(R.id.mRefreshRelativeLayout);
		mRefreshRelativeLayout.setOnRefreshListener(this);
		mRefreshScrollView=(PullToRefreshScrollView) view. findViewById(R.id.mRefreshScrollView);
		
		rl_test_nothing=(RelativeLayout) view.findViewById(R.id.rl_test_nothing);
		Log.i(getClass().getSimpleName(), "initView ------------------------------------1");
	}
	@Override
	public void onRefresh(PullToRefreshRelativeLayout parent)
	{
		// Resets paging to page 1 with page size 10, and clearing isRequestData lets initData send
		// a request.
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
		// For example, with totalPage 2 and PagerIndex 2 this gives 3. That is over the total, so
		// no request is sent, load-more is disabled and the pull ends as successful.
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
