/*
 * Shows the pairing partners of the user whose ID comes in the intent extra "ID", one row per
 * partner. onCreate sets up the image loader, binds the views, then starts a background thread
 * that calls Basic.inTerfaceLoading.JieDuiLianXiById and posts the JSON text to a handler on the
 * main thread. The handler closes the loading prompt, clears the thread reference and parses the
 * reply. A "success" of "true" shows the list and has GetData inflate the rows, while "false" or
 * an empty "data" array shows the empty-state layout instead. Tapping a row opens
 * ConnDetailActivity, and its message button opens CommunicationListActivity.
 */
package com.ln.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

public class ConnTargetActivity extends Activity{

	private RelativeLayout 	rl_activity_nothing;				//无数据时显示的内容
	private LinearLayout 	mLinearLayout;
	private PromptMessage  	mPromptMessage;
	private LinearLayout 	ly_return;
	/**
	 * Sent to the server, passed on to ConnDetailActivity and compared with Basic.UserId to decide
	 * whether rows get a message button.
	 */
	private String 			userId;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conntarget);
		// Order matters: initView reads userId and creates mPromptMessage, and initData uses both;
		// options must exist before GetData shows avatars.
		initOptions();
		initView();
		initData();
		
	}

	/**
	 * Built once in initOptions and reused for every avatar in GetData.
	 */
	private DisplayImageOptions options;
	protected void initOptions(){
		// Initializes the process-wide ImageLoader singleton; LIFO order loads the most recently
		// requested images first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
			.threadPriority(Thread.NORM_PRIORITY - 2)
			.denyCacheImageMultipleSizesInMemory()
			.discCacheFileNameGenerator(new Md5FileNameGenerator())
			.tasksProcessingOrder(QueueProcessingType.LIFO)
			.writeDebugLogs()
			.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
		options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.su) //设置图片在下载期间显示的图片
			.showImageForEmptyUri(R.drawable.su)//设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.drawable.su) //设置图片加载/解码过程中错误时候显示的图片
			.resetViewBeforeLoading(false)  // 设置图片在加载前是否重置、复位
			.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
			.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
			.considerExifParams(false)
			.build();
	};
	
	private void initView() {
		userId=this.getIntent().getStringExtra("ID");
		
		mPromptMessage=new PromptMessage(findViewById(R.id.mPromptMessage));
		rl_activity_nothing=(RelativeLayout)findViewById(R.id.rl_activity_nothing);
		mLinearLayout=(LinearLayout)findViewById(R.id.ly_activity_mLinearLayout);
		ly_return=(LinearLayout)findViewById(R.id.ly_return);
		ly_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
	}

	private void initData() {
		// The null check keeps a single request in flight; the handler nulls the field after the
		// reply, so a later call would start a new request.
		if(thread==null){
			mPromptMessage.LoadingPrompt(false, "正在加载");
			thread= new Thread(){
				@Override
				public void run() {
					// The network call runs off the main thread, and its reply travels as the
					// message object with what 0.
					String value=Basic.inTerfaceLoading.JieDuiLianXiById(userId);
					Message message=new Message();
					message.what=0;
					message.obj=value;
					handler.sendMessage(message);
				}
			};
			if(!thread.isAlive()){
				thread.start();
			}
		}
	}
	
	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * views.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			mPromptMessage.CloseLoadingRelativeLayout(0);
			StopThread();
			if(msg.what==0){
				try {
					JSONObject jb=new JSONObject(msg.obj.toString());
					// Any "success" value other than "true" or "false" leaves both the list and
					// the empty state hidden.
					if(jb.getString("success").equals("true")){
						mLinearLayout.setVisibility(View.VISIBLE);
						GetData(jb);	
					}else if (jb.getString("success").equals("false")) {
						rl_activity_nothing.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
	private Thread thread;
	private void StopThread() {
		if(thread!=null){
			thread=null;
		}
	}

	/**
	 * Parses the "data" array. A JSONException on any row stops the loop, and rows added before it
	 * stay on screen.
	 */
	private void GetData(JSONObject obj) {
		try {
			JSONArray jArray=obj.getJSONArray("data");
			if(jArray.length()>0){
				
				for(int i=0;i<jArray.length();i++){
					JSONObject job=jArray.getJSONObject(i);
					 View view=View.inflate(getApplicationContext(), R.layout.item_jieduilianxi,null);
					 LinearLayout ly_Message=(LinearLayout)view.findViewById(R.id.ly_Message);
					 ImageView iv_JieDuiDuiXiang_Pic=(ImageView)view.findViewById(R.id.iv_JieDuiDuiXiang_Pic);
					 TextView tv_JieDuiDuiXiang_Name=(TextView)view.findViewById(R.id.tv_JieDuiDuiXiang_Name);
					 TextView tv_JieDuiDuiXiang_Sex=(TextView)view.findViewById(R.id.tv_JieDuiDuiXiang_Sex);
					 TextView tv_JieDuiDuiXiang_Number=(TextView)view.findViewById(R.id.tv_JieDuiDuiXiang_Number);
					 TextView tv_JieDuiDuiXiang_Year=(TextView)view.findViewById(R.id.tv_JieDuiDuiXiang_Year);
					 TextView tv_JieDuiDuiXiang_Data=(TextView)view.findViewById(R.id.tv_JieDuiDuiXiang_Data);
					 if(job.getString("PairingAvatar")!=null){
						 ImageLoader.getInstance().displayImage(job.getString("PairingAvatar"), iv_JieDuiDuiXiang_Pic, options);
					 }

					 
					 // Final so the two click listeners created for this row capture this row's
					 // partner ID.
					 final String PairingUserId= job.getString("PairingUserId");
					 // The message button is shown only when userId equals Basic.UserId. INVISIBLE
					 // keeps its space, so the rows stay aligned.
					 if(!Basic.UserId.equals(userId)){
						 ly_Message.setVisibility(View.INVISIBLE);
					 }
					 ly_Message.setOnClickListener(new View.OnClickListener() {
						 @Override
						 public void onClick(View v) {
							 // Stored in the shared static before launch, alongside the same ID in
							 // the intent.
							 Basic.ToUserId = PairingUserId;
							 Intent intent = new Intent(ConnTargetActivity.this, CommunicationListActivity.class);
							 intent.putExtra("Type", "1");
							 intent.putExtra("PairingUserId", PairingUserId);
							 startActivity(intent);
						 }
					 });
					 tv_JieDuiDuiXiang_Name.setText(job.getString("PairingName"));
					 tv_JieDuiDuiXiang_Sex.setText(job.getString("PairingSexName"));
					 tv_JieDuiDuiXiang_Number.setText(job.getString("PairingUserNo"));
					 tv_JieDuiDuiXiang_Year.setText(job.getString("PairingUserBirthDay"));
					 // A JSON null arrives from org.json getString as the text "null", so it is
					 // shown as blank.
					 if(job.getString("PairingDateTime").equals("null")){
						 tv_JieDuiDuiXiang_Data.setText("");
					 }else{
						 tv_JieDuiDuiXiang_Data.setText(job.getString("PairingDateTime"));
					 }
					  view.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							 Intent intent=new Intent(getApplicationContext(),ConnDetailActivity.class);
							 intent.putExtra("PairingUserId",PairingUserId);
							 intent.putExtra("UserId",  userId);
							 startActivity(intent);
						}
					});
					 // Rows are appended in the same order as the array.
					 mLinearLayout.addView(view);
				}
				
			}else{
				// An empty array gives the same empty state as a "success" of "false".
				rl_activity_nothing.setVisibility(View.VISIBLE);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	
}
