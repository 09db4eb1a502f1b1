/*
 * Holds two row views stacked vertically and measures itself to the height of one, so only the
 * first row is visible. On each tick of mRunnable both rows move up by one row height together.
 * They then snap back to zero and are rebound to the next pair of notices, so the same two views
 * are reused for every turn. setAdapter must come before start, and detaching from the window
 * stops the ticks.
 */
package com.ln.scroll;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.ln.hearben.R;

/**
 * Vertical ticker: shows one notice at a time and every gap ms slides the next one up in
 * animDuration ms (attributes animDuration and gap), wrapping to the first after the last.
 */
public class JDAdverView extends LinearLayout {
	private JDViewAdapter mAdapter;
	private float mAdverHeight = 0f;
	private int mAnimDuration = 1000;
	private int mGap = 2000;
	private View mFirstView;
	private View mSecondView;
	/**
	 * Index of the notice in the visible row. The hidden row always shows the next one, taken
	 * modulo the count.
	 */
	private int mPosition;

	public JDAdverView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.JDAdverView);
		mGap = array.getInteger(R.styleable.JDAdverView_gap, mGap);
		mAnimDuration = array.getInteger(R.styleable.JDAdverView_animDuration, mAnimDuration);
		array.recycle();
	}

	public void setAdapter(JDViewAdapter adapter) {
		mAdapter = adapter;
		removeAllViews();
		mPosition = 0;
		if (mAdapter.getCount() == 0) {
			return;
		}
		mFirstView = mAdapter.getView(this);
		mSecondView = mAdapter.getView(this);
		mAdapter.setItem(mFirstView, mAdapter.getItem(0));
		// With a single notice both rows show it, and start then refuses to run, so nothing moves.
		mAdapter.setItem(mSecondView, mAdapter.getItem(mAdapter.getCount() > 1 ? 1 : 0));
		addView(mFirstView);
		addView(mSecondView);
	}

	/**
	 * Starts turning; a ticker with fewer than two notices stays as it is.
	 */
	public void start() {
		if (mAdapter == null || mAdapter.getCount() < 2) {
			return;
		}
		// Removing first keeps repeated calls to start from queuing a second chain of ticks.
		removeCallbacks(mRunnable);
		postDelayed(mRunnable, mGap);
	}

	private final Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			performSwitch();
			postDelayed(this, mGap);
		}
	};

	private void performSwitch() {
		// mAdverHeight is set in onMeasure, so a tick before the first measure moves the rows by
		// 0.
		ObjectAnimator out = ObjectAnimator.ofFloat(mFirstView, "translationY", mFirstView.getTranslationY() - mAdverHeight);
		ObjectAnimator in = ObjectAnimator.ofFloat(mSecondView, "translationY", mSecondView.getTranslationY() - mAdverHeight);
		AnimatorSet set = new AnimatorSet();
		set.playTogether(out, in);
		set.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// The views go back in place; the first now shows the next notice.
				mFirstView.setTranslationY(0);
				mSecondView.setTranslationY(0);
				// Example: with 3 notices at position 2, the visible row goes to 0 and the hidden
				// row shows 1.
				mPosition = (mPosition + 1) % mAdapter.getCount();
				mAdapter.setItem(mFirstView, mAdapter.getItem(mPosition));
				mAdapter.setItem(mSecondView, mAdapter.getItem((mPosition + 1) % mAdapter.getCount()));
			}
		});
		set.setDuration(mAnimDuration);
		set.start();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// One row is visible: the view is as high as its first row.
		if (mFirstView != null) {
			mAdverHeight = mFirstView.getMeasuredHeight();
			setMeasuredDimension(getMeasuredWidth(), (int) mAdverHeight);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		removeCallbacks(mRunnable);
	}
}
