/*
 * Runs a paged keyword search and lists the results, with pull-to-refresh and load-more. initData
 * starts one background request for the current page of the text in the search box. handler takes
 * the reply on the main thread and either fills the list through GetData or shows the empty-result
 * panel. A new search from the button or the Enter key clears the list, resets to page 1, bumps
 * searchNo and drops the thread reference, so a new request can start and the older reply is
 * ignored. Tapping a result opens WebViewActivity with its ContentId.
 */
package com.ln.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

/*
 * 党建搜索
 */
public class SearchActivity extends Activity implements View.OnClickListener, PullToRefreshRelativeLayout.OnRefreshListener{
	private RelativeLayout rl_cancle;
	private EditText et_SouSuo;
	private ImageView iv_search;
	
	private PromptMessage mPromptMessage;
	private Thread thread;
	/** Counts the searches started; a reply that carries an earlier count is dropped. */
	private int searchNo;
	private LinearLayout mLinearLayout;
	private PullToRefreshRelativeLayout mRefreshRelativeLayout;
	private PullToRefreshScrollView mRefreshScrollView;
	private String text;
	/**
	 * Page asked for next, starting at 1; refresh resets it to 1, and load-more adds one before
	 * the request.
	 */
	private int PagerIndex = 1;
	private int PagerTotal = 10;
	/**
	 * Last page number from the latest reply; load-more is switched off once PagerIndex reaches
	 * it.
	 */
	private int totalPage;
	private boolean status = false;//为true时（下拉刷新/加载更多）不再显示加载提示
	
