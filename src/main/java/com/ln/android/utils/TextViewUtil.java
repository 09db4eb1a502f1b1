package com.ln.android.utils;

import android.graphics.Paint;
import android.widget.TextView;

/**
 * Draws a TextView's text struck through or underlined by replacing all of its Paint flags. As a
 * result the two styles never combine, and any other flags are cleared.
 */
public class TextViewUtil {

	/**
	 * 中划线
	 * @param textview
	 */
	public static void setFlagsStrikeThru(TextView textview){
		textview.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
	}
	
	/**
	 * 下划线
	 * @param textview
	 */
	public static void setFlagsUnderline(TextView textview){
		textview.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	}
}
