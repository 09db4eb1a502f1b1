/*
 * Shows a paged list of articles from the ZhuTiJiaoYu request, always called with 1 as its last
 * argument. initView sets up the shared image loader and binds the layout. initData fetches page
 * PagerIndex on a background thread, and handler parses the reply and passes it to GetData, which
 * builds one clickable row per item. Pull refresh restarts at page one and load-more moves to the
 * next page; both reset isRequestData so that initData fetches again. The thread field marks a
 * request in flight until StopThread clears it.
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

public class StudyDangKePage extends CommPager implements PullToRefreshRelativeLayout.OnRefreshListener {

	/**
	 * Display settings shared by every row's image; initView builds them through initOptions
	 * before any response can arrive.
	 */
	private DisplayImageOptions options;

	private View view;
	private LinearLayout mLinearLayout;
	private PromptMessage mPromptMessage;
	private PullToRefreshRelativeLayout mRefreshRelativeLayout;
	private PullToRefreshScrollView mRefreshScrollView;
	private int PagerIndex = 1;
	private int PagerTotal = 10;
	private int totalPage;
	private Thread thread, thread2, thread3, thread4;
	/**
	 * False until the first pull refresh or load-more; after that, loads no longer show the
	 * centred loading prompt.
	 */
	private boolean status = false;

	private RelativeLayout rl_lesson_nothing;

	public StudyDangKePage(Context context) {
		super(context);
	}

	@SuppressLint("InflateParams")
	@Override
	public View initView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.page_zhutijiaoyu, null);
		initOptions();
		initView();
		return view;
	}

	@Override
	public void initData() {
		// isRequestData is set true after every call, so refresh and load-more reset it; a
		// non-null thread means a request is still running, and no second one starts.
		if (!isRequestData && thread == null) {
			if (!status) {
				mPromptMessage.LoadingPrompt(false, "正在加载");
			}
			thread = new Thread() {
				@Override
				public void run() {
					// Runs off the UI thread; PagerIndex is read when the thread runs, so it uses
					// whatever page the latest gesture set.
					String result = Basic.inTerfaceLoading.ZhuTiJiaoYu(PagerIndex, PagerTotal, 1);
					Message message = new Message();
					message.what = 0;
					message.obj = result;
					handler.sendMessage(message);
				}
			};
			if (!thread.isAlive()) {
				thread.start();
			}
		}
		isRequestData = true;
	}

	@Override
	protected void initOptions() {
		// Thread.NORM_PRIORITY - 2 gives 5 - 2 = 3, below normal priority; LIFO loads the images
		// requested most recently first, and disc cache files are named by the MD5 of their URI.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getContext())
		.threadPriority(Thread.NORM_PRIORITY - 2)
		.denyCacheImageMultipleSizesInMemory()
		.discCacheFileNameGenerator(new Md5FileNameGenerator())
		.tasksProcessingOrder(QueueProcessingType.LIFO)
		.writeDebugLogs()
		.build();
		// The ImageLoader singleton is shared by the whole process, so this configuration also
		// serves any other page that displays images through it.
		ImageLoader.getInstance().init(config);
		options = new DisplayImageOptions.Builder()
	            .showImageOnLoading(R.drawable.defaultimg)         //设置图片加载过程中显示的图片
	            .showImageForEmptyUri(R.drawable.defaultimg)       //设置图片Uri为空或是错误时显示的图片
	            .showImageOnFail(R.drawable.defaultimg)            //设置图片加载或解码过程中发生错误显示的图片
	            .resetViewBeforeLoading(false)                      //设置图片在加载前是否重置、复位
	            .cacheInMemory(true)                                //设置下载的图片是否缓存在内存中
	            .cacheOnDisc(true)                                  //设置下载的图片是否缓存在SD卡中
	            .considerExifParams(false)                          //是否考虑JPEG图像EXIF参数（旋转，翻转）
	            .build();
	}
	/**
	 * Reads the page from a nested object, named by name, inside data, where GetData reads the
	 * fields from data itself; load-more stays on for every page except the last.
	 */
	private void GetDataNew(JSONObject data, String name) {
		try {
			data = data.getJSONObject("data");
			JSONObject indexObject = data.getJSONObject(name);
			totalPage = indexObject.getInt("TotalPage");

			if (PagerIndex == totalPage) {
				mRefreshScrollView.isLoadMore = false;
			} else {
				mRefreshScrollView.isLoadMore = true;
			}

			// A null dataList is not caught here; getJSONArray throws, and the catch only prints
			// the stack trace.
			JSONArray jsonArray = indexObject.getJSONArray("dataList");
			// Page one replaces the list; later pages are added below the earlier rows.
			if (PagerIndex == 1) {
				mLinearLayout.removeAllViews();
			}
			if (jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					View view = View.inflate(getContext(), R.layout.item_listview, null);
					ImageView imageView = (ImageView) view.findViewById(R.id.iv_titlePic);
					TextView tv_titleName = (TextView) view.findViewById(R.id.tv_titleName);
					TextView tv_titleData = (TextView) view.findViewById(R.id.tv_titleData);
					TextView tv_titleResourse = (TextView) view.findViewById(R.id.tv_titleResourse);
					JSONObject jasonObject = jsonArray.getJSONObject(i);
					tv_titleName.setText(jasonObject.getString("Title"));
					tv_titleResourse.setText(jasonObject.getString("partyOrgName"));
					tv_titleData.setText(jasonObject.getString("ReleaseDateTime"));
					// Each row keeps its own id, so a click opens WebViewActivity for that item.
					final String ContentId = jasonObject.getString("ContentId");
					if (jasonObject.getString("Img") != null) {
						ImageLoader.getInstance().displayImage(jasonObject.getString("Img"), imageView, options);
					}

					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Log.i("mlog", "第一步");
							Intent intent = new Intent(getContext(), WebViewActivity.class);
							intent.putExtra("ContentId", ContentId);
							intent.putExtra("Name", "主题教育");
							getContext().startActivity(intent);
						}
					});
					mLinearLayout.addView(view);
				}
				// The indicators are finished here only when the page had at least one item.
				mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.SUCCEED);
				mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.SUCCEED);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void GetData(JSONObject data, String name) {
		try {
			data = data.getJSONObject("data");
			totalPage = data.getInt("TotalPage");
			// 判断分页是否完成，有没有更多加载
			if (data.getInt("TotalRecord") > PagerTotal) {
				mRefreshScrollView.isLoadMore = true;
			} else {
				mRefreshScrollView.isLoadMore = false;
			}

			// This result decides the flag: with TotalPage 4, pages 1 to 3 keep load-more on and
			// page 4 turns it off.
			if (PagerIndex == totalPage) {
				mRefreshScrollView.isLoadMore = false;
			} else {
				mRefreshScrollView.isLoadMore = true;
			}

			// org.json returns a JSON null as the text "null"; this case shows the
			// rl_lesson_nothing placeholder, keeps the rows already shown and ends the refresh.
			if (data.getString("dataList").equals("null")) {
				mRefreshScrollView.isLoadMore = false;
				rl_lesson_nothing.setVisibility(View.VISIBLE);
				mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.SUCCEED);
				return;
			}
			JSONArray jsonArray = data.getJSONArray("dataList");
			// Page one clears the old rows before the new ones are added, so a refresh does not
			// show items twice.
			if (PagerIndex == 1) {
				mLinearLayout.removeAllViews();
			}
			if (jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					View view = View.inflate(getContext(), R.layout.item_listview, null);
					ImageView imageView = (ImageView) view.findViewById(R.id.iv_titlePic);
					TextView tv_titleName = (TextView) view.findViewById(R.id.tv_titleName);
					TextView tv_titleData = (TextView) view.findViewById(R.id.tv_titleData);
					TextView tv_titleResourse = (TextView) view.findViewById(R.id.tv_titleResourse);
					JSONObject jasonObject = jsonArray.getJSONObject(i);
					tv_titleName.setText(jasonObject.getString("Title"));
					tv_titleResourse.setText(jasonObject.getString("partyOrgName"));
					tv_titleData.setText(jasonObject.getString("ReleaseDateTime"));
					// Each row keeps its own id; every row sends the same fixed heading as the
					// Name extra.
					final String ContentId = jasonObject.getString("ContentId");
					
					if (jasonObject.getString("Img") != null) {
						ImageLoader.getInstance().displayImage(jasonObject.getString("Img"), imageView, options);
					}
					view.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							Log.i("mlog", "第一步");
							Intent intent = new Intent(getContext(), WebViewActivity.class);
							intent.putExtra("ContentId", ContentId);
							intent.putExtra("Name", "主题教育");
							getContext().startActivity(intent);
						}
					});
					mLinearLayout.addView(view);
				}
				// An empty but non-null list leaves both indicators as they are.
				mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.SUCCEED);
				mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.SUCCEED);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only drops references; clearing thread is what lets initData start the next request.
	 */
	private void StopThread() {
		if (thread != null) {
			thread = null;
		}
		if (thread2 != null) {
			thread2 = null;
		}
		if (thread3 != null) {
			thread3 = null;
		}
		if (thread4 != null) {
			thread4 = null;
		}
	}

	@SuppressLint("InflateParams")
	private void initView() {
		mLinearLayout = (LinearLayout) view.findViewById(R.id.ly_mLinearLayout);
		mPromptMessage = new PromptMessage(view.findViewById(R.id.mPromptMessage));
		mRefreshRelativeLayout = (PullToRefreshRelativeLayout) view.findViewById(R.id.mRefreshRelativeLayout);
		mRefreshRelativeLayout.setOnRefreshListener(this);
		mRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.mRefreshScrollView);
		rl_lesson_nothing = (RelativeLayout) view.findViewById(R.id.rl_lesson_nothing);
		Log.i(getClass().getSimpleName(), "initView ------------------------------------1");
	}

	@Override
	public void onRefresh(PullToRefreshRelativeLayout refreshRelativeLayout) {
		// The page size goes back to 10 and the list restarts at page one, which GetData then
		// replaces instead of adding to.
		status = true;
		PagerIndex = 1;
		PagerTotal = 10;
		isRequestData = false;
		initData();
	}

	@Override
	public void onLoadMore(PullToRefreshRelativeLayout refreshRelativeLayout) {
		status = true;
		// PagerIndex advances even past the last page: with totalPage 2, a load-more from page 2
		// gives 3 and turns load-more off without a request, until a refresh resets it to 1.
		PagerIndex = PagerIndex + 1;
		if (PagerIndex > totalPage) {
			mRefreshScrollView.isLoadMore = false;
		} else {
			isRequestData = false;
			initData();
		}
	}

	/**
	 * Created with the no-argument constructor, so messages are handled on the looper of the
	 * thread that built the page, where the views are changed.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message message) {
			// The prompt is closed and the in-flight marker is cleared before parsing, so a failed
			// or malformed reply does not block the next request.
			mPromptMessage.CloseLoadingRelativeLayout(0);

			StopThread();

			if (message.what == 0) {
				try {

					JSONObject json = new JSONObject(message.obj.toString());
					// getString returns a boolean true as "true" as well; any other value leaves
					// the list unchanged.
					if (json.getString("success").equals("true")) {
						GetData(json, "PartyEducationList");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

}
