/*
 * Settings screen that shows the version and the current cache size. From it the user can clear
 * the cache, check for an update, open the about page or help, and log out. Clearing runs on the
 * UI thread after a confirmation dialog. The update check and the logout each run on their own
 * background thread and post the raw reply to one handler, tagged what 0 for the update check and
 * 4 for logout. The handler clears both thread references, closes the loading prompt, then acts on
 * the reply's "success" and "message" fields. A successful logout drops the stored ids and
 * restarts at LoadingActivity.
 */
package com.ln.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ln.data.Basic;
import com.ln.hearben.R;
import com.ln.utils.DataCleanManager;
import com.ln.utils.SysApplication;
import com.ln.utils.UpdateManager;
import com.ln.webview.WebViewActivity;
import com.quaranix.android.lib.PromptMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class QuitActivity extends Activity implements View.OnClickListener {
	private RelativeLayout ly_clean,// 清缓存
			ly_updata,// 更新
			rl_AboutUS,// 关于
			rl_all,// 主界面
			rl_Help;// 帮助
	private TextView tv_quit, tv_updata, tv_number;
	private LinearLayout ly_return;
	private int screenWidth;
	private LayoutInflater inflater;
	private PromptMessage mPromptMessage;
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor mEditor;
	private View view;
	private Dialog dialog;
	private DataCleanManager dataCleanManager;
	private Button btn_Yes, btn_No, btn_YN;// 清除
	/**
	 * Each stays non-null from its start until the handler receives a reply, and so also guards
	 * against launching a second request of the same kind.
	 */
	private Thread updataThread, QuitThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quit);
		initView();
		initEvent();
		// initView must come first, since initData writes into tv_number and uses
		// dataCleanManager, and both are set there.
		initData();

	}

	private void initData() {
		try {
			// Any exception from measuring the cache is caught here, which leaves the label as the
			// layout sets it.
			tv_number.setText(dataCleanManager.getTotalCacheSize(getApplicationContext()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initEvent() {
		ly_return.setOnClickListener(this);
		// ly_clean is bound to R.id.tv_clean, so clicks on that row arrive in onClick under that
		// id.
		ly_clean.setOnClickListener(this);
		ly_updata.setOnClickListener(this);
		rl_AboutUS.setOnClickListener(this);
		tv_quit.setOnClickListener(this);
		rl_Help.setOnClickListener(this);
	}

	private void initView() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenWidth = metric.widthPixels;
		inflater = LayoutInflater.from(this);
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage));
		// mEditor from this file is used on logout to drop the stored ids.
		sharedPreferences = this.getSharedPreferences("UserInfo", MODE_PRIVATE);
		mEditor = sharedPreferences.edit();
		dataCleanManager = new DataCleanManager();
		ly_clean = (RelativeLayout) findViewById(R.id.tv_clean);// 清理缓存
		ly_updata = (RelativeLayout) findViewById(R.id.ly_updata);// 更新
		rl_AboutUS = (RelativeLayout) findViewById(R.id.rl_AboutUS);// 关于
		rl_all = (RelativeLayout) findViewById(R.id.rl_all);// 主界面
		rl_Help = (RelativeLayout) findViewById(R.id.rl_Help);// 帮助

		tv_quit = (TextView) findViewById(R.id.tv_quit);// 退出
		tv_updata = (TextView) findViewById(R.id.tv_updata);// 版本号
		tv_number = (TextView) findViewById(R.id.tv_number);// 缓存大小
		ly_return = (LinearLayout) findViewById(R.id.ly_return);
		tv_updata.setText(Basic.version);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// One listener serves every row, so each case must match the id the view was bound with in
		// initView.
		case R.id.tv_clean:// 清缓存
			ClearDialog("是否清除缓存？");
			break;
		case R.id.ly_updata:// 版本更新
			updataThread();
			break;
		case R.id.rl_AboutUS:// 关于
			// WebViewActivity receives the page title through the "Name" extra.
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("Name", "关于我们");
			startActivity(intent);
			break;
		case R.id.tv_quit:// 退出
			QuitDialog("是否确认退出？");
			break;
		case R.id.rl_Help:// 帮助
			startActivity(new Intent(this, HelpActivity.class));
			break;
		case R.id.ly_return:// 返回
			finish();
			break;
		case R.id.btn_yes:
			try {
				dataCleanManager.clearAllCache(getApplicationContext());
				dialog.dismiss();
				// The label is read before it is refreshed below, so the toast reports the size
				// that was cleared.
				Toast.makeText(getApplicationContext(),
						"清除了" + tv_number.getText().toString() + "缓存", Toast.LENGTH_SHORT)
						.show();
				tv_number.setText(dataCleanManager
						.getTotalCacheSize(getApplicationContext()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.btn_no:
			dialog.dismiss();
			break;
		default:
			break;

		}

	}

	private void updataThread() {
		// Repeated taps while a check is pending do nothing, because the field stays set until the
		// handler calls StopThread.
		if (updataThread == null) {
			mPromptMessage.LoadingPrompt(false, "正在检查");
			updataThread = new Thread() {
				@Override
				public void run() {
					// A blocking call kept off the UI thread; its reply goes to the handler
					// unparsed with what 0.
					String result = Basic.inTerfaceLoading.Upgrade();
					Message message = new Message();
					message.what = 0;
					message.obj = result;
					handler.sendMessage(message);
				}
			};
			if (!updataThread.isAlive()) {
				updataThread.start();
			}
		}
	}

	protected void GetData(JSONObject json) {
		try {
			final JSONObject jsObject = json.getJSONObject("data");
			// Versions are compared as strings, so they match only when the server's VersionCode
			// text equals Basic.VersionCode exactly; for example "12" and "12.0" count as
			// different, and the update dialog opens.
			if (jsObject.getString("VersionCode").equals(Basic.VersionCode)) {
				mPromptMessage.ErrorPrompt("已是最新版本", 1, 1);
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				View view = View.inflate(getApplicationContext(),
						R.layout.dialog_updata, null);
				TextView yes = (TextView) view.findViewById(R.id.tv_yes);
				TextView no = (TextView) view.findViewById(R.id.tv_no);
				builder.setView(view);
				builder.create();
				// The buttons dismiss the dialog that show() returned, and jsObject is final so
				// the yes listener can read the download Url when tapped.
				final AlertDialog alertDialog = builder.show();
				yes.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
						try {
							// "Url" is read only on tap; if the key is absent, the exception is
							// printed and no update starts.
							new UpdateManager(getApplicationContext(), "示例",
									jsObject.getString("Url"), QuitActivity.this)
									.checkUpdate();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				no.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void StopThread() {
		// Both references are cleared whichever message arrived, so after either reply both kinds
		// of request can be started again.
		if (updataThread != null) {
			updataThread = null;
		}
		if (QuitThread != null) {
			QuitThread = null;
		}

	}

	// 退出
	private void QuitDialog(String content) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(getApplicationContext(),
				R.layout.dialog_quit, null);
		TextView yes = (TextView) view.findViewById(R.id.tv_yes);
		TextView no = (TextView) view.findViewById(R.id.tv_no);
		TextView title = (TextView) view.findViewById(R.id.tv_dialogtitle);
		// QuitDialog and ClearDialog use the same dialog_quit layout; only the title text differs.
		title.setText(content);
		builder.setView(view);
		builder.create();
		final AlertDialog alertDialog = builder.show();
		yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				// Logout starts only after the dialog is dismissed, and Quitthread ignores the tap
				// if a logout is already pending.
				Quitthread();
			}
		});
		no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();

			}
		});
	}

	// 清除缓存
	private void ClearDialog(String content) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(getApplicationContext(),
				R.layout.dialog_quit, null);
		TextView yes = (TextView) view.findViewById(R.id.tv_yes);
		TextView no = (TextView) view.findViewById(R.id.tv_no);
		TextView title = (TextView) view.findViewById(R.id.tv_dialogtitle);
		title.setText(content);
		builder.setView(view);
		builder.create();
		final AlertDialog alertDialog = builder.show();
		yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				try {

					// As in onClick, the toast uses the old tv_number text, taken before the label
					// is refreshed on the next statement; the clearing itself runs synchronously
					// on the UI thread.
					dataCleanManager.clearAllCache(getApplicationContext());
					Toast.makeText(getApplicationContext(),
							"清除了" + tv_number.getText().toString() + "缓存", Toast.LENGTH_SHORT)
							.show();
					tv_number.setText(dataCleanManager
							.getTotalCacheSize(getApplicationContext()));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();

			}
		});
	}

	protected void Quitthread() {
		if (QuitThread == null) {
			mPromptMessage.LoadingPrompt(false, "正在退出");
			QuitThread = new Thread() {
				@Override
				public void run() {
					// Runs off the UI thread; the reply is tagged 4 so the handler routes it to
					// the logout branch.
					String result = Basic.inTerfaceLoading.Logout();
					Message message = new Message();
					message.what = 4;
					message.obj = result;
					handler.sendMessage(message);
				}
			};
			if (!QuitThread.isAlive()) {
				QuitThread.start();
			}
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// This cleanup runs before parsing, so a malformed reply still closes the prompt and
			// makes both requests possible again.
			StopThread();// 关闭线程
			mPromptMessage.CloseLoadingRelativeLayout();
			switch (msg.what) {
			case 0:
				try {
					JSONObject json = new JSONObject(msg.obj.toString());
					if (json.getString("success").equals("true")) {
						// A successful reply whose message is the same up-to-date text GetData
						// uses is only shown as a prompt; any other success goes to GetData, which
						// compares the versions itself.
						if (json.getString("message").equals("已是最新版本")) {
							mPromptMessage.ErrorPrompt(
									json.getString("message"), 1, 1);
						} else
							GetData(json);
					} else if (json.getString("success").equals("false")) {
						mPromptMessage.ErrorPrompt(json.getString("message"), 1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 4:
				try {
					JSONObject json = new JSONObject(msg.obj.toString());
					if (json.getString("success").equals("true")) {
						try {
							// In SharedPreferences.Editor, putting null removes the key, so after
							// commit neither id is stored; commit writes synchronously before the
							// screens are left below.
							Basic.UserId = "";
							mEditor.putString("userId", null);
							mEditor.putString("PartyOrganizationId", null);
							mEditor.commit();
						 } catch (Exception e) {
						 e.printStackTrace();
						}
						SysApplication.getInstance().close();
						Intent intent = new Intent(getApplicationContext(),
								LoadingActivity.class);
						startActivity(intent);
						finish();
					} else if (json.getString("success").equals("false")) {
						mPromptMessage.ErrorPrompt(json.getString("message"), 1);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	/**
	 * 清除数据缓存
	 */
	private void DataCleanDialog() {
		view = getLayoutInflater().inflate(R.layout.dialog_bottom2,
				new LinearLayout(this), false);
		// 这里增加一个完全透明的theme
		dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		wl.y = metric.widthPixels;
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		// 设置显示位置
		dialog.onWindowAttributesChanged(wl);
		// 设置点击外围解散
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		btn_Yes = (Button) view.findViewById(R.id.btn_yes);
		btn_No = (Button) view.findViewById(R.id.btn_no);
		btn_YN = (Button) view.findViewById(R.id.btn_yn);
		btn_Yes.setOnClickListener(this);
		btn_No.setOnClickListener(this);
		btn_YN.setOnClickListener(this);
	}

}
