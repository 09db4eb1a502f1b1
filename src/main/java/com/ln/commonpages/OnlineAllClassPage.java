/*
 * Lists courses page by page as rows in a LinearLayout inside a pull-to-refresh scroll view, and
 * each row opens DetailLessonActivity. The constructor starts the first load through onRefresh.
 * initData runs a background thread that calls Basic.inTerfaceLoading.KeChengLieBiao or
 * KeChengLieBiao_h and posts the JSON to the handler, which passes a successful reply to GetData.
 * GetData clears the rows when page 1 arrives and appends otherwise, so a refresh replaces the
 * list and load-more extends it. Paging state is per instance here, and only the thread field
 * keeps two requests from overlapping.
 */
package com.ln.commonpages;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ln.activity.DetailLessonActivity;
import com.ln.common.CommPager;
import com.ln.data.Basic;
import com.ln.hearben.R;
import com.ln.view.CircleProgressView;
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

public class OnlineAllClassPage extends CommPager implements View.OnClickListener ,PullToRefreshRelativeLayout.OnRefreshListener{

	private View view;
	/**
	 * 1-based page requested next; the handler steps it back when a load-more fails.
	 */
	private int PagerIndex = 1;// 当前页,首页
	/**
	 * Page size of 10, restored by every refresh.
	 */
	private int PagerTotal = 10;// 每页条数
	private int totalPage;// 记录总页数
	private RelativeLayout rl_lesson_nothing;
	private LinearLayout ly_lesson_mLinearLayout;
	private Thread thread;
	private PromptMessage mPromptMessage;// 通知类
	private PullToRefreshRelativeLayout mRefreshRelativeLayout;
	private PullToRefreshScrollView mRefreshScrollView;
	/**
	 * An empty or null value selects KeChengLieBiao; any other value is passed to KeChengLieBiao_h
	 * as an extra argument.
	 */
	private String courseTypeId = "";	
	
	private DisplayImageOptions options;
	/** 通过构造方法传入一个context **/
	public OnlineAllClassPage(Context context) {
		super(context);		
		// The first load runs through onRefresh, which does not read its argument, so null is
		// passed. It runs here, not in initView: the super constructor runs initView before this
		// page's handler exists, and a quick reply would find none.
		onRefresh(null);
	}
	
