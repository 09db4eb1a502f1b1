/*
 * Base activity that gives subclasses a progress dialog, a full-screen loading prompt and a
 * configured global image loader. The dialog and prompt methods only post work to dialogHandler,
 * so worker threads can call them while the UI changes still run on the main thread. initOptions
 * runs from onCreate and fills the shared options field used when displaying images.
 */
package com.ln.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.ln.hearben.R;
import com.quaranix.android.lib.PromptMessage;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class BasicActivity extends Activity {
	private ProgressDialog dialog = null;
	/**
	 * Created with the activity on the main thread, so every runnable posted to it runs on the
	 * main looper.
	 */
	private Handler dialogHandler = new Handler();
	public DisplayImageOptions options;

	@Override
	public void onCreate(Bundle savedInstanceState,
			PersistableBundle persistentState) {
		super.onCreate(savedInstanceState, persistentState);

		initOptions();
	}

	public void showDialog() {
		showDialog("正在加载");
	}

	public void showDialog(final String message) {

		dialogHandler.post(new Runnable() {

			@Override
			public void run() {
				// The dialog is built on first use and then reused. A call while it is already
				// showing returns early, so the new message is not applied.
				if (dialog == null)
					dialog = new ProgressDialog(BasicActivity.this);

				if (dialog.isShowing())
					return;

				dialog.setMessage(message);
				dialog.show();
			}
		});

	}

	public void dismissDialog() {
		dialogHandler.post(new Runnable() {

			@Override
			public void run() {
				dialog.dismiss();
			}
		});

	}

	private PromptMessage mPromptMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initOptions();

		LinearLayout l = new LinearLayout(this);
		l.setGravity(Gravity.CENTER);
		l.setBackgroundColor(Color.YELLOW);
		// The inflated prompt view is added with MATCH_PARENT on top of the existing content, and
		// PromptMessage drives its loading state.
		View view = getLayoutInflater().inflate(R.layout.prompt_mesage, null);
		mPromptMessage = new PromptMessage(view);
		this.addContentView(view, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	public void showLoadingView() {
		dialogHandler.post(new Runnable() {

			@Override
			public void run() {
				mPromptMessage.LoadingPrompt(false, "正在加载");
			}
		});
	}

	public void hideLoadingView() {
		dialogHandler.post(new Runnable() {

			@Override
			public void run() {
				mPromptMessage.CloseLoadingRelativeLayout(0);
			}
		});
	}

	protected void initOptions() {
		// Worker threads run at priority 3 (NORM_PRIORITY 5 minus 2), disk cache files are named
		// by the MD5 of the URI, and queued loads run newest first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs()
				.build();
		ImageLoader.getInstance().init(config);

		// One drawable serves as the placeholder while loading, for an empty URI and on failure.
		// Results are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.su)
				.showImageForEmptyUri(R.drawable.su)
				.showImageOnFail(R.drawable.su).resetViewBeforeLoading(false)
				.cacheInMemory(true).cacheOnDisc(true)
				.considerExifParams(false).build();
	}

}
