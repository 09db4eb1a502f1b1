/*
 * Static helper that sets a TextView's text, color and size in one call.
 */
package com.quaranix.android.lib;

import android.widget.TextView;

/**
 * 
 * 自定义SDK
 * 
 *
 */
public class Custom {

	public static void setTextView(TextView textView, String content,
			int textColor, float textSize) {
		textView.setText(content);
		textView.setTextColor(textColor);
		textView.setTextSize(textSize);
	}
}
