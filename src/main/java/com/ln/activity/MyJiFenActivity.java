/*
 * Shows a user's point totals and point records for a chosen year. onCreate binds the views,
 * builds a year list in a popup (this also sets year to the current year) and requests the current
 * year. Picking a year clears the rows, drops the pending request and asks for that year. Each
 * request gets a sequence number that travels in msg.arg1, so the main-thread Handler ignores any
 * reply except the newest. GetData writes the two totals, then one row per record.
 */
package com.ln.activity;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ln.data.Basic;
import com.ln.hearben.R;
import com.quaranix.android.lib.PromptMessage;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyJiFenActivity extends Activity {
	private LinearLayout mLinearLayout;
	private LinearLayout ly_return;
	private TextView tv_year;
	private PromptMessage mPromptMessage;
	private Thread thread;
	private int requests;// requests sent so far; only the latest one's reply is shown
	private RelativeLayout rl_report_nothing;
	private PopupWindow popupwindowyear;
	private ListView listviewyear;
	private LinearLayout ll;
	/**
	 * Holds the current calendar year. It is set inside YearSelectPopupWindow, which onCreate
	 * calls before initData, so the first request uses a real year rather than 0.
	 */
	private int year;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myjifen);
        initView();
		YearSelectPopupWindow();
		// Concatenating with "" turns the int field into its decimal text for the request.
		initData("" + year);
	}
	private void YearSelectPopupWindow() {
		final ArrayList<String> listyear = new ArrayList<String>();
		int i;
		Calendar cal = Calendar.getInstance();// 获取当前日期
		year = cal.get(Calendar.YEAR); // 获取年
		
		// Years from 2016 up to and including the current year are listed: a current year four
		// past 2016 gives five entries with 2016 first. If the current year is 2016 or earlier,
		// the list stays empty.
		if (2016 < year) {
			for (i=2016; i<=year; i++) {
				listyear.add(i+"");
			}
		}
		listviewyear = new ListView(this);
		listviewyear.setVerticalScrollBarEnabled(true);
		listviewyear.setBackgroundResource(R.color.white);
		listviewyear.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View itemView, int position,long id) {
				tv_year.setText(listyear.get(position));
				mLinearLayout.removeAllViews();
				// This local shadows the field, so the field still holds the current year after a
				// selection.
				String year = listyear.get(position);
				// A request for the year shown before is dropped, so this year's request starts at once.
				StopThread();
				initData(year);
				popupwindowyear.dismiss();
			}
		});

		// getItem and getItemId return placeholders; the click listener reads listyear directly by
		// position instead.
		listviewyear.setAdapter(new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = View.inflate(MyJiFenActivity.this,
						R.layout.list_item_popupwindow, null);
				TextView list_tv = (TextView) view.findViewById(R.id.list_tv);
				list_tv.setText(listyear.get(position));
				return view;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public int getCount() {
				return listyear.size();
			}
			
		});
		ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new 300 by 600 popup is built on each tap. Focusable, a background drawable
				// and outside-touchable together let a touch outside the popup close it.
				popupwindowyear = new PopupWindow(listviewyear, 300, 600);
				popupwindowyear.setFocusable(true);
				popupwindowyear.setBackgroundDrawable(new BitmapDrawable());
				popupwindowyear.setOutsideTouchable(true);
				popupwindowyear.showAsDropDown(tv_year);
			}
		});
	}

	private void initView(){
		mPromptMessage=new PromptMessage(findViewById(R.id.mPromptMessage));
		rl_report_nothing=(RelativeLayout)findViewById(R.id.rl_report_nothing);
		mLinearLayout=(LinearLayout)findViewById(R.id.ly_report_mLinearLayout);
		ly_return = (LinearLayout)findViewById(R.id.ly_return);
		tv_year = (TextView)findViewById(R.id.tv_year);
		ll = (LinearLayout)findViewById(R.id.ll);
		ly_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initData(final String Year) {
		// The handler clears thread when the result arrives; a year picked meanwhile clears it first.
		if (thread == null) {
			mPromptMessage.LoadingPrompt(false,"正在加载");
			// Taken before the thread starts and captured by it, so each reply can be matched to
			// the request that made it.
			final int request = ++requests;
			thread = new Thread() {
				@Override
				public void run() {

					String data = Basic.inTerfaceLoading.MyJiFen(Year);

					Message msg = new Message();
					msg.what = 0;
					msg.arg1 = request;
					msg.obj = data;
					handler.sendMessage(msg);
				}
			};
			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}

	private Handler handler=new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A stale reply returns before the prompt is closed or thread is cleared, so the newer
			// request keeps its loading prompt and its guard.
			if (msg.arg1 != requests) {
				return;
			}
			mPromptMessage.CloseLoadingRelativeLayout(0);
			StopThread();

			if(msg.what==0){
				try {
					JSONObject data=new JSONObject(msg.obj.toString());
					if(data.getString("success").equals("true"))
					{
						// The list is made visible before its rows are added; a "false" reply
						// instead shows the empty-state layout.
						mLinearLayout.setVisibility(View.VISIBLE);
						GetData(data);
					}else if(data.getString("success").equals("false"))
					{
						rl_report_nothing.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	private void StopThread() {
		if (thread != null)
			thread = null;
	}



	/**
	 * Writes TotalPointAmount and YearPointAmount with two decimals, then inflates one item_jifen
	 * row per PointDetailList entry. An empty list shows rl_report_nothing and a non-empty one
	 * hides it.
	 */
	private void GetData(JSONObject data) {
		try {
			JSONObject data2 = data.getJSONObject("data");
			JSONArray jsonArray = data2.getJSONArray("PointDetailList");
			TextView tv_allscore = (TextView)findViewById(R.id.tv_allscore);
			TextView tv_yearscore = (TextView)findViewById(R.id.tv_yearscore);
			tv_allscore.setText(LiangWeiWay(data2.getDouble("TotalPointAmount")));
			tv_yearscore.setText(LiangWeiWay(data2.getDouble("YearPointAmount")));
			if(jsonArray.length() > 0){
				rl_report_nothing.setVisibility(View.GONE);
				for (int i = 0; i < jsonArray.length(); i++) {
					final JSONObject record = jsonArray.getJSONObject(i);
					View view = View.inflate(getApplicationContext(),R.layout.item_jifen, null);
					TextView tv_title = (TextView)view.findViewById(R.id.tv_title);
					TextView tv_type = (TextView)view.findViewById(R.id.tv_type);
					TextView tv_time = (TextView)view.findViewById(R.id.tv_time);
					TextView tv_score = (TextView)view.findViewById(R.id.tv_score);

					// When ParentName is the text "null", a placeholder is shown; otherwise the
					// title reads "ParentName-ChildName".
					if("null".equals(record.getString("ParentName"))){
						tv_title.setText("暂无积分类型");
					}else{
						tv_title.setText(record.getString("ParentName") + "-" + record.getString("ChildName"));
					}

					if("null".equals(record.getString("PointDescription"))){
						tv_type.setText("暂无积分描述");
					}else{
						tv_type.setText(record.getString("PointDescription"));
					}
					tv_time.setText(record.getString("CreatedDateTime"));
					// UseType "1" marks points gained and gets a "+" prefix; any other value gets
					// "-". A PointAmount of 5 with UseType "1" is shown as "+5.00分".
					if("1".equals(record.getString("UseType"))){
						tv_score.setText("+" + LiangWeiWay(record.getDouble("PointAmount")) + "分");
					}else{
						tv_score.setText("-" + LiangWeiWay(record.getDouble("PointAmount")) + "分");
					}

					
					mLinearLayout.addView(view);
				}
			}else{
				rl_report_nothing.setVisibility(View.VISIBLE);
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}

	//小数位数保留
	public String LiangWeiWay(Double value){

		// Always gives two decimals, at least one integer digit and no grouping: 3 becomes "3.00",
		// 0.5 becomes "0.50" and 1234.5 becomes "1234.50".
		DecimalFormat decimalFormat = new DecimalFormat("###0.00");//格式化小数,不足的补0
		return decimalFormat.format(value);
	}
}
