/*
 * Shows loading and error prompts in an overlay inside a given view. A common outer layout holds
 * two inner panels: a loading panel with a spinner or finished image plus text, and an error panel
 * with its own text. Each prompt makes the outer layout visible and picks one inner panel. The
 * close methods post a Runnable on a new Handler that hides the outer layout after a delay.
 * Because the no-argument Handler binds to the calling thread's Looper, these methods must run on
 * a thread that has one, normally the main thread. Later calls do not cancel a pending hide, so a
 * timer started by an earlier prompt still hides the layout when it fires.
 */
package com.quaranix.android.lib;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaranix.android.activity.R;

/**
 * 
 * 加载信息类
 *
 */
public class PromptMessage {

	public RelativeLayout mPromptMessageLoadingRelativeLayout;// 加载信息布局
    public RelativeLayout mPromptMessageRelativeLayout;// 加载信息布局
	public ProgressBar mPromptMessageProgressBar; // 加载信息圆圈
	public ImageView mPromptMessageImageView;   // 加载信息显示
	public ImageView mPromptMessageFaceImageView; //加载信息笑脸显示
	public TextView mPromptMessageTextView; //加载信息文字显示
	public RelativeLayout mPromptRelativeLayout;//加载信息错误布局
	public TextView mErrorMsgTextView;//加载信息错误显示文字

	public PromptMessage(View v) {
        mPromptMessageLoadingRelativeLayout = (RelativeLayout) v
				.findViewById(R.id.mPromptMessageLoadingRelativeLayout);
        mPromptMessageRelativeLayout = (RelativeLayout) v
                .findViewById(R.id.mPromptMessageRelativeLayout);
		mPromptMessageProgressBar = (ProgressBar) v
				.findViewById(R.id.mPromptMessageProgressBar);
		mPromptMessageImageView = (ImageView) v
				.findViewById(R.id.mPromptMessageImageView);
		mPromptMessageFaceImageView = (ImageView) v.findViewById(R.id.mPromptMessageFaceImageView);
		mPromptMessageTextView = (TextView) v.findViewById(R.id.mPromptMessageTextView);
		mPromptRelativeLayout = (RelativeLayout) v.findViewById(R.id.mPromptRelativeLayout);
		mErrorMsgTextView = (TextView) v.findViewById(R.id.mErrorMsgTextView);
	}

	public void LoadingPrompt(boolean show,String msg) {

        mPromptMessageLoadingRelativeLayout.setVisibility(View.VISIBLE);
        mPromptMessageRelativeLayout.setVisibility(View.VISIBLE);

        mPromptRelativeLayout.setVisibility(View.GONE);

		// msg must be non-null, because it is compared with equals below.
		mPromptMessageTextView.setText(msg);

		// show true means loading finished: the image replaces the spinner and the overlay closes
		// after 2 seconds; false keeps the spinner with no timer, so another call must close it.
		if (show) {
			mPromptMessageImageView.setVisibility(View.VISIBLE);
			mPromptMessageProgressBar.setVisibility(View.GONE);

			CloseLoadingRelativeLayout(2);
		} else {
			mPromptMessageProgressBar.setVisibility(View.VISIBLE);
			mPromptMessageImageView.setVisibility(View.GONE);
		}

		// Empty text hides the text view, and a later non-empty msg shows it again.
		if (msg.equals("")) {
			mPromptMessageTextView.setVisibility(View.GONE);
		} else {
			mPromptMessageTextView.setVisibility(View.VISIBLE);
		}

	}
	
	public void ErrorPrompt(String msg){
		
		mPromptMessageLoadingRelativeLayout.setVisibility(View.VISIBLE);
        mPromptMessageRelativeLayout.setVisibility(View.GONE);

		mPromptRelativeLayout.setVisibility(View.VISIBLE);
		mErrorMsgTextView.setText(msg);

		// The one-argument error prompt always closes after a fixed 1000 ms.
		CloseLoadingRelativeLayout();
	}

    public void CloseLoadingRelativeLayout(){

        Handler mHandler = new Handler();

        mHandler.postDelayed(new Runnable() {
            public void run() {

                mPromptMessageLoadingRelativeLayout.setVisibility(View.GONE);
            }
        }, 1000);
    }

	
	/**
	 * seconds is multiplied in int arithmetic, so 3 becomes 3000 ms. Zero or a negative
	 * value hides on the next message loop pass.
	 */
	public void CloseLoadingRelativeLayout(int seconds){

        Handler mHandler = new Handler();

        // Values above 2147483 overflow the int product; for example 2147484 gives a negative
        // delay, so the hide runs on the next pass.
        mHandler.postDelayed(new Runnable() {
            public void run() {
            	
            	mPromptMessageLoadingRelativeLayout.setVisibility(View.GONE);
            }
        }, seconds * 1000);
    }
	
	public void ErrorPrompt(String msg,int seconds){
		
		mPromptMessageLoadingRelativeLayout.setVisibility(View.VISIBLE);
        mPromptMessageRelativeLayout.setVisibility(View.GONE);

		mPromptRelativeLayout.setVisibility(View.VISIBLE);
		mErrorMsgTextView.setText(msg);

		CloseLoadingRelativeLayout(seconds);
		
	}
	
	public void ErrorPrompt(String msg,int seconds,int faceType){
		
		// The face is set before the panel is shown; any faceType other than 1 or 2 keeps the
		// current image.
		setFaceImageView(faceType);
		
		mPromptMessageLoadingRelativeLayout.setVisibility(View.VISIBLE);
        mPromptMessageRelativeLayout.setVisibility(View.GONE);

		mPromptRelativeLayout.setVisibility(View.VISIBLE);
		mErrorMsgTextView.setText(msg);

		CloseLoadingRelativeLayout(seconds);
		
	}
	
	public void setFaceImageView(int faceType){
		
		switch(faceType){
		case 1:
			mPromptMessageFaceImageView.setImageResource(R.drawable.smile);
			break;
		case 2:
			mPromptMessageFaceImageView.setImageResource(R.drawable.face);
		}
	}
}
