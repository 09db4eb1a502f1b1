/*
 * Lists the user's reports, with no paging. The request runs on a background thread, and handler
 * builds the rows on the main thread. onStart clears the list and requests it again each time the
 * screen comes to the front, so returning from NotesDetailActivity reloads it. The onCreate
 * request and the first onStart request overlap: the second call finds the thread guard set and
 * makes no request.
 */
package com.ln.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ln.data.Basic;
import com.ln.hearben.R;
import com.quaranix.android.lib.PromptMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyReportActivity extends Activity {
	private PromptMessage mPromptMessage;
	private RelativeLayout rl_report_nothing;
	private LinearLayout mLinearLayout;
	private LinearLayout ly_return;
	// 开启线程
	private Thread thread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myreport);
		initView();
		initData();
	}

	private void initView() {
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage));
		rl_report_nothing = (RelativeLayout) findViewById(R.id.rl_report_nothing);
		mLinearLayout = (LinearLayout) findViewById(R.id.ly_report_mLinearLayout);
		ly_return = (LinearLayout) findViewById(R.id.ly_return);
		ly_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initData() {
		// 开启线程请求我的汇报数据
		if (thread == null) {
			mPromptMessage.LoadingPrompt(false, "正在加载");
			thread = new Thread() {
				public void run() {
					String str = "";
					// MyHuiBaoJiLu takes no arguments and returns the whole list in one reply.
					str = Basic.inTerfaceLoading.MyHuiBaoJiLu();
					Message m = new Message();
					m.what = 0;
					m.obj = str;
					handler.sendMessage(m);
				}
			};

			if (!thread.isAlive())
				thread.start();

		}

	}

	private void StopThread() {
		if (thread != null) {
			thread = null;
		}
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			// Clearing the guard here allows the next onStart to request again.
			mPromptMessage.CloseLoadingRelativeLayout(0);
			StopThread();
			JSONObject jobj;
			switch (msg.what) {

			// 如果是成功返回的话
			case 0:
				try {
					jobj = new JSONObject(msg.obj.toString());
					if (jobj.getString("success").equals("true")) {
						mLinearLayout.setVisibility(View.VISIBLE);
						GetData(jobj);
					} else if (jobj.getString("success").equals("false")) {
						rl_report_nothing.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	/**
	 * 解析json数据
	 * 
	 * @param jobj
	 */
	private void GetData(JSONObject jobj) {
		// 得到请求回来的详情类表信息
		JSONArray jsonArray;
		try {
			// "data" is the array of reports itself, with no paging wrapper.
			jsonArray = jobj.getJSONArray("data");

			if (jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObj = jsonArray.getJSONObject(i);
					// 动态的加载笔记的子集条目
					// 设置点击事件
					View child = View.inflate(getApplicationContext(),
							R.layout.item_notes3, null);
					TextView tv_note_Title = (TextView) child
							.findViewById(R.id.tv_note_Title);
					TextView tv_note_PostDateTime = (TextView) child
							.findViewById(R.id.tv_note_PostDateTime);
					TextView tv_num_zan = (TextView) child
							.findViewById(R.id.tv_num_zan);
					// 填充控件数据
					tv_note_Title.setText(jsonObj.getString("Title"));
					tv_note_PostDateTime.setText(jsonObj
							.getString("PostDateTime"));
					// A JSON null like count reads back as the text "null" and is shown as 0.
					if (jsonObj.getString("FabulousNum").equals("null")) {
						tv_num_zan.setText("0");
					} else {
						tv_num_zan
								.setText(jsonObj.getString("FabulousNum"));
					}

					// Declared final so each row's listener opens its own report.
					final String ThinkingReportId = jsonObj.getString("ThinkingReportId");
					child.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getApplicationContext(),NotesDetailActivity.class);
							intent.putExtra("ThinkingReportId", ThinkingReportId);
							startActivity(intent);
						}
					});
					mLinearLayout.addView(child);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// The list is cleared before the new request so that a reload does not add its rows twice.
		mLinearLayout.removeAllViews();
		initData();
	}

}
