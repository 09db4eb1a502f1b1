/*
 * Shows the signed-in user's profile. On creation it binds the views, configures the shared image
 * loader and starts one background request, whose JSON reply comes back to the UI thread through
 * handler. The handler hides the loading prompt and clears the thread reference. Only when
 * "success" reads "true" does it pass the reply to GetData, which loads the avatar and fills each
 * text field through showField. Nothing is retried, so a failed or unsuccessful reply leaves the
 * views as the layout defines them.
 */
package com.ln.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ln.data.Basic;
import com.ln.hearben.R;
import com.quaranix.android.lib.PromptMessage;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonInfoActivity extends Activity {
	private LinearLayout ly_return;
	private ImageView iv_Avatar;// 用户头像
	private TextView tv_UserName,// 姓名
			tv_PartyTypeName,// 是否是党员
			tv_SexName,// 姓别
			tv_BirthDay,// 出生年月
			tv_Email,
			tv_Degree,// 学历
			tv_UserNo,// 证件号
			tv_PartyOrganizationName,// 组织名称
			tv_JoinDateTime,// 入党日期
			tv_PositiveTime,// 转正时间
			tv_ReferralUserName;// 介绍人
	private Thread thread;
	private PromptMessage mPromptMessage;
	/**
	 * Built in initOptions and used for every avatar load, so the su drawable appears while
	 * loading, for an empty URI and on failure.
	 */
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personinfo);
		// initView must run before initData, because initData shows the loading prompt through
		// mPromptMessage and the handler later writes into the bound views.
		initView();
		initOptions();
		initData();
	}

	protected void initOptions() {
		// ImageLoader is a process-wide singleton, so this configuration is shared beyond this
		// screen.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);// 初始化
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.su) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.su) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.su) // 设置图片加载或解码过程中发生错误显示的图片
				.resetViewBeforeLoading(false)// 设置图片在下载前是否重置，复位
				.cacheInMemory(true) // 是否緩存都內存中
				.cacheOnDisc(true) // 是否緩存到sd卡上
				.considerExifParams(false) // 是否考慮JPEG圖像EXIF參數（旋轉，翻轉）
				.build();
	}

	private void initView() {
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage));
		ly_return = (LinearLayout) findViewById(R.id.ly_return);
		iv_Avatar = (ImageView) findViewById(R.id.iv_Avatar);
		tv_UserName = (TextView) findViewById(R.id.tv_UserName);
		tv_PartyTypeName = (TextView) findViewById(R.id.tv_PartyTypeName);
		tv_SexName = (TextView) findViewById(R.id.tv_SexName);
		tv_BirthDay = (TextView) findViewById(R.id.tv_BirthDay);
		tv_Email = (TextView) findViewById(R.id.tv_Email);
		tv_Degree = (TextView) findViewById(R.id.tv_Degree);
		tv_UserNo = (TextView) findViewById(R.id.tv_UserNo);
		tv_PartyOrganizationName = (TextView) findViewById(R.id.tv_PartyOrganizationName);
		tv_JoinDateTime = (TextView) findViewById(R.id.tv_JoinDateTime);
		tv_PositiveTime = (TextView) findViewById(R.id.tv_PositiveTime);
		tv_ReferralUserName = (TextView) findViewById(R.id.tv_ReferralUserName);

		ly_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initData() {
		// The null check stops a second request from starting while one is pending; the handler
		// clears the field through StopThread when the reply arrives.
		if (thread == null) {
			mPromptMessage.LoadingPrompt(false, "正在加载");
			thread = new Thread() {
				@Override
				public void run() {
					// Runs off the UI thread; the reply string goes unparsed in message.obj with
					// what 0, the only code the handler acts on.
					String json = Basic.inTerfaceLoading.JiBenXinXi();
					Message message = new Message();
					message.what = 0;
					message.obj = json;
					handler.sendMessage(message);
				}
			};
			if (!thread.isAlive()) {
				thread.start();
			}
		}

	}

	private void StopThread() {
		// Only drops the reference so a later initData call can start a fresh request; by then the
		// thread has already posted its message.
		if (thread != null) {
			thread = null;
		}
	}

	private void GetData(JSONObject json) {
		try {
			JSONObject jsonData = json.getJSONObject("data");
			// A missing "Avatar" key throws here, and the catch below then skips every text field
			// too; an empty string shows the local icon_person instead of calling the loader.
			if(jsonData.getString("Avatar").equals("")){
				iv_Avatar.setImageResource(R.drawable.icon_person);
			}else{
				ImageLoader.getInstance().displayImage(
						jsonData.getString("Avatar"), iv_Avatar, options);
			}
			// showField catches its own JSONException for each field, so one absent key leaves
			// only that view unchanged.
			showField(jsonData, "UserName", tv_UserName);
			showField(jsonData, "PartyTypeName", tv_PartyTypeName);
			showField(jsonData, "SexName", tv_SexName);
			showField(jsonData, "BirthDay", tv_BirthDay);
			showField(jsonData, "Email", tv_Email);
			showField(jsonData, "Degree", tv_Degree);
			showField(jsonData, "UserNo", tv_UserNo);
			showField(jsonData, "PartyOrganizationName", tv_PartyOrganizationName);
			showField(jsonData, "JoinDateTime", tv_JoinDateTime);
			showField(jsonData, "PositiveTime", tv_PositiveTime);
			showField(jsonData, "ReferralUserName", tv_ReferralUserName);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void showField(JSONObject json, String key, TextView textview) {
		try {
			// A JSON null reads back from getString as the text "null", so that case is shown as
			// an empty field rather than the literal word.
			if (json.getString(key).equals("null")) {
				textview.setText("");
			} else {
				textview.setText(json.getString(key));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the activity, so
	 * handleMessage runs on the UI thread and may touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The prompt is closed and the thread reference cleared before parsing, so both happen
			// even when the reply is malformed or reports failure.
			mPromptMessage.CloseLoadingRelativeLayout(0);
			StopThread();
			switch (msg.what) {
			case 0:
				try {
					JSONObject json = new JSONObject(msg.obj.toString());
					if (json.getString("success").equals("true")) {
						GetData(json);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
}
