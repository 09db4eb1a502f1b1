/*
 * Lists the point records for one entry whose id arrives in the intent extra id. initData shows a
 * loading prompt and fetches the records on a background thread. The reply is posted to handler on
 * the main thread, which closes the prompt. When success is the text true, handler hides the
 * empty-state layout and hands the reply to GetData, which adds one row per record.
 */
package com.ln.activity;

import android.content.Intent;
import android.graphics.Color;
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

public class ScoreManagerDetailActivity extends BasicActivity {
	
	private PromptMessage mPromptMessage;
	private Thread thread;
	private String id;
	private LinearLayout mLinearLayout;
	private RelativeLayout rl_test_nothing;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Read before any request, since initData's thread passes it to PointDetail.
		id = intent.getStringExtra("id");
		setContentView(R.layout.activity_score_manager_detail);
		
		mLinearLayout = (LinearLayout) findViewById(R.id.ly_mLinearLayout);
		mLinearLayout.setBackgroundColor(Color.WHITE);
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage));
		rl_test_nothing = (RelativeLayout) findViewById(R.id.rl_test_nothing);
		
		findViewById(R.id.rl_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		initData();
		
	}
	
	public void initData() {
		mPromptMessage.LoadingPrompt(false, "正在加载");
		thread = new Thread() {
			public void run() {
				String data = Basic.inTerfaceLoading.PointDetail(id);
				Message message = new Message();
				message.what = 0;
				message.obj = data;
				handler.sendMessage(message);
			}
		};
		if (!thread.isAlive()) {
			thread.start();
		}
	}
	
	/**
	 * Reads data.PointDetailList and appends one inflated row per element; rows are added and
	 * never cleared here, so each call adds to what is shown. A record with ParentName A and
	 * ChildName B shows as 类型：A B. A missing key stops the loop at that record and keeps the rows
	 * already added.
	 */
	private void GetData(JSONObject object){
		try {
			JSONObject jsonObject = object.getJSONObject("data");
			JSONArray jsonArray = jsonObject.getJSONArray("PointDetailList");
			for (int i = 0; i < jsonArray.length(); i++) {
				View view = View.inflate(this, R.layout.item_listview_score_manager_detail, null);
				
				TextView detail_type = (TextView) view.findViewById(R.id.detail_type);
				TextView detail_time = (TextView) view.findViewById(R.id.detail_time);
				TextView detail_describe = (TextView) view.findViewById(R.id.detail_describe);
				TextView detail_score = (TextView) view.findViewById(R.id.detail_score);
				
				JSONObject item = jsonArray.getJSONObject(i);
				
				detail_type.setText("类型：" + item.getString("ParentName") + " " + item.getString("ChildName"));
				detail_time.setText(item.getString("CreatedDateTime"));
				detail_describe.setText("积分描述：" + item.getString("PointDescription"));
				detail_score.setText(item.getString("PointAmount"));
				
				mLinearLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void stopThread() {
		if (thread != null) {
			thread = null;
		}
	}

	/**
	 * Built on the main thread, so handleMessage may update views. When success is not true, the
	 * empty-state layout keeps the visibility the layout gave it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			mPromptMessage.CloseLoadingRelativeLayout(0);
			stopThread();
			if (msg.what == 0) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(msg.obj.toString());
					if (jsonObject.getString("success").equals("true")) {
						rl_test_nothing.setVisibility(View.INVISIBLE);
						GetData(jsonObject);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

}
