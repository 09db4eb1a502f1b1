/*
 * Shows a paged list of study notes from a remote interface, with pull-to-refresh and load-more.
 * initData starts a background thread that calls Basic.inTerfaceLoading.HuiBaoJiLu with the
 * current page and page size, then posts the result string to the handler on the main thread. The
 * handler clears the thread reference, parses the JSON, and passes a successful response to
 * GetData, which inflates one row per note. PagerIndex, totalPage and the thread field are shared
 * by these steps: refresh resets the page to 1, load-more advances it, and a failed response rolls
 * it back. An "action.Fabulous" broadcast reloads the list from page 1.
 */
package com.ln.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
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
import com.quaranix.android.widget.PullToRefreshRelativeLayout;
import com.quaranix.android.widget.PullToRefreshScrollView;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description ：学习笔记
 */
public class NotesActivity extends Activity implements View.OnClickListener,
        PullToRefreshRelativeLayout.OnRefreshListener {
    private LinearLayout ly_return, ly_NotesLinearLayout, ly_ZhiTongChe;
    private TextView tv_num_zan;
    private PromptMessage mPromptMessage;
    private RelativeLayout rl_lesson_nothing;
    private PullToRefreshRelativeLayout mRefreshRelativeLayout;
    private PullToRefreshScrollView mRefreshScrollView;
    /**
     * PagerIndex is the 1-based page to request, PagerTotal is the page size sent with it, and
     * totalPage is copied from the latest successful response.
     */
    private int PagerIndex = 1, PagerTotal = 10, totalPage;
    /**
     * Stays false until the first pull-to-refresh or load-more gesture, so only the initial load
     * shows the loading prompt in initData.
     */
    private boolean status = false;
    /**
     * Built in initOptions and used for every avatar load in GetData.
     */
    private DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notes);
        // initView must run first because initEvent and initData use the views it looks up, and
        // initOptions builds options before initData can start a request whose rows need them.
        initView();
        initEvent();
        initOptions();
        initData();
    }

    protected void initOptions() {
        // 2 * 1024 * 1024 = 2,097,152 bytes, used both as the LRU cache limit and as the memory
        // cache size.
        final int MAX_IMAGE_MEMORY = 2 * (1024 * 1024);
        // ImageLoader配置
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(this)
                .memoryCache(new LruMemoryCache(MAX_IMAGE_MEMORY))
                .memoryCacheSize(MAX_IMAGE_MEMORY)
                .memoryCacheExtraOptions(480, 800)
                .discCacheExtraOptions(480, 800, Bitmap.CompressFormat.JPEG, 75, null)
                .threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs().build();

        // Initializes the process-wide ImageLoader singleton from this activity's configuration
        // before any displayImage call in GetData.
        ImageLoader.getInstance().init(configuration);
        // Every avatar shows the su drawable while loading, for an empty URI and on failure. These
        // loads skip memory and disc caching, and RGB_565 uses 2 bytes per pixel.
        options = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.drawable.su)
                .showImageForEmptyUri(R.drawable.su)
                .showImageOnFail(R.drawable.su)
                .resetViewBeforeLoading(false)
                .cacheInMemory(false) //缓存图片资源到内存
                .cacheOnDisc(false) //缓存图片到磁盘
                .considerExifParams(false) //设备是否支持图片的旋转
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
    }

    /**
     * Expects data.TotalPage, data.TotalRecord and data.dataList. A missing key jumps to the catch
     * block before the refresh and load-more indicators are told to finish.
     */
    private void GetData(JSONObject jsonObject) {
        try {
            JSONObject dataJsonObject = jsonObject.getJSONObject("data");
            totalPage = dataJsonObject.getInt("TotalPage");
            int TotalRecord = dataJsonObject.getInt("TotalRecord");
            if (TotalRecord > PagerTotal) {
                mRefreshScrollView.isLoadMore = true;
            } else {
                mRefreshScrollView.isLoadMore = false;
            }
            // Example: on page 2 of 5, load-more stays enabled; on page 5 of 5 it is turned off.
            if (PagerIndex == totalPage) {
                mRefreshScrollView.isLoadMore = false;
            } else {
                mRefreshScrollView.isLoadMore = true;
            }
            // Page 1 replaces the whole list, and later pages append their rows below the ones
            // already shown.
            if (PagerIndex == 1) {
                ly_NotesLinearLayout.removeAllViews();
            }
            JSONArray jsonArray = dataJsonObject.getJSONArray("dataList");
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    View view = View.inflate(getApplicationContext(), R.layout.item_notes, null);
                    ImageView iv_note_pic = (ImageView) view.findViewById(R.id.iv_note_pic);
                    TextView tv_note_Name = (TextView) view.findViewById(R.id.tv_note_Name);//学员姓名
                    // This field is reassigned for each row, so after the loop it refers to the
                    // like-count view of the last row added.
                    tv_num_zan = (TextView) view.findViewById(R.id.tv_num_zan);//点赞数
                    TextView tv_note_Title = (TextView) view.findViewById(R.id.tv_note_Title);//标题
                    TextView tv_note_PartyOrganizationName = (TextView) view.findViewById(R.id.tv_note_PartyOrganizationName);//所属单位
                    TextView tv_note_PostDateTime = (TextView) view.findViewById(R.id.tv_note_PostDateTime);//时间

                    JSONObject StudyNote_jb = jsonArray.getJSONObject(i);
                    // org.json's getString turns a JSON null into the text "null", so the code
                    // compares against that string and shows "0" instead.
                    if (StudyNote_jb.getString("FabulousNum").equals("null")) {
                        tv_num_zan.setText("0");
                    } else {
                        tv_num_zan.setText(StudyNote_jb.getString("FabulousNum"));
                    }
                    // Declared final so the row's click listener captures this note's id and
                    // passes it to NotesDetailActivity.
                    final String ThinkingReportId = StudyNote_jb.getString("ThinkingReportId");
                    if (StudyNote_jb.getString("UserName").equals("null")) {
                        tv_note_Name.setText("");
                    } else {
                        tv_note_Name.setText(StudyNote_jb.getString("UserName"));
                    }
                    tv_note_Title.setText(StudyNote_jb.getString("Title"));
                    if (StudyNote_jb.getString("PartyOrganizationName").equals("null")) {
                        tv_note_PartyOrganizationName.setText("");
                    } else {
                        tv_note_PartyOrganizationName.setText(StudyNote_jb.getString("PartyOrganizationName"));
                    }
                    if (StudyNote_jb.getString("PostDateTime").equals("null")) {
                        tv_note_PostDateTime.setText("");
                    } else {
                        tv_note_PostDateTime.setText(StudyNote_jb.getString("PostDateTime"));
                    }
                    if (StudyNote_jb.getString("Avatar") != null) {
                        ImageLoader.getInstance().displayImage(StudyNote_jb.getString("Avatar"), iv_note_pic, options);
                    }
                    view.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(NotesActivity.this.getApplicationContext(), NotesDetailActivity.class);
                            intent.putExtra("ThinkingReportId", ThinkingReportId);
                            startActivity(intent);
                        }
                    });
                    ly_NotesLinearLayout.addView(view);
                }
            }
            // Both finish calls are made because this method handles the responses to both refresh
            // and load-more.
            mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.SUCCEED);
            mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.SUCCEED);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    private void initData() {
        // While a request is pending, thread is non-null and further calls do nothing. The handler
        // clears it before parsing, so the next refresh can start a new request.
        if (null == thread) {
            if (!status) {
                // 加载提示
                mPromptMessage.LoadingPrompt(false, "正在加载");
            }

            thread = new Thread() {

                @Override
                public void run() {
                    // The blocking interface call runs off the main thread. Its string result
                    // travels in a message with what = 0, the only case the handler parses.
                    String result = Basic.inTerfaceLoading.HuiBaoJiLu(PagerIndex, PagerTotal);
                    Message message = new Message();
                    message.what = 0;
                    message.obj = result;
                    handler.sendMessage(message);
                }
            };
            if (!thread.isAlive()) {
                thread.start();
            }
        }
    }

    private Thread thread;
    /**
     * Created with no looper argument while the activity is constructed, so it handles messages on
     * the main thread, where touching the views is allowed.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // 关闭加载框
            mPromptMessage.CloseLoadingRelativeLayout(0);
            // 停止子线程
            StopThread();
            switch (msg.what) {
                case 0: {
                    try {
                        rl_lesson_nothing.setVisibility(View.GONE);
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        String success = jsonObject.getString("success");
                        // getString also turns a JSON boolean into text, so both true and "true"
                        // count as success.
                        if (success.equals("true")) {
                            GetData(jsonObject);
                        } else {
                            rl_lesson_nothing.setVisibility(View.VISIBLE);
                            // 停止刷新数据
                            mRefreshScrollView.isLoadMore = false;
                            mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.FAIL);
                            mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.FAIL);
                            // Rolls the page back so the next load-more asks for the same page
                            // again. Example: load-more raised the page from 2 to 3 and the call
                            // failed, so PagerIndex returns to 2. It never goes below 1.
                            if (PagerIndex > 1) {
                                PagerIndex--;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.FAIL);
                        mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.FAIL);
                        // The same rollback runs when the response string is not valid JSON.
                        if (PagerIndex > 1) {
                            PagerIndex--;
                        }
                    }
                }
                break;

                default:
                    break;
            }
        }
    };

    /**
     * 停止子线程
     */
    private void StopThread() {
        if (thread != null) {
            thread = null;
        }
    }

    //<editor-fold desc="广播刷新当前页面">
    private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast clears the list and reloads it from page 1, so no earlier page is lost.
            if (intent.getAction().equals("action.Fabulous")) {
                // Clears the rows and resets the page before initData. If a request is already
                // pending, initData does nothing, and this reset only affects the next request.
                ly_NotesLinearLayout.removeAllViews();
                PagerIndex = 1;
                initData();
            }
        }
    };

    //</editor-fold>

    private void initEvent() {
        ly_return.setOnClickListener(this);
        ly_ZhiTongChe.setOnClickListener(this);
    }

    private void initView() {
        ly_return = (LinearLayout) findViewById(R.id.ly_return);
        ly_NotesLinearLayout = (LinearLayout) findViewById(R.id.ly_NotesLinearLayout);
        ly_ZhiTongChe = (LinearLayout) findViewById(R.id.ly_ZhiTongChe);
        // PromptMessage wraps the included prompt view and is used for the loading and closing
        // calls.
        mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage));
        rl_lesson_nothing = (RelativeLayout) findViewById(R.id.rl_lesson_nothing);
        mRefreshRelativeLayout = (PullToRefreshRelativeLayout) findViewById(R.id.mRefreshRelativeLayout);
        mRefreshRelativeLayout.setOnRefreshListener(this);
        mRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.mRefreshScrollView);

        //<editor-fold desc="广播刷新当前页面">
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.Fabulous");
        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // activity.
        registerReceiver(mRefreshBroadcastReceiver, filter);
        //</editor-fold>
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //<editor-fold desc="广播刷新当前页面">
        unregisterReceiver(mRefreshBroadcastReceiver);
        //</editor-fold>
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ly_return:
                finish();
                break;
            case R.id.ly_ZhiTongChe:
                Intent intent = new Intent(getApplicationContext(), Direct_TrainActivity.class);
                // Passes flag "1" as a string extra to Direct_TrainActivity.
                intent.putExtra("flag", "1");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh(PullToRefreshRelativeLayout view) {
        // Marks that a gesture has started, so initData skips the loading prompt from now on.
        // Refresh restarts at page 1 with a page size of 10.
        status = true;
        PagerIndex = 1;
        PagerTotal = 10;
        initData();
    }

    @Override
    public void onLoadMore(PullToRefreshRelativeLayout view) {
        status = true;
        // Example: with totalPage 3 and PagerIndex 3, the index becomes 4, which is greater than
        // 3. No request is made, load-more is disabled and finished as SUCCEED, and the index
        // stays at 4 until a refresh resets it.
        PagerIndex++;
        if (PagerIndex > totalPage) {
            mRefreshScrollView.isLoadMore = false;
            mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.SUCCEED);
        } else {
            initData();
        }
    }
}
