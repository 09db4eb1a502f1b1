/*
 * Shows one news item whose id arrives as the ContentId extra. onCreate reads the id, finds the
 * views, configures ImageLoader and calls initData. initData runs
 * Basic.inTerfaceLoading.ZhiShiJingShen_h on a background thread and posts the reply string to a
 * Handler on the main thread. When the JSON reply's success is "true", GetData fills in the title,
 * image, HTML content, source and release date. Otherwise the views keep what the layout gives
 * them.
 */
package com.ln.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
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

public class NewsEventActivity_h extends Activity implements OnClickListener {
	private PromptMessage mPromptMessage;
	private LinearLayout ly_return;
	private Thread thread;
	private TextView tv_title_h;
	private TextView tv_title_content;
	private TextView tv_title_h_resourse;
	private TextView tv_title_h_data;
	private ImageView iv_title_h_pic;
	private DisplayImageOptions options;
	/**
	 * Read once in onCreate; null if the starting Intent carries no ContentId extra.
	 */
	private String contentId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_event_h);
		// Must be read before initData, because the background request passes it.
		contentId = getIntent().getStringExtra("ContentId");
		Log.i("mlog", "ContentId::" + contentId);
		initView();
		initEvent();
		initOptions();
		initData();
	}

	protected void initOptions() {
		// Image loads run below normal priority, newest first, with MD5-named disc cache files.
		// defaultimg stands in for images that are loading, have an empty URI or failed.
		ImageLoaderConfiguration mImageLoaderConfiguration = new ImageLoaderConfiguration.Builder(
				this)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs().build();
		ImageLoader.getInstance().init(mImageLoaderConfiguration);

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defaultimg)
				.showImageForEmptyUri(R.drawable.defaultimg)
				.showImageOnFail(R.drawable.defaultimg).resetViewBeforeLoading(false)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(false)
				.build();
	}

	private void GetData(JSONObject obj) {
		try {
			JSONObject data = obj.getJSONObject("data");
			tv_title_h.setText(data.getString("Title"));
			if (data.getString("Img") != null) {
				ImageLoader.getInstance().displayImage(data.getString("Img"),
						iv_title_h_pic, options);
			}
			// Content holds HTML, and Html.fromHtml turns it into styled text for the TextView.
			Spanned spanned = Html.fromHtml(data.getString("Content"));
			tv_title_content.setText(spanned);
			tv_title_h_resourse.setText(data.getString("partyOrgName"));
			tv_title_h_data.setText(data.getString("ReleaseDateTime"));

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initData() {
		if (thread == null) {
			// This screen has no pull gestures, so the prompt shows for its single request and
			// closes in the Handler.
			mPromptMessage.LoadingPrompt(false, "正在加载");
			thread = new Thread() {
				public void run() {
					String mString = Basic.inTerfaceLoading
							.ZhiShiJingShen_h(contentId);
					Message msg = new Message();
					msg.what = 0;
					msg.obj = mString;
					handler.sendMessage(msg);
				}
			};

			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}

	private void StopThread() {
		if (thread != null) {
			thread = null;
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The prompt closes and the thread is cleared before parsing, so both happen whether
			// or not the reply is usable.
			mPromptMessage.CloseLoadingRelativeLayout(0);
			StopThread();
			switch (msg.what) {
			case 0:
				try {
					JSONObject obj = new JSONObject(msg.obj.toString());
					// Any other success value, or a reply that fails to parse, leaves the views
					// unfilled.
					if (obj.getString("success").equals("true")) {
						GetData(obj);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}
	};

	private void initEvent() {
		// onClick compares view ids, so a tap on the return button ends the activity.
		ly_return.setOnClickListener(this);
	}

	private void initView() {
		ly_return = (LinearLayout) findViewById(R.id.ly_return);
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage));
		tv_title_h = (TextView) findViewById(R.id.tv_title_h);
		tv_title_content = (TextView) findViewById(R.id.tv_title_content);
		tv_title_h_resourse = (TextView) findViewById(R.id.tv_title_h_resourse);
		tv_title_h_data = (TextView) findViewById(R.id.tv_title_h_data);
		iv_title_h_pic = (ImageView) findViewById(R.id.iv_title_h_pic);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ly_return:
			this.finish();
			break;
		}
	}
}
