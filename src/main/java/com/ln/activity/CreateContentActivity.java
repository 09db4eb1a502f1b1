/*
 * Builds a screen for writing and submitting a communication item with a title, a type picked from
 * a four-entry popup, and free content. onCreate fills the view fields, wires clicks, builds the
 * popup and starts a clock worker that posts message 1 every second. A publish tap validates the
 * three fields, then publish runs a worker that maps the type label to a code and calls
 * CreateCommunication; its reply arrives on the main thread as message 0. On a "true" success flag
 * the handler broadcasts "action.flash" and closes the screen 1.5 seconds later. The field thread
 * is the in-flight publish guard, and time is shared between the clock worker and the handler.
 */
package com.ln.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ln.data.Basic;
import com.ln.hearben.R;
import com.quaranix.android.lib.PromptMessage;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateContentActivity extends Activity implements OnClickListener {
	private LinearLayout ly_return, ly_Publish;
	private TextView tv_DataAndTime;
	private EditText et_conn_title, et_conn_type,et_conn_content;

	/**
	 * thread is non-null from the start of a publish until the handler receives message 0, so it
	 * blocks a second submission. UpDataThread is the clock worker, created once per activity.
	 */
	private Thread thread, UpDataThread;
	private PopupWindow mPopupWindow;
	private PromptMessage mPromptMessage;
	/**
	 * Latest formatted clock text; written on the clock worker and read on the main thread when
	 * message 1 arrives.
	 */
	private String time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run first, because initEvent and initPopupWindow use the view fields it
		// assigns.
		setContentView(R.layout.activity_create_content);
		initView();
		initEvent();
		initPopupWindow();
		updataThread();
	}

	private void updataThread() {
		// The null check creates the clock at most once per instance; a freshly built thread is
		// not alive, so start always runs right after creation.
		if (UpDataThread == null) {
			UpDataThread = new Thread(new Runnable() {
				@Override
				public void run() {
					// The loop ends when onDestroy interrupts the thread. Each pass formats the
					// current time on this worker and posts message 1, so the TextView is only
					// touched on the main thread.
					while (true) {
						try {
							// DEFAULT_TIME_FORMAT is set during construction, so it is ready
							// before this worker runs. The pattern gives year, month and day with
							// unit characters, three spaces, then 24-hour time.
							SimpleDateFormat format = new SimpleDateFormat(
									DEFAULT_TIME_FORMAT);
							time = format.format(Calendar.getInstance()
									.getTime());
							handler.sendEmptyMessage(1);
							// One tick per second; an interrupt during the sleep lands in the
							// catch and ends run.
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							return;
						}
					}
				}
			});
			if (!UpDataThread.isAlive()) {
				UpDataThread.start();
			}
		}
	}

	private void publish() {
		// A tap while a request is pending does nothing, because thread stays set until the reply
		// message clears it.
		if (thread == null) {
			mPromptMessage.LoadingPrompt(false, "正在发布");
			thread = new Thread() {
				public void run() {
					try {
						// Maps the label to a code: "工作方面" gives "1", "生活方面" "2", "思想方面" "3", and
						// anything else, including "其他方面", gives "4". For example, "生活方面" fails
						// the first comparison and matches the second, giving "2".
						String Type =et_conn_type.getText().toString().equals("工作方面") ? "1"
								: et_conn_type.getText().toString().equals("生活方面") ? "2"
										: et_conn_type.getText().toString().equals("思想方面") ? "3" : "4";
						// Runs on this worker, off the main thread; the returned string is handed
						// to the handler in message 0.
						String result = Basic.inTerfaceLoading.CreateCommunication(
								Basic.UserId, Basic.ToUserId, et_conn_title.getText()
										.toString(),Type,et_conn_content.getText().toString());

						Message msg = new Message();
						msg.what = 0;
						msg.obj = result;
						handler.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				};
			};
			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}

	/**
	 * Only drops the reference so publish can start again; the running thread is not interrupted.
	 */
	private void StopThread() {
		if (thread != null) {
			thread = null;
		}
	}

	private void initEvent() {
		ly_return.setOnClickListener(this);
		ly_Publish.setOnClickListener(this);
		et_conn_type.setOnClickListener(this);
	}

	private void initView() {
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage));
		ly_return = (LinearLayout) findViewById(R.id.ly_return);
		ly_Publish = (LinearLayout) findViewById(R.id.ly_Publish);
		et_conn_title = (EditText) findViewById(R.id.et_conn_title);
		et_conn_type = (EditText) findViewById(R.id.et_conn_type);
		et_conn_content = (EditText) findViewById(R.id.et_conn_content);
		tv_DataAndTime = (TextView) findViewById(R.id.tv_DataAndTime);
	}

	private void closeInputMethod(EditText text) {
		// isActive() with no argument reports whether the input method is active at all; hiding
		// uses the given field's window token.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		boolean isOpen = imm.isActive();
		if (isOpen) {
			imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
		}
	}

	/**
	 * Built with no Looper while the activity is being constructed, so it binds to the main thread
	 * and handleMessage may touch views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// Only the publish reply clears the in-flight guard in publish; a clock tick
				// leaves it set.
				StopThread();
				try {
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					// The success flag is compared as text. "true" refreshes listeners and
					// finishes, "false" shows the server message, and any other value changes
					// nothing on screen.
					if (jsonObject.getString("success").equals("true")) {
						Intent intent = new Intent("action.flash");
						sendBroadcast(intent);
						mPromptMessage.LoadingPrompt(true, "发布成功");
						// The delay keeps the success prompt visible for 1500 ms before finish
						// runs on the main thread.
						postDelayed(new Runnable() {
							@Override
							public void run() {
								finish();
							}
						}, 1500);
					} else if (jsonObject.getString("success").equals("false")) {
						mPromptMessage.ErrorPrompt(
								jsonObject.getString("message"), 1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A missing key or unparsable reply lands here and closes the loading layer.
					mPromptMessage.CloseLoadingRelativeLayout(0);
				}
				break;
			case 1:
				tv_DataAndTime.setText(time);
				break;

			default:
				break;
			}
		};
	};
	private String DEFAULT_TIME_FORMAT = "yyyy年MM月dd日   HH:mm:ss";

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ly_return:
			finish();
			break;
		case R.id.ly_Publish:
			// Hides the keyboard before any prompt is shown.
			closeInputMethod(et_conn_content);
			// Checks run in order title, type, content, and the first empty field shows its error.
			// Only the exact empty string is rejected, so a title of spaces passes. Example: title
			// "a" and an empty type show "请选择类型".
			if (et_conn_title.getText().toString().equals("")) {
				mPromptMessage.ErrorPrompt("请输入标题", 1);
			} else if (et_conn_type.getText().toString().equals("")) {
				mPromptMessage.ErrorPrompt("请选择类型", 1);
			} else if (et_conn_content.getText().toString().equals("")) {
				mPromptMessage.ErrorPrompt("输入内容不能为空", 1);
			} else {
				publish();
			}
			break;
		case R.id.et_conn_type:
			closeInputMethod(et_conn_type);
			// Dims the window to 0.9 alpha; the popup's dismiss listener restores 1.0, so each
			// show is paired with a restore.
			makeWindowDark();
			mPopupWindow.showAsDropDown(et_conn_type);
			break;
		default:
			break;
		}
	}

	private void initPopupWindow() {
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.popupwindow, null);
		TextView tv_1 = (TextView) contentView.findViewById(R.id.tv_1);
		TextView tv_2 = (TextView) contentView.findViewById(R.id.tv_2);
		TextView tv_3 = (TextView) contentView.findViewById(R.id.tv_3);
		TextView tv_4 = (TextView) contentView.findViewById(R.id.tv_4);
		 itemSelect(tv_1, "工作方面");
		 itemSelect(tv_2, "生活方面");
		 itemSelect(tv_3, "思想方面");
		 itemSelect(tv_4, "其他方面");
		// The final true makes the popup focusable. Outside touch plus a background drawable lets
		// a tap outside dismiss it, which then fires the dismiss listener.
		mPopupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable());
		mPopupWindow
				.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						makeWindowLight();
					}
				});
	}

	/**
	 * Writes the chosen label into the type field. These labels must match the strings publish
	 * maps to codes.
	 */
	private void itemSelect(TextView view, final String label) {
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				et_conn_type.setText(label);
				mPopupWindow.dismiss();
			}
		});
	}

	/**
	 * Sets the whole window's alpha to 0.9 while the type popup is shown.
	 */
	public void makeWindowDark() {
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = 0.9f;
		window.setAttributes(lp);
	}

	/**
	 * Restores full opacity; called from the popup's dismiss listener.
	 */
	public void makeWindowLight() {
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = 1f;
		window.setAttributes(lp);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the clock thread, which would otherwise tick on for the finished screen.
		UpDataThread.interrupt();
	}
}
