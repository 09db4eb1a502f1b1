/*
 * Static helpers that read the installed package's version, the OS release and a device string,
 * and hash text with SHA-1. The version helpers catch lookup errors and return an empty name or
 * code 0 instead.
 */
package com.ln.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;

import java.security.MessageDigest;

/**
 * Version and device information that the client sends with every request.
 */
public class GetVersionInfoUtils {

	/**
	 * 版本名称
	 */
	public static String getCurVersion(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			return info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 版本号
	 */
	public static int getCurVCode(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			return info.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 系统版本
	 */
	public static String getPhoneSdk() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * 设备唯一标识
	 */
	public static String getDeviceUUID(Context context) {
		String androidId = Settings.Secure.getString(
				context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Plain concatenation of the build serial and ANDROID_ID, with no separator between them.
		return Build.SERIAL + androidId;
	}

	/**
	 * SHA1 摘要，十六进制
	 */
	public static String encryptBySHA1(String str) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			byte[] bytes = digest.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// Masking with 0xff makes negative bytes print as two hex digits, so a successful
				// result is 40 lowercase characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
