/*
 * Builds the help list at runtime: each string in helpNames becomes a black, padded text row in
 * mLinearLayout. A tap on a row starts HelpDetailActivity with the row's text, and the back row
 * closes the screen through onClick.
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

/**
 * 帮助: the help topics. A tap on one opens HelpDetailActivity with its name as "HelpName".
 */
public class HelpActivity extends Activity implements View.OnClickListener {
	private LinearLayout ly_return;
	private LinearLayout mLinearLayout;
	/**
	 * Each entry becomes one row. Its text is both what is shown and the key HelpDetailActivity
	 * receives, so renaming a topic changes that key.
	 */
	private String[] helpNames = { "如何进行活动签到" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		ly_return = (LinearLayout) findViewById(R.id.ly_return);
		mLinearLayout = (LinearLayout) findViewById(R.id.mLinearLayout);
		ly_return.setOnClickListener(this);
		// helpName is final per iteration, so each row's listener keeps its own topic.
		for (final String helpName : helpNames) {
			TextView textView = new TextView(getApplicationContext());
			textView.setText(helpName);
			textView.setTextColor(Color.BLACK);
			textView.setTextSize(16);
			// Padding is in pixels, 30 on every side, while setTextSize above is in sp.
			textView.setPadding(30, 30, 30, 30);
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(HelpActivity.this, HelpDetailActivity.class);
					intent.putExtra("HelpName", helpName);
					startActivity(intent);
				}
			});
			mLinearLayout.addView(textView);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ly_return) {
			this.finish();
		}
	}
}
