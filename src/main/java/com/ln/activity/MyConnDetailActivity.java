/*
 * Shows the details of one pairing between two users. initView reads the intent extras and binds
 * the views, then initData fetches the record through Basic.inTerfaceLoading.JieDuiXiangQing on a
 * worker thread. The raw reply goes to a main-thread Handler. The Handler parses the JSON and
 * passes it to GetData: Up fills the header and the two profile columns, then GetData appends one
 * row per pairing record. onCreate calls initOptions, then initView, then initData, because
 * initData needs mPromptMessage from initView and avatar display needs the ImageLoader set up in
 * initOptions.
 */
package com.ln.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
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

public class MyConnDetailActivity extends Activity {
	private LinearLayout mLinearLayout;
	private String UserId;
	private String PairingUserId;
	/**
	 * Views ending in "_h" show pairingUsersModel; the unsuffixed views show usersModel.
	 */
	private ImageView iv_ConDetail_pic,iv_ConDetail_pic_h,iv_mm;
	private TextView tv_ConDetail_JieDuiRen,tv_ConDetail_XingBie;
	private TextView tv_ConDetail_GongHao,tv_ConDetail_Data;
	private TextView tv_ConDetail_ZhiWu,tv_ConDetail_XueLi;
	private TextView tv_JieDuiRiQi;
	private RelativeLayout rl_return,rl_activity_nothing;
	private TextView tv_NoParty,tv_Party;
	private TextView tv_ConDetail_JieDuiren_h,tv_ConDetail_XingBie_h;
	private TextView tv_ConDetail_GongHao_h,tv_ConDetail_Data_h;
	private TextView tv_ConDetail_ZhiWu_h,tv_ConDetail_XueLi_h;
	/**
	 * Non-null while a load is pending; initData starts nothing while it is set, and the handler
	 * clears it when the reply arrives.
	 */
	private Thread thread;
	private PromptMessage mPromptMessage;

