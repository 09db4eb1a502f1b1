/*
 * Drives a header bar that already exists in a given view: a title, a right-hand text, and left
 * and right icons. The constructor finds them by id and attaches listeners that forward clicks to
 * the ICustomNavigation held at click time, a no-op until setICustomNavigation replaces it. The
 * setters pair a visibility change with new content, and the title and right text go through
 * Custom.setTextView for text, color and size.
 */
package com.quaranix.android.lib;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaranix.android.activity.R;

/**
 * 
 * 自定义头部菜单
 * 
 *
 */
public class CustomNavigation {

	private TextView mCustomNavTitleTextView;// Nav头部显示
	private TextView mRightTextView;//右部文字
	private ImageView mCustonLeftImageView;// Nav左部图标显示
	private ImageView mRightImageView;// Nav右部图标显示

	/**
	 * 
	 * Nav接口
	 *
	 */
	public interface ICustomNavigation {
		void mRightImageViewClick();// Nav右部图片点击事件

		void mLeftImageViewClick();// Nav左部点击事件
		
		void mRightTextViewClick();// Nav右部文字点击事件
	}

	/**
	 * Default no-op callback, so clicks before setICustomNavigation are ignored.
	 */
	public ICustomNavigation mICustomNavigation = new ICustomNavigation() {

		@Override
		public void mRightImageViewClick() {

		}

		@Override
		public void mLeftImageViewClick() {

		}
		
		@Override
		public void mRightTextViewClick() {

		}
	};

	
	/**
	 * The view must contain all four ids; the right text and both icons get listeners at once, so
	 * a missing one throws NullPointerException here, while a missing title fails on the first
	 * title update.
	 */
	public CustomNavigation(View v) {
		mCustomNavTitleTextView = (TextView) v
				.findViewById(R.id.mCustomNavTitleTextView);
		mRightTextView = (TextView) v.findViewById(R.id.mRightTextView);
		mRightTextView.setOnClickListener(new MyRightTextViewClickListener());
		mCustonLeftImageView = (ImageView) v
				.findViewById(R.id.mCustonLeftImageView);
		mCustonLeftImageView.setOnClickListener(new MyLeftImageViewClickListener());
		mRightImageView = (ImageView) v.findViewById(R.id.mRightImageView);
		mRightImageView.setOnClickListener(new MyRightImageViewClickListener());
	}
	
	/**
	 * 
	 * Nav头部显示
	 * 
	 * @param navTitle
	 * @param textColor
	 * @param textSize
	 */
	public void setCustomNavTitleTextView(String navTitle,int textColor,float textSize){
		
		Custom.setTextView(mCustomNavTitleTextView, navTitle, textColor, textSize);
	}
	
	public void setRightTextViewVisibility(int visibility){
		
		mRightTextView.setVisibility(visibility);
	}
	
	/**
	 * 
	 * Nav右部显示
	 * @param content
	 * @param textColor
	 * @param textSize
	 * @param visibility
	 */
	public void setRightTextView(String content,int textColor,float textSize,int visibility){
		
		// Visibility is applied first and the text is still written when hidden, so a later
		// visibility change shows the current content.
		setRightTextViewVisibility(visibility);
		
		Custom.setTextView(mRightTextView, content, textColor, textSize);
	}
	
	public void setLeftImageViewVisibility(int visibility){
		mCustonLeftImageView.setVisibility(visibility);
	}
	
	/**
	 * 
	 * Nav左部显示
	 * 
	 * @param resId
	 * @param visibility
	 */
	public void setLeftImageView(int resId, int visibility){
		
		// Same order as the right text: visibility first, then the drawable resource.
		setLeftImageViewVisibility(visibility);
		mCustonLeftImageView.setImageResource(resId);
	}
	
	public void setRightImageViewVisibility(int visibility){
		mRightImageView.setVisibility(visibility);
	}
	
	/**
	 * 
	 * Nav右部图片显示
	 * 
	 * @param resId
	 * @param visibility
	 */
	public void setRightImageView(int resId, int visibility){
		
		// Same order for the right icon.
		setRightImageViewVisibility(visibility);
		
		mRightImageView.setImageResource(resId);
	}

	/**
	 * 
	 * 右部图片事件
	 *
	 */
	class MyRightImageViewClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// Forwards to whichever callback is set when the click happens.
			mICustomNavigation.mRightImageViewClick();
		}
	}

	/**
	 * 
	 * 左部图片事件
	 *
	 */
	class MyLeftImageViewClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			mICustomNavigation.mLeftImageViewClick();
		}
	}
	
	/**
	 * 
	 * 右部文字事件
	 *
	 */
	class MyRightTextViewClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			mICustomNavigation.mRightTextViewClick();
		}
	}

	/**
	 * 
	 * 设置Nav点击事件监听器
	 * 
	 * @param iCustomNavigation
	 */
	public void setICustomNavigation(ICustomNavigation iCustomNavigation) {

		// Replaces the callback that all three click listeners forward to.
		this.mICustomNavigation = iCustomNavigation;
	}

	public TextView getmCustomNavTitleTextView() {
		return mCustomNavTitleTextView;
	}

	public void setmCustomNavTitleTextView(
			TextView mCustomNavTitleTextView) {
		// These setters only swap the stored reference; a replacement view gets no click listener,
		// and for the title the next setCustomNavTitleTextView writes to the new view.
		this.mCustomNavTitleTextView = mCustomNavTitleTextView;
	}

	public TextView getmRightTextView() {
		return mRightTextView;
	}

	public void setmRightTextView(TextView mRightTextView) {
		// A replacement right text view will not forward clicks, since the listener was attached
		// only in the constructor.
		this.mRightTextView = mRightTextView;
	}

	public ImageView getmCustonLeftImageView() {
		return mCustonLeftImageView;
	}

	public void setmCustonLeftImageView(ImageView mCustonLeftImageView) {
		this.mCustonLeftImageView = mCustonLeftImageView;
	}

	public ImageView getmRightImageView() {
		return mRightImageView;
	}

	public void setmRightImageView(ImageView mRightImageView) {
		this.mRightImageView = mRightImageView;
	}
}