	@Override
	public View initView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.page_allclass, null);
		initOptions();
		initView();
		return view;
	}
	
	@Override
	public void initData() {
        // There is no isRequestData guard here; a call made while a request is in flight does
        // nothing, because the thread is nulled only when the handler gets the reply.
        if(thread == null){
    		mPromptMessage.LoadingPrompt(false, "正在加载");
    		thread = new Thread(){
    			private String json;
    			@Override
    			public void run(){
    				if(courseTypeId == null || courseTypeId.equals("")){
    					json = Basic.inTerfaceLoading.KeChengLieBiao(Basic.UserId, PagerIndex, PagerTotal);
    				}else{
    					json = Basic.inTerfaceLoading.KeChengLieBiao_h(Basic.UserId, courseTypeId, PagerIndex, PagerTotal);
    				}

			        // what = 0 is the only code the handler parses; obj holds the raw JSON string.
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
				.showImageOnLoading(R.drawable.wangshangdangxiao_bg).
				showImageForEmptyUri(R.drawable.wangshangdangxiao_bg)        
				.showImageOnFail(R.drawable.wangshangdangxiao_bg).   
				resetViewBeforeLoading(false)       
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(false)
				.build();
	}
	
	
    private void GetData(JSONObject jsonObject){
    	try {
			JSONObject data = jsonObject.getJSONObject("data");				
			totalPage = data.getInt("TotalPage");
            if(data.getInt("TotalRecord") > PagerTotal){
			    mRefreshScrollView.isLoadMore = true;
            }else{
                mRefreshScrollView.isLoadMore = false;
            }
            // This test decides the final isLoadMore and overrides the TotalRecord test above:
            // load-more turns off only when the page just fetched equals TotalPage.
            if(PagerIndex == totalPage){
            	mRefreshScrollView.isLoadMore = false;
            }else{
            	mRefreshScrollView.isLoadMore = true;
            }

			// A JSON null list shows the empty placeholder and ends the refresh and load-more
			// animations without touching existing rows.
			if(data.getString("dataList").equals("null")){
				mRefreshScrollView.isLoadMore = false;
				rl_lesson_nothing.setVisibility(View.VISIBLE);
				mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.SUCCEED);
				mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.SUCCEED);
				return;
			}
			
			JSONArray dataList = data.getJSONArray("dataList");				
			// Rows are removed only when page 1 arrives. After a pull-to-refresh the old rows stay
			// visible until the reply comes, then get replaced.
			if (PagerIndex == 1) {
				ly_lesson_mLinearLayout.removeAllViews();
			}
			if(dataList.length()>0){
				rl_lesson_nothing.setVisibility(View.GONE);
				
				for (int i = 0; i < dataList.length(); i++) {
					JSONObject obj = dataList.getJSONObject(i);
					View	v = View.inflate(getContext(), R.layout.list_kecheng3, null);
					ImageView iv_Lesson_big_img = (ImageView) v.findViewById(R.id.iv_Lesson_big);
					ImageView iv_Lesson_small_img = (ImageView) v.findViewById(R.id.iv_Lesson_small);
					CircleProgressView progressbar_jindu = (CircleProgressView) v.findViewById(R.id.progressbar_jindu);
					ImageView iv_progressbar_jindu = (ImageView) v.findViewById(R.id.iv_progressbar_jindu);
					TextView tv_Lesson_title = (TextView) v.findViewById(R.id.tv_Lesson_title);
					TextView tv_Lesson_content = (TextView) v.findViewById(R.id.tv_Lesson_content);
					TextView tv_Lesson_num_t = (TextView) v.findViewById(R.id.tv_Lesson_num);
					TextView tv_lesson_right_top = (TextView) v.findViewById(R.id.tv_lesson_right);
					TextView tv_lesson_right_bottom = (TextView) v.findViewById(R.id.tv_lesson_right_bottom);
					LinearLayout ly_lesson_right = (LinearLayout) v.findViewById(R.id.ly_lesson_right);
					//网络图片
					if(obj.getString("Img") != null){
						ImageLoader.getInstance().displayImage(obj.getString("Img"), iv_Lesson_big_img,options);
					}
					tv_Lesson_title.setText(obj.getString("Name"));
					tv_Lesson_content.setText(obj.getString("TypeName"));
					tv_Lesson_num_t.setText(obj.getString("LearnNum"));
					// Courses not started show the start image; others show progress from
					// CompletePercent.
					if (obj.getString("IsLearn").equals("false")) {
						progressbar_jindu.setVisibility(View.GONE);
						iv_progressbar_jindu.setVisibility(View.VISIBLE);
						iv_progressbar_jindu.setImageResource(R.drawable.startlearn);
					} else {
						String learnbi = obj.getString("CompletePercent");// 学习百分比
						// CompletePercent is a fraction scaled to a whole percent and truncated.
						// For example, "0.456" gives about 45.6 and then 45, and "1" gives 100,
						// which shows the finished image instead of the ring.
						double percent = Double.parseDouble(learnbi) * 100;
						int wholePercent = Double.valueOf(percent).intValue();
						if (wholePercent == 100) {
							progressbar_jindu.setVisibility(View.GONE);
							iv_progressbar_jindu.setVisibility(View.VISIBLE);
							iv_progressbar_jindu.setImageResource(R.drawable.endlearn);
						} else {
							progressbar_jindu.setProgress(wholePercent);
						}
					}
						
					// Copied to final locals so each row's click listener keeps its own course,
					// not the last one in the loop.
					final String CourseId = obj.getString("CourseId");
					final String Type = obj.getString("Type");
					final String ImgUrl = obj.getString("Img");	
					final String Title = obj.getString("Name");
					v.setOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getContext(),DetailLessonActivity.class);
							intent.putExtra("CourseId", CourseId);
							intent.putExtra("Title", Title);
							intent.putExtra("Type", Type);
							intent.putExtra("ImgUrl", ImgUrl);
							getContext().startActivity(intent);
						}
					});
					ly_lesson_mLinearLayout.addView(v);
				}
				mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.SUCCEED);
			    mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.SUCCEED);
			}else{
				// An empty page shows the placeholder only if no rows remain. A refresh has just
				// cleared them, so an empty page 1 shows it, while an empty later page keeps the
				// earlier rows.
				rl_lesson_nothing.setVisibility(ly_lesson_mLinearLayout.getChildCount() == 0 ? View.VISIBLE : View.GONE);
				mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.SUCCEED);
			    mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.SUCCEED);
			}			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void StopThread(){
		if (thread != null) {
			thread = null;
		}
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			mPromptMessage.CloseLoadingRelativeLayout(0);
			// Frees the thread slot and closes the prompt before parsing, so the next refresh or
			// load-more can start whatever this reply held.
			StopThread();
			if (msg.what == 0){
				try {
					JSONObject jsonobject = new JSONObject(msg.obj.toString());
					// Any reply other than success "true" shows the empty placeholder. A refusal or a
					// parse failure ends the pull as failed and takes back a load-more's page.
					if (jsonobject.getString("success").equals("true")) {
						// The row container is made visible before GetData fills it.
						ly_lesson_mLinearLayout.setVisibility(View.VISIBLE);
						GetData(jsonobject);
					}else{
						rl_lesson_nothing.setVisibility(View.VISIBLE);
						mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.FAIL);
						mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.FAIL);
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
			 }
		 }
	  };
	
	/**
	 * 初始化控件
	 */
	private void initView() {
		ly_lesson_mLinearLayout = (LinearLayout) view.findViewById(R.id.ly_lesson_mLinearLayout);
		// initView runs inside the super constructor; everything found here must exist before
		// onRefresh(null) in this class's constructor calls initData.
		mPromptMessage = new PromptMessage(view.findViewById(R.id.mPromptMessage));
		rl_lesson_nothing = (RelativeLayout) view.findViewById(R.id.rl_lesson_nothing);
		mRefreshRelativeLayout = (PullToRefreshRelativeLayout) view.findViewById(R.id.mRefreshRelativeLayout);
		mRefreshRelativeLayout.setOnRefreshListener(this);
		mRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.mRefreshScrollView);
	}
	
	@Override
	public void onClick(View v) {
		
	}

	
	@Override
	public void onRefresh(PullToRefreshRelativeLayout pullToRefreshRelativeLayout) {
		// Resets to page 1 but leaves the existing rows, which GetData removes when the page 1
		// reply arrives.
		PagerIndex = 1;
	    PagerTotal = 10;
		initData();
	}

	@Override
	public void onLoadMore(PullToRefreshRelativeLayout pullToRefreshRelativeLayout) {
		// If the step passes totalPage, no request is made; load-more is turned off and its
		// spinner ends with success.
		PagerIndex = PagerIndex + 1;
		if (PagerIndex > totalPage) {
			mRefreshScrollView.isLoadMore = false;
			mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.SUCCEED);
		} else {
			initData();
		}
	}
}
