/*
 * Covers the internal cache folder and, only while external storage is mounted, the external one.
 * It either sums their file lengths or deletes their contents, with getFolderSize and deleteDir
 * both recursing into subfolders. getFormatSize turns the byte total into the largest unit in
 * which the value is still at least 1.
 */
package com.ln.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 * Size and clearing of the app's cache (the internal cache folder and, when mounted, the external
 * one).
 */
public class DataCleanManager {

	/**
	 * 缓存大小，如 "12.50KB"
	 */
	public String getTotalCacheSize(Context context) throws Exception {
		long cacheSize = getFolderSize(context.getCacheDir());
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			cacheSize += getFolderSize(context.getExternalCacheDir());
		}
		return getFormatSize(cacheSize);
	}

	/**
	 * 清除全部缓存
	 */
	public void clearAllCache(Context context) {
		deleteDir(context.getCacheDir());
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			deleteDir(context.getExternalCacheDir());
		}
	}

	/**
	 * Deletes what the folder holds, keeping the folder itself.
	 */
	private static void deleteDir(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		// A subfolder is emptied first because File.delete removes a folder only when it is empty.
		for (File child : dir.listFiles()) {
			if (child.isDirectory()) {
				deleteDir(child);
			}
			child.delete();
		}
	}

	private static long getFolderSize(File file) {
		long size = 0;
		if (file == null || !file.exists()) {
			return 0;
		}
		File[] fileList = file.listFiles();
		if (fileList == null) {
			// listFiles returns null for a plain file, and that file's own length is then the
			// size.
			return file.length();
		}
		for (File child : fileList) {
			size += child.isDirectory() ? getFolderSize(child) : child.length();
		}
		return size;
	}

	private static String getFormatSize(double size) {
		double kiloByte = size / 1024;
		if (kiloByte < 1) {
			// Below 1024 bytes the whole number is printed, for example 500Byte.
			return (long) size + "Byte";
		}
		double megaByte = kiloByte / 1024;
		if (megaByte < 1) {
			// The value is rounded half up to two places, so 12800 bytes give 12.50KB.
			return new BigDecimal(kiloByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
		}
		double gigaByte = megaByte / 1024;
		if (gigaByte < 1) {
			return new BigDecimal(megaByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
		}
		return new BigDecimal(gigaByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
	}
}
