/*
 * Shows one notice in full. onCreate reads ContentId from the launching intent, sets up the image
 * loader and starts a worker that fetches that entry. The handler receives the JSON string on the
 * UI thread, and GetData fills in the title, picture, HTML body, source and date. There is no
 * paging or refresh. A failed or malformed reply only closes the loading prompt and leaves the
 * fields as the layout drew them.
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

/**
 * 详情展开
 *
 */
public class NoticeActivity_h extends Activity implements OnClickListener {
	
	private LinearLayout ly_return;
	private TextView tv_name;
	private PromptMessage mPromptMessage; 
	/**
	 * ContentId extra from the intent, or null when the extra is absent. It is read in onCreate
	 * before initData because the worker passes it to the request.
	 */
	private String contentId;
	
	private TextView tv_title_h;
	private TextView tv_title_h_data;
	private TextView tv_title_h_resourse;
	private TextView tv_title_content;
	private ImageView iv_title_h_pic;
	
	/**
	 * Non-null while a request is in flight; initData starts nothing while it is set.
	 */
	private Thread thread;
	
	private DisplayImageOptions options;
	/**
	 * 创建开始执行的方法 
	 * **/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_event_h);
		contentId = getIntent().getStringExtra("ContentId");
		Log.i("mlog", "ContentId::"+contentId);
		initView();
		initEvent();
		initOptions();
		initData();
	}
	
	/**
	 * 初始化imageLoader
	 */
	protected void initOptions() {
		DisplayImageOptions.Builder builder = null;
		// Uses the same ImageLoader configuration as the list screens. The options show the
		// default picture while loading, for an empty URI and on failure.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs()
				.build();
		ImageLoader.getInstance().init(config);

		builder = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defaultimg)
				.showImageForEmptyUri(R.drawable.defaultimg)
				.showImageOnFail(R.drawable.defaultimg).resetViewBeforeLoading(false).cacheInMemory(true) // 开启内存缓存
				.cacheOnDisc(true) // 设置下载的图片是否缓存在flash卡上
				.considerExifParams(false);

		options = builder.build();
	}
	
	/**
	 * Runs on the main thread because it is created there, and clears the busy flag before
	 * parsing. Only a success value of "true" updates the screen.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			mPromptMessage.CloseLoadingRelativeLayout(0);
			StopThread();
			if (msg.what == 0) {
				try {
					JSONObject json = new JSONObject(msg.obj.toString());
					if (json.getString("success").equals("true")) {
						GetData(json);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	};
	
	/**
	 * Reads Title, Img, Content, partyOrgName and ReleaseDateTime from data in that order. A
	 * missing key throws and is logged, leaving that field and every field after it unset.
	 */
	private void GetData(JSONObject json){
		try {
			JSONObject object = json.getJSONObject("data");
			
			tv_title_h.setText(object.getString("Title"));
			if(object.getString("Img")!=null){
				ImageLoader.getInstance().displayImage(object.getString("Img"), iv_title_h_pic, options);
			}
			
			//Html解析
			Spanned strRend = Html.fromHtml(object.getString("Content"));
			// Html.fromHtml turns the markup into styled text that the TextView can display.
			tv_title_content.setText(strRend);
			tv_title_h_resourse.setText(object.getString("partyOrgName"));
			tv_title_h_data.setText(object.getString("ReleaseDateTime"));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called only from onCreate, so each screen makes one request for its ContentId.
	 */
	private void initData() {
		if (thread == null) {
			mPromptMessage.LoadingPrompt(false, "正在加载");
			thread = new Thread() {

				@Override
				public void run() {
					String result = Basic.inTerfaceLoading.TongZhiGongGao_h(contentId);
					Message msg = new Message();
					msg.what = 0;
					msg.obj = result;
					handler.sendMessage(msg);
				}
			};
			if (!thread.isAlive()) {
				thread.start();
			}

		}
	}

	/**
	 * Only drops the reference; the worker itself runs until its call returns.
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
		tv_name = (TextView) this.findViewById(R.id.tv_name);
		tv_name.setText("通知公告");
		ly_return =  (LinearLayout)this.findViewById(R.id.ly_return);
		
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage));
		
		tv_title_h = (TextView)this.findViewById(R.id.tv_title_h);
		tv_title_content = (TextView)this.findViewById(R.id.tv_title_content);
		tv_title_h_resourse = (TextView)this.findViewById(R.id.tv_title_h_resourse);
		tv_title_h_data = (TextView)this.findViewById(R.id.tv_title_h_data);
		iv_title_h_pic = (ImageView)this.findViewById(R.id.iv_title_h_pic);
		
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.ly_return:
			finish();
			break;
		}
	}

}