	/**
	 * The three setup calls run in this order because each one relies on state the previous one
	 * prepared.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connection_detal);
		initOptions();
        initView();
        initData();

	}

	private DisplayImageOptions options;
	/**
	 * Initialises the shared ImageLoader singleton and builds the avatar display options, using
	 * R.drawable.su as the loading, empty-URI and failure image.
	 */
	protected void initOptions(){
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs() // Remove for release app
				.build();//开始构建
		ImageLoader.getInstance().init(config);
		this.options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.su) //设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.su)//设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.su)  //设置图片加载/解码过程中错误时候显示的图片
				.resetViewBeforeLoading(false)  //设置图片在下载前是否重置，复位
				.cacheInMemory(true) //设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) //设置下载的图片是否缓存在SD卡中
				.considerExifParams(false)  //是否考虑JPEG图像EXIF参数（旋转，翻转）
				.build();//构建完成
	}


	/**
	 * Created as a field while the activity is constructed on the main thread, so handleMessage
	 * runs where views may be changed.
	 */
	private Handler handler=new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The prompt is hidden and the thread reference cleared before parsing, so a parse
			// failure still leaves the screen usable and allows another load.
			mPromptMessage.CloseLoadingRelativeLayout(0);
			StopThread();

			if(msg.what==0){
				try {
					JSONObject data=new JSONObject(msg.obj.toString());
					// "success" is compared as text: "true" fills the screen, "false" shows the
					// empty-state layout, and any other value leaves both unchanged.
					if(data.getString("success").equals("true"))
					{
						GetData(data);
					}else if(data.getString("success").equals("false"))
					{
						rl_activity_nothing.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	private void initView(){
		// UserId is only logged here; the request itself uses Basic.UserId together with
		// PairingUserId.
		UserId= this.getIntent().getStringExtra("UserId");
		PairingUserId= this.getIntent().getStringExtra("PairingUserId");

		Log.i("mlog","UserId:"+UserId);
		Log.i("mlog","PairingUserId:"+PairingUserId);

		// Must be built before initData runs, because initData shows the loading prompt through
		// it.
		mPromptMessage=new PromptMessage(findViewById(R.id.mPromptMessage));
		rl_activity_nothing=(RelativeLayout)findViewById(R.id.rl_activity_nothing);
		mLinearLayout=(LinearLayout)findViewById(R.id.ly_LinearLayout);
		rl_return=(RelativeLayout)findViewById(R.id.rl_return);
		rl_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		iv_ConDetail_pic = (ImageView)findViewById(R.id.iv_ConDetail_pic);
		iv_ConDetail_pic_h = (ImageView)findViewById(R.id.iv_ConDetail_pic_h);
		tv_JieDuiRiQi = (TextView)findViewById(R.id.tv_JieDuiRiQi);

		tv_ConDetail_JieDuiRen = (TextView)findViewById(R.id.tv_ConDetail_JieDuiRen);
		tv_ConDetail_JieDuiren_h= (TextView)findViewById(R.id.tv_ConDetail_JieDuiren_h);

		tv_ConDetail_XingBie = (TextView)findViewById(R.id.tv_ConDetail_XingBie);
		tv_ConDetail_XingBie_h= (TextView)findViewById(R.id.tv_ConDetail_XingBie_h);

		tv_ConDetail_GongHao = (TextView)findViewById(R.id.tv_ConDetail_GongHao);
		tv_ConDetail_GongHao_h= (TextView)findViewById(R.id.tv_ConDetail_GongHao_h);

		tv_ConDetail_Data = (TextView)findViewById(R.id.tv_ConDetail_Data);
		tv_ConDetail_Data_h= (TextView)findViewById(R.id.tv_ConDetail_Data_h);

		tv_ConDetail_ZhiWu = (TextView)findViewById(R.id.tv_ConDetail_ZhiWu);
		tv_ConDetail_ZhiWu_h= (TextView)findViewById(R.id.tv_ConDetail_ZhiWu_h);

		tv_ConDetail_XueLi = (TextView)findViewById(R.id.tv_ConDetail_XueLi);
		tv_ConDetail_XueLi_h= (TextView)findViewById(R.id.tv_ConDetail_XueLi_h);

		iv_mm= (ImageView)findViewById(R.id.iv_mm);
	}
	private void initData() {
		if (thread == null) {
			mPromptMessage.LoadingPrompt(false,"正在加载");
			thread = new Thread() {
				@Override
				public void run() {
					String data;

					// The Type extra decides argument order: "1" puts Basic.UserId first and
					// PairingUserId second, and any other value swaps them.
					if(getIntent().getStringExtra("Type").equals("1")){
						data = Basic.inTerfaceLoading.JieDuiXiangQing(Basic.UserId,PairingUserId);
					}
					else{
						data = Basic.inTerfaceLoading.JieDuiXiangQing(PairingUserId,Basic.UserId);
					}
					Message msg = new Message();
					msg.what = 0;
					msg.obj = data;
					// Hands the reply string to the main thread; handleMessage calls toString on
					// it before parsing.
					handler.sendMessage(msg);
				}
			};
			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}
	/**
	 * 停止线程
	 */
	private void StopThread() {
		if (thread != null)
			thread = null;
	}
	
	
	
	/**
	 * Fills the header through Up, then inflates one item_conndetail_jidu row per entry of
	 * PartyPairingRecordList. A record with Year "Y" and Quarter "3" is labelled "Y-第3季度".
	 */
	private void GetData(JSONObject data) {
		try {
			JSONObject data2 = data.getJSONObject("data");
			Up(data2);
			JSONArray jsonArray = data2.getJSONArray("PartyPairingRecordList");
			
			if(jsonArray.length() > 0){
				for (int i = 0; i < jsonArray.length(); i++) {
					final JSONObject record = jsonArray.getJSONObject(i);
					View view = View.inflate(getApplicationContext(),R.layout.item_conndetail_jidu, null);
					TextView tv_ConDetail_JiDu = (TextView)view.findViewById(R.id.tv_ConDetail_JiDu);
					TextView tv_ConDetail_title = (TextView)view.findViewById(R.id.tv_ConDetail_title);
					TextView tv_ConDetail_data = (TextView)view.findViewById(R.id.tv_ConDetail_data);
					tv_ConDetail_JiDu.setText(record.getString("Year")+"-第"+record.getString("Quarter")+"季度");
					tv_ConDetail_title.setText(record.getString("Title"));
					// The server sends a missing value as the literal text "null", which is shown
					// as an empty field.
					if(record.getString("RecordDateTime").equals("null")){
						tv_ConDetail_data.setText("");
					}else{
						tv_ConDetail_data.setText(record.getString("RecordDateTime"));
					}
					// Copied into a final local for each row, so every title's click listener
					// opens DetailNotesActivity with its own record id.
					final String PartyPairingRecordId=record.getString("PartyPairingRecordId");
					tv_ConDetail_title.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getApplicationContext(),DetailNotesActivity.class);
							intent.putExtra("PartyPairingRecordId",PartyPairingRecordId);
							startActivity(intent);
						}
					});
					// Rows are appended without clearing mLinearLayout, so each GetData call adds
					// to the existing rows.
					mLinearLayout.addView(view);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Sets the type icon from PairingType: 1 gives icon_1, 2 gives icon_2, and any other number
	 * gives icon_3. It also shows the pairing date and fills both profile columns; a missing key
	 * throws JSONException, which GetData catches.
	 */
	private void Up(JSONObject data) throws JSONException {
		int pairingType=data.getInt("PairingType");
		if (pairingType==1){
			iv_mm.setImageResource(R.drawable.icon_1);
		}else if (pairingType==2){
			iv_mm.setImageResource(R.drawable.icon_2);
		}else {
			iv_mm.setImageResource(R.drawable.icon_3);
		}

		if(data.getString("PairingDateTime").equals("null")){
			tv_JieDuiRiQi.setText("");
		}else{
			tv_JieDuiRiQi.setText(data.getString("PairingDateTime"));
		}

		JSONObject usersModel=data.getJSONObject("usersModel");
		if (usersModel.getString("Avatar")!=null){
			ImageLoader.getInstance().displayImage(usersModel.getString("Avatar"),iv_ConDetail_pic,options);
		}
		IsNull(tv_ConDetail_JieDuiRen,usersModel.getString("Name"));
		IsNull(tv_ConDetail_GongHao,usersModel.getString("UserNo"));
		IsNull(tv_ConDetail_Data,usersModel.getString("BirthDay"));
		IsNull(tv_ConDetail_XueLi,usersModel.getString("Degree"));
		IsNull(tv_ConDetail_ZhiWu,usersModel.getString("PositionName"));
		// Sex "1" is shown as 男; any other text, including "null", is shown as 女.
		if(usersModel.getString("Sex").equals("1")){
			tv_ConDetail_XingBie.setText("男");
		}else{
			tv_ConDetail_XingBie.setText("女");
		}


		// Same steps as for usersModel, but written into the "_h" views and the second avatar
		// image.
		JSONObject pairingUsersModel=data.getJSONObject("pairingUsersModel");
		if (pairingUsersModel.getString("Avatar")!=null){
			ImageLoader.getInstance().displayImage(pairingUsersModel.getString("Avatar"),iv_ConDetail_pic_h,options);
		}
		IsNull(tv_ConDetail_JieDuiren_h,pairingUsersModel.getString("Name"));
		IsNull(tv_ConDetail_GongHao_h,pairingUsersModel.getString("UserNo"));
		IsNull(tv_ConDetail_Data_h,pairingUsersModel.getString("BirthDay"));
		IsNull(tv_ConDetail_XueLi_h,pairingUsersModel.getString("Degree"));
		IsNull(tv_ConDetail_ZhiWu_h,pairingUsersModel.getString("PositionName"));
		if(pairingUsersModel.getString("Sex").equals("1")){
			tv_ConDetail_XingBie_h.setText("男");
		}else{
			tv_ConDetail_XingBie_h.setText("女");
		}
	}
	/**
	 * Shows the literal text "null" as an empty field and any other text unchanged.
	 */
	private void IsNull(TextView textView,String data) {
		if(data.equals("null")){
			textView.setText("");
		}else{
			textView.setText(data);
		}
	}
}