	private LinearLayout ly_info;
	private TextView tv_info, tv_null;
	private RelativeLayout rl_shouye_sousuo_nothing;
	/**
	 * 图片显示选项
	 */
	private DisplayImageOptions options;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		initOptions();
		initView();
		initEvent();
		initData();
	}
	
	/**
	 * Sets up the shared ImageLoader and the display options used for each result's picture. It
	 * runs in onCreate before any request, so options is ready when GetData shows pictures.
	 */
	protected void initOptions() {
		//图片加载选项及类的创建
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.threadPriority(Thread.NORM_PRIORITY - 2)//加载图片线程优先级
				.denyCacheImageMultipleSizesInMemory()//关闭内存缓存（针对多个尺寸的）
				.discCacheFileNameGenerator(new Md5FileNameGenerator())//缓存到本地的文件名生成器，使用Md5
				.tasksProcessingOrder(QueueProcessingType.LIFO)//图片下载顺序		
				.writeDebugLogs()
				.build();
		//将配置赋值到ImageLoader中，仅赋值一次
		ImageLoader.getInstance().init(config);

		//DisplayImageOption类可以进一步优化加载图片的一些属性
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defaultimg)//显示在图片loading过程中的图片
				.showImageForEmptyUri(R.drawable.defaultimg)//显示在url为空时显示的图片
				.showImageOnFail(R.drawable.defaultimg)//显示在加载失败时的图片
				.resetViewBeforeLoading(false)//加载前是否重置view
				.cacheInMemory(true)//加载的图片是否进行在内存中缓存
				.cacheOnDisc(true)//加载的图片是否缓存到本地
				.considerExifParams(false)//是否考虑JPEG的图像的EXIF参数
				.build();//创建配置类	
	}
	
	private void GetData(JSONObject object) {
		try {
			JSONObject jsonObject = object.getJSONObject("data");
			//已到最后一页时不再加载更多
			totalPage = jsonObject.getInt("TotalPage");
			// With TotalPage 3, pages 1 and 2 leave load-more on and page 3 turns it off.
			if(PagerIndex == totalPage){
				mRefreshScrollView.isLoadMore = false;
			}else{
				mRefreshScrollView.isLoadMore = true;
			}
			
			JSONArray jsonArray = jsonObject.getJSONArray("dataList");
			//如果是第一页，先清除
			if (PagerIndex == 1) {
				mLinearLayout.removeAllViews();
			}
			
			if (jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					View view = View.inflate(getApplicationContext(), R.layout.item_listview, null);
					LinearLayout ly_item = (LinearLayout) view.findViewById(R.id.ly_item);
					ImageView iv_titlePic = (ImageView) view.findViewById(R.id.iv_titlePic);
					TextView tv_titleName = (TextView) view.findViewById(R.id.tv_titleName);
					TextView tv_titleData = (TextView) view.findViewById(R.id.tv_titleData);
					TextView tv_titleResourse = (TextView) view.findViewById(R.id.tv_titleResourse);
					
					JSONObject item = jsonArray.getJSONObject(i);
					// Copied into a final local so that each row's click listener keeps its own
					// id.
					final String ContentId = item.getString("ContentId");
					tv_titleName.setText(item.getString("Title"));
					Log.i("molg", "Title:"+item.getString("Title"));
		            // A JSON null read with getString comes back as the text null, so that case is
		            // shown as an empty source.
		            if(item.getString("PartyOrganizationName").equals("null")){
		            	 tv_titleResourse.setText("");
		            }else{
		            	tv_titleResourse.setText(item.getString("PartyOrganizationName"));
		            }
					
					tv_titleData.setText(item.getString("ReleaseDateTime"));
					
					if(item.getString("Img") !=null){
						ImageLoader.getInstance().displayImage(item.getString("Img"), iv_titlePic, options);
					}
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
							intent.putExtra("ContentId", ContentId);
							intent.putExtra("Name", "党建搜索");
							startActivity(intent);
						}});
					mLinearLayout.addView(view);
				}
			}
			// Both finish calls are made whichever gesture started the request.
			mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.SUCCEED);
			mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.SUCCEED);		
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initData() {
		// A request starts only while no thread reference is held; the reference is cleared when a
		// reply is handled or a new search begins.
		if(thread == null){
			// status is only ever set to true, by a pull, so after the first refresh or load-more
			// no later request shows the prompt.
			if(status == false){
				mPromptMessage.LoadingPrompt(false, "正在加载");
			}
			
			// The search number is captured now and returned in arg1, so handler can tell whether
			// this reply still belongs to the latest search.
			final int no = searchNo;
			thread = new Thread(){
				public void run() {
					String data = Basic.inTerfaceLoading.DangJianSouSuo(et_SouSuo.getText().toString(),PagerIndex,PagerTotal);
					Message message = new Message();
					message.what = 0;
					message.arg1 = no;
					message.obj = data;
					handler.sendMessage(message);
				}
			};
			if(!thread.isAlive()){
				thread.start();
			}
		}		
	}
	
	private void StopThread(){
		if(thread!=null){
			thread = null;
		}
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// A reply from an earlier search returns here before anything else, leaving the
			// prompt, the thread reference and the list to the newer request.
			if (msg.arg1 != searchNo) {
				return;
			}
			mPromptMessage.CloseLoadingRelativeLayout(0);
			StopThread();
			if (msg.what == 0) {
				JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(msg.obj.toString());
						if (jsonObject.getString("success").equals("true")) {
							GetData(jsonObject);
						}else if(jsonObject.getString("success").equals("false")){
							mRefreshScrollView.isLoadMore = false;
							mRefreshScrollView.isRefreshTop = false;
							
							rl_shouye_sousuo_nothing.setVisibility(View.VISIBLE);
							if(et_SouSuo.getText().toString().equals("")){
								tv_null.setVisibility(View.VISIBLE);
								ly_info.setVisibility(View.GONE);
							}else{
								tv_null.setVisibility(View.GONE);
								ly_info.setVisibility(View.VISIBLE);
								tv_info.setText(et_SouSuo.getText().toString());
							}
							mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.FAIL);
							mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.FAIL);
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
						mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.FAIL);
						mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.FAIL);
						// An unreadable reply gives the page number back, so a failed load-more of
						// page 3 sets PagerIndex to 2 and the next load-more asks for page 3
						// again.
						if (PagerIndex > 1) {
							PagerIndex--;
						}
					}
			}
		}
	};
	
	private void initEvent() {
		rl_cancle.setOnClickListener(this);
		iv_search.setOnClickListener(this);
	}

	private void initView() {
		iv_search = (ImageView) findViewById(R.id.iv_search);
		mRefreshRelativeLayout = (PullToRefreshRelativeLayout) findViewById(R.id.mRefreshRelativeLayout);
		mRefreshRelativeLayout.setOnRefreshListener(this);
		mRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.mRefreshScrollView);
		
		Intent intent = getIntent();
		text = intent.getStringExtra("Text");
		et_SouSuo = (EditText) findViewById(R.id.et_SouSuo);
		et_SouSuo.setText(text);
		rl_cancle = (RelativeLayout) findViewById(R.id.rl_cancle);
		
		tv_null = (TextView) findViewById(R.id.tv_null);
		tv_info = (TextView) findViewById(R.id.tv_info);
		mLinearLayout = (LinearLayout) findViewById(R.id.ly_mLinearLayout);
		ly_info = (LinearLayout) findViewById(R.id.ly_info);
		rl_shouye_sousuo_nothing = (RelativeLayout) findViewById(R.id.rl_shouye_sousuo_nothing);
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage));
		
		et_SouSuo.setOnKeyListener(new View.OnKeyListener(){
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down half of Enter starts a search, so one press searches once;
				// returning false lets the key event go on to the box.
				if((keyCode == KeyEvent.KEYCODE_ENTER)
						&&(event.getAction()== KeyEvent.ACTION_DOWN)){
					rl_shouye_sousuo_nothing.setVisibility(View.GONE);
					mLinearLayout.removeAllViews();
					//新的搜索从第一页开始
					PagerIndex = 1;
					searchNo++;
					StopThread();
					initData();
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_cancle:
			finish();
			break;
		case R.id.iv_search:
			rl_shouye_sousuo_nothing.setVisibility(View.GONE);
			mLinearLayout.removeAllViews();
			//新的搜索从第一页开始
			PagerIndex = 1;
			searchNo++;
			StopThread();
			initData();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onRefresh(PullToRefreshRelativeLayout view) {
		// Refresh reloads from page 1, and GetData then clears the list before adding the new
		// rows.
		status = true;
		PagerIndex = 1;//刷新时，从第一页重新加载
		initData();
	}

	@Override
	public void onLoadMore(PullToRefreshRelativeLayout view) {
		status = true;
		// The next page's rows are appended below the ones shown, since only page 1 clears the
		// list.
		PagerIndex++;
		initData();
	}
}
