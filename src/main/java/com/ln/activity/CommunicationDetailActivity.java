/*
 * Shows the message thread of one online communication, whose id arrives in the intent extra
 * OnlineCommunicationId, and lets the user post a reply. Loading and replying each run on a
 * background thread that hands the raw response to the main-thread handler. Message what 0
 * rebuilds the list, and what 1 triggers a reload after a successful reply. The two thread fields
 * act as busy flags, so a second load or reply cannot start until the handler receives a message
 * and clears both. A layout listener keeps the list scrolled to the bottom as the soft keyboard
 * opens and closes.
 */
package com.ln.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ln.android.utils.BasicUtils;
import com.ln.data.Basic;
import com.ln.hearben.R;
import com.quaranix.android.lib.PromptMessage;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunicationDetailActivity extends Activity implements
		View.OnClickListener {
	private LinearLayout ly_return;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private Thread thread;
	private LinearLayout ly_CommunicationDetailLinearLayout;
	private String onlineCommunicationId;
	private TextView tv_Send;
	private EditText et_ReplayCommunication;
	private Thread ReplayCommunicationThread;
	private ScrollView mScrollView;
	private TextView tv_TitleName;
	private RelativeLayout rl_main;
	private PromptMessage mPromptMessage;

	/**
	 * Every message first hides the loading prompt and clears both thread fields, whichever
	 * request it answers, so new requests can start again. A response counts only when its
	 * "success" value is the string "true"; parse errors are printed and the screen is left as is.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
            mPromptMessage.CloseLoadingRelativeLayout(0);
			StopThread();
			switch (msg.what) {
			case 0:
				JSONObject tempJsonObject = null;
				try {
					tempJsonObject = new JSONObject(msg.obj.toString());
					String Result = "";
					Result = tempJsonObject.getString("success");
					if (Result.equals("true")) {
						GetData(tempJsonObject);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 1:
				try {
					tempJsonObject = new JSONObject(msg.obj.toString());
					String Result = "";
					Result = tempJsonObject.getString("success");
					if (Result.equals("true")) {
						// A successful reply reloads the whole thread from the server so the new
						// message appears, then empties the input box.
						initData();
						et_ReplayCommunication.setText("");
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_communication_detail);
		initView();
		initEvent();
		initOptions();
		initData();
	}

	protected void initOptions() {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs()
				.build();
		// Initialize ImageLoader with configuration.
		imageLoader.init(config);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.su)
				.showImageForEmptyUri(R.drawable.su)
				.showImageOnFail(R.drawable.su).resetViewBeforeLoading(false)
				.cacheInMemory(true).cacheOnDisc(true)
				.considerExifParams(false).build();
	}

	private void GetData(JSONObject tempJsonObject) {
		try {
			// The list is rebuilt from scratch on each load, so earlier rows never duplicate. A
			// JSONException in any record stops the loop, keeping the rows added before it.
			ly_CommunicationDetailLinearLayout.removeAllViews();
			JSONArray ArrJsonArray = tempJsonObject.getJSONObject("data")
					.getJSONArray("OnlineCommunicationRecordList");
			View itemView = null;
			if (ArrJsonArray.length() > 0) {
				for (int i = 0; i < ArrJsonArray.length(); i++) {
					JSONObject temp2JsonObject = ArrJsonArray.getJSONObject(i);
					// Records whose UserName matches the logged-in Basic.UserName use the _y item
					// layout; all others use the plain one.
					if (temp2JsonObject.getString("UserName")
							.equals(Basic.UserName)) {
						itemView = View.inflate(getApplicationContext(),
								R.layout.item_communication_detail_y, null);
					} else {
						itemView = View.inflate(getApplicationContext(),
								R.layout.item_communication_detail, null);
					}

					TextView tv_Content = (TextView) itemView
							.findViewById(R.id.tv_Content);
					TextView tv_CreatedDateTime = (TextView) itemView
							.findViewById(R.id.tv_CreatedDateTime);
					ImageView iv_UserAvatar = (ImageView) itemView
							.findViewById(R.id.iv_UserAvatar);
					tv_Content.setText(temp2JsonObject.getString("Content"));
					tv_CreatedDateTime.setText(temp2JsonObject
							.getString("CreatedDateTimeFormat"));
					// An empty UserAvatar string skips loading, leaving the layout's own image in
					// place.
					if (!temp2JsonObject.getString("UserAvatar").equals("")) {
						imageLoader.displayImage(
								temp2JsonObject.getString("UserAvatar"),
								iv_UserAvatar, options);
					}
					ly_CommunicationDetailLinearLayout.addView(itemView);
					// Posted rather than called directly, so the scroll runs after the new row has
					// been laid out.
					handler.post(new Runnable() {

						@Override
						public void run() {
							mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
						}
					});
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Scrolls scroll so that the bottom of inner lines up with its bottom edge. The new Handler is
	 * tied to the calling thread's looper, so the caller must be on a thread with one, as
	 * onGlobalLayout is.
	 */
	public static void scrollToBottom(final View scroll, final View inner) {

		Handler mHandler = new Handler();

		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (scroll == null || inner == null) {
					return;
				}

				// For example, inner 1500 px tall in an 800 px scroll view gives 700. A 600 px
				// inner gives -200, clamped to 0, so a short list stays at the top.
				int offset = inner.getMeasuredHeight() - scroll.getHeight();

				if (offset < 0) {
					offset = 0;
				}

				scroll.scrollTo(0, offset);
			}
		});
	}

	private void initData() {

		// Skips the request while a previous load is still pending, that is, until the handler has
		// cleared thread.
		if (thread == null) {
			thread = new Thread() {
				@Override
				public void run() {
					String result = "";

					result = Basic.inTerfaceLoading
							.CommunicationContentList(onlineCommunicationId);
					Message msMessage = new Message();
					msMessage.what = 0;
					msMessage.obj = result;

					handler.sendMessage(msMessage);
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
		if (ReplayCommunicationThread != null) {
			ReplayCommunicationThread = null;
		}
	}

	private void initEvent() {
		ly_return.setOnClickListener(this);
		tv_Send.setOnClickListener(this);

	}

	private void initView() {
		onlineCommunicationId = getIntent().getStringExtra(
				"OnlineCommunicationId");
		ly_return = (LinearLayout) findViewById(R.id.ly_return);
		ly_CommunicationDetailLinearLayout = (LinearLayout) findViewById(R.id.ly_CommunicationDetailLinearLayout);
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage));
		tv_Send = (TextView) findViewById(R.id.tv_Send);
		et_ReplayCommunication = (EditText) findViewById(R.id.et_ReplayCommunication);
		mScrollView = (ScrollView) findViewById(R.id.mScrollView);
		rl_main = (RelativeLayout) findViewById(R.id.rl_main);
		
		BasicUtils.controlKeyboardLayout(rl_main,mScrollView,this);
		
		rl_main.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// Extra height the root view has beyond rl_main. For example, root 1920
						// and rl_main 1100 give 820, above the 100 px threshold, so the keyboard
						// reads as shown. Both branches scroll to the bottom; only the log
						// differs.
						int heightDiff = rl_main.getRootView().getHeight()
								- rl_main.getHeight();
						if (heightDiff > 100) {
							// 键盘状态
							Log.i("mlog", "键盘弹出状态");

							scrollToBottom(mScrollView,
									ly_CommunicationDetailLinearLayout);

						} else {
							// 键盘收起状态
							Log.i("mlog", "键盘收起状态");
							scrollToBottom(mScrollView,
									ly_CommunicationDetailLinearLayout);
						}
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sends the action.flash broadcast, as the return button does, before the default
		// handling closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.setAction("action.flash");
			sendBroadcast(intent);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ly_return:
			Intent intent = new Intent();
			intent.setAction("action.flash");
			sendBroadcast(intent);
			finish();
			break;
		case R.id.tv_Send:
			// The keyboard is hidden first; the reply text is read from the EditText later, when
			// the background thread runs.
			closeInputMethod(et_ReplayCommunication);
			ReplayCommunicationThread();
			break;
		}
	}

	private void closeInputMethod(EditText editText) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// isActive() without a view reports whether any view is active for the input method. Only
		// then is the keyboard asked to hide from this field's window.
		boolean isOpen = imm.isActive();

		if (isOpen) {

			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

		}
	}

	private void ReplayCommunicationThread() {
		// As in initData, a reply already in flight blocks a new one until the handler clears the
		// field.
		if (ReplayCommunicationThread == null) {
			ReplayCommunicationThread = new Thread() {
				@Override
				public void run() {
					try {
						String result = "";
						result = Basic.inTerfaceLoading.ReplayCommunication(
								onlineCommunicationId, Basic.UserId,
								et_ReplayCommunication.getText().toString());
						Message msMessage = new Message();
						msMessage.what = 1;
						msMessage.obj = result;
						handler.sendMessage(msMessage);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};

			if (!ReplayCommunicationThread.isAlive()) {
				ReplayCommunicationThread.start();
			}
		}
	}
}
