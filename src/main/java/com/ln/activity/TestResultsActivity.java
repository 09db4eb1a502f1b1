/*
 * Shows the result of one finished exam. onCreate binds the views and reads the exam and course
 * ids from the launching intent. initData then fetches the result on a worker thread and posts the
 * raw reply to a main-thread handler, which parses it and fills in name, course, score, question
 * count and a pass or fail image. The return button or the back key broadcasts "action.reLoading"
 * and finishes; the retest button, made visible only on a fail, opens TestOfPartyActivity2 for the
 * same course instead.
 */
package com.ln.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ln.data.Basic;
import com.ln.hearben.R;
import com.quaranix.android.lib.PromptMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class TestResultsActivity extends Activity implements View.OnClickListener {
	private PromptMessage mPromptMessage;
	private LinearLayout ly_return;
	private TextView tv_test_result_XingMing;
	private TextView tv_test_result_DeFen;
	private TextView tv_test_result_KeChengMingCheng;
	private TextView tv_test_result_ShiTiZonShu;
	private String examinationId; // 试卷ID
	private String CourseId; // 课程ID
	/**
	 * Non-null only while a request is pending; initData does nothing while it is set, and the
	 * handler clears it through StopThread.
	 */
	private Thread thread;
	private ImageView iv_test_result_reTest;
	private ImageView iv_test_result_isPass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_result);
		// initView must run first because it reads the ids and creates mPromptMessage, which
		// initData uses at once.
		initView();
		initEvent();
		initData();
	}

	/**
	 * 获取成绩详情信息
	 */
	private void initData() {
		if (thread == null) {
			mPromptMessage.LoadingPrompt(false, "正在加载");
			thread = new Thread() {
				public void run() {
					try {
						// This runs off the main thread; if the call throws, an empty reply is
						// posted so the handler still closes the prompt.
						String value = Basic.inTerfaceLoading.ChengJiXianShi(examinationId);
						Message message = new Message();
						message.what = 0;
						message.obj = value;
						handler.sendMessage(message);
					} catch (Exception e) {
						e.printStackTrace();
						handler.obtainMessage(0, "").sendToTarget();
					}
				};
			};
			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}

	/**
	 * Built without a looper argument as an activity field, so it belongs to the main thread and
	 * handleMessage may touch views; the worker only posts to it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mPromptMessage.CloseLoadingRelativeLayout(0);
			StopThread();
			switch (msg.what) {
			case 0:
				try {
					// The empty reply posted on failure makes this constructor throw
					// JSONException, which is only printed, so the views keep their layout values.
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					if (jsonObject.getString("success").equals("true")) {
						GetData(jsonObject);
					} else if (jsonObject.getString("success").equals("false")) {
						mPromptMessage.ErrorPrompt(jsonObject.getString("message"), 1);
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
	 * Runs after the worker has posted its only message, so dropping the reference lets a later
	 * initData start a new request.
	 */
	private void StopThread() {
		if (thread != null) {
			thread = null;
		}
	}

	/**
	 * 实例化控件之后的。 给其他的控件添加事件
	 */
	private void initEvent() {
		ly_return.setOnClickListener(this);
		iv_test_result_reTest.setOnClickListener(this);
	}

	/**
	 * 获取后台返回的数据
	 * 
	 * @param jsonObject jsonObject
	 */
	protected void GetData(JSONObject jsonObject) {
		try {
			// Keys are read in order, so a missing key throws and leaves that view and every later
			// one unset.
			JSONObject json = jsonObject.getJSONObject("data");
			tv_test_result_XingMing.setText(json.getString("UserName"));
			tv_test_result_KeChengMingCheng.setText(json.getString("CourseName"));
			tv_test_result_DeFen.setText(json.getString("Score"));
			tv_test_result_ShiTiZonShu.setText(json.getString("TotalQuestions"));
			// Only the exact string "true" counts as a pass. Any other value shows the fail image
			// and makes the retest button visible.
			if (json.getString("IsPass").equals("true")) {
				iv_test_result_isPass.setImageResource(R.drawable.pass);
			} else {
				iv_test_result_isPass.setImageResource(R.drawable.nopass);
				iv_test_result_reTest.setVisibility(View.VISIBLE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 实例化控件
	 */
	private void initView() {
		// getStringExtra gives null when the caller put no such extra; CourseId is only passed on
		// to the retest screen.
		examinationId = getIntent().getStringExtra("ExaminationId");
		CourseId = getIntent().getStringExtra("CourseId");
		tv_test_result_XingMing = (TextView) findViewById(R.id.tv_test_result_XingMing);
		tv_test_result_DeFen = (TextView) findViewById(R.id.tv_test_result_DeFen);
		tv_test_result_KeChengMingCheng = (TextView) findViewById(R.id.tv_test_result_KeChengMingCheng);
		tv_test_result_ShiTiZonShu = (TextView) findViewById(R.id.tv_test_result_ShiTiZonShu);
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage));
		ly_return = (LinearLayout) findViewById(R.id.ly_test_result_return);
		iv_test_result_reTest = (ImageView) findViewById(R.id.iv_test_result_reTest);
		iv_test_result_isPass = (ImageView) findViewById(R.id.iv_test_result_isPass);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ly_test_result_return:
			// 发送广播通知重新加载
			Intent intent = new Intent("action.reLoading");
			sendBroadcast(intent);
			Log.i("mlog", "发送广播");
			finish();// 结束
			break;
		case R.id.iv_test_result_reTest:
			// Finishing afterwards drops this result screen, so leaving the new test does not come
			// back here.
			Intent intent2 = new Intent(getApplicationContext(), TestOfPartyActivity2.class);
			intent2.putExtra("CourseId", CourseId);// 将ID传递下一个Activity
			startActivity(intent2);// 跳转到下一个activity
			finish();
			break;
		}
	}

	/**
	 * 监听物理按键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 发送广播通知重新加载
			Intent intent = new Intent("action.reLoading");
			sendBroadcast(intent);
			Log.i("mlog", "发送广播");
			finish();// 结束
		}
		return super.onKeyDown(keyCode, event);
	}
}
