/*
 * Shows one course's details: the course id from the launching intent is sent on a background
 * thread, the JSON reply comes back through the handler on the main thread, and GetData fills the
 * screen's text views and sets up the study and exam buttons. The thread field acts as a busy flag
 * shared by initData and the handler, so a new load can start only after the previous result has
 * been handled. onCreate must run initView before initEvent and initData, because both use the
 * views and intent values it stores. The study and exam buttons get their working click actions
 * only once a reply has been parsed.
 */
package com.ln.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ln.data.Basic;
import com.ln.hearben.R;
import com.ln.webview.WebViewActivity;
import com.quaranix.android.lib.PromptMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程列表详细信息
 *
 */
public class DetailLessonActivity extends Activity implements View.OnClickListener {
	private LinearLayout ly_return;// 返回
	private TextView tv_XuexiJianJie, tv_KeChengLaiYuan, tv_KaoheFangShi;
	private View view_XuexiJianJie, view_KeChengLaiYuan, view_KaoheFangShi;
	private RelativeLayout rl_XuexiJianJie, rl_KeChengLaiYuan, rl_KaoheFangShi;
	private LinearLayout mLinearLayout;
	/**
	 * courseId is read from the intent extra "CourseId" in initView, and it is the only one of
	 * these four values sent with the request.
	 */
	private String courseId, Type, ImgUrl, Title;
	private Thread thread;
	/**
	 * Filled from the reply in GetData. The inflating helpers further down read them, so they can
	 * only run after a successful reply.
	 */
	private String partyOrganizationName, Name, Intro, LearnAim, IsTest,
			UserName, CoursePoint;
	private PromptMessage mPromptMessage;
	/**
	 * String flags from the reply, compared with "true"; they choose which images the study and
	 * exam buttons show.
	 */
	private String IsLearn, IsStartExam;
	private ImageView iv_test, iv_study;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_direct_lesson);
		initView();
		initEvent();
		initData();
	}

	/**
	 * A load starts only while no thread is pending. The handler clears the field when a result
	 * arrives. If the request throws, an empty reply is posted, so the prompt still closes.
	 */
	private void initData() {
		if (thread == null) {
			mPromptMessage.LoadingPrompt(false, "正在加载");
			thread = new Thread() {
				public void run() {
					String str;
					try {
						// Runs off the main thread, so the reply string is passed to the handler
						// instead of being written to views here, since views may only be changed
						// on the main thread.
						str = Basic.inTerfaceLoading.KeChengXiangQing(
								Basic.UserId, courseId);
						Message msg = new Message();
						msg.what = 0;
						msg.obj = str;
						handler.sendMessage(msg);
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
	 * Clearing the field, rather than stopping the thread, is what lets initData start another
	 * load; by the time the handler calls this, the worker has already sent its message.
	 */
	private void StopThread() {
		if (thread != null) {
			thread = null;
		}
	}

	/**
	 * Created during construction on the main thread, so messages from the worker are handled
	 * there and can update views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 关闭正在加载
			mPromptMessage.CloseLoadingRelativeLayout(0);
			StopThread();
			switch (msg.what) {
			case 0:
				try {
					// The empty reply sent on the failure path makes this constructor throw; the
					// catch below absorbs it, so the prompt closes and the screen stays blank.
					JSONObject jsonAll = new JSONObject(msg.obj.toString());
					// Only the exact strings "true" and "false" are acted on; any other success
					// value shows nothing.
					if (jsonAll.getString("success").equals("true")) {
						GetData(jsonAll);
					} else if (jsonAll.getString("success").equals("false")) {
						// 错误信息
						mPromptMessage.ErrorPrompt(jsonAll.getString("message"), 1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			default:
			}
		}
	};

	private void initEvent() {
		ly_return.setOnClickListener(this);
		iv_study.setOnClickListener(this);
		iv_test.setOnClickListener(this);
	}

	/**
	 * Each getString throws when its key is missing, which jumps to the catch and leaves every
	 * later view and listener unset; for example, a reply without "IsStartExam" sets no button
	 * images and no click actions.
	 */
	protected void GetData(JSONObject jsonAll) {
		try {
			JSONObject data = jsonAll.getJSONObject("data");
			partyOrganizationName = data.getString("PartyOrganizationName");
			Name = data.getString("Name");
			Intro = data.getString("Intro");
			LearnAim = data.getString("LearnAim");
			IsTest = data.getString("IsTest");
			UserName = data.getString("UserName");
			CoursePoint = data.getString("CoursePoint");
			IsLearn = data.getString("IsLearn");
			IsStartExam = data.getString("IsStartExam");
			// 获取课程ID
			final String CourseId = data.getString("CourseId");
			if (IsLearn.equals("true")) {
				iv_study.setImageResource(R.drawable.lan);
			} else {
				iv_study.setImageResource(R.drawable.begin);
			}
			// IsTest "1" marks an exam course: the exam button shows the bright image when
			// IsStartExam is "true" and the dark one otherwise. Any other value hides the button.
			if ("1".equals(IsTest)) {
				if (IsStartExam.equals("true")) {
					iv_test.setImageResource(R.drawable.startkaoshi_liang);
				} else {
					iv_test.setImageResource(R.drawable.startkaoshi_hei);
				}
			} else {
				iv_test.setVisibility(View.GONE);
			}
			// Replaces the listener set in initEvent. The IsTest check is repeated inside, so the
			// exam screen opens only for exam courses.
			iv_test.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if ("1".equals(IsTest)) {
						Intent mIntent = new Intent(getApplicationContext(), com.ln.activity.TestOfPartyActivity2.class);
						mIntent.putExtra("CourseId", CourseId);
						startActivity(mIntent);
					}
				}
			});
			BeginStudy(iv_study, CourseId);
			TextView tv_kechengmingcheng = (TextView) findViewById(R.id.tv_kechengmingcheng);
			TextView tv_xuexineirong = (TextView) findViewById(R.id.tv_xuexineirong);
			TextView tv_xueximubiao = (TextView) findViewById(R.id.tv_xueximubiao);
			TextView tv_FangShi1 = (TextView) findViewById(R.id.tv_FangShi1);
			TextView tv_FangShi2 = (TextView) findViewById(R.id.tv_FangShi2);
			TextView tv_LaiYuan1 = (TextView) findViewById(R.id.tv_LaiYuan1);
			TextView tv_LaiYuan2 = (TextView) findViewById(R.id.tv_LaiYuan2);
			TextView tv_LaiYuan3 = (TextView) findViewById(R.id.tv_LaiYuan3);
			TextView tv_NianDu = (TextView) findViewById(R.id.tv_NianDu);

			tv_kechengmingcheng.setText(Name);
			// getString returns a JSON null as the text "null", so that case is shown as empty
			// instead of being printed.
			if (Intro.equals("null")) {
				tv_xuexineirong.setText("");
			} else {
				tv_xuexineirong.setText(Intro);
			}
			// Year is read here directly, not kept in a field, so a missing Year leaves the goals
			// and the text views below it unfilled.
			tv_NianDu
					.setText("" + data.getString("Year"));
			tv_xueximubiao.setText(LearnAim);
			if (IsTest.equals("1")) {
				tv_FangShi1.setText("本课程为考试课程");
				tv_FangShi2.setText("本课程学习完毕且考试合格后即可获得对应积分");
			} else {
				tv_FangShi1.setText("本课程为非考试课程");
				tv_FangShi2.setText("本课程学习完毕后即可获得对应积分");
			}
			tv_LaiYuan1.setText(UserName);
			tv_LaiYuan2.setText(partyOrganizationName);
			tv_LaiYuan3.setText(CoursePoint);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		courseId = getIntent().getStringExtra("CourseId");
		Type = getIntent().getStringExtra("Type");
		ImgUrl = getIntent().getStringExtra("ImgUrl");
		Title = getIntent().getStringExtra("Title");
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage));
		ly_return = (LinearLayout) findViewById(R.id.ly_return);
		mLinearLayout = (LinearLayout) findViewById(R.id.mLinearLayout);
		iv_test = (ImageView) findViewById(R.id.iv_test);
		iv_study = (ImageView) findViewById(R.id.iv_study);
	}

	/**
	 * Only the return button is handled here. initEvent also routes the study and exam buttons
	 * here until GetData gives them their own listeners, so taps before a reply do nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ly_return:
			finish();
			break;
		}
	}

	/**
	 * The parameters shadow the fields of the same names. The id passed in comes from the reply
	 * and reaches the web view as the "CourseId" extra.
	 */
	private void BeginStudy(ImageView iv_study, final String courseId) {
		iv_study.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						WebViewActivity.class);
				intent.putExtra("CourseId", courseId);
				intent.putExtra("Name", "课程学习");
				startActivity(intent);
			}
		});
	}

	// 课程来源
	private void KeChengLaiYuan() {
		// Inflates a separate source panel and appends it to mLinearLayout; its text views are not
		// the ones GetData fills on the main layout. Each call adds another panel.
		View view = View.inflate(getApplicationContext(),
				R.layout.view_kechenglaiyuan, null);
		TextView tv_LaiYuan1 = (TextView) view.findViewById(R.id.tv_LaiYuan1);
		TextView tv_LaiYuan2 = (TextView) view.findViewById(R.id.tv_LaiYuan2);
		TextView tv_LaiYuan3 = (TextView) view.findViewById(R.id.tv_LaiYuan3);
		tv_LaiYuan1.setText(UserName);
		tv_LaiYuan2.setText(partyOrganizationName);
		tv_LaiYuan3.setText(CoursePoint);
		mLinearLayout.addView(view);
	}

	// 考核方式
	private void KaoHeFangShi() {
		View view = View.inflate(getApplicationContext(),
				R.layout.view_kaohefangshi, null);
		TextView tv_FangShi1 = (TextView) view.findViewById(R.id.tv_FangShi1);
		TextView tv_FangShi2 = (TextView) view.findViewById(R.id.tv_FangShi2);
		// Needs a parsed reply, because IsTest stays null until GetData runs.
		if (IsTest.equals("1")) {
			tv_FangShi1.setText("本课程为考试课程");
			tv_FangShi2.setText("本课程学习完毕且考试合格后即可获得对应积分");
		} else {
			tv_FangShi1.setText("本课程为非考试课程");
			tv_FangShi2.setText("本课程学习完毕后即可获得对应积分");
		}
		mLinearLayout.addView(view);
	}

	// 学习简介
	private void XuexiJianJie() {
		View view = View.inflate(getApplicationContext(),
				R.layout.view_kechengjianjie, null);
		TextView tv_kechengmingcheng = (TextView) view
				.findViewById(R.id.tv_kechengmingcheng);
		TextView tv_xuexineirong = (TextView) view
				.findViewById(R.id.tv_xuexineirong);
		TextView tv_xueximubiao = (TextView) view
				.findViewById(R.id.tv_xueximubiao);
		tv_kechengmingcheng.setText(Name);
		// Uses the same "null"-text rule as GetData.
		if (Intro.equals("null")) {
			tv_xuexineirong.setText("");
		} else {
			tv_xuexineirong.setText(Intro);
		}
		tv_xueximubiao.setText(LearnAim);
		mLinearLayout.addView(view);
	}

	// 选中第一个标签：红色文字并显示其下划线
	private void select1(TextView textView1, View view1, TextView textView2,
			View view2, TextView textView3, View view3) {
		textView1.setTextColor(Color.rgb(240, 21, 1));
		view1.setVisibility(View.VISIBLE);
		// The other two tabs turn black, and their underlines are set to GONE, so they take up no
		// space rather than just being hidden.
		textView2.setTextColor(Color.rgb(0, 0, 0));
		view2.setVisibility(View.GONE);
		textView3.setTextColor(Color.rgb(0, 0, 0));
		view3.setVisibility(View.GONE);
	}

	// 选中第二个标签
	private void select2(TextView textView1, View view1, TextView textView2,
			View view2, TextView textView3, View view3) {
		textView1.setTextColor(Color.rgb(0, 0, 0));
		view1.setVisibility(View.GONE);
		textView2.setTextColor(Color.rgb(240, 21, 1));
		view2.setVisibility(View.VISIBLE);
		textView3.setTextColor(Color.rgb(0, 0, 0));
		view3.setVisibility(View.GONE);
	}

	// 选中第三个标签
	private void select3(TextView textView1, View view1, TextView textView2,
			View view2, TextView textView3, View view3) {
		textView1.setTextColor(Color.rgb(0, 0, 0));
		view1.setVisibility(View.GONE);
		textView2.setTextColor(Color.rgb(0, 0, 0));
		view2.setVisibility(View.GONE);
		textView3.setTextColor(Color.rgb(240, 21, 1));
		view3.setVisibility(View.VISIBLE);
	}

}
