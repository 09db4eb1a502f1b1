/*
 * Shows one help topic: the title comes from the "HelpName" intent extra, and five numbered
 * instruction lines are built in code and appended to a vertical container, and tapping the return
 * area closes the screen. onCreate must call initView before initEvent and initData, because both
 * use the views that initView looks up.
 */
package com.ln.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ln.hearben.R;

public class HelpDetailActivity extends Activity implements View.OnClickListener {
	private TextView tv_help_name;
	private LinearLayout ly_return;
	private LinearLayout mLinearLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_detail);
		initView();
		initEvent();
		initData();

	}

	private void initEvent() {
		ly_return.setOnClickListener(this);
	}

	/**
	 * Each line is a new TextView that is appended in call order, so the steps appear top to
	 * bottom as written here; calling this method a second time would append a second copy of all
	 * five lines.
	 */
	private void initData() {
		// 1
		TextView textView1 = new TextView(getApplicationContext());
		// The leading full-width spaces indent each step; the text has no other styling.
		textView1.setText("　　1.打开示范学习助手");
		textView1.setTextColor(Color.BLACK);
		mLinearLayout.addView(textView1);
		// 2
		TextView textView2 = new TextView(getApplicationContext());
		textView2.setText("　　2.成功登录后在个人中心-我的活动页面找到扫一扫");
		textView2.setTextColor(Color.BLACK);
		mLinearLayout.addView(textView2);
		// 3
		TextView textView3 = new TextView(getApplicationContext());
		textView3.setText("　　3.活动开始负责人会出示活动二维码");
		textView3.setTextColor(Color.BLACK);
		mLinearLayout.addView(textView3);
		// 4
		TextView textView4 = new TextView(getApplicationContext());
		textView4.setText("　　4.扫一扫二维码，然后点击确认签到");
		textView4.setTextColor(Color.BLACK);
		mLinearLayout.addView(textView4);
		// 5
		TextView textView5 = new TextView(getApplicationContext());
		textView5.setText("　　5.完成活动签到");
		textView5.setTextColor(Color.BLACK);
		mLinearLayout.addView(textView5);
	}

	private void initView() {
		tv_help_name = (TextView) findViewById(R.id.tv_help_name);
		ly_return = (LinearLayout) findViewById(R.id.ly_return);
		mLinearLayout = (LinearLayout) findViewById(R.id.mLinearLayout);
		Intent intent = getIntent();
		// The caller must pass the screen title under the exact key "HelpName"; no other extra is
		// read.
		String helpName = intent.getStringExtra("HelpName");
		tv_help_name.setText(helpName);

	}

	@Override
	public void onClick(View v) {
		// Only the return area registers this listener, so it is the only click that reaches here.
		if (v.getId() == R.id.ly_return) {
			this.finish();
		}
	}

}
