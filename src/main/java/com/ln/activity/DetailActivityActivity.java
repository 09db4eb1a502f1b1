/*
 * Shows the details of one activity, whose id comes from the "ActivityId" intent extra. initData
 * fetches the details on a worker and posts them as message 0; GetData then fills the views and
 * sets the join flag image. A tap on that flag calls join or cancelJoin, whose workers post
 * message 1 or 2. On success, either reply reloads the details and broadcasts "action.reFlash".
 * The handler clears both thread references before it handles any message, and that is what lets
 * initData run again.
 */
package com.ln.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ln.data.Basic;
import com.ln.hearben.R;
import com.quaranix.android.lib.PromptMessage;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailActivityActivity extends Activity implements OnClickListener {
	private LinearLayout ly_return;
	private TextView tv_FaQiZuZhi, tv_HuodongleiXing, tv_HuoDongDiDian,
			tv_KaiShiShiJian, tv_CangYuRenShu, tv_BaoMingJieZhi,
			tv_HuoDongXiangQing, tv_TitleName;
	private ImageView iv_activity_flag, iv_activityDetail_pic;
	private PromptMessage mPromptMessage;
	private String activityId;
	private LinearLayout ll_end;

	/**
	 * thread guards the detail load; thread2 holds the most recent join or cancel worker.
	 */
	private Thread thread, thread2;
	private DisplayImageOptions options; // DisplayImageOptions是用于设置图片显示的类

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		// initOptions comes before any GetData call that uses options, and initView comes before
		// initData, which needs activityId and mPromptMessage.
		initOptions();
		initView();
		initEvent();
		initData();
	}

	protected void initOptions() {
		// 初始化ImageLoader
		@SuppressWarnings("deprecation")
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs() // Remove
																					// for
																					// release
																					// app
				.build();
		ImageLoader.getInstance().init(config);

		// DisplayImageOptions是用于设置图片显示的类
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defaultimg)// 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.defaultimg)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.defaultimg).resetViewBeforeLoading(false)// 设置图片在下载前是否重置，复位
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
				.considerExifParams(false)
				.build();
	}

	private void GetData(JSONObject jsonObject) {
		try {
			// Reads fields from the nested "data" object. A missing key throws and skips every
			// later line, while views set before that key keep their new values.
			jsonObject = jsonObject.getJSONObject("data");
			tv_TitleName.setText(jsonObject.getString("Title"));
			tv_FaQiZuZhi.setText(jsonObject.getString("partyOrgName"));
			// ll_end is only ever shown here, never hidden, so it stays visible after a reload.
			if (jsonObject.getBoolean("IsSign")) {
				ll_end.setVisibility(View.VISIBLE);
			}
			tv_FaQiZuZhi.setVisibility(View.VISIBLE);
			// "3" shows "其他"; any other type value shows "学习培训".
			if (jsonObject.getString("Type").equals("3")) {
				tv_HuodongleiXing.setText("其他");
			} else {
				tv_HuodongleiXing.setText("学习培训");
			}
			// Final so the click listeners below can capture it.
			final String ActivityId = jsonObject.getString("ActivityId");
			tv_HuoDongDiDian.setText(jsonObject.getString("ActivitySite"));
			tv_KaiShiShiJian.setText(jsonObject.getString("StartDateTime"));
			tv_CangYuRenShu.setText(jsonObject.getString("JoinCount"));
			tv_BaoMingJieZhi.setText(jsonObject.getString("SignUpEndDateTime"));
			// Android's getString turns a JSON null into the text "null", which becomes an empty
			// detail. Any other content is rendered as HTML.
			if (jsonObject.getString("Content").equals("null")) {
				tv_HuoDongXiangQing.setText("");
			} else {
				Spanned spanned = Html.fromHtml(jsonObject
						.getString("Content"));
				tv_HuoDongXiangQing.setText(spanned);
			}
			if (jsonObject.getString("Img")!=null) {
				ImageLoader.getInstance().displayImage(jsonObject.getString("Img"),  iv_activityDetail_pic, options);
			}
			// IsOver "true" shows the ended image with no new listener. Otherwise IsJoin true
			// shows the joined image and a tap cancels. An IsJoin of "false" shows the sign-up
			// image and a tap joins.
			if (jsonObject.getString("IsOver").equals("true")) {
				iv_activity_flag.setImageResource(R.drawable.endding);
			} else if (jsonObject.getBoolean("IsJoin")) {
				iv_activity_flag.setImageResource(R.drawable.canjia);
				iv_activity_flag.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						cancelJoin(ActivityId);
					}
				});
			} else if (jsonObject.getString("IsJoin").equals("false")) {
				iv_activity_flag.setImageResource(R.drawable.baoming);
				iv_activity_flag.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						join(ActivityId);
					}
				});
			}
		} catch (JSONException e2) {
			e2.printStackTrace();
		}

	}

	/**
	 * There is no in-flight guard: each call builds a new worker and replaces thread2. The reply
	 * is posted as message 1.
	 */
	protected void join(final String activityId) {
		mPromptMessage.LoadingPrompt(false, "正在报名");
		thread2 = new Thread() {
			@Override
			public void run() {
				try {
					String result = Basic.inTerfaceLoading
							.HuoDongBaoMing(activityId);
					Message msg = new Message();
					msg.what = 1;
					msg.obj = result;
					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		if (!thread2.isAlive()) {
			thread2.start();
		}
	}

	/**
	 * Same flow as join, with a cancel call and message 2.
	 */
	protected void cancelJoin(final String activityId) {
		mPromptMessage.LoadingPrompt(false, "正在取消报名");
		thread2 = new Thread() {
			@Override
			public void run() {
				try {
					String result = Basic.inTerfaceLoading
							.HuoDongQuXiaoBaoMing(activityId);
					Message msg = new Message();
					msg.what = 2;
					msg.obj = result;
					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		if (!thread2.isAlive()) {
			thread2.start();
		}
	}

	private void initData() {
		// Skipped while a load is pending; the handler clears thread before it dispatches, so the
		// reloads in cases 1 and 2 can start.
		if (thread == null) {
			mPromptMessage.LoadingPrompt(false, "正在加载");
			thread = new Thread() {
				public void run() {
					String result;
					result = Basic.inTerfaceLoading.HuoDongXiangQing(Basic.UserId,
							activityId);
					Message msg = new Message();
					msg.what = 0;
					msg.obj = result;
					handler.sendMessage(msg);
				};
			};
			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Dropping both references first lets the handled case start a new load or join.
			StopThread();
			switch (msg.what) {
			case 0:
				// The loading layer closes whatever the reply holds; a false success flag leaves
				// the views unchanged.
				mPromptMessage.CloseLoadingRelativeLayout(0);
				try {
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					if (jsonObject.getString("success").equals("true")) {
						GetData(jsonObject);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				break;
			case 1:
				try {
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					if (jsonObject.getString("success").equals("true")) {
						// After a join succeeds, reloads the details so the flag image changes,
						// then broadcasts so any receiver of "action.reFlash" can refresh.
						mPromptMessage.LoadingPrompt(true, "报名成功");
						initData();
						Intent intent = new Intent("action.reFlash");
						sendBroadcast(intent);
					} else {
						mPromptMessage.ErrorPrompt(
								jsonObject.getString("message"), 1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				try {
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					if (jsonObject.getString("success").equals("true")) {
						// Same as a successful join: reload the details, then broadcast.
						mPromptMessage.LoadingPrompt(true, "已取消报名");
						initData();
						Intent intent = new Intent("action.reFlash");
						sendBroadcast(intent);
					} else {
						mPromptMessage.ErrorPrompt(
								jsonObject.getString("message"), 1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Only drops the references; workers that are still running are not stopped.
	 */
	private void StopThread() {
		if (thread != null) {
			thread = null;
		}
		if (thread2 != null) {
			thread2 = null;
		}
	}

	private void initEvent() {
		// The flag image's listener is set in GetData, depending on the activity's state.
		ly_return.setOnClickListener(this);
	}

	private void initView() {
		// If the extra is absent, activityId is null and is passed on as is to the detail request.
		activityId = getIntent().getStringExtra("ActivityId");
		ly_return = (LinearLayout) findViewById(R.id.ly_return);
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage));
		tv_FaQiZuZhi = (TextView) findViewById(R.id.tv_FaQiZuZhi);
		tv_HuodongleiXing = (TextView) findViewById(R.id.tv_HuodongleiXing);
		tv_HuoDongDiDian = (TextView) findViewById(R.id.tv_HuoDongDiDian);
		tv_KaiShiShiJian = (TextView) findViewById(R.id.tv_KaiShiShiJian);
		tv_CangYuRenShu = (TextView) findViewById(R.id.tv_CangYuRenShu);
		tv_BaoMingJieZhi = (TextView) findViewById(R.id.tv_BaoMingJieZhi);
		tv_HuoDongXiangQing = (TextView) findViewById(R.id.tv_HuoDongXiangQing);
		iv_activityDetail_pic = (ImageView) findViewById(R.id.iv_activityDetail_pic);
		iv_activity_flag = (ImageView) findViewById(R.id.iv_activity_flag);
		tv_TitleName = (TextView) findViewById(R.id.tv_TitleName);
		ll_end = (LinearLayout) findViewById(R.id.ll_end);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ly_return:
			finish();
			break;
		default:
			break;
		}
	}

}
