/*
 * Loads the course category tree on a background thread at start-up and builds it into a list: a
 * header row per parent category, followed by rows of up to three child categories. handler
 * receives the reply on the main thread, clears the thread slot and passes a successful reply to
 * GetData. GetData fills the two course counters and the category rows. Child slots of the fifth
 * parent open the course list filtered by a numeric year, while other slots filter by category
 * name; ll1 opens the list for the year remembered during the build. onCreate runs initView before
 * initEvent and initData because both use the views it looks up.
 */
package com.ln.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有课程分类界面
 *
 */
public class SortingActivity extends Activity implements View.OnClickListener {
	private LinearLayout ll1,ly_return;
	private LinearLayout mLinearLayout_Sorting;
	private Thread thread;

	private PromptMessage mPromptMessage;
	private LinearLayout ll2;
	private TextView tv1, tv2;
	private DisplayImageOptions options;
	/**
	 * GetData sets these from the first child of every parent that has children, so after a build
	 * they hold that of the last such parent. They stay null until data arrives.
	 */
	private String year,CourseTypeId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sortingactivity);
		initView();
		initEvent();
		initOptions();
		initData();
	}

	/**
	 * Initialises the ImageLoader singleton and builds display options that use the lesson
	 * drawable while loading, for empty URIs and on failure.
	 */
	protected void initOptions() {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs().build();

		ImageLoader.getInstance().init(config);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.lesson)
				.showImageForEmptyUri(R.drawable.lesson)
				.showImageOnFail(R.drawable.lesson).resetViewBeforeLoading(false)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(false)
				.build();
	}

	private void GetData(final JSONObject jsonObject) {
		try {
			final JSONObject jsonObj = jsonObject.getJSONObject("data");
			String AllCourseNum = jsonObj.getString("AllCourseNum");
			String currentYearCourseNum = jsonObj
					.getString("CurrentYearCourseNum");
			// tv1 shows the current-year count and tv2 the overall count.
			tv1.setText(currentYearCourseNum);
			tv2.setText(AllCourseNum);

			JSONArray jsonArray_Parent = jsonObj
					.getJSONArray("CourseTypeParentList");

			// Parents are processed in server order; the index i decides below how their children
			// are wired.
			if (jsonArray_Parent.length() > 0) {
				for (int i = 0; i < jsonArray_Parent.length(); i++) {
					JSONObject jsonObject_Parent = jsonArray_Parent
							.getJSONObject(i);
					View view_Parent = View.inflate(getApplicationContext(),
							R.layout.item_sorting_h, null);
					TextView tv_TitleChild_Sorting = (TextView) view_Parent
							.findViewById(R.id.tv_TitleChild);
					tv_TitleChild_Sorting.setText(jsonObject_Parent
							.getString("Name"));
					mLinearLayout_Sorting.addView(view_Parent);
					JSONArray jsonArray_Child = jsonObject_Parent
							.getJSONArray("CourseTypeChildList");
					if (jsonArray_Child.length() > 0) {
						// Each pass fills one row with three consecutive children. The two j++
						// inside the body plus the loop's own increment advance j by three, so
						// five children give rows 0–2 and 3–4, with the third slot of the second
						// row left empty.
						for (int j = 0; j < jsonArray_Child.length(); j++) {
							View view_Child = View.inflate(this,
									R.layout.item_sorting, null);
							LinearLayout llcourse1 = (LinearLayout) view_Child
									.findViewById(R.id.llcourse1);
							LinearLayout llcourse2 = (LinearLayout) view_Child
									.findViewById(R.id.llcourse2);
							LinearLayout llcourse3 = (LinearLayout) view_Child
									.findViewById(R.id.llcourse3);
							// 记录第一个子分类的ID与名称（年份），供ll1点击跳转使用
							CourseTypeId=jsonArray_Child.getJSONObject(0).getString("CourseTypeId");
							year=jsonArray_Child.getJSONObject(0).getString("Name");
							// The fifth parent (index 4) is treated as a year category. Its child
							// names are read with getInt, and its slots use ClickYear instead of
							// Click.
							if (i == 4) {
								// The first slot is always filled, because the loop condition
								// already keeps j in range.
								if (j < jsonArray_Child.length()) {
									// 三个
									JSONObject jsonObject_Child = jsonArray_Child
											.getJSONObject(j);
									TextView tv_Course_Sorting = (TextView) view_Child
											.findViewById(R.id.tv_Course);
									tv_Course_Sorting.setText(jsonObject_Child
											.getString("Name"));
									ClickYear(llcourse1, jsonObject_Child.getInt("Name"),jsonObject_Child.getString("CourseTypeId"));
								} 
								j++;
								if (j < jsonArray_Child.length()) {
									JSONObject jsonObject_Child = jsonArray_Child
											.getJSONObject(j);
									TextView tv_Course_h_Sorting = (TextView) view_Child
											.findViewById(R.id.tv_Course_h);
									tv_Course_h_Sorting
											.setText(jsonObject_Child
													.getString("Name"));
									ClickYear(llcourse2, jsonObject_Child.getInt("Name"),jsonObject_Child.getString("CourseTypeId"));
								} else {
									// A slot with no child has its background cleared.
									llcourse2.setBackground(null);
								}

								j++;
								if (j < jsonArray_Child.length()) {
									JSONObject jsonObject_Child = jsonArray_Child
											.getJSONObject(j);
									TextView tv_Course_hh_Sorting = (TextView) view_Child
											.findViewById(R.id.tv_Course_hh);
									tv_Course_hh_Sorting
											.setText(jsonObject_Child
													.getString("Name"));
									ClickYear(llcourse3, jsonObject_Child.getInt("Name"),jsonObject_Child.getString("CourseTypeId"));
								} else {
									llcourse3.setBackground(null);
								}
							} else {

								if (j < jsonArray_Child.length()) {
									JSONObject jsonObject_Child = jsonArray_Child
											.getJSONObject(j);
									TextView tv_Course_Sorting = (TextView) view_Child
											.findViewById(R.id.tv_Course);
									tv_Course_Sorting.setText(jsonObject_Child
											.getString("Name"));
									Click(llcourse1, jsonObject_Child.getString("Name"),jsonObject_Child.getString("CourseTypeId"));
								} 
								j++;
								if (j < jsonArray_Child.length()) {
									JSONObject jsonObject_Child = jsonArray_Child
											.getJSONObject(j);
									TextView tv_Course_h_Sorting = (TextView) view_Child
											.findViewById(R.id.tv_Course_h);
									tv_Course_h_Sorting
											.setText(jsonObject_Child
													.getString("Name"));
									Click(llcourse2, jsonObject_Child.getString("Name"),jsonObject_Child.getString("CourseTypeId"));
								} else {
									llcourse2.setBackground(null);
								}

								j++;
								if (j < jsonArray_Child.length()) {
									JSONObject jsonObject_Child = jsonArray_Child
											.getJSONObject(j);
									TextView tv_Course_hh_Sorting = (TextView) view_Child
											.findViewById(R.id.tv_Course_hh);
									tv_Course_hh_Sorting
											.setText(jsonObject_Child
													.getString("Name"));
									Click(llcourse3, jsonObject_Child.getString("Name"),jsonObject_Child.getString("CourseTypeId"));
								} else {
									llcourse3.setBackground(null);
								}
							}
							// The row is added after all three slots are set, so header rows and
							// child rows stay interleaved in server order.
							mLinearLayout_Sorting.addView(view_Child);
						}
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the course list titled with the category name and filtered by its id, then closes this
	 * screen.
	 */
	private void Click(LinearLayout slot, final String Name,final String CourseTypeId) {
		slot.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(SortingActivity.this.getApplicationContext(), 
						OnlineAllLessonActivity.class);
				intent.putExtra("LessonTitle", Name);
				intent.putExtra("CourseTypeId", CourseTypeId);
				startActivity(intent);
				finish();
			}
		});
	}
	/**
	 * Works like Click but passes the year as the int extra Year and keeps this screen open.
	 */
	private void ClickYear(LinearLayout slot,final int year,final String CourseTypeId) {
		slot.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(SortingActivity.this, 
						OnlineAllLessonActivity.class);
				intent.putExtra("Year",year);
				intent.putExtra("CourseTypeId", CourseTypeId);
				startActivity(intent);
			}
		});
	}

	/**
	 * Requests the category tree. While a request is pending, further calls do nothing; handler
	 * clears the slot when the reply lands.
	 */
	private void initData() {
		if (thread == null) {
			mPromptMessage.LoadingPrompt(false, "正在加载");
			thread = new Thread() {
				public void run() {
					String result = Basic.inTerfaceLoading.KeChengFenLei();
					Message message = new Message();
					message.what = 0;
					message.obj = result;
					handler.sendMessage(message);
				}
			};
			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}

	/**
	 * Clears the slot so that initData may start again; the worker is not interrupted.
	 */
	private void StopThread() {
		if (thread != null) {
			thread = null;
		}
	}

	private void initEvent() {
		ly_return.setOnClickListener(this);
		ll1.setOnClickListener(this);
		ll2.setOnClickListener(this);
	}

	private void initView() {
		ll2 = (LinearLayout) findViewById(R.id.ll2);
		ll1 = (LinearLayout) findViewById(R.id.ll1);
		tv1 = (TextView) findViewById(R.id.tv1);
		tv2 = (TextView) findViewById(R.id.tv2);
		ly_return = (LinearLayout) findViewById(R.id.ly_return);
		mLinearLayout_Sorting = (LinearLayout) findViewById(R.id.mLinearLayout_Sorting);
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.ly_return:
			finish();
			break;

		case R.id.ll1:
			// 数据尚未加载时不跳转
			if (year == null) {
				break;
			}
			Intent intent = new Intent(SortingActivity.this,
					OnlineAllLessonActivity.class);
			Log.e("clickyear11", "year"+year+"CourseTypeId"+CourseTypeId);
			// year holds a child category name and is parsed here into the integer extra Year.
			intent.putExtra("Year",Integer.parseInt(year));
			intent.putExtra("CourseTypeId", CourseTypeId);
			startActivity(intent);
			break;
		case R.id.ll2:
			startActivity(new Intent(SortingActivity.this,
					OnlineLessonActivity.class));
			// Opens the online lesson screen and broadcasts action.All before closing this one.
			sendBroadcast(new Intent("action.All"));
			finish();
			Log.i("mlog", "发送广播");
			break;
		default:
			break;
		}

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread. It closes the loading prompt and frees the thread slot
			// before parsing, so a failed or unparseable reply leaves the screen without category
			// rows.
			mPromptMessage.CloseLoadingRelativeLayout(0);
			StopThread();
			if (msg.what == 0) {
				try {
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					if (jsonObject.getString("success").equals("true")) {
						GetData(jsonObject);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	};

}
