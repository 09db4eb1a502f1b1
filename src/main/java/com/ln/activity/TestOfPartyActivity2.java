/*
 * Runs a fragment-based exam screen: it requests a paper for the course in the launching intent,
 * turns each question in the reply into a choice or fill-in page of a ViewPager, and after
 * confirmation submits the paper and opens the results screen. Network calls run on background
 * threads and post reply strings to one main-thread handler, keyed 0 for the paper, 1 for an
 * answer and 2 for submission. Each thread field also acts as a guard that blocks a repeat request
 * until the handler clears all guards on any reply. The shared counter SysApplication.num is
 * zeroed on creation and compared with the question count to word the submit dialog.
 */
package com.ln.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ln.connection.fragment.KaoShiTianKongFragment;
import com.ln.connection.fragment.KaoshiSelectFragment;
import com.ln.data.Basic;
import com.ln.data.KaoShiBean;
import com.ln.hearben.R;
import com.ln.utils.SysApplication;
import com.quaranix.android.lib.PromptMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestOfPartyActivity2 extends FragmentActivity implements
		OnClickListener {

	private LinearLayout ly_JiaoJuan;

	private LinearLayout ly_return;

	private String courseId;

	private Thread thread;

	private Thread ThreadOfSubmitAnswer;

	private Thread ThreadOfSubmitTestPaper;

	/**
	 * Number of questions in the reply, counted before any are skipped for an unknown type.
	 */
	private int totalNumber;

	private ViewPager mViewPager;

	private TextView tv_Ye;

	private PromptMessage mPromptMessage;

	/**
	 * Taken from the first question, then from the question at each selected page; sent with the
	 * submission and passed to the results screen.
	 */
	private String examinationId;
	/**
	 * Pages in question order; the adapter is given this same list, not a copy.
	 */
	private List<Fragment> list_fragment;
	private ListView lv;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Any reply clears all three guards, whichever request it answers.
			StopThread();

			JSONObject jb;

			switch (msg.what) {

			// 发放试卷
			case 0:

				// Closed before parsing, so an empty or malformed reply still removes the prompt
				// while the catch leaves no pages shown.
				mPromptMessage.CloseLoadingRelativeLayout(0);

				try {
					jb = new JSONObject(msg.obj.toString());
					if (jb.getString("success").equals("true")) {

						GetData(jb);

					} else if (jb.getString("success").equals("false")) {
						// A rejected paper request closes the screen after a 2 ms delay.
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

						// finish() only marks this screen to close; the results screen below still
						// starts and takes its place.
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
					// After an unparsable submission reply the prompt closes and, with the guard
					// already cleared, the user can confirm again.
					mPromptMessage.CloseLoadingRelativeLayout(0);
				}

				break;

			default:
				break;

			}

		}

	};
	private int markOfIsClicked;
	private String selectAnswer;
	private String IsCorrect;

	protected void GetData(JSONObject jb) {

		try {
			// An empty data array leaves examinationId unset and shows no page.
			JSONArray ja = jb.getJSONArray("data");
			Gson gson = new Gson();
			// The TypeToken carries the generic list type at run time, so Gson builds KaoShiBean
			// objects directly from the array text.
			final List<KaoShiBean> kaoShiBeans = gson.fromJson(ja.toString(),
					new TypeToken<List<KaoShiBean>>() {
					}.getType());
			if (!kaoShiBeans.isEmpty()) {
				examinationId = kaoShiBeans.get(0).getExaminationId();
			}
			// Counts every question, including one whose type matches no branch below and so gets
			// no page.
			totalNumber = kaoShiBeans.size();
			list_fragment = new ArrayList<Fragment>();
			for (int i = 0; i < kaoShiBeans.size(); i++) {

				// 类型 0、2 为选择题，1 为填空题
				if (kaoShiBeans.get(i).getType().equals("0")
						|| kaoShiBeans.get(i).getType().equals("2")) {
					list_fragment.add(new KaoshiSelectFragment(kaoShiBeans.get(i)));
				} else if (kaoShiBeans.get(i).getType().equals("1")) {

					list_fragment.add(new KaoShiTianKongFragment(kaoShiBeans.get(i)));
				}

				// Sets a fresh adapter over the same list on each pass; the one left after the
				// loop shows every page.
				mViewPager
						.setAdapter(new MyAdapter(getSupportFragmentManager(),list_fragment));

			}
			mViewPager.setOnPageChangeListener(new OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					// Keeps examinationId in step with the page on screen, so a submission sends
					// the id of the question being viewed.
					examinationId=kaoShiBeans.get(position).getExaminationId();
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					// Reset on every scroll movement, not only when a page settles.
					markOfIsClicked=0;

					// position+1 is added as integers before string concatenation starts, since +
					// groups left to right; for example, position 2 with 5 pages reads "3/5".
					tv_Ye.setText(position+1 + "/" + (list_fragment.size())
							+ "");
				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}
			});

		} catch (JSONException e) {
			// A reply with no "data" array ends here with no pages and totalNumber unchanged.
			e.printStackTrace();
		}
	}

	protected void SubmitTestPaper() {
		// While a submission is pending, further taps do nothing. Only a reply reaching the
		// handler clears the reference; if the request throws, an empty reply is posted.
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
			if (!ThreadOfSubmitTestPaper.isAlive()) {
				ThreadOfSubmitTestPaper.start();
			}
		}

	}

	public void SubmitAnswer(String examId, String questionId,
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
			// A newly built thread is not yet alive, so this start always runs.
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
		// Zeroed before loading, so the check in ExamsDialog starts from zero for this screen.
		SysApplication.num = 0;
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
		AlertDialog.Builder builder = new AlertDialog.Builder(TestOfPartyActivity2.this);
		View view = View.inflate(getApplicationContext(),
				R.layout.dialog_submit_exams, null);
		final TextView tv_yes = (TextView) view.findViewById(R.id.tv_yes);
		final TextView tv_no = (TextView) view.findViewById(R.id.tv_no);
		final TextView tv_dialog_content = (TextView) view
				.findViewById(R.id.tv_dialog_content);
		// Compares the shared counter with the question count; for example, 5 questions with num
		// at 3 shows the unfinished warning.
		if (SysApplication.num == totalNumber) {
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

	/**
	 * Serves pages by index straight from the list it was given, which is the activity's own
	 * list_fragment.
	 */
	public class MyAdapter extends FragmentPagerAdapter {

		private List<Fragment> list_fragment;
		private List<String> list_Title;

		public MyAdapter(FragmentManager fm, List<Fragment> list_fragment) {
			super(fm);
			this.list_fragment = list_fragment;

		}

		public MyAdapter(FragmentManager fragmentManager,
				List<Fragment> list_fragment, List<String> list_Title) {
			super(fragmentManager);
			this.list_fragment = list_fragment;
			this.list_Title = list_Title;
		}

		@Override
		public Fragment getItem(int position) {
			return list_fragment.get(position);
		}

		@Override
		public int getCount() {
			// Reports zero pages when built with a null list instead of throwing.
			return list_fragment != null ? list_fragment.size() : 0;
		}

	}

}
