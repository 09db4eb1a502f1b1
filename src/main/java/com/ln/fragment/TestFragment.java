/*
 * Shows the user's exams as a grid of image cards. onCreateView sets up the image loader, binds
 * the views, shows a loading prompt and starts a background thread that calls
 * Basic.inTerfaceLoading.KaoShi(Basic.UserId). The handler receives the string on its own thread,
 * closes the prompt, clears the thread field and parses it. On success, GetData turns each array
 * element into a TestBean and installs a new Myadapter; otherwise the empty-state panel is shown.
 * Each cell's label text and click target depend on that entry's ExamState.
 */
package com.ln.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ln.activity.TestOfPartyActivity2;
import com.ln.activity.TestResultsActivity;
import com.ln.data.Basic;
import com.ln.data.TestBean;
import com.ln.hearben.R;
import com.ln.webview.WebViewActivity;
import com.quaranix.android.lib.PromptMessage;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestFragment extends Fragment {
	private View view;
	private GridView gview;
	private LinearLayout mLinearLayout;
	private RelativeLayout rl_test_nothing;
	/**
	 * Stays null until GetData replaces it, and the adapter is created only after the list is
	 * built, so getCount always has a list.
	 */
	private List<TestBean> mList = null;
	private Thread thread;
	private Myadapter myAdapter;
	private DisplayImageOptions options;
	private PromptMessage mPromptMessage;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_test, container, false);
		// Runs before initData so that options exists before any cell can be drawn.
		initOptions();
		initView();
		initData();
		return view;
	}
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The prompt opened in initData is closed for every message, whatever the outcome.
			mPromptMessage.CloseLoadingRelativeLayout(0);
			StopThread();
			if (msg.what == 0) {
				try {
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					if(jsonObject.getString("success").equals("true")){
						GetData(jsonObject);
					}else {
						// Only a non-"true" success value shows the empty panel; a JSON parse
						// error just prints its trace.
						rl_test_nothing.setVisibility(View.VISIBLE);
					}
					
					
				} catch (JSONException e) {
					
					e.printStackTrace();
				}

			}
		}
	};

	private void initView() {
		mPromptMessage = new PromptMessage(view.findViewById(R.id.mPromptMessage));
		rl_test_nothing = (RelativeLayout) view.findViewById(R.id.rl_test_nothing);
		mLinearLayout=(LinearLayout) view.findViewById(R.id.ly_test_mLinearLayout);
		gview = (GridView) view.findViewById(R.id.gview);
	}

	private void initData() {
		if (thread == null) {
			// Shown only when a new load starts, and closed when the handler receives the result.
			mPromptMessage.LoadingPrompt(false, "正在加载");
			thread = new Thread() {
				public void run() {
					String result = Basic.inTerfaceLoading.KaoShi(Basic.UserId);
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
	 * The ImageLoader singleton keeps the first configuration it is given and ignores a repeat
	 * init with a logged warning. The options built here, with icon_kaoshimoren as the loading,
	 * empty and failure image, are still rebuilt on each call.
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
				.showImageOnLoading(R.drawable.icon_kaoshimoren)
				.showImageForEmptyUri(R.drawable.icon_kaoshimoren)
				.showImageOnFail(R.drawable.icon_kaoshimoren)
				.resetViewBeforeLoading(false)
				.cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(false)
				.build();
	}

	/**
	 * Builds a new list on each call. An empty array gives an empty grid, but a missing key in any
	 * element skips setAdapter, leaving the grid as it was.
	 */
	private void GetData(JSONObject jsonObject) {
		TestBean mTestBean;
		try {
			mList = new ArrayList<TestBean>();
			JSONArray data = jsonObject.getJSONArray("data");
			if (data.length() > 0) {
				for (int i = 0; i < data.length(); i++) {
					mTestBean = new TestBean();
					JSONObject item = data.getJSONObject(i);
					mTestBean.setCourseId(item.getString("CourseId"));
					mTestBean.setCourseName(item.getString("CourseName"));
					mTestBean.setExaminationId(item.getString("ExaminationId"));
					mTestBean.setExamState(item.getString("ExamState"));
					mTestBean.setImg(item.getString("Img"));
					mList.add(mTestBean);
				}
			}
			myAdapter = new Myadapter();
			gview.setAdapter(myAdapter);
		} catch (JSONException e) {

			e.printStackTrace();
		}

	}

	/**
	 * Caches a cell's child views in its tag so a recycled cell skips findViewById.
	 */
	private static class ViewHolder {
		ImageView iv_img;
		TextView tv_title, tv_detail;
		LinearLayout ll;
	}

	/**
	 * Reads mList by position at draw time; getItem and getItemId carry no data.
	 */
	private class Myadapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View itemview;
			// A null convertView means a new cell to inflate; otherwise the recycled cell and its
			// holder are reused and rebound below.
			if (convertView == null) {
				holder = new ViewHolder();
				itemview = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_test_fragment, null);
				holder.iv_img = (ImageView) itemview.findViewById(R.id.iv_img);
				holder.tv_title = (TextView) itemview.findViewById(R.id.tv_title);
				holder.tv_detail = (TextView) itemview.findViewById(R.id.tv_detail);
				holder.ll = (LinearLayout) itemview.findViewById(R.id.ll);
				itemview.setTag(holder);
			} else {
				itemview = convertView;
				holder = (ViewHolder) itemview.getTag();
			}

			ImageLoader.getInstance().displayImage(mList.get(position).getImg(),
					holder.iv_img, options);
			holder.tv_title.setText(mList.get(position).getCourseName());
			// The background drawable gets alpha 100 of 255, about 39% opacity.
			holder.ll.getBackground().setAlpha(100);// 0~255透明度值
			// States "1" opens course study in WebViewActivity, "2" and "3" open
			// TestOfPartyActivity2 with the CourseId, and "4" opens TestResultsActivity with the
			// ExaminationId.
			if (mList.get(position).getExamState().equals("1")) {//正在学习
				holder.tv_detail.setText("正在学习");
				// The id is copied into a final local so each listener keeps this position's
				// course even after the cell is rebound.
				final String CourseId=mList.get(position).getCourseId();
				holder.tv_detail.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(getActivity().getApplicationContext(), WebViewActivity.class);
						intent.putExtra("CourseId", CourseId);
						intent.putExtra("Name", "课程学习");
						startActivity(intent);
						
					}
				});
				
			}else if (mList.get(position).getExamState().equals("2")) {//开始考试
				holder.tv_detail.setText("开始考试");
				final String CourseId=mList.get(position).getCourseId();
				holder.tv_detail.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(getActivity().getApplicationContext(), TestOfPartyActivity2.class);
						intent.putExtra("CourseId", CourseId);
						startActivity(intent);
					}
				});
			}else if (mList.get(position).getExamState().equals("3")) {//补考
				holder.tv_detail.setText("补考");
				final String CourseId=mList.get(position).getCourseId();
				holder.tv_detail.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(getActivity().getApplicationContext(), TestOfPartyActivity2.class);
						intent.putExtra("CourseId", CourseId);
						startActivity(intent);
					}
				});
			}else if (mList.get(position).getExamState().equals("4")) {//考试合格
				// Passed results use the exam's own id rather than the course id.
				final String ExaminationId=mList.get(position).getExaminationId();
				holder.tv_detail.setText("考试合格");
				holder.tv_detail.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(getActivity().getApplicationContext(), TestResultsActivity.class);
						intent.putExtra("ExaminationId", ExaminationId);
						startActivity(intent);
					}
				});
			}

			// Only the detail label navigates; a tap elsewhere on the cell does nothing.
			itemview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					
				}
			});

			return itemview;
		}
	}
}
