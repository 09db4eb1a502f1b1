/*
 * Lists articles page by page from Basic.inTerfaceLoading.ZhuTiJiaoYu, with pull-to-refresh and
 * load-more. initView(LayoutInflater) inflates the layout, sets up image loading and binds the
 * widgets. initData then runs the request on a background thread and posts the JSON string to the
 * handler, which renders it with GetData or steps PagerIndex back on failure. The gesture
 * callbacks, initData and the handler share PagerIndex, totalPage, the thread field and the
 * inherited isRequestData flag. initView has to run first, because initData and the handler use
 * the widgets it binds.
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
import com.ln.data.MyBean;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudyJingShiPage extends CommPager implements PullToRefreshRelativeLayout.OnRefreshListener {
	private Dialog dialog;
	private Thread thread, thread2, thread3, thread4;
	private DisplayImageOptions options;
	private LinearLayout mLinearLayout;
	private RelativeLayout rl_lesson_nothing;
	private PromptMessage mPromptMessage;
	private PullToRefreshRelativeLayout mRefreshRelativeLayout;
	private PullToRefreshScrollView mRefreshScrollView;
	private View view;
	/**
	 * 1-based page being shown or requested; onLoadMore increments it, onRefresh sets it to 1 and
	 * a failed response decrements it.
	 */
	private int PagerIndex = 1;
	/**
	 * Taken from TotalPage in the last successful response; while it is still 0, any load-more
	 * pull finishes at once with no request.
	 */
	private int totalPage;
	/**
	 * Rows per page, sent with the request and checked against TotalRecord in GetData.
	 */
	private int PagerTotal = 10;
	/**
	 * Turned on by the first pull and never turned off, so only loads begun before any pull show
	 * the loading prompt.
	 */
	private boolean status = false;

	public StudyJingShiPage(Context context) {
		super(context);
	}

	/**
	 * Stores the inflated root in view for the lookups in initView().
	 */
	@Override
	// 必须父类覆写方法
	public View initView(LayoutInflater layoutInflater) {
		view = layoutInflater.inflate(R.layout.page_zhutijiaoyu, null);
		initOptions();
		initView();
		return view;
	}

	/**
	 * Issues a request only if isRequestData is false and the thread field is null. The handler
	 * nulls that field through StopThread, so a call during a pending request has no effect.
	 */
	public void initData() {
		if (!isRequestData && thread == null) { // 只请求一次，刷新或加载更多时重置
			if(!status){
				mPromptMessage.LoadingPrompt(false, "正在加载");
			}
			thread = new Thread() {
				public void run() {
					// The thread reads PagerIndex when it runs. The last argument is 2 here, and
					// StudyDaoDEPage passes 3; the requests differ only there.
					String result = Basic.inTerfaceLoading.ZhuTiJiaoYu(PagerIndex, PagerTotal, 2);
					Message message = new Message();
					message.what = 0;
					message.obj = result;
					handler.sendMessage(message);
				};
			};
			if (!thread.isAlive())
				thread.start();
		}
		// Set whether or not a thread started, so repeat calls do nothing until a gesture callback
		// clears it.
		isRequestData = true;
	};
	private List<MyBean> PartyEducationList = new ArrayList<MyBean>();
	/**
	 * The no-argument constructor binds this handler to the creating thread's looper, which is why
	 * handleMessage may update views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			mPromptMessage.CloseLoadingRelativeLayout(0);
			// Nulling the thread reference here lets the next initData call start another request.
			StopThread();
			if (msg.what == 0) {
				try {
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					if (jsonObject.getString("success").equals("true")) {
						GetData(jsonObject, "WarningEducationList");
					} else {
						// Reverts the onLoadMore increment so the same page is asked for again.
						// For example, if loading page 2 fails, PagerIndex returns to 1 and the
						// next pull requests page 2.
						if (PagerIndex > 1)
							PagerIndex--;
						// The handler does not know which gesture began the request, so it
						// finishes both indicators.
						mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.FAIL);
						mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.FAIL);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (PagerIndex > 1)
						PagerIndex--;
					mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.FAIL);
					mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.FAIL);
				}
			}
		}
	};

	@Override
	protected void initOptions() {
		// UNIVERSALIMAGELOADER 图片异步加载配置
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getContext())
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
				.build();
		// Configures the shared ImageLoader singleton; options, built next, is passed with every
		// displayImage call.
		ImageLoader.getInstance().init(config);
		// 显示图片的配置
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defaultimg)
				.showImageForEmptyUri(R.drawable.defaultimg)
				.showImageOnFail(R.drawable.defaultimg)
				.resetViewBeforeLoading(false).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(false).build();
	}

	/**
	 * Renders the data object of a successful response, clearing the rows first on page 1 and
	 * appending on later pages. If a JSONException occurs, only the trace is printed; rows added
	 * so far remain and PagerIndex and the indicators are left as they were.
	 */
	private void GetData(JSONObject jsonObject, String key) {
		try {
			jsonObject = jsonObject.getJSONObject("data");
			totalPage = jsonObject.getInt("TotalPage");
			if (jsonObject.getInt("TotalRecord") > PagerTotal) {
				mRefreshScrollView.isLoadMore = true;
			} else {
				mRefreshScrollView.isLoadMore = false;
			}
			// This decides the final isLoadMore value. For example, with TotalPage 2, page 1 keeps
			// load-more on and page 2 turns it off.
			if (PagerIndex == totalPage) {
				mRefreshScrollView.isLoadMore = false;
			} else {
				mRefreshScrollView.isLoadMore = true;
			}

			// For a JSON null, org.json's getString gives the text "null", so this branch removes
			// all rows and shows the empty view on any page.
			if (jsonObject.getString("dataList").equals("null")) {
				mRefreshScrollView.isLoadMore = false;
				mLinearLayout.removeAllViews();
				rl_lesson_nothing.setVisibility(View.VISIBLE);
				mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.SUCCEED);
				mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.SUCCEED);
				return;
			}
			JSONArray jsonArray = jsonObject.getJSONArray("dataList");
			// onRefresh sets PagerIndex to 1, so old rows are removed here before the fresh first
			// page is added.
			if (PagerIndex == 1) {
				mLinearLayout.removeAllViews();
			}
			if (jsonArray.length() > 0) {
				rl_lesson_nothing.setVisibility(View.GONE);
				for (int i = 0; i < jsonArray.length(); i++) {
					View view = View.inflate(getContext(), R.layout.item_listview, null);
					ImageView iv_titlePic = (ImageView) view.findViewById(R.id.iv_titlePic);
					TextView tv_titleName = (TextView) view.findViewById(R.id.tv_titleName);
					TextView tv_titleData = (TextView) view.findViewById(R.id.tv_titleData);
					TextView tv_titleResourse = (TextView) view.findViewById(R.id.tv_titleResourse);

					JSONObject object = jsonArray.getJSONObject(i);
					tv_titleName.setText(object.getString("Title"));
					tv_titleResourse.setText(object.getString("partyOrgName"));
					tv_titleData.setText(object.getString("ReleaseDateTime"));
					// Declared final so that this row's click listener can capture it.
					final String ContentId = object.getString("ContentId");
					if (object.getString("Img") != null) {
						ImageLoader.getInstance().displayImage(
								object.getString("Img"), iv_titlePic, options);
					}
					// Clicking a row starts WebViewActivity with that row's ContentId and a
					// constant Name extra.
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
				mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.SUCCEED);
				mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.SUCCEED);
			} else {
				// On later pages an empty array leaves the existing rows alone; the empty view
				// appears only for page 1.
				if (PagerIndex == 1)
					rl_lesson_nothing.setVisibility(View.VISIBLE);
				mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.SUCCEED);
				mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.SUCCEED);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only clears the references and does not interrupt any thread.
	 */
	private void StopThread() {
		if (thread != null)
			thread = null;
		if (thread2 != null)
			thread2 = null;
		if (thread3 != null)
			thread3 = null;
		if (thread4 != null)
			thread4 = null;
	}

	/**
	 * Requires the inflated layout. Setting this page as the listener makes pull gestures call
	 * onRefresh and onLoadMore.
	 */
	private void initView() {
		mLinearLayout = (LinearLayout) view.findViewById(R.id.ly_mLinearLayout);
		mPromptMessage = new PromptMessage(view.findViewById(R.id.mPromptMessage));
		mRefreshRelativeLayout = (PullToRefreshRelativeLayout) view.findViewById(R.id.mRefreshRelativeLayout);
		mRefreshRelativeLayout.setOnRefreshListener(this);
		mRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.mRefreshScrollView);
		rl_lesson_nothing = (RelativeLayout) view.findViewById(R.id.rl_lesson_nothing);
		Log.i(getClass().getSimpleName(),
				"initView ------------------------------------" + 1);
	}

	/**
	 * Builds the same row layout from MyBean objects instead of JSON, without a click listener.
	 */
	private void AddData(List<MyBean> list) {
		for (int i = 0; i < list.size(); i++) {
			View view = View.inflate(getContext(), R.layout.item_listview, null);
			ImageView iv_titlePic = (ImageView) view.findViewById(R.id.iv_titlePic);
			TextView tv_titleName = (TextView) view.findViewById(R.id.tv_titleName);
			TextView tv_titleData = (TextView) view.findViewById(R.id.tv_titleData);
			TextView tv_titleResourse = (TextView) view.findViewById(R.id.tv_titleResourse);

			if (list.get(i).getImg() != null) {
				ImageLoader.getInstance().displayImage(list.get(i).getImg(),
						iv_titlePic, options);
			}
			tv_titleName.setText(list.get(i).getTitle());
			tv_titleData.setText(list.get(i).getReleaseDateTime());
			tv_titleResourse.setText(list.get(i).getPartyOrgName());
			mLinearLayout.addView(view);
		}
	}

	@Override
	public void onRefresh(PullToRefreshRelativeLayout layout) {
		// The pull gesture shows its own indicator, so the loading prompt in initData is skipped.
		status = true;
		// Page 1 makes GetData remove the existing rows before adding the response.
		PagerIndex = 1;
		isRequestData = false;
		initData();
	}

	@Override
	public void onLoadMore(PullToRefreshRelativeLayout layout) {
		status = true;
		// Incremented before the check. With totalPage 3, a pull on page 3 gives 4, which turns
		// load-more off and ends the pull without a request.
		PagerIndex++;
		// Past the last page the pull simply finishes. Otherwise isRequestData is cleared so that
		// initData fetches the new page.
		if (PagerIndex > totalPage) {
			mRefreshScrollView.isLoadMore = false;
			mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.SUCCEED);
		} else {
			isRequestData = false;
			initData();
		}
	}
}
