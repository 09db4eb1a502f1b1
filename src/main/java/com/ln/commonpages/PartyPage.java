/*
 * Shows a paged grid of party members, each with an avatar, a name and a pairing count; tapping a
 * cell opens ConnTargetActivity with that member's id. initData starts one background request for
 * the current page. The handler then parses the reply on its looper thread and appends the rows to
 * the static mList through GetData. Pull-to-refresh resets to page 1 and clears the list, while
 * load-more advances the page. mList and PagerIndex are static, so every PartyPage instance shares
 * them, and Clear() is the only outside way to reset them.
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

/**
 * 内容：党员主页页
 */

public class PartyPage extends CommPager implements PullToRefreshRelativeLayout.OnRefreshListener {
	/**
	 * Rows accumulate here across pages and are only removed by Clear() or onRefresh; the adapter
	 * reads it directly, so changes show after notifyDataSetChanged or a new adapter.
	 */
	public static List<Bean> mList = new ArrayList<Bean>();

	private int PagerTotal = 20;// 页面显示的数据总数
	/**
	 * Static, so the page reached survives a new PartyPage being built; it is read by the
	 * background thread at the moment of the request.
	 */
	private static int PagerIndex = 1;// 当前页码
	private int totalPage;// 总页码
	private View view;
	private RelativeLayout rl_party_nothing;
	private PromptMessage mPromptMessage;
	private PullToRefreshRelativeLayout mRefreshRelativeLayout;
	private PullToRefreshScrollView mRefreshScrollView;
	private GridView gridView;
	private DisplayImageOptions options;
	private Myadapter myAdapter;
	private boolean status = false;

	public PartyPage(Context mContext) {
		super(mContext);
	}

	/**
	 * Resets the shared list and page so the next initData fetches page 1 into an empty list; it
	 * does not touch the adapter, so an attached grid still shows old cells until it is notified.
	 */
	public static void Clear() {
		mList.clear();
		PagerIndex = 1;
	}
	@Override
	public View initView(LayoutInflater mInflater) {
		view = mInflater.inflate(R.layout.fragment_connection_party, null);
		initOptions();
		initView();
		return view;
	}

