/*
 * Builds a ranking page. It inflates the phblearn layout, sets up the shared image loader and
 * finds its views. It then fills mLinearLayout with one row for each PHBBean that Gson decodes
 * from the JSON cached in shared preferences under "userShareRankList". Later, initData starts a
 * worker thread that calls PaiHangBan() and posts the result with what 0 to handler, which reads
 * only the success flag to decide whether the empty-state view shows. initView must run before
 * initData, because initData uses mPromptMessage, which the private initView creates.
 */
package com.ln.commonpages;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ln.common.CommPager;
import com.ln.data.Basic;
import com.ln.data.MyBean;
import com.ln.data.PHBBean;
import com.ln.hearben.R;
import com.ln.utils.SharePreferenceUtils;
import com.quaranix.android.lib.PromptMessage;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PHBShowPage extends CommPager {

	private DisplayImageOptions options;
	private LinearLayout ly_XueXi_Ranking, ly_GongXian_Ranking,
			ly_DangZhiBu_Ranking, ly_KeCheng_Ranking;
	private View view;
	private List<MyBean> PartyEducationList = new ArrayList<MyBean>();
	/**
	 * Non-null only while a request started by initData has not yet been answered; handler clears
	 * it through StopThread, which lets initData start another request.
	 */
	private Thread thread;
	private Thread thread2;
	private Thread thread3;
	private Thread thread4;
	private Dialog dialog;
	private LinearLayout mLinearLayout;
	private PromptMessage mPromptMessage;
	private TextView tv_top_content;
	private RelativeLayout rl_ranking_nothing;

	public PHBShowPage(Context context) {
		super(context);
	}

	@Override
	public View initView(LayoutInflater inflater) {
		// The layout must be inflated first, because the private initView looks up every child in
		// view, and GetData_GongXianPaiHang then uses rl_ranking_nothing and mLinearLayout found
		// there.
		view = inflater.inflate(R.layout.phblearn, null);
		initOptions();
		initView();
		GetData_GongXianPaiHang();
		return view;
	}

	@Override
	public void initData() {
		// Calls made while a request is pending do nothing: no new thread starts and the loading
		// prompt is not shown again.
		if (thread == null) {
			mPromptMessage.LoadingPrompt(false, "正在加载");
			thread = new Thread() {
				@Override
				public void run() {
					String result = Basic.inTerfaceLoading.PaiHangBan();
					Message message = new Message();
					message.what = 0;
					message.obj = result;
					handler.sendMessage(message);
				}
			};
			// A thread that has just been constructed is not alive, so this check passes and the
			// request starts at once.
			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}

	@Override
	protected void initOptions() {
		// This initialises the process-wide ImageLoader singleton. LIFO makes the most recently
		// queued image tasks run first, and the memory cache keeps only one size of each image.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getContext())
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs().build();
		ImageLoader.getInstance().init(config);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defaultimg)
				.showImageForEmptyUri(R.drawable.defaultimg)
				.showImageOnFail(R.drawable.defaultimg).resetViewBeforeLoading(false)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(false)
				.build();
	}

	private void initView() {
		ly_XueXi_Ranking = (LinearLayout) view
				.findViewById(R.id.ly_XueXi_Ranking);
		ly_GongXian_Ranking = (LinearLayout) view
				.findViewById(R.id.ly_GongXian_Ranking);
		ly_GongXian_Ranking.setVisibility(View.VISIBLE);
		ly_KeCheng_Ranking = (LinearLayout) view
				.findViewById(R.id.ly_KeCheng_Ranking);
		mLinearLayout = (LinearLayout) view
				.findViewById(R.id.ly_Ranking_mLinearLayout);
		mPromptMessage = new PromptMessage(
				view.findViewById(R.id.mPromptMessage));
		tv_top_content = (TextView) view.findViewById(R.id.tv_top_content);
		rl_ranking_nothing = (RelativeLayout) view
				.findViewById(R.id.rl_ranking_nothing);
	}

	// 获取贡献排行
	private void GetData_GongXianPaiHang() {
		// The empty-state view is hidden first and comes back only when the cached list is null or
		// has no items.
		rl_ranking_nothing.setVisibility(View.GONE);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// When nothing is stored, or the stored JSON gives no items, the else branch below shows
		// the empty-state view instead of rows.
		String json = SharePreferenceUtils.getString(getContext(),
				"userShareRankList", "");
		Gson gson = new Gson();
		Type type = new TypeToken<List<PHBBean>>() {
		}.getType();
		List<PHBBean> list = gson.fromJson(json, type);
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				PHBBean bean = list.get(i);
				// Passing a throwaway LinearLayout as the parent, with attachToRoot false, gives
				// the row LinearLayout layout params from its root attributes without attaching
				// it; addView below attaches it to mLinearLayout.
				View view = inflater.inflate(R.layout.item_ranking_4,
						new LinearLayout(getContext()), false);
				TextView tv_tv1 = (TextView) view
						.findViewById(R.id.tv_tv1_item_Ranking4);
				TextView tv_tv2 = (TextView) view
						.findViewById(R.id.tv_tv2_item_Ranking4);
				TextView tv_tv3 = (TextView) view
						.findViewById(R.id.tv_tv3_item_Ranking4);
				TextView tv_tv4 = (TextView) view
						.findViewById(R.id.tv_tv4_item_Ranking4);
				// The rank comes from list position, not from the bean: index 0 shows "NO.1" and
				// index 4 shows "NO.5".
				tv_tv1.setText("NO." + (i + 1));
				tv_tv2.setText(bean.getUserName());
				tv_tv3.setText(bean.getPartyOrganizationName());
				tv_tv4.setText(bean.getCourseNum());
				tv_tv2.getPaint().setFakeBoldText(true);
				tv_tv3.getPaint().setFakeBoldText(true);
				tv_tv4.setTextColor(Color.rgb(254, 34, 36));
				tv_tv2.setTextColor(Color.rgb(99, 98, 101));
				tv_tv3.setTextColor(Color.rgb(99, 98, 101));
				tv_tv4.getPaint().setFakeBoldText(true);
				// Nothing here clears mLinearLayout, so these rows are added after any children it
				// already has.
				mLinearLayout.addView(view);
			}
		} else {
			rl_ranking_nothing.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Created during construction with no Looper argument, so the handler binds to that thread's
	 * Looper, and the view updates in handleMessage run there rather than on the worker thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// The prompt is closed and the references are cleared before parsing, so a response
			// that fails to parse still ends the loading state and lets initData run again.
			mPromptMessage.CloseLoadingRelativeLayout(0);
			StopThread();
			JSONObject object;
			String state = "";
			if (msg.what == 0) {
				try {
					object = new JSONObject(msg.obj.toString());
					state = object.getString("success");
					// Only the success flag is read: any value other than "true" shows the
					// empty-state view, and a JSONException leaves the view as it was. The rows
					// built from the cache are not touched.
					if (!state.equals("true")) {
						rl_ranking_nothing.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * This only drops the references and does not interrupt anything; clearing thread is what
	 * re-enables initData.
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
}
