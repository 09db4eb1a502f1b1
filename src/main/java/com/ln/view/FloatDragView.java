/*
 * Creates a 56 dp TextView pinned to the parent's bottom right, with margins of half and twice its
 * size, adds it to the parent and returns it. Dragging moves it by translation and leaves its
 * layout params alone.
 */
package com.ln.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ln.hearben.R;

/**
 * A round "返回" button floating over a page. It follows the finger when dragged and calls its
 * click listener when tapped without moving.
 */
public class FloatDragView {

	public static View addFloatDragView(Activity activity, RelativeLayout parent,
			View.OnClickListener clickListener) {
		final TextView floatView = new TextView(activity);
		floatView.setText("返回");
		floatView.setTextColor(Color.WHITE);
		floatView.setGravity(Gravity.CENTER);
		floatView.setBackgroundResource(R.drawable.back_float);
		floatView.setOnClickListener(clickListener);

		int size = (int) (56 * activity.getResources().getDisplayMetrics().density);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.rightMargin = size / 2;
		params.bottomMargin = size * 2;
		parent.addView(floatView, params);

		floatView.setOnTouchListener(new View.OnTouchListener() {
			private float lastX, lastY;
			private boolean moved;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Uses raw screen coordinates, because the view moves under the finger and
					// view-relative ones would shift with it.
					lastX = event.getRawX();
					lastY = event.getRawY();
					moved = false;
					break;
				case MotionEvent.ACTION_MOVE:
					float dx = event.getRawX() - lastX;
					float dy = event.getRawY() - lastY;
					// A 5 pixel slop tells a tap from a drag. Once moved is set, every later move
					// follows the finger.
					if (moved || Math.abs(dx) > 5 || Math.abs(dy) > 5) {
						moved = true;
						v.setTranslationX(v.getTranslationX() + dx);
						v.setTranslationY(v.getTranslationY() + dy);
						lastX = event.getRawX();
						lastY = event.getRawY();
					}
					break;
				case MotionEvent.ACTION_UP:
					// A drag is not a click.
					if (moved) {
						// Returning true consumes the ACTION_UP, so the view's own handling never
						// sees it and the click listener is not called after a drag.
						return true;
					}
					break;
				}
				// Returning false lets the view handle the event itself, which gives a tap its
				// pressed state and its click.
				return false;
			}
		});
		return floatView;
	}
}
