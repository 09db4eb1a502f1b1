/*
 * A control bar that passes taps and seeks to a MediaControlImpl and shows whatever state the
 * player gives it. The owner sets the listener with setMediaControl and pushes state through
 * setPlayState, setPageType and setProgress. Until a listener is set, taps and seeks do nothing.
 */
package com.ln.videoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ln.hearben.R;

/**
 * 播放器下方的控制条：播放/暂停、进度条、时间、全屏/退出全屏
 */
public class MediaController extends FrameLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	/** 全屏（EXPAND）或竖屏小窗（SHRINK） */
	public enum PageType {
		EXPAND, SHRINK
	}

	/** 控制条把用户的操作交给播放器 */
	public interface MediaControlImpl {
		void onPlayTurn();

		void onPageTurn();

		void onProgressTurn(int progress);
	}

	private ImageView mPlayImg;
	private ImageView mExpandImg;
	private ImageView mShrinkImg;
	private TextView mTimeTxt;
	private SeekBar mProgressSeekBar;
	private MediaControlImpl mMediaControl;

	public MediaController(Context context, AttributeSet attrs) {
		super(context, attrs);
		View.inflate(context, R.layout.biz_video_media_controller, this);
		mPlayImg = (ImageView) findViewById(R.id.pause);
		mExpandImg = (ImageView) findViewById(R.id.expand);
		mShrinkImg = (ImageView) findViewById(R.id.shrink);
		mTimeTxt = (TextView) findViewById(R.id.time);
		mProgressSeekBar = (SeekBar) findViewById(R.id.media_controller_progress);
		mPlayImg.setOnClickListener(this);
		mExpandImg.setOnClickListener(this);
		mShrinkImg.setOnClickListener(this);
		mProgressSeekBar.setMax(100);
		mProgressSeekBar.setOnSeekBarChangeListener(this);
		setPageType(PageType.SHRINK);
	}

	public void setMediaControl(MediaControlImpl mediaControl) {
		mMediaControl = mediaControl;
	}

	/** 播放中显示暂停按钮，暂停时显示播放按钮 */
	public void setPlayState(boolean playing) {
		mPlayImg.setImageResource(playing ? R.drawable.biz_video_pause : R.drawable.biz_video_play);
	}

	public void setPageType(PageType pageType) {
		// EXPAND shows only the shrink button and SHRINK only the expand button, so exactly one of
		// the two is visible.
		mExpandImg.setVisibility(pageType == PageType.EXPAND ? View.GONE : View.VISIBLE);
		mShrinkImg.setVisibility(pageType == PageType.SHRINK ? View.GONE : View.VISIBLE);
	}

	/** 当前进度（毫秒）和总长（毫秒） */
	public void setProgress(int current, int total) {
		mTimeTxt.setText(format(current) + "/" + format(total));
		// The seek bar holds a percent. The long multiply keeps current times 100 from overflowing
		// int: 90000 of 360000 ms gives 25, and a total of 0 gives 0.
		mProgressSeekBar.setProgress(total > 0 ? (int) (current * 100L / total) : 0);
	}

	private static String format(int ms) {
		int s = ms / 1000;
		// Shows whole seconds only, and minutes do not roll over into hours, e.g. 3700000 ms
		// prints 61:40.
		return String.format("%02d:%02d", s / 60, s % 60);
	}

	@Override
	public void onClick(View v) {
		if (mMediaControl == null) {
			return;
		}
		if (v.getId() == R.id.pause) {
			mMediaControl.onPlayTurn();
		} else {
			mMediaControl.onPageTurn();
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// A seek is reported only when the finger lifts, so dragging the thumb does not seek on
		// every change.
		if (mMediaControl != null) {
			mMediaControl.onProgressTurn(seekBar.getProgress());
		}
	}
}
