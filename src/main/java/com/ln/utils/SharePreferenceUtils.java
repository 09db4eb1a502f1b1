/*
 * Both methods open the same private preferences file. A value written by setString is what
 * getString later returns, or defValue when the key was never written.
 */
package com.ln.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存字符串的工具类（排行榜数据等）
 */
public class SharePreferenceUtils {

	private static final String FILE_NAME = "config";

	public static String getString(Context context, String key, String defValue) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		return sp.getString(key, defValue);
	}

	public static void setString(Context context, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		sp.edit().putString(key, value).commit();
	}
}
