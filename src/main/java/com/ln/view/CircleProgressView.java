/*
 * Draws a determinate ProgressBar as a ring: a grey full circle, a red arc for getProgress() out
 * of getMax(), and the percent in the middle. onDraw never calls super, so the platform's own bar
 * is not drawn.
 */
package com.ln.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 圆形进度条：灰色圆环上画出红色的已完成部分，中间显示百分比（课程列表的学习进度）
 */
public class CircleProgressView extends ProgressBar {

	private Paint mRingPaint;
	private Paint mTextPaint;
	private RectF mOval = new RectF();

	public CircleProgressView(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		setIndeterminate(false);
		setMax(100);
		float density = context.getResources().getDisplayMetrics().density;
		mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mRingPaint.setStyle(Paint.Style.STROKE);
		mRingPaint.setStrokeWidth(3 * density);
		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setColor(Color.rgb(240, 21, 1));
		mTextPaint.setTextSize(10 * density);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		float stroke = mRingPaint.getStrokeWidth();
		// Insetting by the stroke width keeps the thick ring inside the view's bounds.
		mOval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
		mRingPaint.setColor(Color.rgb(220, 220, 220));
		canvas.drawArc(mOval, 0, 360, false, mRingPaint);
		mRingPaint.setColor(Color.rgb(240, 21, 1));
		// Starts at -90 degrees, the top, and sweeps clockwise; progress 25 of 100 sweeps 90
		// degrees, ending at the right side.
		canvas.drawArc(mOval, -90, 360f * getProgress() / getMax(), false, mRingPaint);
		// Shifting by half of ascent plus descent centres the text vertically in the view.
		float y = getHeight() / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
		canvas.drawText(getProgress() + "%", getWidth() / 2f, y, mTextPaint);
	}
}
