/*
 * Shows a paged grid of people fetched as JSON from Basic.inTerfaceLoading.JieDuiLianXi2, and each
 * tile opens ConnTargetActivity for its user id. initView must run first to build the views and
 * image options. initData then starts a background thread whose reply goes to the handler, which
 * parses it in GetData, appends rows to the shared list and rebinds the grid adapter.
 * Pull-to-refresh resets to page 1 and clears the list, while load-more moves on a page at a time
 * until totalPage. The row list and page index are static, so every instance shares them and they
 * persist until Clear or onRefresh resets them.
 */
package com.ln.commonpages;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ln.activity.ConnTargetActivity;
import com.ln.common.CommPager;
import com.ln.data.Basic;
import com.ln.data.Bean;
import com.ln.hearben.R;
import com.quaranix.android.lib.PromptMessage;
import com.quaranix.android.widget.PullToRefreshRelativeLayout;
import com.quaranix.android.widget.PullToRefreshScrollView;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoPartyPage extends CommPager
		implements PullToRefreshRelativeLayout.OnRefreshListener{

	private PromptMessage mPromptMessage;
	private GridView gridView;
	/**
	 * Static, so rows from earlier loads outlive this page object and feed any new instance's
	 * adapter until Clear or onRefresh empties the list.
	 */
	private static List<Bean> mList = new ArrayList<Bean>();
	private PullToRefreshRelativeLayout mRefreshRelativeLayout;
	private PullToRefreshScrollView mRefreshScrollView;
	/**
	 * 1-based page requested next. It is static like mList, so the two stay in step across
	 * instances.
	 */
	private static int PagerIndex = 1;// 当前页,首页
	/**
	 * Page size sent with each request; GetData also compares it with TotalRecord.
	 */
	private int PagerTotal = 20;// 每页条数
	private Myadapter myAdapter;
	private RelativeLayout rl_NoActivity;
	private RelativeLayout rl_party_nothing; //没有数据时显示
	private View view;
	private int totalPage;// 记录总页数
	private boolean status = false;// 记录刷新状态
	
	private Thread thread;
	private DisplayImageOptions options;

	/** 通过构造方法传入一个context **/
	public NoPartyPage(Context context) {
		super(context);
	}
	
	/**
	 * Empties the shared rows and rewinds to page 1, so the next instance fetches from the start
	 * instead of showing leftovers.
	 */
	public static void Clear(){
		mList.clear();
		PagerIndex = 1;
	}
	
	@Override
	public View initView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.fragment_connection_party, null);
		initOptions();
		initView();
		initEvent();
		return view;
	}

	@Override
	public void initData() {
		// Hidden on every call so an earlier "nothing" state does not cover a load in progress;
		// GetData shows it again if the reply is empty.
		rl_party_nothing.setVisibility(View.GONE);
		// The inherited isRequestData flag is set true below after any call, so repeat calls fetch
		// nothing until onRefresh or onLoadMore clears it. The thread == null test blocks a second
		// request while one is in flight, and the handler nulls the thread when the reply arrives.
		if (!isRequestData) {
			if(thread == null){
				mPromptMessage.LoadingPrompt(false, "正在加载");
				thread = new Thread(){
					String json = "";
					@Override
					public void run(){
				         // Picks the organisation id sent with the request: the list id when
				         // IsOrganization is set, otherwise a fixed id for a super administrator,
				         // otherwise the user's own PartyOrganizationId.
				         if(Basic.IsOrganization){
				        	 json = Basic.inTerfaceLoading.JieDuiLianXi2(Basic.ListPartyOrganizationId,PagerIndex,PagerTotal);
				         }else{
				        	if(Basic.IsSuperAdministrator){
					        	json = Basic.inTerfaceLoading.JieDuiLianXi2("00000000-0000-0000-0000-000000000000",PagerIndex,PagerTotal);	
					        }else{
					        	json = Basic.inTerfaceLoading.JieDuiLianXi2(Basic.PartyOrganizationId,PagerIndex,PagerTotal);
					        }
				         }				        
				         // what = 0 is the only code the handler parses; obj carries the raw JSON
				         // string, which may be empty.
				         Message message = new Message();
						 message.what = 0;
						 message.obj = json;
						 handler.sendMessage(message);					
					}
				};
				if (!thread.isAlive()) {
					 thread.start();
				}
		    }
		}
		
		isRequestData = true;
	}

	protected void initOptions() {
		// 配置UIL
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
				this.getContext())
				.threadPriority(Thread.NORM_PRIORITY - 2)
		        .denyCacheImageMultipleSizesInMemory()
		        .discCacheFileNameGenerator(new Md5FileNameGenerator())
		        .tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs()
				.build();
		//intited universalimageload
		ImageLoader.getInstance().init(configuration);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.su).
				showImageForEmptyUri(R.drawable.su)        
				.showImageOnFail(R.drawable.su).   
				resetViewBeforeLoading(false)       
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(false)
				.build();
	}
	
	/**
	 * 获取数据
	 */
	private void GetData(JSONObject jsonObject){
		try {
			JSONObject data = jsonObject.getJSONObject("data");			
			totalPage = data.getInt("TotalPage");
            if(data.getInt("TotalRecord") > PagerTotal){
			    mRefreshScrollView.isLoadMore = true;
            }else{
                mRefreshScrollView.isLoadMore = false;
            }
            // This test decides the final isLoadMore and overrides the TotalRecord test above. For
            // example, with TotalPage 3, a reply for page 2 leaves load-more on, and a reply for
            // page 3 turns it off.
            if(PagerIndex == totalPage){
            	mRefreshScrollView.isLoadMore = false;
            }else{
            	mRefreshScrollView.isLoadMore = true;
            }
			
			// A JSON null list reads back as the string "null". The method returns before the
			// adapter is rebuilt, so rows already shown stay.
			if(data.getString("dataList").equals("null")){
				mRefreshScrollView.isLoadMore = false;
				rl_party_nothing.setVisibility(View.VISIBLE);	
				mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.SUCCEED);
				mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.SUCCEED);
				return;
			}
			
			JSONArray dataList = data.getJSONArray("dataList");
			if(dataList.length()>0){						
				// Rows are appended. onRefresh has already cleared the list, so page 1 starts
				// fresh and later pages extend it.
				for (int i = 0; i < dataList.length(); i++) {
					Bean bean = new Bean();
					JSONObject obj = dataList.getJSONObject(i);
					bean.setName(obj.getString("Name"));
					bean.setNumber(obj.getString("PartyPairingCount"));
					bean.setImg(obj.getString("UserAvatar")); 
					bean.setId(obj.getString("UserId"));
					mList.add(bean);
				}
				mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.SUCCEED);
			    mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.SUCCEED);
			}else{
				rl_party_nothing.setVisibility(View.VISIBLE);
				mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.SUCCEED);
				mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.SUCCEED);
			}
			
			// A new adapter is built over the whole shared list on each reply, so the grid redraws
			// every row, not just the new page.
			myAdapter = new Myadapter();
			gridView.setAdapter(myAdapter);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	//停止服务线程
	private void stopThread(){
		if (thread != null) {
			// Only drops the reference; the thread is not interrupted. A null thread lets initData
			// start the next request.
			thread = null;
		}
	}
	/**
	 * 初始化控件
	 */
	private void initView() {
		gridView = (GridView) view.findViewById(R.id.gview);
		mPromptMessage = new PromptMessage(view.findViewById(R.id.mPromptMessage));
		rl_NoActivity = (RelativeLayout) view.findViewById(R.id.rl_NoActivity);
		rl_party_nothing = (RelativeLayout) view.findViewById(R.id.rl_party_nothing);
		mRefreshRelativeLayout = (PullToRefreshRelativeLayout) view.findViewById(R.id.mRefreshRelativeLayout);
		mRefreshRelativeLayout.setOnRefreshListener(this);
		mRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.mRefreshScrollView);
	}
	
	@Override
	public void onRefresh(PullToRefreshRelativeLayout pullToRefreshRelativeLayout) {
		status = true;
		// Back to page 1 with 20 rows, and the request guard is cleared so initData actually
		// fetches.
		PagerIndex = 1;
	    PagerTotal = 20;
		isRequestData = false;
		mList.clear();
		// Tells the grid the list is empty at once, so it does not hold stale rows while the reply
		// is pending.
		if (myAdapter != null) myAdapter.notifyDataSetChanged();
		initData();
	}
	
	@Override
	public void onLoadMore(PullToRefreshRelativeLayout pullToRefreshRelativeLayout) {
		status = true;
		// If the step passes totalPage, no request is made and only the load-more spinner is
		// ended, with success.
		PagerIndex = PagerIndex + 1;
		if (PagerIndex > totalPage) {
            mRefreshScrollView.isLoadMore = false;
            mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.SUCCEED);
		} else {
			isRequestData = false;
			initData();
		}
	}
	
	private void initEvent() {

	}
	
	private static class ViewHolder {
		TextView tv_Name;
		ImageView iv_Img;
		TextView tv_Number;
	}
    
	private class Myadapter extends BaseAdapter{

		@Override
		public int getCount() {
	        // Count comes from the shared static list, so it matches whatever GetData last
	        // appended.
	        return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a tile only when no recycled view is offered; recycled tiles reuse the
			// ViewHolder stored in their tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item, null);
				holder.iv_Img = (ImageView) convertView.findViewById(R.id.iv_Pic);
				holder.tv_Name = (TextView) convertView.findViewById(R.id.tv_Namer);
				holder.tv_Number = (TextView) convertView.findViewById(R.id.tv_Number);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			ImageLoader.getInstance().displayImage(mList.get(position).getImg(), holder.iv_Img,options);
			holder.tv_Name.setText(mList.get(position).getName());
			holder.tv_Number.setText(mList.get(position).getNumber());
			final String Id = mList.get(position).getId();			
			// The listener is set again on each bind, so a recycled tile opens the user of its
			// current position, not its previous one.
			convertView.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View clickedView) {
					Intent intent = new Intent(getContext(), ConnTargetActivity.class);
					intent.putExtra("ID", Id);
					getContext().startActivity(intent);
				}
			});
			return convertView;
		}
		
	}
      
	/**
	 * Created at field initialisation, so it runs on the Looper of the thread that built the page.
	 * It closes the prompt and frees the thread slot before parsing, so even a failed reply allows
	 * another request.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			mPromptMessage.CloseLoadingRelativeLayout(0);
			stopThread();
			if (msg.what == 0){
				try {
					JSONObject jsonobject = new JSONObject(msg.obj.toString());
					if (jsonobject.getString("success").equals("true")) {
						Log.i("mlog", "党员列表的信息获取成功");
						GetData(jsonobject);
					}else{
						Log.i("mlog", "党员列表的信息获取失败");
						// On failure the page step is undone, so the next load-more asks for the
						// same page again; page 1 is never lowered.
						if (PagerIndex > 1) PagerIndex--;
						mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.FAIL);
						mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.FAIL);
					} 
				} catch (JSONException e) {
					Log.i("mlog", "党员列表的信息获取接口出现异常");
					e.printStackTrace();
					if (PagerIndex > 1) PagerIndex--;
					mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.FAIL);
					mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.FAIL);
				}
			 }
		 }
	  };
}
