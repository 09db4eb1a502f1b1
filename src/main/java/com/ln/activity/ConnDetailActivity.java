/*
 * Shows the detail of one pairing between two users: both profiles, the pairing type icon and
 * date, and a list of quarterly records that each open DetailNotesActivity. onCreate builds the
 * image options, binds views and reads the UserId and PairingUserId extras, and then initData
 * fetches the detail on a worker thread. The raw text comes back through handler, which parses it
 * and, on success, passes it to GetData. GetData fills the header through Up and then appends one
 * row per record. The thread field marks a load in progress and is cleared by handler.
 */
package com.ln.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ln.data.Basic;
import com.ln.hearben.R;
import com.quaranix.android.lib.PromptMessage;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnDetailActivity extends Activity {
	private RelativeLayout rl_return;
	/**
	 * Non-null only between initData starting a request and handler receiving its reply.
	 */
	private Thread thread;
	private PromptMessage mPromptMessage;
	private RelativeLayout rl_activity_nothing;
	private LinearLayout mLinearLayout;
	/**
	 * Taken from the Intent extras in initView, logged under the "mlog" tag and passed unchanged
	 * to JieDuiXiangQing.
	 */
	private String UserId,PairingUserId;
	/**
	 * Fields without a suffix show the usersModel profile, and fields ending in _h show
	 * pairingUsersModel.
	 */
	private TextView tv_JieDuiRiQi,tv_ConDetail_JieDuiRen,tv_ConDetail_JieDuiren_h,
	tv_ConDetail_XingBie,tv_ConDetail_XingBie_h,tv_ConDetail_GongHao,tv_ConDetail_GongHao_h,
	tv_ConDetail_Data,tv_ConDetail_Data_h,tv_ConDetail_ZhiWu,tv_ConDetail_ZhiWu_h,
	tv_ConDetail_XueLi,tv_ConDetail_XueLi_h;
	/**
	 * iv_mm shows the pairing type icon and is hidden when the type is unknown.
	 */
	private ImageView iv_ConDetail_pic,iv_ConDetail_pic_h,iv_mm;
	private DisplayImageOptions options;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_connection_detal);
		// initOptions runs first so options exists before Up loads avatars, and initView must come
		// before initData, which uses mPromptMessage and the two ids.
		initOptions();
		initView();
		initData();
	}
	/**
	 * Uses the same shared ImageLoader setup as the list screen: newest requests first, with
	 * R.drawable.su as the placeholder and the failure image.
	 */
	protected void initOptions() {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())			
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
				.build();

		ImageLoader.getInstance().init(config);
		// 显示图片的配置
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.su)
				.showImageForEmptyUri(R.drawable.su)
				.showImageOnFail(R.drawable.su)
				.resetViewBeforeLoading(false)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(false)
				.build();
	}
	private void initView() {

		UserId = getIntent().getStringExtra("UserId");
		PairingUserId = getIntent().getStringExtra("PairingUserId");
		
		Log.i("mlog", "UserId:" + UserId);
		Log.i("mlog", "PairingUserId:" + PairingUserId);
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage));
		rl_activity_nothing = (RelativeLayout) findViewById(R.id.rl_activity_nothing);
		mLinearLayout = (LinearLayout) findViewById(R.id.ly_LinearLayout);
		rl_return = (RelativeLayout) findViewById(R.id.rl_return);
		rl_return.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		iv_ConDetail_pic = (ImageView) findViewById(R.id.iv_ConDetail_pic);
		iv_ConDetail_pic_h = (ImageView) findViewById(R.id.iv_ConDetail_pic_h);
		tv_JieDuiRiQi = (TextView) findViewById(R.id.tv_JieDuiRiQi);
		
		tv_ConDetail_JieDuiRen = (TextView) findViewById(R.id.tv_ConDetail_JieDuiRen);
		tv_ConDetail_JieDuiren_h = (TextView) findViewById(R.id.tv_ConDetail_JieDuiren_h);
		
		tv_ConDetail_XingBie = (TextView) findViewById(R.id.tv_ConDetail_XingBie);
		tv_ConDetail_XingBie_h = (TextView) findViewById(R.id.tv_ConDetail_XingBie_h);
		
		tv_ConDetail_GongHao = (TextView) findViewById(R.id.tv_ConDetail_GongHao);
		tv_ConDetail_GongHao_h = (TextView) findViewById(R.id.tv_ConDetail_GongHao_h);
		
		tv_ConDetail_Data = (TextView) findViewById(R.id.tv_ConDetail_Data);
		tv_ConDetail_Data_h = (TextView) findViewById(R.id.tv_ConDetail_Data_h);
		
		tv_ConDetail_ZhiWu = (TextView) findViewById(R.id.tv_ConDetail_ZhiWu);
		tv_ConDetail_ZhiWu_h = (TextView) findViewById(R.id.tv_ConDetail_ZhiWu_h);
		
		tv_ConDetail_XueLi = (TextView) findViewById(R.id.tv_ConDetail_XueLi);
		tv_ConDetail_XueLi_h = (TextView) findViewById(R.id.tv_ConDetail_XueLi_h);
		
		iv_mm = (ImageView) findViewById(R.id.iv_mm);
	}

	/**
	 * Starts one request when none is running; in this activity it is called only from onCreate.
	 */
	private void initData() {
		if (thread == null) {
			mPromptMessage.LoadingPrompt(false, "正在加载");
			thread = new Thread() {
				@Override
				public void run() {
					String str = Basic.inTerfaceLoading.JieDuiXiangQing(UserId,PairingUserId);

					Message message = new Message();
					message.what = 0;
					message.obj = str;
					handler.sendMessage(message);
				}
			};
			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}

	private void StopThread() {
		if (thread != null) {
			thread = null;
		}
	}

	/**
	 * Closes the prompt and clears thread before parsing. A success value of "true" fills the
	 * screen, "false" shows rl_activity_nothing, and any other value leaves the screen unchanged;
	 * a parse failure is only logged.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			mPromptMessage.CloseLoadingRelativeLayout(0);
			StopThread();
			switch (msg.what) {
			case 0:
				JSONObject json;

				try {
					json = new JSONObject(msg.obj.toString());
					if (json.getString("success").equals("true")) {
						GetData(json);

					} else if (json.getString("success").equals("false")) {
						rl_activity_nothing.setVisibility(View.VISIBLE);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			default:
				break;
			}
		}
	};

	/**
	 * Up runs first, so a JSONException in the header skips the whole record list. Rows are
	 * appended to mLinearLayout without clearing it, and an empty PartyPairingRecordList adds
	 * nothing.
	 */
	private void GetData(JSONObject json) {
		JSONObject jsonobject;
		JSONArray jsonarray;
		try {
			jsonobject = json.getJSONObject("data");
			Up(jsonobject);
			jsonarray = jsonobject.getJSONArray("PartyPairingRecordList");
			if (jsonarray.length() > 0) {
				for(int i=0;i<jsonarray.length();i++){
					// After the header is filled, jsonobject is reused for each record.
					jsonobject = jsonarray.getJSONObject(i);
					View v = View.inflate(getApplicationContext(), R.layout.item_conndetail_jidu, null);
					TextView tv_ConDetail_JiDu = (TextView) v.findViewById(R.id.tv_ConDetail_JiDu);
					TextView tv_ConDetail_title = (TextView) v.findViewById(R.id.tv_ConDetail_title);
					TextView tv_ConDetail_data = (TextView) v.findViewById(R.id.tv_ConDetail_data);
					
					// Joins the fields, so a record with Quarter "3" shows its Year, a dash, then
					// 第3季度.
					tv_ConDetail_JiDu.setText(jsonobject.getString("Year")+"-"+ "第"+jsonobject.getString("Quarter")+"季度");
					tv_ConDetail_title.setText(jsonobject.getString("Title"));
					// A JSON null comes back from getString as the text "null", so it is compared
					// as a string and shown as blank.
					if(jsonobject.getString("RecordDateTime").equals("null")){
						tv_ConDetail_data.setText("");
					}else{
						tv_ConDetail_data.setText(jsonobject.getString("RecordDateTime"));
					}
					// Copied to a final local so each row opens its own record.
					final String PartyPairingRecordId = jsonobject.getString("PartyPairingRecordId");
					// Only the title text is clickable, not the whole row.
					tv_ConDetail_title.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent mIntent = new Intent(getApplicationContext(),DetailNotesActivity.class);
							mIntent.putExtra("PartyPairingRecordId", PartyPairingRecordId);
							startActivity(mIntent);
						}
					});
					mLinearLayout.addView(v);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Fills the header from the data object; any missing key throws a JSONException back to
	 * GetData, which stops the remaining work.
	 */
	private void Up(JSONObject obj) throws JSONException{
		
		String strPairingType = obj.getString("PairingType");
		// PairingType "1", "2" and "3" select icon_1, icon_2 and icon_3, and any other value hides
		// iv_mm.
		if("1".equals(strPairingType)){
			iv_mm.setImageResource(R.drawable.icon_1);
		}else if ("2".equals(strPairingType)){
			iv_mm.setImageResource(R.drawable.icon_2);
		}else if ("3".equals(strPairingType)){
			iv_mm.setImageResource(R.drawable.icon_3);
		}else{
			iv_mm.setVisibility(View.GONE);
		}
		
		// Same "null" text check as the record dates, so a null pairing date shows as blank.
		if(obj.getString("PairingDateTime").equals("null")){
			tv_JieDuiRiQi.setText("");
		}else{
			tv_JieDuiRiQi.setText(obj.getString("PairingDateTime"));
		}
		
		
		// usersModel fills the views without a suffix.
		JSONObject usersModel = obj.getJSONObject("usersModel");
		if(usersModel.getString("Avatar")!=null){
			ImageLoader.getInstance().displayImage(usersModel.getString("Avatar"), iv_ConDetail_pic, options);
		}
		tv_ConDetail_JieDuiRen.setText(usersModel.getString("Name"));
		tv_ConDetail_GongHao.setText(usersModel.getString("UserNo"));
		tv_ConDetail_Data.setText(usersModel.getString("BirthDay"));
		tv_ConDetail_XueLi.setText(usersModel.getString("Degree"));
		tv_ConDetail_ZhiWu.setText(usersModel.getString("PositionName"));
		// Sex "1" shows the first label, and every other value, including a JSON null read as
		// "null", shows the second.
		if(usersModel.getString("Sex").equals("1")){
			tv_ConDetail_XingBie.setText("男");
		}else{
			tv_ConDetail_XingBie.setText("女");
		}
		
		
		// pairingUsersModel fills the _h views with the same rules as usersModel.
		JSONObject pairingUsersModel = obj.getJSONObject("pairingUsersModel");
		if(pairingUsersModel.getString("Avatar")!=null){
			ImageLoader.getInstance().displayImage(pairingUsersModel.getString("Avatar"), iv_ConDetail_pic_h, options);
		}
		tv_ConDetail_JieDuiren_h.setText(pairingUsersModel.getString("Name"));
		tv_ConDetail_GongHao_h.setText(pairingUsersModel.getString("UserNo"));
		tv_ConDetail_Data_h.setText(pairingUsersModel.getString("BirthDay"));
		tv_ConDetail_XueLi_h.setText(pairingUsersModel.getString("Degree"));
		tv_ConDetail_ZhiWu_h.setText(pairingUsersModel.getString("PositionName"));
		if(pairingUsersModel.getString("Sex").equals("1")){
			tv_ConDetail_XingBie_h.setText("男");
		}else{
			tv_ConDetail_XingBie_h.setText("女");
		}
	}
}
