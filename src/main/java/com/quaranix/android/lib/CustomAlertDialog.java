/*
 * Drives an inline confirmation panel that already exists in a given view hierarchy, rather than a
 * platform dialog. The constructor finds its parts by id and wires the button, cancel and confirm
 * views to click listeners. Each listener reads mICustomAlertDialog at click time, so a callback
 * set through setICustomAlertDialog after construction still receives clicks; until then clicks go
 * to a no-op. show and hide only toggle the relative layout's visibility, and the setTextView
 * overloads fill in the texts.
 */
package com.quaranix.android.lib;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaranix.android.activity.R;

/**
 * 
 * 自定义窗口操作类
 * 
 *
 */
public class CustomAlertDialog {

	private LinearLayout mAlertDialogLinearLayout;// 确认窗体父窗体
	private RelativeLayout mAlertDialogRelativeLayout;// 确认窗体布局
	private Button mAlertDialogButton;
	private TextView mAlterDialogTitleTextView;// 确认窗体title
	private TextView mAlterDialogMessageTextView;// 确认窗体message
	private TextView mAlterDialogCancelTextView;// 确认窗体取消显示
	private TextView mAlterDialogSureTextView;// 确认窗体确定显示

	/**
	 * 接口
	 */
	public interface ICustomAlertDialog {
		void MyAlterDialogSureTextViewClick();// 确认窗体确定

		void MyAlterDialogCancelTextViewClick();// 确认窗体取消

		void MyAlertDialogButtonClick();// 确认窗体Button
	}

	/**
	 * Default no-op callback, so clicks before setICustomAlertDialog are ignored.
	 */
	public ICustomAlertDialog mICustomAlertDialog = new ICustomAlertDialog() {

		@Override
		public void MyAlterDialogSureTextViewClick() {

		}

		@Override
		public void MyAlterDialogCancelTextViewClick() {

		}

		@Override
		public void MyAlertDialogButtonClick() {

		}
	};

	/**
	 * The view must contain every id looked up here; the button, cancel and confirm views are used
	 * at once, so a missing one throws NullPointerException in this constructor, while a missing
	 * title or message fails later in setTextView.
	 */
	public CustomAlertDialog(View v) {
		// 实例化确认窗体
		mAlertDialogLinearLayout = (LinearLayout) v
				.findViewById(R.id.mAlertDialogLinearLayout);
		// 实例化确认窗体布局
		mAlertDialogRelativeLayout = (RelativeLayout) v
				.findViewById(R.id.mAlertDialogRelativeLayout);
		// 实例截取操作
		mAlertDialogButton = (Button) v.findViewById(R.id.mAlertDialogButton);
		// 确认窗体Button点击事件
		mAlertDialogButton.setOnClickListener(new MyAlertDialogButtonClick());
		// 实例化头部显示
		mAlterDialogTitleTextView = (TextView) v
				.findViewById(R.id.mAlterDialogTitleTextView);
		// 实例化确认窗体message显示
		mAlterDialogMessageTextView = (TextView) v
				.findViewById(R.id.mAlterDialogMessageTextView);
		// 实例取消显示
		mAlterDialogCancelTextView = (TextView) v
				.findViewById(R.id.mAlterDialogCancelTextView);
		// 取消显示点击事件
		mAlterDialogCancelTextView
				.setOnClickListener(new MyAlterDialogCancelTextViewClick());
		// 实例化确定显示
		mAlterDialogSureTextView = (TextView) v
				.findViewById(R.id.mAlterDialogSureTextView);
		// 确定显示点击事件
		mAlterDialogSureTextView
				.setOnClickListener(new MyAlterDialogSureTextViewClick());
	}

	/**
	 * 
	 * 确认窗体内容
	 * 
	 * @param title
	 * @param message
	 * @param cancel
	 * @param sure
	 */
	public void setTextView(String title, String message, String cancel,
			String sure) {
		mAlterDialogTitleTextView.setText(title);
		mAlterDialogMessageTextView.setText(message);
		mAlterDialogCancelTextView.setText(cancel);
		mAlterDialogSureTextView.setText(sure);
	}
	
	public void show(){
		
		// Only the relative layout changes; the outer linear layout keeps whatever visibility it
		// has.
		setAlertDialogRelativeLayoutVisibility(View.VISIBLE);
	}
	
