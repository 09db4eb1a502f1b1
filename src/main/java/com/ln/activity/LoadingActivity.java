/*
 * Runs the login screen. It records the device id, prepares the form, and fills the shared Basic
 * fields with version, platform and serial data, including two prebuilt parameter strings. A login
 * calls Basic.inTerfaceLoading.Loading on a background thread with the encrypted password, and the
 * response comes back through a main-thread Handler. On success the handler saves the user's ids
 * and credentials to the "UserInfo" preferences, sets the Basic fields, and opens MainActivity. If
 * a saved userId exists, the form is pre-filled and login starts automatically.
 */
package com.ln.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.ln.data.Basic;
import com.ln.hearben.MainActivity;
import com.ln.hearben.R;
import com.ln.utils.DesAdoNet;
import com.ln.utils.GetVersionInfoUtils;
import com.ln.utils.SysApplication;
import com.quaranix.android.lib.PromptMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadingActivity extends Activity implements View.OnClickListener {

	private Button btn_Loading;
	private PromptMessage mPromptMessage;
	private EditText et_Loading_UserName;
	private EditText et_Loading_Password;
	/**
	 * This is non-null while a login is in flight; Loading ignores new requests until the handler
	 * clears it.
	 */
	private Thread thread;
	private String password;
	private String userName;
	private SharedPreferences.Editor mEditor;
	private SharedPreferences sharedPreferences;
	private String deviceId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_loading);
		// 获取唯一的设备识别码
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// The device id is read before initView because the automatic login that initView may
		// start passes it along.
		deviceId = tm.getDeviceId();
		SysApplication.getInstance().addActivity(this);
		initView();
		initEvent();
		// 版本信息
		Basic.version = GetVersionInfoUtils.getCurVersion(getApplicationContext());
		// 版本号
		Basic.VersionCode = "" + GetVersionInfoUtils.getCurVCode(getApplicationContext());
		// 客户端平台信息
		Basic.platform = "android";
		// 客户端平台版本信息
		Basic.platformVersion = GetVersionInfoUtils.getPhoneSdk();
		// 序列号
		Basic.sn = GetVersionInfoUtils.encryptBySHA1(GetVersionInfoUtils
				.getDeviceUUID(getApplicationContext()));
		// Both strings carry the same pairs. DefaultParameters starts with "&" so it can be
		// appended to a URL that already has a query. DefaultParametersAsQuery starts with "?" so
		// it can begin one, for example "?sn=...&platform=android&...".
		Basic.DefaultParameters = "&sn=" + Basic.sn + "&platform="
				+ Basic.platform + "&platformVersion="
				+ Basic.platformVersion + "&version=" + Basic.version
				+ "&VersionCode=" + Basic.VersionCode;
		Basic.DefaultParametersAsQuery = "?sn=" + Basic.sn + "&platform="
				+ Basic.platform + "&platformVersion="
				+ Basic.platformVersion + "&version=" + Basic.version
				+ "&VersionCode=" + Basic.VersionCode;
	}

	/**
	 * 关闭软键盘
	 */
	private void closeInputMethod() {
		// isActive() with no argument reports whether any view is using the input method. The
		// password field's window token is used because any view in this window works for hiding
		// the keyboard.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		boolean isOpen = imm.isActive();
		if (isOpen) {
			imm.hideSoftInputFromWindow(
					et_Loading_Password.getWindowToken(), 0); // 强制隐藏键盘
		}
	}

	/**
	 * 开辟新线程处理登录
	 * 
	 * @param userName
	 *            登录用户名
	 * @param password
	 *            密码
	 * @param clientDevice
	 *            登录设备
	 * @param deviceId
	 *            设备识别码
	 */
	private void Loading(final String userName, final String password,
			final String clientDevice, final String deviceId) {
		closeInputMethod();
		// Repeated taps while a request is running are ignored because the thread reference is
		// still set.
		if (thread == null) {
			mPromptMessage.LoadingPrompt(false, "正在登入");
			// The network call runs off the main thread, and its outcome is posted back to the
			// handler, because only the main thread may touch the views.
			thread = new Thread() {
				@Override
				public void run() {
					try {
						String str = Basic.inTerfaceLoading.Loading(userName,
								password, clientDevice, deviceId);
						Message message = new Message();
						// what=1 carries the raw response text. A failure sends what=0, which the
						// handler only handles by closing the prompt and clearing the thread.
						message.what = 1;
						message.obj = str;
						handler.sendMessage(message);
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(0);
					}
				}
			};
			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}

	/**
	 * 停止登陆线程
	 */
	private void stopThread() {
		// This only drops the reference so the next Loading call can start a new thread; it does
		// not interrupt a thread that is still running.
		if (thread != null) {
			thread = null;
		}
	}

	/**
	 * The handler is created during field initialisation on the main thread, so handleMessage runs
	 * there too.
	 */
	private Handler handler = new Handler() {

		private String mObj;

		@Override
		public void handleMessage(Message msg) {
			// The prompt is closed and the thread is cleared for every message, so the user can
			// try again after any outcome.
			mPromptMessage.CloseLoadingRelativeLayout();
			stopThread();
			switch (msg.what) {
			case 1:
				mObj = msg.obj.toString();
				try {
					JSONObject obj = new JSONObject(mObj);
					// Android's JSONObject.getString converts a boolean to "true" or "false", so
					// this test works whether the server sends success as a boolean or as a
					// string.
					if (obj.getString("success").equals("true")) {
						Log.i("mlog", "登录成功");
						JSONObject data = obj.getJSONObject("data");

						String userId = data.getString("UserId");
						String PartyOrganizationId = data
								.getString("PartyOrganizationId");
						boolean IsSuperAdministrator = data
								.getBoolean("IsSuperAdministrator");

						// The preference writes have their own try, so a failure there still lets
						// the login proceed to set Basic and open the main screen.
						try {
							mEditor.putString("userId", userId).commit();
							mEditor.putString("PartyOrganizationId",
									PartyOrganizationId).commit();
							mEditor.putString("UserName",
									et_Loading_UserName.getText()
											.toString()).commit();
							// What is stored is the text typed into the password field, encrypted,
							// not anything taken from the response.
							mEditor.putString("Password", DesAdoNet.EncryptAsDoNet(
									et_Loading_Password.getText()
											.toString(), "PLACEHLD")).commit();
						} catch (Exception e) {
							e.printStackTrace();
						}

						Basic.UserId = userId;
						Basic.PartyOrganizationId = PartyOrganizationId;
						Basic.IsSuperAdministrator = IsSuperAdministrator;

						Intent intent = new Intent(getBaseContext(),
								MainActivity.class);
						startActivity(intent);
					} else {
						Log.i("mlog", "登录失败");
						// The server's "message" text is shown to the user as the failure reason.
						mPromptMessage.ErrorPrompt(obj.getString("message"), 1);
					}
				} catch (JSONException e) {
					// Malformed JSON or a missing key ends here and is only logged, so the user
					// sees no error prompt.
					Log.i("mlog", "接口出现异常");
					e.printStackTrace();
				}
				break;
			}
		}
	};

	private void initEvent() {
		btn_Loading.setOnClickListener(this);
	}

	private void initView() {
		sharedPreferences = getSharedPreferences("UserInfo",
				Context.MODE_PRIVATE);
		mEditor = sharedPreferences.edit();
		btn_Loading = (Button) findViewById(R.id.btn_Loading);
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromprMessage));
		et_Loading_UserName = (EditText) findViewById(R.id.et_Loading_UserName);
		et_Loading_Password = (EditText) findViewById(R.id.et_Loading_Password);

		// A stored userId is the sign of an earlier successful login, and it triggers automatic
		// login with the saved credentials.
		String userId = sharedPreferences.getString("userId", null);
		String PartyOrganizationId = sharedPreferences.getString(
				"PartyOrganizationId", null);
		String UserName = sharedPreferences.getString("UserName", null);
		String Password = sharedPreferences.getString("Password", null);
		Log.i("mlog", "userId:" + userId);
		Log.i("mlog", "PartyOrganizationId:" + PartyOrganizationId);
		Log.i("mlog", "UserName:" + UserName);
		if (null != userId) {
			Basic.UserId = userId;
			Basic.PartyOrganizationId = PartyOrganizationId;
			SysApplication.getInstance().addActivity(this);
			et_Loading_UserName.setText(UserName);
			try {
				// The saved password is decrypted to fill the field and then encrypted again for
				// the request, which matches what a manual login sends.
				Password = DesAdoNet.DecryptDoNet(Password, "PLACEHLD");
				et_Loading_Password.setText(Password);
				Loading(UserName, DesAdoNet.EncryptAsDoNet(Password,
						"PLACEHLD"), "Android", deviceId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_Loading:
			// The account is checked before the password. Only a completely empty field is
			// rejected, so whitespace passes.
			if (et_Loading_UserName.getText().toString().equals("")) {
				mPromptMessage.ErrorPrompt("请输入账号", 1);
			} else if (et_Loading_Password.getText().toString().equals("")) {
				mPromptMessage.ErrorPrompt("请输入密码", 1);
			} else {
				try {
					// Only the password is encrypted before sending; the user name is sent as
					// typed.
					password = DesAdoNet.EncryptAsDoNet(
							et_Loading_Password.getText().toString(),
							"PLACEHLD");
					userName = et_Loading_UserName.getText().toString();
					Loading(userName, password, "Android", deviceId);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}
}
