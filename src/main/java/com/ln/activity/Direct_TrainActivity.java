/*
 * Form screen for writing or editing a report, where a year and a half-year picked from two
 * spinners are put in front of the typed title. The launching intent picks the mode: flag "0"
 * fills the fields from extras and sends through XiuGaiSiXiangHuiBao with ThinkingReportId, while
 * any other value sends a new report through TiJiaoSiXiangHuiBao with Basic.UserId. Either request
 * runs on a worker thread and hands its JSON text to handler, which parses it on the main thread,
 * shows the outcome and closes the screen after success. The thread field is set while a request
 * is pending and cleared by the handler, so a second tap does not send twice.
 */
package com.ln.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.ln.data.Basic;
import com.ln.hearben.R;
import com.quaranix.android.lib.PromptMessage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Direct_TrainActivity extends Activity implements View.OnClickListener {
	private EditText etTitle;
	private LinearLayout ly_return, ly_submit;
	private Spinner yearSpinner;
	private Spinner halfYearSpinner;
	private EditText etContent1, etContent2, etDate;
	private Thread thread;
	private PromptMessage mPromptMessage;
	/**
	 * Server id of the report being edited, set only in edit mode.
	 */
	private String ThinkingReportId;
	/**
	 * Replaced by the intent extra in initView; any value other than "0", null included, means a
	 * new report.
	 */
	private String flag = "0";
	/**
	 * Result code handed back to the caller, together with the edited fields, after a successful
	 * edit.
	 */
	private int resultCode = 11;

	/**
	 * Joins the selected year, the half-year label and the typed text with no separators. A stored
	 * title therefore begins with four year digits and a three-character label, which initView
	 * relies on when it splits the title back apart.
	 */
	private String genTitleString() {
		return yearSpinner.getSelectedItem().toString()
				+ halfYearSpinner.getSelectedItem().toString()
				+ etTitle.getText().toString();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_direct_train);
		initView();
		initEvent();
	}

	/**
	 * Sends a new report and does nothing while a request is still pending, since only the handler
	 * clears thread. The worker tags its reply as what 0.
	 */
	private void submit() {
		if (thread == null) {
			mPromptMessage.LoadingPrompt(false, "正在提交");
			thread = new Thread() {
				public void run() {
					try {
						String json = Basic.inTerfaceLoading.TiJiaoSiXiangHuiBao(
								Basic.UserId, genTitleString(),
								etDate.getText().toString(),
								etContent1.getText().toString(), etContent2
										.getText().toString());
						Message msg = new Message();
						msg.what = 0;
						msg.obj = json;
						handler.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			};
			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}

	/**
	 * Same flow as submit, but for an edit: it sends ThinkingReportId instead of the user id and
	 * tags the reply as what 1, so the handler also returns the new values to the caller.
	 */
	private void submitChange() {
		if (thread == null) {
			mPromptMessage.LoadingPrompt(false, "正在提交");
			thread = new Thread() {
				public void run() {
					try {
						String json = Basic.inTerfaceLoading.XiuGaiSiXiangHuiBao(
								ThinkingReportId, genTitleString(),
								etDate.getText().toString(),
								etContent1.getText().toString(), etContent2
										.getText().toString());
						Message msg = new Message();
						msg.what = 1;
						msg.obj = json;
						handler.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			};
			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}

	/**
	 * Runs on the main thread, and each reply first clears thread so a later submit can start. A
	 * "success" of "true" shows the done prompt and finishes the screen after 1500 ms. A value of
	 * "false" shows the server's "message", and unparsable JSON closes the loading layer.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			StopThread();
			final JSONObject json;
			switch (msg.what) {
			case 0:
				try {
					json = new JSONObject(msg.obj.toString());
					if (json.getString("success").equals("true")) {
						mPromptMessage.LoadingPrompt(true, "提交成功");
						postDelayed(new Runnable() {
							@Override
							public void run() {
								finish();
							}
						}, 1500);
					} else if (json.getString("success").equals("false")) {
						mPromptMessage.ErrorPrompt(
								json.getString("message"), 1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mPromptMessage.CloseLoadingRelativeLayout(0);
				}
				break;
			case 1:
				try {
					json = new JSONObject(msg.obj.toString());
					if (json.getString("success").equals("true")) {
						mPromptMessage.LoadingPrompt(true, "修改成功");
						postDelayed(new Runnable() {
							@Override
							public void run() {
								finish();
							}
						}, 1500);
						// The result is set now, before the delayed finish runs, so the caller
						// receives the rebuilt title and both contents.
						Intent intent = new Intent();
						intent.putExtra("title", genTitleString());
						intent.putExtra("content", etContent1.getText()
								.toString());
						intent.putExtra("workContent", etContent2.getText()
								.toString());
						setResult(resultCode, intent);
					} else if (json.getString("success").equals("false")) {
						mPromptMessage.ErrorPrompt(
								json.getString("message"), 1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mPromptMessage.CloseLoadingRelativeLayout(0);
				}
			default:
				break;
			}
		};
	};

	/**
	 * Only drops the reference; the worker's run ends right after it posts the message that leads
	 * here.
	 */
	private void StopThread() {
		if (thread != null) {
			thread = null;

		}
	}

	private void initEvent() {
		ly_return.setOnClickListener(this);
		etDate.setOnClickListener(this);
		ly_submit.setOnClickListener(this);
	}

	private void initView() {
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage));
		ly_return = (LinearLayout) findViewById(R.id.ly_return);
		etTitle = (EditText) findViewById(R.id.et_ZhiTongChe_title);
		etDate = (EditText) findViewById(R.id.et_ZhiTongChe_data);
		etContent1 = (EditText) findViewById(R.id.et_1);
		etContent2 = (EditText) findViewById(R.id.et_2);
		ly_submit = (LinearLayout) findViewById(R.id.ly_submit);

		yearSpinner = (Spinner) findViewById(R.id.year);
		// Year choices are the current year and the three before it, newest first, so the default
		// selection is the current year.
		List<String> listYear = new ArrayList<String>();
		int year = Calendar.getInstance().get(Calendar.YEAR);
		listYear.add(String.valueOf(year));
		listYear.add(String.valueOf(year - 1));
		listYear.add(String.valueOf(year - 2));
		listYear.add(String.valueOf(year - 3));
		ArrayAdapter<String> adapterYear = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, listYear);
		adapterYear.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		yearSpinner.setAdapter(adapterYear);

		yearSpinner.getSelectedItem();

		halfYearSpinner = (Spinner) findViewById(R.id.half_year);
		List<String> listHalfYear = new ArrayList<String>();
		// Each label is three characters long, which matches the substring(4, 7) split below.
		listHalfYear.add("上半年");
		listHalfYear.add("下半年");
		ArrayAdapter<String> adapterHalfYear = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, listHalfYear);
		adapterHalfYear
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		halfYearSpinner.setAdapter(adapterHalfYear);
		halfYearSpinner.getSelectedItem();

		// 修改数据，当0时，修改数据，否则新增加数据
		Intent intent = getIntent();
		flag = intent.getStringExtra("flag");
		if ("0".equals(flag)) {
			ThinkingReportId = intent.getStringExtra("ThinkingReportId");
			String titlestring = intent.getStringExtra("title");
			String data = intent.getStringExtra("data");
			String content = intent.getStringExtra("content");
			String workContent = intent.getStringExtra("workContent");
			// The stored title already starts with the year and half-year that genTitleString
			// adds, so they go back into the spinners and only the rest into the title field.
			int y = titlestring == null || titlestring.length() < 7 ? -1
					: listYear.indexOf(titlestring.substring(0, 4));
			int h = y < 0 ? -1 : listHalfYear.indexOf(titlestring.substring(4, 7));
			// h is non-negative only when the year also matched. A title shorter than seven
			// characters, a year older than the four offered, or an unknown label leaves both
			// spinners at their defaults and the whole title in the text field.
			if (h >= 0) {
				yearSpinner.setSelection(y);
				halfYearSpinner.setSelection(h);
				titlestring = titlestring.substring(7);
			}
			etTitle.setText(titlestring);
			etDate.setText(data);
			etContent1.setText(content);
			etContent2.setText(workContent);
		}

	}

	/**
	 * 提交时关闭输入法
	 */
	private void closeInputMethod() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(etContent1.getWindowToken(), 0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ly_return:
			finish();
			break;

		case R.id.ly_submit:
			closeInputMethod();
			// The checks run in order (title, date, first content, second content) and stop at the
			// first empty field. The keyboard is hidden before them, even when a check fails.
			if (etTitle.getText().toString().equals("")) {
				mPromptMessage.ErrorPrompt("请输入标题", 1);
				break;
			}
			if (etDate.getText().toString().equals("")) {
				mPromptMessage.ErrorPrompt("请选择日期", 1);
				break;
			}
			if (etContent1.getText().toString().equals("")) {
				mPromptMessage.ErrorPrompt("思想汇报内容不能为空", 1);
				break;
			}
			if (etContent2.getText().toString().equals("")) {
				mPromptMessage.ErrorPrompt("工作汇报内容不能为空", 1);
				break;
			}
			if ("0".equals(flag)) {
				submitChange();
			} else {
				submit();
			}

			break;

		case R.id.et_ZhiTongChe_data:
			final Calendar c = Calendar.getInstance();
			new DatePickerDialog(Direct_TrainActivity.this,
					new DatePickerDialog.OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							// DatePicker months count from 0, hence the +1. Nothing is
							// zero-padded, so month index 2 and day 5 give "-3-5" after the year.
							etDate.setText(year + "-" + (monthOfYear + 1) + "-"
									+ dayOfMonth);
						}
					}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH)).show();

			break;

		}
	}
}
