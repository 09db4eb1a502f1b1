/*
 * Shows a placeholder screen: creation makes the "nothing to report" layout visible, and the only
 * handled click is the return button, which closes the screen.
 */
package com.ln.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ln.hearben.R;
import com.quaranix.android.lib.PromptMessage;

public class DangFeiActivity extends Activity implements OnClickListener {
	private LinearLayout ly_return;
	private RelativeLayout rl_report_nothing;
	private PromptMessage mPromptMessage;
	private Thread thread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dangfei);
		initView();
	}

	private void initView() {
		rl_report_nothing = (RelativeLayout) findViewById(R.id.rl_report_nothing);
		// Shown on every creation, since nothing is loaded or checked first.
		rl_report_nothing.setVisibility(View.VISIBLE);
		ly_return = (LinearLayout) findViewById(R.id.ly_return);
		ly_return.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ly_return:
			finish();
			break;

		default:
			break;
		}
	}
}
