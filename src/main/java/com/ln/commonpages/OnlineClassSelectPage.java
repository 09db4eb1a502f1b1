/*
 * Builds the course-type home page. initData fetches the course classification on a worker thread.
 * The handler runs on the thread that created the page, hides the loading prompt and passes a
 * successful JSON reply to GetData. GetData fills two course counts and appends, for each parent
 * type, a title row followed by rows of up to three child-type cells, each wired to open
 * OnlineAllLessonActivity. The thread field is set when a load starts and cleared when its reply
 * arrives, and is the only guard against overlapping loads; year and CourseTypeId, which the ll1
 * shortcut needs, are set only by GetData.
 */
package com.ln.commonpages;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ln.activity.OnlineAllLessonActivity;
import com.ln.common.CommPager;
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

/**
 * 首页-课程类型
 */

public class OnlineClassSelectPage extends CommPager implements View.OnClickListener{
    private LinearLayout mLinearLayout_Sorting;
    /**
     * tv1 shows CurrentYearCourseNum and tv2 shows AllCourseNum from the reply, both as plain
     * strings.
     */
    private TextView tv1,tv2;
    private View view;
    private PromptMessage mPromptMessage;
    private LinearLayout ll1,ll2;
    private String year;
    private String CourseTypeId;
    /**
     * Non-null from the start of a load until its reply is handled; initData starts nothing while
     * it is set.
     */
    private Thread thread;
    private DisplayImageOptions options;
    /**
     * 子线程消息
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The prompt is closed and the thread reference dropped for every reply, before any
            // parsing, so a failed or unsuccessful reply still ends the loading state and lets a
            // later initData start again.
            mPromptMessage.CloseLoadingRelativeLayout(0);
            StopThread();
            if(msg.what==0){
                try {
                    JSONObject object = new JSONObject(msg.obj.toString());
                    // Only a reply whose success field reads "true" is rendered; anything else, or
                    // a parse error, leaves the page as inflated with no counts or rows.
                    if(object.getString("success").equals("true"))
                    {
                        GetData(object);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    public OnlineClassSelectPage(Context context) {
        super(context);
        // Loads here, not in initView: the super constructor runs initView before this page's
        // handler exists, and a quick reply would find none.
        initData();
    }

    @Override
    public View initView(LayoutInflater inflater) {
        // initView runs before initData, which shows the prompt that initView creates.
        view = inflater.inflate(R.layout.page_classselect, null);
        initView();
        initOptions();
        // The ll2 tile only broadcasts the "action.All" action; what follows is up to whichever
        // receiver registers for that action.
        ll2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("action.All");
                getContext().sendBroadcast(intent);//发送广播
                Log.i("mlog","发送广播");
            }
        });
        ll1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // year and CourseTypeId are set only by GetData, from the first child of the last
                // parent that has children. year must be a decimal integer string for parseInt.
                // Before the types have loaded, or after they failed to, year is unset and the
                // click does nothing.
                if (year == null) {
                    return;
                }
                Intent intent = new Intent(getContext(),OnlineAllLessonActivity.class);
                Log.e("clickyear11","year"+year+"CourseTypeId"+CourseTypeId);
                intent.putExtra("Year",Integer.parseInt(year));
                intent.putExtra("CourseTypeId",CourseTypeId);
                getContext().startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void initData() {
        if (thread == null) {
            // The prompt is shown before the thread starts, so it covers the whole request.
            mPromptMessage.LoadingPrompt(false, "正在加载");
            thread = new Thread() {
                @Override
                public void run() {
                    // Runs off the UI thread; the returned string travels in msg.obj and is parsed
                    // as JSON only in handleMessage.
                    String data = Basic.inTerfaceLoading.KeChengFenLei();
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = data;
                    handler.sendMessage(msg);
                }
            };
            if (!thread.isAlive()) {
                thread.start();
            }
        }
    }
    /**
     * Configures the shared ImageLoader singleton: loader threads run two priority levels below
     * normal, queued tasks are served newest first and disc-cache files are named by MD5. The
     * display options use the lesson drawable for loading, empty and failed images.
     */
    @Override
    protected void initOptions() {
        // 使用UIL库之前，首先要对它进行配置，它的配置可以做的很复杂，也可以很简单
        // UIL默认的配置已经能满足绝大多数的要求
        // 如可以进行磁盘缓存的配置以便离线浏览
        ImageLoaderConfiguration imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(getContext()).threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs().build();
        // 初始化UIL库
        ImageLoader.getInstance().init(imageLoaderConfiguration);
        // 配置图片加载选项
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.lesson).showImageForEmptyUri(R.drawable.lesson) // 图片Uri为空的时候显示的图片
                .showImageOnFail(R.drawable.lesson).resetViewBeforeLoading(false).cacheInMemory(true) // 缓存到内存
                .cacheOnDisc(true).considerExifParams(false) // 是否识别EXIF参数
                .build();
    }
    /**
     * Reads data.AllCourseNum, data.CurrentYearCourseNum and data.CourseTypeParentList. A missing
     * key or wrong type throws JSONException, which is only logged. Rows already added stay on
     * screen and the rest are skipped.
     */
    private void GetData(JSONObject object) {
        try {
            JSONObject data = object.getJSONObject("data");
            String AllCourseNum = data.getString("AllCourseNum");
            String CurrentYearCourseNum = data.getString("CurrentYearCourseNum");

            tv1.setText(CurrentYearCourseNum);
            tv2.setText(AllCourseNum);

            JSONArray parentTypes = data.getJSONArray("CourseTypeParentList");
            JSONObject parentType = null;
            if (parentTypes.length() > 0) {
                for (int i = 0; i < parentTypes.length(); i++) {
                    parentType = parentTypes.getJSONObject(i);
                    // Each parent gets its own title row showing its Name, added even when it has
                    // no children.
                    View view = View.inflate(getContext(), R.layout.item_sorting_h, null);
                    TextView tv_titlechild = (TextView) view.findViewById(R.id.tv_TitleChild);
                    tv_titlechild.setText(parentType.getString("Name"));
                    // Rows are appended to mLinearLayout_Sorting and nothing here removes earlier
                    // ones, so each successful reply adds a full new set.
                    mLinearLayout_Sorting.addView(view);
                    JSONArray childTypes = parentType.getJSONArray("CourseTypeChildList");
                    JSONObject childType = null;
                    if (childTypes.length() > 0) {
                        // Each pass fills one row of three cells: the two j = j + 1 steps inside
                        // plus the loop's j++ advance j by three. With five children, rows start
                        // at j = 0 (children 0, 1, 2) and j = 3 (children 3, 4, third cell blank),
                        // then j becomes 6 and the loop ends.
                        for (int j = 0; j < childTypes.length(); j++) {
                            View rowView = View.inflate(getContext(), R.layout.item_sorting, null);
                            LinearLayout llcourse1 = (LinearLayout) rowView.findViewById(R.id.llcourse1);
                            LinearLayout llcourse2 = (LinearLayout) rowView.findViewById(R.id.llcourse2);
                            LinearLayout llcourse3 = (LinearLayout) rowView.findViewById(R.id.llcourse3);

                            // Rewritten on every row with the same first child of the current
                            // parent, so the value left afterwards comes from the last parent with
                            // children.
                            CourseTypeId = childTypes.getJSONObject(0).getString("CourseTypeId");
                            year = childTypes.getJSONObject(0).getString("Name");

                            // Only the fifth parent (index 4) treats child names as years: getInt
                            // parses Name, so a non-numeric name throws and ends the whole
                            // rendering. Every other parent passes Name on as a title through
                            // Click.
                            if (i==4){
                                // The loop condition already guarantees this first check, so the
                                // first cell of a row is always filled.
                                if (j < childTypes.length()) {
                                    childType = childTypes.getJSONObject(j);
                                    TextView tv_Course = (TextView) rowView.findViewById(R.id.tv_Course);
                                    tv_Course.setText(childType.getString("Name"));
                                    ClickYear(llcourse1, childType.getInt("Name"), childType.getString("CourseTypeId"));//点击事件
                                }
                                j = j + 1;
                                if (j < childTypes.length()) {
                                    childType = childTypes.getJSONObject(j);
                                    TextView tv_Course_h = (TextView) rowView.findViewById(R.id.tv_Course_h);
                                    tv_Course_h.setText(childType.getString("Name"));
                                    ClickYear(llcourse2, childType.getInt("Name"), childType.getString("CourseTypeId"));//点击事件
                                } else {
                                    // An empty cell gets no text and loses its background, so the
                                    // row shows blank space rather than an empty tile.
                                    llcourse2.setBackground(null);
                                }
                                j = j + 1;
                                if (j < childTypes.length()) {
                                    childType = childTypes.getJSONObject(j);
                                    TextView tv_Course_hh = (TextView) rowView.findViewById(R.id.tv_Course_hh);
                                    tv_Course_hh.setText(childType.getString("Name"));
                                    ClickYear(llcourse3, childType.getInt("Name"), childType.getString("CourseTypeId"));//点击事件
                                } else {
                                    llcourse3.setBackground(null);
                                }
                            } else {
                                // Same three-cell layout as the year branch, but these cells open
                                // the lesson list by title.
                                if (j < childTypes.length()) {
                                    childType = childTypes.getJSONObject(j);
                                    TextView tv_Course = (TextView) rowView.findViewById(R.id.tv_Course);
                                    tv_Course.setText(childType.getString("Name"));
                                    Click(llcourse1, childType.getString("Name"), childType.getString("CourseTypeId"));//点击事件
                                }
                                j = j + 1;
                                if (j < childTypes.length()) {
                                    childType = childTypes.getJSONObject(j);
                                    TextView tv_Course_h = (TextView) rowView.findViewById(R.id.tv_Course_h);
                                    tv_Course_h.setText(childType.getString("Name"));
                                    Click(llcourse2, childType.getString("Name"), childType.getString("CourseTypeId"));//点击事件
                                } else {
                                    llcourse2.setBackground(null);
                                }
                                j = j + 1;
                                if (j < childTypes.length()) {
                                    childType = childTypes.getJSONObject(j);
                                    TextView tv_Course_hh = (TextView) rowView.findViewById(R.id.tv_Course_hh);
                                    tv_Course_hh.setText(childType.getString("Name"));
                                    Click(llcourse3, childType.getString("Name"), childType.getString("CourseTypeId"));//点击事件
                                } else {
                                    llcourse3.setBackground(null);
                                }
                            }

                            mLinearLayout_Sorting.addView(rowView);
                        }
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Each listener captures its own Name and CourseTypeId, so a cell keeps its values even though
     * the fields of the same name are overwritten later. The activity gets a title under
     * LessonTitle and no Year.
     */
    private void Click(LinearLayout lin, final String Name, final String CourseTypeId){
        lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(),OnlineAllLessonActivity.class);
                intent.putExtra("LessonTitle",Name);
                intent.putExtra("CourseTypeId",CourseTypeId);
                getContext().startActivity(intent);
            }
        });
    }
    /**
     * Same as Click but sends the year as an int extra under Year, the same key the ll1 shortcut
     * uses.
     */
    private void ClickYear(LinearLayout lin, final int year, final String CourseTypeId){
        lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(),OnlineAllLessonActivity.class);
                Log.e("clickyear"
                        ,"year"+year+"CourseTypeId"+CourseTypeId);
                intent.putExtra("Year",year);
                intent.putExtra("CourseTypeId",CourseTypeId);
                getContext().startActivity(intent);
            }
        });
    }
    /**
     * 清除线程引用
     */
    private void StopThread() {
        // Only the reference is cleared. Sending the message is the worker's last step, so by the
        // time the handler calls this there is nothing left to stop.
        if (thread != null) {
            thread = null;
        }
    }
    /**
     * Looks up the page's views in the inflated layout. It must run before any use of
     * mPromptMessage, which wraps the view with id mPromptMessage.
     */
    private void initView() {
       tv1 = (TextView) view.findViewById(R.id.tv1);
       tv2 = (TextView) view.findViewById(R.id.tv2);
       ll2 = (LinearLayout) view.findViewById(R.id.ll2);
       ll1 = (LinearLayout) view.findViewById(R.id.ll1);
       mLinearLayout_Sorting = (LinearLayout) view.findViewById(R.id.mLinearLayout_Sorting);
       mPromptMessage = new PromptMessage(view.findViewById(R.id.mPromptMessage));
    }
}
