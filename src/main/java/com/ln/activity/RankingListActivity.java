/*
 * Shows a nine-page ranking screen whose tabs depend on server data. onCreate calls initBaseData,
 * which fetches the base ranking list on a background thread. handler receives the reply on the
 * main thread, GetBaseData parses it, and only then does initPage build the pages. Two listeners
 * keep the ViewPager and the RadioGroup tab strip in step, and setTab scrolls the strip so the
 * chosen tab sits near the screen centre. Each page loads its own data through initData when it is
 * selected.
 */
package com.ln.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ln.common.CommPager;
import com.ln.commonpages.PHBAllPage;
import com.ln.commonpages.ScoreCategoryPage;
import com.ln.commonpages.ScoreManagerPage;
import com.ln.data.BasePaihangBean;
import com.ln.data.Basic;
import com.ln.hearben.R;
import com.quaranix.android.lib.PromptMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankingListActivity extends BasicActivity {
	
	private PromptMessage mPromptMessage;
	private ViewPager vp;
	private RadioGroup radioGroup;
	private Thread thread;
	private ArrayList<CommPager> pages;
	private HorizontalScrollView hvChannel;
	/**
	 * Filled by GetBaseData from the reply's data array; initPage reads its first seven entries,
	 * so it must hold at least seven.
	 */
	List<BasePaihangBean> phbList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rangkinglist);
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage));
		vp = (ViewPager) findViewById(R.id.vp);
		radioGroup = (RadioGroup) findViewById(R.id.rg_menu);
		hvChannel  = (HorizontalScrollView) findViewById(R.id.hvChannel);
		findViewById(R.id.ly_Return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The pages cannot be built here because their ids come from the network; initPage runs
		// later from the handler.
		initBaseData();
	}
	
	private void initPage(){

		pages = new ArrayList<CommPager>();
		pages.add(new ScoreCategoryPage(RankingListActivity.this));
		for(int i = 0; i < 7; i++){
			pages.add(new PHBAllPage(RankingListActivity.this, phbList.get(i).getPointTypeId()));
		}
		// Inserting at index 2 shifts the ranking pages after it, so the final order is: 0
		// ScoreCategoryPage, 1 the page for phbList entry 0, 2 ScoreManagerPage, and 3 to 8 the
		// pages for entries 1 to 6. That makes nine pages, one per button rb0 to rb8.
		pages.add(2, new ScoreManagerPage(RankingListActivity.this));
		
		MyPageAdapter adapter = new MyPageAdapter();
		vp.setAdapter(adapter);
		vp.setCurrentItem(0);
		vp.setOffscreenPageLimit(0);
		// Page 0 is loaded by hand because onPageSelected is not fired for the item shown first.
		pages.get(0).initData();
		
		radioGroup.check(R.id.rb0);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each button id maps to the page of the same index. The page change then comes
				// back through onPageSelected, whose check of the already checked button leaves
				// the group unchanged.
				switch(checkedId){
					case R.id.rb0:
						vp.setCurrentItem(0);
						break;
					case R.id.rb1:
						vp.setCurrentItem(1);
						break;
					case R.id.rb2:
						vp.setCurrentItem(2);
						break;
					case R.id.rb3:
						vp.setCurrentItem(3);
						break;
					case R.id.rb4:
						vp.setCurrentItem(4);
						break;
					case R.id.rb5:
						vp.setCurrentItem(5);
						break;
					case R.id.rb6:
						vp.setCurrentItem(6);
						break;
					case R.id.rb7:
						vp.setCurrentItem(7);
						break;
					case R.id.rb8:
						vp.setCurrentItem(8);
						break;
				}
			}
		});
		
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// initData runs on every selection, not only the first, so each page is asked for
				// its data again whenever it is shown.
				pages.get(position).initData();
				setTab(position);
				switch(position){
					case 0:
						radioGroup.check(R.id.rb0);
						break;
					case 1:
						radioGroup.check(R.id.rb1);
						break;
					case 2:
						radioGroup.check(R.id.rb2);
						break;
					case 3:
						radioGroup.check(R.id.rb3);
						break;
					case 4:
						radioGroup.check(R.id.rb4);
						break;
					case 5:
						radioGroup.check(R.id.rb5);
						break;
					case 6:
						radioGroup.check(R.id.rb6);
						break;
					case 7:
						radioGroup.check(R.id.rb7);
						break;
					case 8:
						radioGroup.check(R.id.rb8);
						break;
				}
				
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
			@Override
			public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
			}
		});
	}
	
	private void initBaseData() {
		if(thread ==null){
			mPromptMessage.LoadingPrompt(false, "正在加载");
			thread = new Thread(){
				public void run() {
					String data = Basic.inTerfaceLoading.BasePaiHang();
					Message message = new Message();
					message.what = 1;
					message.obj = data;
					handler.sendMessage(message);							
				}
			};
			if(!thread.isAlive()){
				thread.start();
			}
		}
	};
	
	/**
	 * Relies on the buttons being the group's direct children in page order. With left 400, width
	 * 120 and a 720-pixel screen, len is 400 + 60 - 360 = 100.
	 */
	private void setTab(int i) {
		//获得当前需要移动到的RadioButton
		RadioButton rb=(RadioButton) radioGroup.getChildAt(i);
		rb.setChecked(true);
		//获得当前需要移动到的RadioButton的左边位置
		int left=rb.getLeft();
		//获得当前需要移动到的RadioButton的宽度
		int width=rb.getMeasuredWidth();
		//获得屏幕宽度
		DisplayMetrics metrics = new DisplayMetrics();
		super.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int screenWidth = metrics.widthPixels;
		//中间值:当前RadioButton左边值加上当前RadioButton宽度的一半再减去屏幕宽度的一半
		int len=left + width/2 - screenWidth/2;
		//滚动到指定位置
		hvChannel.smoothScrollTo(len, 0);
	}
	
	//ViewPager适配器
	private class MyPageAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			return pages.size();
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		@Override
		public Object instantiateItem(ViewGroup container,final int position) {
			View root_view = pages.get(position).getRoot_view();
			container.addView(root_view);
			return root_view;
		}
		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			container.removeView((View) object);
		}

	}
	
	/**
	 * Called only for replies whose success field is the text true; a missing data array is only
	 * printed, and the pages are then never built.
	 */
	protected void GetBaseData(JSONObject object) {
		try {
			JSONArray jsonArray = object.getJSONArray("data");
			Gson gson = new Gson();
			phbList = gson.fromJson(jsonArray.toString(),
					new TypeToken<List<BasePaihangBean>>() {}.getType());
			initPage();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void StopThread(){
		if(thread!=null){
			// Only drops the reference so that initBaseData's null check would let a new request
			// start; the thread itself is not touched.
			thread = null;
		}
	}
	
	/**
	 * Created on the main thread with the activity, so handleMessage runs there and may touch
	 * views. The loading prompt is closed first for every reply, whatever it holds.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			mPromptMessage.CloseLoadingRelativeLayout(0);
			StopThread();
			if(msg.what == 1){
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(msg.obj.toString());
					if(jsonObject.getString("success").equals("true")){
						GetBaseData(jsonObject);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

}
