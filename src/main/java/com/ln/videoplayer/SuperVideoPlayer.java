/*
 * Joins a VideoView with a MediaController, a loading view and a close button. It tells the page
 * about closing, page switches and the end of playback through VideoPlayCallbackImpl. A Handler on
 * the building thread drives a progress refresh once a second and a three-second timer that hides
 * the controller. hideControllerLater restarts that timer after each play or touch, unless
 * auto-hide is off. loadAndPlay starts both the video and the refresh loop, and only close stops
 * that loop.
 */
package com.ln.videoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.ln.hearben.R;

/**
 * 课程视频播放器：VideoView加控制条，关闭按钮和加载圈
 */
public class SuperVideoPlayer extends RelativeLayout {

	/** 播放器把关闭、全屏切换和播放结束告诉页面 */
	public interface VideoPlayCallbackImpl {
		void onCloseVideo();

		void onSwitchPageType();

		void onPlayFinish();
	}

	private static final int HIDE_DELAY = 3000;

	private VideoView mVideoView;
	private MediaController mMediaController;
	private View mProgressBarView;
	private View mCloseBtnView;
	private VideoPlayCallbackImpl mVideoPlayCallback;
	private boolean mAutoHideController = true;
	private Handler mHandler = new Handler();

	/** 每秒刷新一次时间和进度条 */
	private Runnable mUpdateProgress = new Runnable() {
		@Override
		public void run() {
			mMediaController.setProgress(mVideoView.getCurrentPosition(), mVideoView.getDuration());
			// Reposts itself, so it runs every second until close removes it.
			mHandler.postDelayed(this, 1000);
		}
	};

	private Runnable mHideController = new Runnable() {
		@Override
		public void run() {
			mMediaController.setVisibility(View.GONE);
		}
	};

	public SuperVideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		View.inflate(context, R.layout.super_vodeo_player_layout, this);
		mVideoView = (VideoView) findViewById(R.id.video_view);
		mMediaController = (MediaController) findViewById(R.id.controller);
		mProgressBarView = findViewById(R.id.progressbar);
		mCloseBtnView = findViewById(R.id.video_close_view);
		mMediaController.setMediaControl(new MediaController.MediaControlImpl() {
			@Override
			public void onPlayTurn() {
				if (mVideoView.isPlaying()) {
					pausePlay(true);
				} else {
					mVideoView.start();
					mMediaController.setPlayState(true);
					hideControllerLater();
				}
			}

			@Override
			public void onPageTurn() {
				if (mVideoPlayCallback != null) {
					mVideoPlayCallback.onSwitchPageType();
				}
			}

			@Override
			public void onProgressTurn(int progress) {
				// Turns the bar's percent into milliseconds using long arithmetic, e.g. 25 percent
				// of a 600000 ms video seeks to 150000.
				mVideoView.seekTo((int) ((long) mVideoView.getDuration() * progress / 100));
				mMediaController.setProgress(mVideoView.getCurrentPosition(), mVideoView.getDuration());
			}
		});
		mCloseBtnView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mVideoPlayCallback != null) {
					mVideoPlayCallback.onCloseVideo();
				}
			}
		});
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// The loading view that loadAndPlay showed is hidden once the media is prepared.
				mProgressBarView.setVisibility(View.GONE);
			}
		});
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Shows the play icon; a later tap on it goes through onPlayTurn, which finds the
				// video not playing and starts it again.
				mMediaController.setPlayState(false);
				mMediaController.setVisibility(View.VISIBLE);
				if (mVideoPlayCallback != null) {
					mVideoPlayCallback.onPlayFinish();
				}
			}
		});
	}

	/** 点一下画面显示控制条 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mMediaController.setVisibility(View.VISIBLE);
			hideControllerLater();
		}
		// Consuming every event, ACTION_DOWN included, keeps the rest of the gesture coming to
		// this view.
		return true;
	}

	public void setVideoPlayCallback(VideoPlayCallbackImpl videoPlayCallback) {
		mVideoPlayCallback = videoPlayCallback;
	}

	public void setAutoHideController(boolean autoHideController) {
		mAutoHideController = autoHideController;
		if (!autoHideController) {
			mHandler.removeCallbacks(mHideController);
			mMediaController.setVisibility(View.VISIBLE);
		}
	}

	/** 加载视频，从seekTime毫秒处开始播放 */
	public void loadAndPlay(Uri uri, int seekTime) {
		mProgressBarView.setVisibility(View.VISIBLE);
		mVideoView.setVideoURI(uri);
		// A seek time of zero or less plays from the start.
		if (seekTime > 0) {
			mVideoView.seekTo(seekTime);
		}
		mVideoView.start();
		mMediaController.setPlayState(true);
		// Removing the runnable before posting it keeps a single refresh loop when loadAndPlay is
		// called again.
		mHandler.removeCallbacks(mUpdateProgress);
		mHandler.post(mUpdateProgress);
		hideControllerLater();
	}

	public void pausePlay(boolean isShowController) {
		mVideoView.pause();
		mMediaController.setPlayState(false);
		if (isShowController) {
			// The pending hide is cancelled, so a paused player keeps its controller on screen.
			mHandler.removeCallbacks(mHideController);
			mMediaController.setVisibility(View.VISIBLE);
		}
	}

	/** 当前播放到的位置（秒） */
	public int getCurTime() {
		// Integer division drops the remainder, e.g. 59999 ms gives 59.
		return mVideoView.getCurrentPosition() / 1000;
	}

	public void close() {
		// Both runnables are removed before the VideoView is stopped, so neither reads or changes
		// it afterwards.
		mHandler.removeCallbacks(mUpdateProgress);
		mHandler.removeCallbacks(mHideController);
		mVideoView.stopPlayback();
		mMediaController.setPlayState(false);
	}

	public void setPageType(MediaController.PageType pageType) {
		mMediaController.setPageType(pageType);
	}

	private void hideControllerLater() {
		// Any earlier hide is dropped first, so each call restarts the full three seconds.
		mHandler.removeCallbacks(mHideController);
		if (mAutoHideController) {
			mHandler.postDelayed(mHideController, HIDE_DELAY);
		}
	}
}
