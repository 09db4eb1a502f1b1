/*
 * checkUpdate shows a non-cancellable progress dialog and starts DownloadApkThread, which streams
 * apkUrl into appName.apk in the app's external downloads folder. The thread never touches views:
 * it stores progress and sends DOWNLOAD, DOWNLOAD_FINISH or DOWNLOAD_FAIL to mHandler. mHandler
 * updates the bar, dismisses the dialog and, on success, starts the installer. The dialog's cancel
 * button sets cancelUpdate, which the read loop checks before every read.
 */
package com.ln.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ln.hearben.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new version's package from the given Url with a progress dialog, then hands the
 * file to the system installer.
 */
public class UpdateManager {

	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;
	private static final int DOWNLOAD_FAIL = 3;

	private Context mContext;
	private String appName;
	private String apkUrl;
	private Activity mActivity;

	private File apkFile;
	private int progress;
	private boolean cancelUpdate = false;
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;

	public UpdateManager(Context context, String appName, String apkUrl, Activity activity) {
		this.mContext = context;
		this.appName = appName;
		this.apkUrl = apkUrl;
		this.mActivity = activity;
	}

	/**
	 * The Handler binds to the looper of the thread that builds the manager. That must be the main
	 * thread, because the messages update the dialog and show toasts.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				mProgress.setProgress(progress);
				break;
			case DOWNLOAD_FINISH:
				mDownloadDialog.dismiss();
				Toast.makeText(mContext, R.string.down_sucess, Toast.LENGTH_SHORT).show();
				installApk();
				break;
			case DOWNLOAD_FAIL:
				mDownloadDialog.dismiss();
				Toast.makeText(mContext, R.string.down_fail, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 下载新版本：显示进度框并开始下载
	 */
	public void checkUpdate() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(R.string.is_downing);
		View v = LayoutInflater.from(mActivity).inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		builder.setView(v);
		// Back and outside touches do not close the dialog, so the negative button is the only way
		// to stop the download.
		builder.setCancelable(false);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The thread sees this flag at its next loop check, stops writing and skips
				// DOWNLOAD_FINISH, so nothing is installed.
				cancelUpdate = true;
			}
		});
		mDownloadDialog = builder.create();
		mDownloadDialog.show();
		new DownloadApkThread().start();
	}

	private class DownloadApkThread extends Thread {
		@Override
		public void run() {
			try {
				File dir = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
				dir.mkdirs();
				apkFile = new File(dir, appName + ".apk");

				HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
				conn.connect();
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				FileOutputStream fos = new FileOutputStream(apkFile);
				int count = 0;
				byte buf[] = new byte[1024];
				int numread;
				while (!cancelUpdate && (numread = is.read(buf)) > 0) {
					count += numread;
					// The value is a percentage of the reported length: 512 KB of 2 MB gives 25.
					// When no length is sent, getContentLength returns -1 and the bar stays at 0.
					progress = length > 0 ? (int) (((float) count / length) * 100) : 0;
					mHandler.sendEmptyMessage(DOWNLOAD);
					fos.write(buf, 0, numread);
				}
				fos.close();
				is.close();
				if (!cancelUpdate) {
					mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
				}
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
			}
		}
	}

	/**
	 * 安装下载的文件
	 */
	private void installApk() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		// A file Uri with the package-archive MIME type lets the system installer pick up the
		// downloaded file.
		i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mActivity.startActivity(i);
	}
}