	@Override
	public void initData() {
		rl_party_nothing.setVisibility(View.GONE);
		// A request starts only when none is pending (thread null) and the CommPager flag
		// isRequestData is clear; onRefresh and onLoadMore clear that flag before calling here.
		if (!isRequestData && thread == null) {
			mPromptMessage.LoadingPrompt(false, "正在加载");
			thread = new Thread() {
				String json = "";

				@Override
				public void run() {
					// The organization id sent depends on the login flags: ListPartyOrganizationId
					// for organization accounts, a fixed all-zero GUID for super administrators,
					// otherwise the user's own PartyOrganizationId.
					if (Basic.IsOrganization) {
						json = Basic.inTerfaceLoading.JieDuiLianXi(
								Basic.ListPartyOrganizationId, PagerIndex,
								PagerTotal);
					} else if (Basic.IsSuperAdministrator) {
						json = Basic.inTerfaceLoading.JieDuiLianXi(
								"00000000-0000-0000-0000-000000000000",
								PagerIndex, PagerTotal);
					} else {
						json = Basic.inTerfaceLoading.JieDuiLianXi(
								Basic.PartyOrganizationId, PagerIndex,
								PagerTotal);
					}

					// Views must not be touched from this worker thread, so the raw reply is
					// handed to the handler with what = 0.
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
		// Set even when the guard above skipped the request, so repeated initData calls stay
		// no-ops until refresh or load-more clears it.
		isRequestData = true;
	}
	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that
	 * constructs the page. It clears the loading prompt and the thread reference before parsing,
	 * so a new request can start.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			mPromptMessage.CloseLoadingRelativeLayout(0);
			stopThread();
			switch (msg.what) {
			case 0:
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(msg.obj.toString());
					if (jsonObject.getString("success").equals("true")) {
						Log.i("mlog", "党员列表的信息获取成功");
						GetData(jsonObject);
					} else {
						Log.i("mlog", "党员列表的信息获取失败");
						// Rolls back the increment made by onLoadMore so the same page is
						// requested again. For example, if page 3 fails, PagerIndex returns to 2
						// and the next load-more asks for 3 again. Page 1 is never taken below 1.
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
				break;

			default:
				break;
			}
		};
	};

	private Thread thread;

	@Override
	protected void initOptions() {
		// Configures the shared ImageLoader singleton and builds display options that show
		// R.drawable.su while loading, for an empty URI and on failure.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getContext()).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
				.build();
		ImageLoader.getInstance().init(config);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.su)
				.showImageForEmptyUri(R.drawable.su)
				.showImageOnFail(R.drawable.su).resetViewBeforeLoading(false)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(false)
				.build();
	}

	private void initView() {
		gridView = (GridView) view.findViewById(R.id.gview);
		mPromptMessage = new PromptMessage(
				view.findViewById(R.id.mPromptMessage));
		rl_party_nothing = (RelativeLayout) view
				.findViewById(R.id.rl_party_nothing);
		mRefreshRelativeLayout = (PullToRefreshRelativeLayout) view
				.findViewById(R.id.mRefreshRelativeLayout);
		mRefreshRelativeLayout.setOnRefreshListener(this);
		mRefreshScrollView = (PullToRefreshScrollView) view
				.findViewById(R.id.mRefreshScrollView);
		
	}

	/**
	 * 条目的点击事件
	 */
	private void Click(View mView, final String id) {
		mView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(),
						ConnTargetActivity.class);
				intent.putExtra("ID", id);
				getContext().startActivity(intent);
			}
		});
	}

	private void GetData(JSONObject jsonObject) {
		try {
			jsonObject = jsonObject.getJSONObject("data");
			// totalPage is kept for onLoadMore. With TotalPage 3, a reply for page 3 turns
			// load-more off and a reply for page 2 leaves it on.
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

			// The server sends the literal string "null" when there are no rows. In that case the
			// empty view is shown and the method returns before any adapter is set.
			if (jsonObject.getString("dataList").equals("null")) {
				mRefreshScrollView.isLoadMore = false;
				rl_party_nothing.setVisibility(View.VISIBLE);
				mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.SUCCEED);
				mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.SUCCEED);
				return;
			}
			JSONArray array = jsonObject.getJSONArray("dataList");

			// Rows are appended, never replaced, so load-more extends the grid; only onRefresh or
			// Clear empties mList first.
			if (array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					Bean bean = new Bean();
					JSONObject json = array.getJSONObject(i);
					bean.setName(json.getString("Name"));
					bean.setNumber(json.getString("PartyPairingCount"));
					bean.setImg(json.getString("UserAvatar"));
					bean.setId(json.getString("UserId"));
					mList.add(bean);
				}

				mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.SUCCEED);
				mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.SUCCEED);
			}
			
			else {
				rl_party_nothing.setVisibility(View.VISIBLE);
				mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.SUCCEED);
				mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.SUCCEED);
			}

			// A fresh adapter is set on every successful reply, so the grid rebinds from mList in
			// full.
			myAdapter = new Myadapter();
			gridView.setAdapter(myAdapter);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 停止线程
	 **/
	private void stopThread()

	{

		if (thread != null) {

			// Only drops the reference, which is what lets initData start another request; a
			// running thread is not interrupted.
			thread = null;

		}

	}
	
	private class Myadapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the holder stored in the tag of a recycled cell, so findViewById runs only
			// when a cell is first inflated.
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.list_item, null);
				viewHolder.iv_Img = (ImageView) convertView
						.findViewById(R.id.iv_Pic);
				viewHolder.tv_Name = (TextView) convertView
						.findViewById(R.id.tv_Namer);
				viewHolder.tv_Number = (TextView) convertView
						.findViewById(R.id.tv_Number);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// 复用的条目也要绑定当前位置的id
			Click(convertView, mList.get(position).getId());
			ImageLoader.getInstance().displayImage(mList.get(position).getImg(),
					viewHolder.iv_Img, options);
			viewHolder.tv_Name.setText(mList.get(position).getName());
			viewHolder.tv_Number.setText(mList.get(position).getNumber());
			return convertView;
		}
	}
	private static class ViewHolder {
		ImageView iv_Img;
		TextView tv_Name;
		TextView tv_Number;
	}

	@Override
	public void onRefresh(PullToRefreshRelativeLayout layout) {
		status = true;
		// Going back to page 1 and emptying mList means the reply replaces the grid rather than
		// adding to it. The adapter is notified first so stale cells vanish while loading.
		PagerIndex = 1;
		PagerTotal = 20;
		isRequestData=false;
		mList.clear();
		if (myAdapter != null) myAdapter.notifyDataSetChanged();
		initData();
	}

	@Override
	public void onLoadMore(PullToRefreshRelativeLayout layout) {
		status = true;
		PagerIndex++;
		// totalPage is 0 until the first reply arrives, so load-more before then moves PagerIndex
		// from 1 to 2 and stops without a request; the index stays advanced.
		if (PagerIndex > totalPage) {
			mRefreshScrollView.isLoadMore = false;
			mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.SUCCEED);
		} else {
			isRequestData=false;
			initData();
		}
	}

}
