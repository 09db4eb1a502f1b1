/*
 * Shows one paged list of articles whose category comes from the type given to the constructor.
 * initData starts a background thread that fetches page PagerIndex of size PagerTotal and posts
 * the raw response to handler. The handler parses the response, and GetData adds one clickable row
 * per item to mLinearLayout. Pull refresh goes back to page one and load-more moves to the next
 * page; both reset isRequestData before calling initData. The thread field also marks a request in
 * flight, so a new request starts only after handler clears it through stopThread.
 */
package com.ln.commonpages;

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
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SjdPage extends CommPager implements PullToRefreshRelativeLayout.OnRefreshListener {
	private View view;
	private LinearLayout mLinearLayout;
	private PromptMessage mPromptMessage;
	private PullToRefreshRelativeLayout mRefreshRelativeLayout;
	private PullToRefreshScrollView mRefreshScrollView;
	private int PagerIndex = 1;
	private int PagerTotal = 10;
	/**
	 * Last page number reported by the server; it stays 0 until the first response, so a load-more
	 * before then gives 2 > 0 and sends no request.
	 */
	private int totalPage;
	private Thread thread;
	/**
	 * False until the first pull refresh or load-more; after that, loads no longer show the
	 * centred loading prompt.
	 */
	private boolean status = false;
	private RelativeLayout rl_test_nothing;
	private String title = "";
	private int type = 0;

	public SjdPage(Context context, int type) {
		super(context);
		this.type = type;
		// Types 12, 13 and 14 each pick a fixed heading that is later sent to WebViewActivity as
		// the Name extra; any other type leaves title empty.
		switch (type) {
		case 12:
			title = "指示精神";
			break;
		case 13:
			title = "权威解读";
			break;
		case 14:
			title = "工作开展";
			break;
		}
	}

	@Override
	public View initView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.pagedangshibaike, null);
		initView();
		return view;
	}

	@Override
	public void initData() {

		// isRequestData is set true after every call, so callers must reset it to force a fetch; a
		// non-null thread means a request is still in flight.
		if (!isRequestData && thread == null) {
			if (!status) {
				mPromptMessage.LoadingPrompt(false, "正在加载");
			}
			thread = new Thread() {
				@Override
				public void run() {
					// PagerIndex and type are read when the thread runs, so the request uses the
					// page that the latest refresh or load-more set.
					String result = Basic.inTerfaceLoading.sjd(PagerIndex,
							PagerTotal, type);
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

	private void GetData(JSONObject data, String key) {
		try {
			data = data.getJSONObject("data");
			totalPage = data.getInt("TotalPage");
			mRefreshScrollView.isLoadMore = false;
			if (data.getInt("TotalRecord") > PagerTotal) {
				mRefreshScrollView.isLoadMore = true;
			}
			mRefreshScrollView.isLoadMore = true;
			// With TotalPage 3, the response for PagerIndex 3 turns load-more off.
			if (PagerIndex == totalPage) {
				mRefreshScrollView.isLoadMore = false;
			}

			// org.json returns a JSON null as the text "null", so a null list ends the refresh
			// early and keeps the rows already shown.
			if (data.getString("dataList").equals("null")) {
				mRefreshScrollView.isLoadMore = false;
				mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.SUCCEED);
				return;
			}
			JSONArray jsonArray = data.getJSONArray("dataList");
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
						ImageLoader.getInstance().displayImage(
								jasonObject.getString("Img"), imageView, options);
					}
					view.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							Log.i("mlog", "第一步");
							Intent intent = new Intent(getContext(), WebViewActivity.class);
							intent.putExtra("ContentId", ContentId);
							intent.putExtra("Name", title);
							getContext().startActivity(intent);
						}
					});
					mLinearLayout.addView(view);
				}
				// The refresh and load-more indicators are finished here only when the page had at
				// least one item.
				mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.SUCCEED);
				mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.SUCCEED);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The thread has already sent its result by now; clearing the reference lets the null check in
	 * initData pass for the next request.
	 */
	private void stopThread() {
		if (thread != null) {
			thread = null;
		}
	}

	private void initView() {
		mLinearLayout = (LinearLayout) view.findViewById(R.id.ly_mLinearLayout);
		mPromptMessage = new PromptMessage(
				view.findViewById(R.id.mPromptMessage));
		mRefreshRelativeLayout = (PullToRefreshRelativeLayout) view
				.findViewById(R.id.mRefreshRelativeLayout);
		mRefreshRelativeLayout.setOnRefreshListener(this);
		mRefreshScrollView = (PullToRefreshScrollView) view
				.findViewById(R.id.mRefreshScrollView);
		rl_test_nothing = (RelativeLayout) view
				.findViewById(R.id.rl_test_nothing);
	}

	@Override
	public void onRefresh(PullToRefreshRelativeLayout layout) {
		status = true;
		PagerIndex = 1;
		PagerTotal = 10;
		isRequestData = false;
		initData();
	}

	@Override
	public void onLoadMore(PullToRefreshRelativeLayout layout) {
		status = true;
		// PagerIndex advances even past the last page: with totalPage 2, a load-more from page 2
		// gives 3, turns load-more off and sends no request until a refresh resets it to 1.
		PagerIndex = PagerIndex + 1;
		if (PagerIndex > totalPage) {
			mRefreshScrollView.isLoadMore = false;
		} else {
			isRequestData = false;
			initData();
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			// The prompt is closed and the in-flight marker is cleared before parsing, so a bad or
			// failed response still allows the next request.
			mPromptMessage.CloseLoadingRelativeLayout(0);
			stopThread();
			if (message.what == 0) {
				try {
					JSONObject json = new JSONObject(message.obj.toString());
					// getString also returns a boolean true as "true"; any other value leaves the
					// list unchanged.
					if (json.getString("success").equals("true")) {
						rl_test_nothing.setVisibility(View.INVISIBLE);
						GetData(json, "PartyEducationList");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
	};
}