	public void hide(){
		
		// GONE rather than INVISIBLE, so the hidden panel takes no layout space.
		setAlertDialogRelativeLayoutVisibility(View.GONE);
	}
	
	/**
	 * Takes any View visibility constant.
	 */
	public void setAlertDialogRelativeLayoutVisibility(int visibility){
		
		mAlertDialogRelativeLayout.setVisibility(visibility);
	}
	
	/**
	 * 
	 * 确认窗体内容
	 * 
	 * @param title
	 * @param message
	 * @param cancel
	 * @param sure
	 * @param textColor
	 */
	public void setTextView(String title, String message, String cancel,
			String sure, int textColor) {
		mAlterDialogTitleTextView.setText(title);
		mAlterDialogMessageTextView.setText(message);
		mAlterDialogCancelTextView.setText(cancel);
		mAlterDialogSureTextView.setText(sure);
		// The color applies only to the cancel and confirm texts; the title and message keep their
		// colors.
		mAlterDialogCancelTextView.setTextColor(textColor);
		mAlterDialogSureTextView.setTextColor(textColor);
	}

	/**
	 * 
	 * 确认窗体取消事件
	 *
	 */
	class MyAlterDialogCancelTextViewClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// Forwards to whichever callback is set when the click happens.
			mICustomAlertDialog.MyAlterDialogCancelTextViewClick();

		}
	}

	/**
	 * 
	 * 确认窗体确定事件
	 *
	 */
	class MyAlterDialogSureTextViewClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			mICustomAlertDialog.MyAlterDialogSureTextViewClick();
		}
	}

	/**
	 * 
	 * 确认窗体Button点击事件
	 *
	 */
	class MyAlertDialogButtonClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			mICustomAlertDialog.MyAlertDialogButtonClick();
		}
	}

	/**
	 * 接口
	 * 
	 * @param iCustomAlertDialog
	 */
	public void setICustomAlertDialog(ICustomAlertDialog iCustomAlertDialog) {

		// Replaces the callback that all three click listeners forward to.
		this.mICustomAlertDialog = iCustomAlertDialog;
	}

	public LinearLayout getmAlertDialogLinearLayout() {
		return mAlertDialogLinearLayout;
	}

	/**
	 * These setters only swap the stored reference; a replacement view gets no click listener, and
	 * the old view keeps forwarding clicks.
	 */
	public void setmAlertDialogLinearLayout(
			LinearLayout mAlertDialogLinearLayout) {
		this.mAlertDialogLinearLayout = mAlertDialogLinearLayout;
	}

	public RelativeLayout getmAlertDialogRelativeLayout() {
		return mAlertDialogRelativeLayout;
	}

	public void setmAlertDialogRelativeLayout(
			RelativeLayout mAlertDialogRelativeLayout) {
		// Replacing this changes which layout show, hide and
		// setAlertDialogRelativeLayoutVisibility act on.
		this.mAlertDialogRelativeLayout = mAlertDialogRelativeLayout;
	}

	public Button getmAlertDialogButton() {
		return mAlertDialogButton;
	}

	public void setmAlertDialogButton(Button mAlertDialogButton) {
		// A replacement button will not forward clicks, since the listener was attached only in
		// the constructor.
		this.mAlertDialogButton = mAlertDialogButton;
	}

	public TextView getmAlterDialogTitleTextView() {
		return mAlterDialogTitleTextView;
	}

	public void setmAlterDialogTitleTextView(
			TextView mAlterDialogTitleTextView) {
		this.mAlterDialogTitleTextView = mAlterDialogTitleTextView;
	}

	public TextView getmAlterDialogMessageTextView() {
		return mAlterDialogMessageTextView;
	}

	public void setmAlterDialogMessageTextView(
			TextView mAlterDialogMessageTextView) {
		this.mAlterDialogMessageTextView = mAlterDialogMessageTextView;
	}

	public TextView getmAlterDialogCancelTextView() {
		return mAlterDialogCancelTextView;
	}

	public void setmAlterDialogCancelTextView(
			TextView mAlterDialogCancelTextView) {
		this.mAlterDialogCancelTextView = mAlterDialogCancelTextView;
	}

	public TextView getmAlterDialogSureTextView() {
		return mAlterDialogSureTextView;
	}

	public void setmAlterDialogSureTextView(TextView mAlterDialogSureTextView) {
		this.mAlterDialogSureTextView = mAlterDialogSureTextView;
	}
}
