/*
 * Runs an exam screen: on creation it requests a paper for the course named in the launching
 * intent, and after confirmation it submits the paper and opens the results screen. Each network
 * call runs on its own background thread and posts its reply string to one main-thread handler,
 * keyed 0 for loading, 1 for an answer and 2 for submission. Each thread field doubles as a guard:
 * while it is non-null, the matching request cannot start again. The handler clears all three
 * guards on any reply. The Back key and both toolbar buttons all lead to the same confirmation
 * dialog.
 */
package com.ln.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ln.data.Basic;
import com.ln.hearben.R;
import com.quaranix.android.lib.PromptMessage;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TestOfPartyActivity extends Activity implements OnClickListener {

	private LinearLayout ly_JiaoJuan;

	private LinearLayout ly_return;

	private String courseId;

	private Thread thread;

	private Thread ThreadOfSubmitAnswer;

	private Thread ThreadOfSubmitTestPaper;

	private int totalNumber;

	private int Number = 0;

	private ViewPager mViewPager;

	private TextView tv_Ye;

	private List<View> mListViews;

	private PromptMessage mPromptMessage;

	private int markOfIsClicked;

	private String selectAnswer;

	private String IsCorrect;

	private String examinationId;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Clears every guard, not only the one for this reply, so any reply lets all three
			// requests be started again.
			StopThread();

			JSONObject jb;

			switch (msg.what) {

			// 发放试卷
			case 0:

				// Hides the loading prompt before parsing, so it closes even when the reply is
				// empty or malformed and the catch below leaves the screen open with nothing
				// loaded.
				mPromptMessage.CloseLoadingRelativeLayout(0);

				try {
					jb = new JSONObject(msg.obj.toString());
					if (jb.getString("success").equals("true")) {

						GetData(jb);

					} else if (jb.getString("success").equals("false")) {
						// A rejected paper request closes the screen after a 2 ms delay posted on
						// this handler.
						postDelayed(new Runnable() {
							@Override
							public void run() {
								finish();
							}
						}, 2);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			// 答题
			case 1:

				try {
					jb = new JSONObject(msg.obj.toString());
					// An accepted answer needs no action; only a rejection shows the server's
					// message.
					if (jb.getString("success").equals("true")) {

					} else if (jb.getString("success").equals("false")) {
						mPromptMessage.ErrorPrompt(jb.getString("message"), 1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;

			// 交卷

			case 2:

				try {
					jb = new JSONObject(msg.obj.toString());
					if (jb.getString("success").equals("true")) {

						// finish() only marks this screen to close; the intent below still starts,
						// so the results screen replaces this one.
						finish();

						Intent intent = new Intent(getApplicationContext(),
								TestResultsActivity.class);

						intent.putExtra("ExaminationId", examinationId);

						intent.putExtra("CourseId", courseId);

						startActivity(intent);

					} else if (jb.getString("success").equals("false")) {
						mPromptMessage.ErrorPrompt(jb.getString("message"), 1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// On an unparsable reply the loading prompt is closed, and the guard is
					// already cleared, so the user can confirm again.
					mPromptMessage.CloseLoadingRelativeLayout(0);
				}

				break;

			default:
				break;

			}

		}

	};

	protected void GetData(JSONObject jb) {
	}

	protected void SubmitTestPaper() {
		// While a submission is pending, further taps do nothing. The reference is cleared only
		// when a reply reaches the handler, so if the request throws, an empty reply is posted.
		if (ThreadOfSubmitTestPaper == null) {
			mPromptMessage.LoadingPrompt(false, "正在交卷");
			ThreadOfSubmitTestPaper = new Thread() {
				public void run() {
					try {
						String str = Basic.inTerfaceLoading
								.TiJiaoShiJuan(examinationId);
						Message msg = new Message();
						msg.what = 2;
						msg.obj = str;
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						handler.obtainMessage(2, "").sendToTarget();
					}
				}
			};
			// A newly built thread is not yet alive, so this start always runs.
			if (!ThreadOfSubmitTestPaper.isAlive()) {
				ThreadOfSubmitTestPaper.start();
			}
		}

	}

	protected void SubmitAnswer(String examId, String questionId,
			String answerContent, String answerScore, String isCorrect) {

		// Only one answer upload runs at a time; a call made while one is pending is dropped, not
		// queued.
		if (ThreadOfSubmitAnswer == null) {
			ThreadOfSubmitAnswer = new Thread() {
				public void run() {
					try {
						String str = Basic.inTerfaceLoading.TiJiaoShiTi(examId,
								questionId, answerContent, answerScore, isCorrect);
						Message msg = new Message();
						msg.what = 1;
						msg.obj = str;
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						handler.obtainMessage(1, "").sendToTarget();
					}
				}
			};
			if (!ThreadOfSubmitAnswer.isAlive()) {
				ThreadOfSubmitAnswer.start();
			}
		}

	}

	private void StopThread() {
		if (thread != null) {
			thread = null;
		}
		if (ThreadOfSubmitAnswer != null) {
			ThreadOfSubmitAnswer = null;
		}

		if (ThreadOfSubmitTestPaper != null) {
			ThreadOfSubmitTestPaper = null;
		}
	}

	private void initData() {

		// Blocks a second load while the first is pending; onCreate is its only caller here.
		if (thread == null) {

			mPromptMessage.LoadingPrompt(false, "正在加载");
			thread = new Thread() {

				@Override
				public void run() {
					try {
						String str = Basic.inTerfaceLoading.FaFangShiJuan(
								Basic.UserId, courseId);
						Message msg = new Message();
						msg.what = 0;
						msg.obj = str;
						handler.sendMessage(msg);

					} catch (Exception e) {
						e.printStackTrace();
						handler.obtainMessage(0, "").sendToTarget();
					}
				}
			};
			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}

	private void initEvent() {
		ly_return.setOnClickListener(this);

		ly_JiaoJuan.setOnClickListener(this);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_of_party);
		initView();
		initEvent();
		// initView must run first, because initEvent and initData use the views, prompt and
		// courseId it sets.
		initData();
	}

	private void initView() {

		mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage));

		ly_return = (LinearLayout) findViewById(R.id.ly_return);

		ly_JiaoJuan = (LinearLayout) findViewById(R.id.ly_JiaoJuan);

		// Read from the "CourseId" extra and passed unchanged to the paper request and the results
		// screen; it is null if the extra is absent.
		courseId = getIntent().getStringExtra("CourseId");

		mViewPager = (ViewPager) findViewById(R.id.mViewPager);

		tv_Ye = (TextView) findViewById(R.id.tv_Ye);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ly_return:
			ExamsDialog();

			break;
		case R.id.ly_JiaoJuan:
			ExamsDialog();
			break;

		}

	}

	private void ExamsDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(TestOfPartyActivity.this);
		View view = View.inflate(getApplicationContext(),
				R.layout.dialog_submit_exams, null);
		final TextView tv_yes = (TextView) view.findViewById(R.id.tv_yes);
		final TextView tv_no = (TextView) view.findViewById(R.id.tv_no);
		final TextView tv_dialog_content = (TextView) view
				.findViewById(R.id.tv_dialog_content);
		// The prompt warns about unfinished questions unless Number equals totalNumber.
		if (Number == totalNumber) {
			tv_dialog_content.setText("是否提交试卷");
		} else {
			tv_dialog_content.setText("您还有试题未完成 是否提交试卷");
		}

		builder.setView(view);
		builder.create();
		final AlertDialog alertDialog = builder.show();
		tv_yes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();

				// Dismisses first, so the dialog is gone while the submission loading prompt
				// shows.
				SubmitTestPaper();
			}
		});
		tv_no.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// 返回键只弹出交卷确认框
			ExamsDialog();
			// Returning true consumes the key, so Back never closes the screen by itself; other
			// keys fall through to the default handling.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
