/*
 * Shows a paged list of members with avatar, name, party type, number, organization and points,
 * ten per page; tapping a row opens ScoreManagerDetailActivity with the member's id. Rows are
 * inflated straight into a LinearLayout rather than through an adapter. initData requests the
 * current page on a background thread, and the handler hands the parsed reply to GetData on its
 * looper thread. GetData clears the layout for page 1 and appends rows for later pages.
 * Pull-to-refresh resets to page 1 and load-more advances the page, and both call initData.
 */
package com.ln.commonpages;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ln.activity.ScoreManagerDetailActivity;
import com.ln.common.CommPager;
import com.ln.data.Basic;
import com.ln.hearben.R;
import com.quaranix.android.lib.PromptMessage;
import com.quaranix.android.widget.PullToRefreshRelativeLayout;
import com.quaranix.android.widget.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScoreManagerPage extends CommPager implements PullToRefreshRelativeLayout.OnRefreshListener {

	/**
	 * Per-instance page state, unlike the static index in PartyPage; it is read by the worker
	 * thread when the request is made.
	 */
	private int PagerIndex = 1;// 当前页码
	private int PagerTotal = 10;// 页面显示的数据总数
	private int totalPage;// 总的页码

	private PullToRefreshRelativeLayout mRefreshRelativeLayout;
	private PullToRefreshScrollView mRefreshScrollView;
	private PromptMessage mPromptMessage;
	private LinearLayout mLinearLayout;
	private View view;
	private RelativeLayout rl_test_nothing;
	private boolean status = false;

	public ScoreManagerPage(Context mContext) {
		super(mContext);
	}

	@Override
	public View initView(LayoutInflater mInflater) {
		view = mInflater.inflate(R.layout.pagedangshibaike, null);
		initView();
		initOptions();
		return view;
	}

	/**
	 * 线程对象
	 */
	private Thread thread;

	/**
	 * 如果线程为null
	 */
	@Override
	public void initData() {

		if (thread == null) {
			// status becomes true after the first pull action, so refresh and load-more rely on
			// the pull widget's own indicator instead of the full loading prompt.
			if (!status) {
				mPromptMessage.LoadingPrompt(false, "正在加载");
			}
			thread = new Thread() {
				@Override
				public void run() {
					// PagerIndex is read here on the worker thread, after onRefresh or onLoadMore
					// has already changed it.
					String json = Basic.inTerfaceLoading.PointList(PagerIndex,
							PagerTotal);
					Message msg = new Message();
					msg.what = 0;
					msg.obj = json;
					handler.sendMessage(msg);
				}
			};
			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}

	/**
	 * 处理线程发过来的信息，并且更新当前信息对应的UI
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The loading prompt and the thread reference are cleared before parsing, so a failed
			// or malformed reply still lets the next initData start a request.
			mPromptMessage.CloseLoadingRelativeLayout(0);
			stopThread();
			switch (msg.what) {
			case 0:
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(msg.obj.toString());
					if (jsonObject.getString("success").equals("true")) {
						rl_test_nothing.setVisibility(View.INVISIBLE);
						GetData(jsonObject);
					} else {
						// Undoes the load-more increment so the failed page is requested again.
						// For example, a failure on page 2 returns PagerIndex to 1, and the next
						// load-more asks for page 2.
						if (PagerIndex > 1) PagerIndex--;
						mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.FAIL);
						mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.FAIL);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (PagerIndex > 1) PagerIndex--;
					mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.FAIL);
					mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.FAIL);
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 停止线程
	 **/
	private void stopThread() {
		if (thread != null) {
			thread = null;
		}
	}

	/**
	 * 定位控件
	 */
	private void initView() {
		mLinearLayout = (LinearLayout) view
				.findViewById(R.id.ly_mLinearLayout);
		mLinearLayout.setBackgroundColor(Color.WHITE);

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

	private void GetData(JSONObject jsonObject) {
		try {
			jsonObject = jsonObject.getJSONObject("data");
			// Kept for onLoadMore. With TotalPage 4, replies for pages 1 to 3 leave load-more on
			// and page 4 turns it off.
			totalPage = jsonObject.getInt("TotalPage");
			int RecordCount = jsonObject.getInt("TotalRecord");
			// 总记录数多于每页显示的数量时允许加载更多
			if (RecordCount > PagerTotal) {
				mRefreshScrollView.isLoadMore = true;
			} else {
				mRefreshScrollView.isLoadMore = false;
			}
			// 如果本页码等于总页码，告诉刷新控件无需再加载
			if (PagerIndex == totalPage) {
				mRefreshScrollView.isLoadMore = false;
			} else {
				mRefreshScrollView.isLoadMore = true;
			}
			// The server sends the string "null" for an empty list. This returns before the page-1
			// clearing below, so the rows already in the layout are kept.
			if (jsonObject.getString("dataList").equals("null")) {
				mRefreshScrollView.isLoadMore = false;
				mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.SUCCEED);
				mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.SUCCEED);
				return;
			}
			JSONArray array = jsonObject.getJSONArray("dataList");
			// 第一页时清空已有条目
			if (PagerIndex == 1) {
				// Clearing only on page 1 is what makes refresh replace the list while load-more
				// pages add to the end of it.
				mLinearLayout.removeAllViews();
			}

			if (array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					View view = View.inflate(getContext(),
							R.layout.item_listview_score_manager, null);
					// 头像
					ImageView scorHeader = (ImageView) view
							.findViewById(R.id.score_manager_header);
					// 名字
					TextView scorName = (TextView) view
							.findViewById(R.id.score_manager_name);
					// 类型
					TextView scorType = (TextView) view
							.findViewById(R.id.score_manager_type);
					// 编号
					TextView scorNumber = (TextView) view
							.findViewById(R.id.score_manager_number);
					// 所在部门
					TextView scorBumen = (TextView) view
							.findViewById(R.id.score_manager_bumen);
					// 分数
					TextView scorScore = (TextView) view
							.findViewById(R.id.score_manager_score);
					JSONObject json = array.getJSONObject(i);
					scorName.setText(json.getString("Name"));// 名字
					scorType.setText(json.getString("PartyTypeName"));// 类型
					scorBumen.setText(json.getString("PartyOrganizationName"));// 部门
					scorScore.setText("积分：" + json.getString("PointAmount"));// 分数
					scorNumber.setText(json.getString("UserNo"));// 编号
					// 加载图片
					ImageLoader.getInstance().displayImage(
							json.getString("Avatar"), scorHeader, options);
					// 给整个条目设置监听和条目id
					view.setTag(json.getString("UserId"));
					// The listener reads the id back from the view tag set just above, so one
					// listener shape serves every row without capturing loop variables.
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent it = new Intent(getContext(),
									ScoreManagerDetailActivity.class);
							it.putExtra("id", (String) v.getTag());
							getContext().startActivity(it);
						}
					});

					// 把条目添加到界面上去
					mLinearLayout.addView(view, new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
				}
				mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.SUCCEED);
				mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.SUCCEED);
			} else {
				mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.SUCCEED);
				mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.SUCCEED);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh(PullToRefreshRelativeLayout layout) {
		status = true;
		// Resets paging to the first page of ten; the old rows stay visible until the reply
		// reaches GetData and clears them.
		PagerIndex = 1;
		PagerTotal = 10;
		isRequestData = false;
		initData();
	}

	/**
	 * 上拉加载
	 */
	@Override
	public void onLoadMore(PullToRefreshRelativeLayout layout) {
		status = true;
		PagerIndex++;
		// Stops before any request once past the last page. With totalPage 3 and PagerIndex 3, the
		// increment to 4 turns load-more off and leaves the index at 4, which a later refresh
		// resets.
		if (PagerIndex > totalPage) {
			mRefreshScrollView.isLoadMore = false;
			mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.SUCCEED);
		} else {
			isRequestData = false;
			initData();
		}
	}

}
