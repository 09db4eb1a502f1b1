/*
 * Shows one pairing record: the record id from the launching intent is fetched on a background
 * thread, the JSON reply goes to the handler on the main thread, and GetData writes the title, the
 * HTML-rendered content and three text fields into the layout. The thread field acts as a busy
 * flag between initData and the handler. Fields that come back as JSON null are shown as empty
 * text, except the problem field, which shows a fixed placeholder.
 */
package com.ln.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ln.data.Basic;
import com.ln.hearben.R;
import com.quaranix.android.lib.PromptMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 结对记录
 * 
 */
public class DetailNotesActivity extends Activity implements View.OnClickListener {
	private LinearLayout ly_return;// 返回
	private TextView tv_detail_notes_title, tv_detail_notes_TangHuaNeiRong,
			tv_detail_notes_DaFuYiJian, tv_detail_notes_CaiQuCuoShi,
			tv_detail_notes_WenTi;
	private Thread thread;
	private String partyPairingRecordId;
	private PromptMessage mPromptMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_notes);
		initView();
		initEvent();
		initData();
	}

	/**
	 * A load starts only while no thread is pending, and the handler clears the field when a reply
	 * arrives. If the request throws, no message is posted, so the handler never runs for that
	 * load: the loading prompt stays and thread stays non-null.
	 */
	private void initData() {
		if (thread == null) {
			mPromptMessage.LoadingPrompt(false, "正在加载");
			thread = new Thread() {
				public void run() {
					String str;
					try {
						str = Basic.inTerfaceLoading
								.JieDuiJiLuXiangQing(partyPairingRecordId);
						Message msg = new Message();
						msg.what = 0;
						msg.obj = str;
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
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
	}

	/**
	 * Runs on the main thread. The prompt is closed before parsing, so it closes even when the
	 * reply is not valid JSON.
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
					JSONObject jsonAll = new JSONObject(msg.obj.toString());
					// Only the strings "true" and "false" are acted on.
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
	}

	/**
	 * CloseNull catches its own JSONException, so a missing ReplyOpinion or TakeSteps leaves only
	 * that view unchanged, while a missing Title, Content or NeedSolveProblem skips every field
	 * after it.
	 */
	protected void GetData(JSONObject jsonAll) {
		try {
			JSONObject data = jsonAll.getJSONObject("data");
			tv_detail_notes_title.setText(data.getString("Title"));
			// Content is rendered from HTML into styled text. A JSON null reads back as the text
			// "null" and is shown as empty.
			if (data.getString("Content").equals("null")) {
				tv_detail_notes_TangHuaNeiRong.setText("");
			} else {
				Spanned Content = Html.fromHtml(data.getString("Content"));
				tv_detail_notes_TangHuaNeiRong.setText(Content);
			}
			CloseNull(data, "ReplyOpinion", tv_detail_notes_DaFuYiJian);
			CloseNull(data, "TakeSteps", tv_detail_notes_CaiQuCuoShi);
			// Unlike the other fields, a null here shows the placeholder "暂无" instead of empty
			// text.
			if (data.getString("NeedSolveProblem").equals("null")) {
				tv_detail_notes_WenTi.setText("暂无");
			} else {
				tv_detail_notes_WenTi.setText(data.getString("NeedSolveProblem"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	// 字段为 "null" 时显示空文本
	private void CloseNull(JSONObject data, String key, TextView textview) {
		try {
			if (data.getString(key).equals("null")) {
				textview.setText("");
			} else {
				textview.setText(data.getString(key));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		tv_detail_notes_CaiQuCuoShi = (TextView) findViewById(R.id.tv_detail_notes_CaiQuCuoShi);
		tv_detail_notes_WenTi = (TextView) findViewById(R.id.tv_detail_notes_WenTi);
		tv_detail_notes_title = (TextView) findViewById(R.id.tv_detail_notes_title);
		tv_detail_notes_DaFuYiJian = (TextView) findViewById(R.id.tv_detail_notes_DaFuYiJian);
		tv_detail_notes_TangHuaNeiRong = (TextView) findViewById(R.id.tv_detail_notes_TangHuaNeiRong);
		// Read before initData sends it; if the extra is absent, the id stays null.
		partyPairingRecordId = getIntent().getStringExtra("PartyPairingRecordId");
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage));
		ly_return = (LinearLayout) findViewById(R.id.ly_return);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ly_return:
			finish();
			break;
		}
	}
}
