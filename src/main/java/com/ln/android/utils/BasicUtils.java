/*
 * Keeps a chosen view above the soft keyboard by scrolling a root view whenever the window's
 * layout changes. Keyboard height is inferred from how much of the root view lies below the
 * visible display frame.
 */
package com.ln.android.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class BasicUtils {

	/**
	 * 软键盘弹出时把root向上滚动，使scrollToView露在键盘上方；键盘收起时滚回原位
	 */
	public static void controlKeyboardLayout(final View root, final View scrollToView, final Activity activity) {
		// The listener is never removed, so it runs on every layout pass for as long as the view
		// tree lives.
		root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect rect = new Rect();
				// 窗口的可见区域，键盘占去的部分不在其中
				activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
				// Example: a root height of 1920 and a visible bottom of 1100 give 820, over the
				// 100-pixel limit.
				int rootInvisibleHeight = root.getRootView().getHeight() - rect.bottom;
				// 不可见部分超过100像素即认为键盘已弹出
				if (rootInvisibleHeight > 100) {
					int[] location = new int[2];
					scrollToView.getLocationInWindow(location);
					// Continuing the example, a view whose bottom is at 1250 needs 150 pixels of
					// scroll; a view that ends above 1100 gives a non-positive value, and the root
					// is left where it is.
					int scrollHeight = (location[1] + scrollToView.getHeight()) - rect.bottom;
					if (scrollHeight > 0) {
						root.scrollTo(0, scrollHeight);
					}
				} else {
					root.scrollTo(0, 0);
				}
			}
		});
	}
}
