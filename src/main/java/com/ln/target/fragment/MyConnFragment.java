/*
 * Same flow as the other paired-user list fragment, but the worker calls JieDuiDuiXiang and every
 * screen it opens gets Type "1". onCreateView inflates the layout, configures the image loader,
 * binds the views and starts one background load. The handler turns the reply into rows through
 * GetData or shows the empty panel.
 */
package com.ln.target.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ln.activity.CommunicationListActivity;
import com.ln.activity.MyConnDetailActivity;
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

public class MyConnFragment extends Fragment {

	private View view;
	private LinearLayout ly_return;
	private RelativeLayout rl_activity_nothing;
	private PromptMessage mPromptMessage;
	private DisplayImageOptions options;
	/**
	 * Guards initData: while it is set, no further load thread is created.
	 */
	private Thread thread;
	private LinearLayout mLinearLayout;
	/**
	 * Host activity's "ID" extra, passed on as "UserId" to the detail screen.
	 */
	private String ID;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_conn_t, container, false);
		initOptions();
		// initView must come after inflation and before initData, which uses the prompt it builds.
		initView();
		initData();
		return view;
	}
	protected void initOptions() {
		// 初始化ImageLoader
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getActivity()).threadPriority(Thread.NORM_PRIORITY - 2)// 设置加载线程的优先级
				.denyCacheImageMultipleSizesInMemory()
				// 当同一个Uri获取不同大小的图片，缓存到内存时，只缓存一个。默认会缓存多个不同的大小的相同图片
				.discCacheFileNameGenerator(new Md5FileNameGenerator())// 设置缓存文件的名字
				.tasksProcessingOrder(QueueProcessingType.LIFO)// 设置图片下载和显示的工作队列排序
				.writeDebugLogs()
				.build();// 开始构建
		// Called on each view creation; the singleton must be initialised before GetData calls
		// displayImage.
		ImageLoader.getInstance().init(config);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.su) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.su)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.su) // 设置图片加载或解码过程中发生错误显示的图片
				.resetViewBeforeLoading(false) // 设置图片在下载前是否重置，复位
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.considerExifParams(false) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.build();// 构建完成
	}
	private void initView() {
		ID = getActivity().getIntent().getStringExtra("ID");
		mPromptMessage = new PromptMessage(view.findViewById(R.id.mPromptMessage));
		rl_activity_nothing = (RelativeLayout) view.findViewById(R.id.rl_NoActivity);
		mLinearLayout = (LinearLayout) view.findViewById(R.id.mListLinearLayout);
	}
	private void initData() {
		if (thread==null) {
			mPromptMessage.LoadingPrompt(false, "正在加载");
			thread = new Thread(){
				public void run() {
					// Runs off the main thread because the call blocks; its result is sent
					// unchanged as message 0.
					String Result = Basic.inTerfaceLoading.JieDuiDuiXiang();
					Message msg = new Message();
					msg.what = 0;
					msg.obj = Result;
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
	private void StopThread () {
		if (thread!=null) {
			thread = null;
		}
	}
	/**
	 * handleMessage runs on the looper of the thread that created this handler, so the views below
	 * are updated there and not on the worker.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// Clearing the thread reference lets a later initData start a fresh load.
			mPromptMessage.CloseLoadingRelativeLayout(0);
			StopThread();
			// A reply that arrives after the fragment has left its activity has nothing to show.
			if (getActivity() == null) {
				return;
			}
			if (msg.what==0) {
				try {
					JSONObject object = new JSONObject(msg.obj.toString());
					// Only "true" or "false" are acted on; a different value shows neither the
					// list nor the empty panel.
					if (object.getString("success").equals("true")) {
						mLinearLayout.setVisibility(View.VISIBLE);
						GetData(object);
					}else if (object.getString("success").equals("false")) {
						rl_activity_nothing.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	};
	
	/**
	 * Appends one inflated row per "data" entry; zero entries reveal the empty panel, and a parse
	 * error midway keeps the rows built so far.
	 */
	private void GetData(JSONObject object) {
		try {
			JSONArray jsonArray = object.getJSONArray("data");
			if (jsonArray.length()>0) {
				for (int j = 0; j < jsonArray.length(); j++) {
					JSONObject item = jsonArray.getJSONObject(j);
					View view = View.inflate(getActivity().getApplicationContext(), R.layout.item_jieduilianxi, null);
					LinearLayout ly_Message = (LinearLayout) view.findViewById(R.id.ly_Message);
					ImageView iv_JieDuiDuiXiang_Pic = (ImageView) view.findViewById(R.id.iv_JieDuiDuiXiang_Pic);
					TextView tv_JieDuiDuiXiang_Name = (TextView) view.findViewById(R.id.tv_JieDuiDuiXiang_Name);
					TextView tv_JieDuiDuiXiang_Sex = (TextView) view.findViewById(R.id.tv_JieDuiDuiXiang_Sex);
					TextView tv_JieDuiDuiXiang_Number = (TextView) view.findViewById(R.id.tv_JieDuiDuiXiang_Number);
					TextView tv_JieDuiDuiXiang_Year = (TextView) view.findViewById(R.id.tv_JieDuiDuiXiang_Year);
					TextView tv_JieDuiDuiXiang_Data = (TextView) view.findViewById(R.id.tv_JieDuiDuiXiang_Data);
					if (item.getString("PairingAvatar")!=null) {
						ImageLoader.getInstance().displayImage(item.getString("PairingAvatar"), iv_JieDuiDuiXiang_Pic, options);
					}
					tv_JieDuiDuiXiang_Name.setText(item.getString("PairingName"));
					tv_JieDuiDuiXiang_Sex.setText(item.getString("PairingSexName"));
					tv_JieDuiDuiXiang_Number.setText(item.getString("PairingUserNo"));
					tv_JieDuiDuiXiang_Year.setText(item.getString("PairingUserBirthDay"));
					// A JSON null comes back from getString as "null", which is replaced by empty
					// text; for example "PairingDateTime": null shows nothing.
					if (item.getString("PairingDateTime").equals("null")) {
						tv_JieDuiDuiXiang_Data.setText("");
					}else {
						tv_JieDuiDuiXiang_Data.setText(item.getString("PairingDateTime"));
					}
					// Overrides the earlier birthday setText so that a "null" value is blanked.
					if (item.getString("PairingUserBirthDay").equals("null")) {
						tv_JieDuiDuiXiang_Year.setText("");
					}else {
						tv_JieDuiDuiXiang_Year.setText(item.getString("PairingUserBirthDay"));
					}
					// Captured by both listeners; each row keeps its own id.
					final String PairingUserId = item.getString("PairingUserId");
					ly_Message.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Sets the shared static target id before opening the message list
							// with Type "1".
							Basic.ToUserId = PairingUserId;
							Intent intent = new Intent(getActivity().getApplicationContext(),CommunicationListActivity.class);
							intent.putExtra("Type", "1");
							intent.putExtra("PairingUserId", PairingUserId);
							startActivity(intent);
						}
					});
					// A tap on the rest of the row opens the detail screen, carrying this row's id
					// and the host's ID.
					view.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity().getApplicationContext(),MyConnDetailActivity.class);
							intent.putExtra("PairingUserId", PairingUserId);
							intent.putExtra("Type", "1");
							intent.putExtra("UserId", ID);
							startActivity(intent);					
						}
					});
					mLinearLayout.addView(view);
				}
			}else {
				rl_activity_nothing.setVisibility(View.VISIBLE);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
