/*
 * Detail screen for one news item, whose ContentId comes from the launching intent. onCreate sets
 * up the views and the image loader, then starts one request through TongZhiGongGao_h on a worker
 * thread. handler parses the reply on the main thread, and when "success" is "true", GetData fills
 * the title, image, source, release time and HTML body. Any other reply, or bad JSON, only closes
 * the loading prompt.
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

public class DynamicsActivity_h extends Activity implements View.OnClickListener {
	private TextView tv_name;

	private LinearLayout ly_return;
	private PromptMessage mPromptMessage;

	/**
	 * Read in onCreate before initData, so the worker has it to send.
	 */
	private String contentId;// 标题ID
	private Thread thread;
	private TextView tv_title_h, tv_title_content, tv_title_h_resourse,
			tv_title_h_data;
	private ImageView iv_title_h_pic;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_event_h);
		contentId = getIntent().getStringExtra("ContentId");
		Log.i("mlog", "ContentId::" + contentId);
		initView();
		initEvent();
		initOptions();
		initData();
	}

	/**
	 * Same ImageLoader setup as the list screen: low-priority LIFO loading with MD5 disk names,
	 * plus one placeholder image for loading, an empty URI and failure.
	 */
	protected void initOptions() {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defaultimg)
				// 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.defaultimg)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.defaultimg) // 设置图片加载/解码过程中错误时候显示的图片
				.resetViewBeforeLoading(false)
				// 设置图片在下载前是否重置，复位
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
				.considerExifParams(false) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.build();

	}

	// 获取数据
	private void GetData(JSONObject json) {

		try {
			JSONObject data = json.getJSONObject("data");// 每一项的数据
			tv_title_h.setText(data.getString("Title"));// 标题
			if (data.getString("Img") == null) {

			} else {
				ImageLoader.getInstance().displayImage(data.getString("Img"),
						iv_title_h_pic, options);// 标题图片
			}
			// The body arrives as HTML text; Html.fromHtml turns its tags into styled text for the
			// TextView.
			Spanned p = Html.fromHtml(data.getString("Content"));
			tv_title_content.setText(p);
			tv_title_h_resourse.setText(data.getString("partyOrgName"));
			tv_title_h_data.setText(data.getString("ReleaseDateTime"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	// 获取数据
	private void initData() {
		// Prevents a second request while one is pending; handler clears thread when the reply
		// comes.
		if (thread == null) {
			mPromptMessage.LoadingPrompt(false, "正在加载");
			thread = new Thread() {
				public void run() {
					String json = Basic.inTerfaceLoading
							.TongZhiGongGao_h(contentId);
					Message msg = new Message();
					msg.what = 0;
					msg.obj = json;
					handler.sendMessage(msg);
				};
			};
			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Closed on every reply, before the result is looked at.
			mPromptMessage
					.CloseLoadingRelativeLayout(0);
			StopThread();
			switch (msg.what) {
			case 0:
				JSONObject json;
				try {
					json = new JSONObject(msg.obj.toString());
					if (json.getString("success").equals("true")) {
						GetData(json);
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
	 * Only drops the reference so initData could start again; the worker's run ends right after it
	 * posts its message.
	 */
	private void StopThread() {
		if (thread != null) {
			thread = null;

		}
	}

	private void initEvent() {
		ly_return.setOnClickListener(this);
	}

	private void initView() {
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_name.setText("党建动态");
		ly_return = (LinearLayout) findViewById(R.id.ly_return);
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage));
		tv_title_h = (TextView) findViewById(R.id.tv_title_h);
		tv_title_content = (TextView) findViewById(R.id.tv_title_content);
		tv_title_h_resourse = (TextView) findViewById(R.id.tv_title_h_resourse);
		tv_title_h_data = (TextView) findViewById(R.id.tv_title_h_data);
		iv_title_h_pic = (ImageView) findViewById(R.id.iv_title_h_pic);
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
