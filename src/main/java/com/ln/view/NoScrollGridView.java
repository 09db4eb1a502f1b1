/*
 * Changes only the height spec passed to GridView's measuring, and leaves width and all other
 * behaviour to GridView.
 */
package com.ln.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView inside a scroll view: it measures itself as tall as all its rows, so that the scroll view
 * scrolls through every cell that the adapter holds.
 */
public class NoScrollGridView extends GridView {

	public NoScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The top two bits of a MeasureSpec hold its mode, so the largest size it can carry is
		// Integer.MAX_VALUE >> 2. AT_MOST with that size lets the grid take the full height of all
		// its rows.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
