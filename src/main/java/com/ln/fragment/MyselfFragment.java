/*
 * Fills the profile screen and routes its menu rows to other activities. onCreateView inflates the
 * layout, binds the views, attaches this fragment as the click listener, then starts a background
 * thread that calls Basic.inTerfaceLoading.GeRenZhongXin(). The resulting string returns through
 * the handler as a message with what 0. The handler clears the thread field, parses the JSON and,
 * when "success" is "true", GetData fills the name, group, counts, points, avatar and last-course
 * panel. The courseId that GetData stores is the value a later tap on the last-course panel passes
 * to WebViewActivity.
 */
package com.ln.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ln.activity.MyActivityActivity;
import com.ln.activity.MyConnTargetActivity;
import com.ln.activity.MyJiFenActivity;
import com.ln.activity.MyLessonActivity;
import com.ln.activity.MyLoginActivity;
import com.ln.activity.MyReportActivity;
import com.ln.activity.PersonInfoActivity;
import com.ln.activity.QuitActivity;
import com.ln.data.Basic;
import com.ln.hearben.R;
import com.ln.webview.WebViewActivity;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class MyselfFragment extends Fragment implements View.OnClickListener {
	private View view;
	private RelativeLayout ly_DengLuJiLu,ly_HuiBaoJiLu,ly_DangFeiJiaoNa,ly_ShiZhi,ly_WoDeJiFen,ly_WoDeHuoDong,ly_WoDeJieDui,ly_WoDekeCheng,rl_personinfo;
	private TextView name,BuMen,ShuLiang,JiaoSe,JiFen,tv_my_lesson_content,tv_my_lesson_title,tv_my_lesson_no;
	private ImageView iv_quit,Avatar,iv_my_lesson_pic;
	private LinearLayout ly_my_lesson;
	private String courseId;
	private DisplayImageOptions options;
	private Thread thread;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_myself, container, false);
		// Views must be bound before listeners are attached and before the load starts, because
		// both initEvent and the handler's GetData dereference these fields.
		initView();
		initEvent();
		initData();
		return view;
	}
	/**
	 * Configures the ImageLoader singleton and builds the display options. Newest requests run
	 * first (LIFO), disc files are named by MD5, and defaultimg is shown while loading, for an
	 * empty URI and on failure.
	 */
	protected void initOptions() { 
		  ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
		    getActivity()).threadPriority(Thread.NORM_PRIORITY - 2)
		    .denyCacheImageMultipleSizesInMemory()
		    .discCacheFileNameGenerator(new Md5FileNameGenerator())
		    .tasksProcessingOrder(QueueProcessingType.LIFO)
		    .writeDebugLogs().build(); 
		  ImageLoader.getInstance().init(config);
		  options = new DisplayImageOptions.Builder()
		    .showImageOnLoading(R.drawable.defaultimg)
		    .showImageForEmptyUri(R.drawable.defaultimg)
		    .showImageOnFail(R.drawable.defaultimg)
		    .resetViewBeforeLoading(false)
		    .cacheInMemory(true)
		    .cacheOnDisc(true).considerExifParams(false)
		    .build(); 
		}

	/**
	 * A no-argument Handler binds to the Looper of the thread that constructs the fragment, so
	 * handleMessage runs there and can touch the views the worker thread must not.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dropping the reference lets a later initData call start a fresh load. The worker has
			// already sent its only message by the time this runs.
			StopThread();
			if (msg.what == 0) {
				try {
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					// Any value other than "true", or a parse error caught below, leaves the views
					// as the layout defines them.
					if(jsonObject.getString("success").equals("true")){
						GetData(jsonObject);
					}
				} catch (JSONException e) {
					
					e.printStackTrace();
				}

			}
		}
		
	};
	/**
	 * All reads share one try block, so a missing key throws JSONException and leaves every view
	 * after that point unfilled.
	 */
	private void GetData(JSONObject jsonObject) {
		try {
			JSONObject data=jsonObject.getJSONObject("data");
			name.setText(data.getString("Name"));
			// The name is also kept in the shared static field for other screens to read.
			Basic.UserName=data.getString("Name");
			BuMen.setText(data.getString("PartyOrganizationName"));
			ShuLiang.setText(data.getString("CourseNum"));
			JiaoSe.setText(data.getString("PartyTypeName"));
			// PointAmount is shown with two decimals, for example 12.5 becomes "12.50".
			JiFen.setText(LiangWeiWay(data.getDouble("PointAmount")));
			// An empty avatar URL shows the local person icon instead of starting a network load.
			if(data.getString("Avatar").equals("")){
				Avatar.setImageResource(R.drawable.icon_person);
			}else{
				ImageLoader.getInstance().displayImage(data.getString("Avatar"), Avatar,
						options);
			}
			// A JSON null read through getString comes back as the text "null". Only one of
			// tv_my_lesson_no and ly_my_lesson is made visible here.
			if(data.getString("LastLearnmodel").equals("null")){
				tv_my_lesson_no.setVisibility(View.VISIBLE);
			}else{
				ly_my_lesson.setVisibility(View.VISIBLE);
				JSONObject LastLearnmodel=data.getJSONObject("LastLearnmodel");
				// The panel becomes visible only after this is set, so a tap on it carries the
				// course id from the load.
				courseId=LastLearnmodel.getString("CourseId");
				ImageLoader.getInstance().displayImage(LastLearnmodel.getString("Img"), iv_my_lesson_pic,
						options);
				tv_my_lesson_title.setText(LastLearnmodel.getString("CourseName"));
				Log.i("mlog", "CourseName:"+LastLearnmodel.getString("CourseName"));
				tv_my_lesson_content.setText(LastLearnmodel.getString("LastLocationFormat"));
				Log.i("mlog", "LastLocationFormat:"+LastLearnmodel.getString("LastLocationFormat"));
			}
		
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
	}
	/**
	 * Starts at most one load while the thread field is non-null. The blocking call runs off the
	 * handler's thread, and its result crosses back as msg.obj.
	 */
	private void initData() {
		if (thread == null) {
			thread = new Thread() {
				public void run() {
					String result = Basic.inTerfaceLoading.GeRenZhongXin();
					Message msg = new Message();
					msg.what = 0;
					msg.obj = result;
					handler.sendMessage(msg);
				};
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
	 * Every row uses the same listener, and onClick tells them apart by view id.
	 */
	private void initEvent() {
		ly_HuiBaoJiLu.setOnClickListener(this);
		ly_WoDeHuoDong.setOnClickListener(this);
		ly_WoDeJieDui.setOnClickListener(this);
		ly_WoDekeCheng.setOnClickListener(this);
		ly_my_lesson.setOnClickListener(this);
		ly_ShiZhi.setOnClickListener(this);
		ly_DengLuJiLu.setOnClickListener(this);
		ly_DangFeiJiaoNa.setOnClickListener(this);
		rl_personinfo.setOnClickListener(this);
		ly_WoDeJiFen.setOnClickListener(this);
	}

	private void initView() {
		Avatar=(ImageView) view.findViewById(R.id.iv_person_Pic);
		name=(TextView) view.findViewById(R.id.tv_person_Name);
		BuMen=(TextView) view.findViewById(R.id.tv_person_BuMen);
		JiaoSe=(TextView) view.findViewById(R.id.tv_person_JiaoSe);
		JiFen=(TextView) view.findViewById(R.id.tv_person_JiFen);
		ShuLiang=(TextView) view.findViewById(R.id.tv_person_ShuLiang);
		ly_ShiZhi=(RelativeLayout) view.findViewById(R.id.ly_ShiZhi);
		ly_DengLuJiLu=(RelativeLayout) view.findViewById(R.id.ly_DengLuJiLu);
		ly_DangFeiJiaoNa=(RelativeLayout) view.findViewById(R.id.ly_DangFeiJiaoNa);
		ly_WoDeJiFen=(RelativeLayout) view.findViewById(R.id.ly_WoDeJiFen);
		ly_HuiBaoJiLu=(RelativeLayout) view.findViewById(R.id.ly_HuiBaoJiLu);
		ly_WoDeHuoDong=(RelativeLayout) view.findViewById(R.id.ly_WoDeHuoDong);
		ly_WoDeJieDui=(RelativeLayout) view.findViewById(R.id.ly_WoDeJieDui);
		ly_WoDekeCheng=(RelativeLayout) view.findViewById(R.id.ly_WoDekeCheng);
		ly_my_lesson=(LinearLayout) view.findViewById(R.id.ly_my_lesson);
		iv_my_lesson_pic=(ImageView) view.findViewById(R.id.iv_my_lesson_pic);
		tv_my_lesson_title=(TextView) view.findViewById(R.id.tv_my_lesson_title);
		tv_my_lesson_content=(TextView) view.findViewById(R.id.tv_my_lesson_content);
		tv_my_lesson_no=(TextView) view.findViewById(R.id.tv_my_lesson_no);
		rl_personinfo=(RelativeLayout) view.findViewById(R.id.rl_personinfo);
		
	}

	/**
	 * The application context only names the package for each explicit Intent.
	 * Fragment.startActivity launches through the host activity.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.ly_DengLuJiLu:
			startActivity(new Intent(getActivity().getApplicationContext(), MyLoginActivity.class));
			break;
		case R.id.ly_HuiBaoJiLu:
			startActivity(new Intent(getActivity().getApplicationContext(), MyReportActivity.class));
			break;
		case R.id.ly_WoDeHuoDong:
			startActivity(new Intent(getActivity().getApplicationContext(), MyActivityActivity.class));
			break;
		case R.id.ly_WoDeJieDui:
			intent=new Intent(getActivity().getApplicationContext(), MyConnTargetActivity.class);
			// The connected-target screen receives the current user id from the shared
			// Basic.UserId under the key "ID".
			intent.putExtra("ID", Basic.UserId);
			startActivity(intent);
			
			break;
		case R.id.ly_WoDeJiFen:
			startActivity(new Intent(getActivity().getApplicationContext(), MyJiFenActivity.class));
			
			break;
		case R.id.ly_WoDekeCheng:
			startActivity(new Intent(getActivity().getApplicationContext(), MyLessonActivity.class));
			break;
		case R.id.ly_my_lesson:
			intent=new Intent(getActivity().getApplicationContext(), WebViewActivity.class);
			// WebViewActivity is opened here with a CourseId extra and for party fees with a DFJD
			// extra. In both cases "Name" carries the text to show.
			intent.putExtra("CourseId", courseId);
			intent.putExtra("Name", "课程学习");
			startActivity(intent);
			break;
		case R.id.ly_DangFeiJiaoNa:
			intent=new Intent(getActivity().getApplicationContext(), WebViewActivity.class);
			intent.putExtra("DFJD", "DFJD");
			intent.putExtra("Name", "党费缴纳");
			startActivity(intent);
			break;
		case R.id.rl_personinfo:
			startActivity(new Intent(getActivity().getApplicationContext(), PersonInfoActivity.class));
			break;
		case R.id.ly_ShiZhi:
			startActivity(new Intent(getActivity().getApplicationContext(), QuitActivity.class));
			break;
		default:
			break;
		}
		
		
	}
	/**
	 * Uses the pattern "###0.00", which prints at least one integer digit and exactly two decimals
	 * with no grouping. For example, 0.5 becomes "0.50" and 1234.567 becomes "1234.57" under
	 * DecimalFormat's default half-even rounding.
	 */
	public String LiangWeiWay(Double value){
		 DecimalFormat df = new DecimalFormat("###0.00");
		  return df.format(value);
		}
}
