/*
 * Shows a paged list of lessons fetched from the server and lets the user refresh it or load more
 * pages. onCreate sets up the image loader, the views and the click handlers, then calls initData.
 * initData runs one of three list requests on a background thread, chosen from the Year and
 * CourseTypeId extras of the intent. The thread hands the JSON reply to handler on the main
 * thread, which closes the loading prompt, clears the thread reference and passes a successful
 * reply to GetData to build one row per lesson. PagerIndex and totalPage are shared by the pull
 * callbacks and GetData: refresh resets to page 1, load-more advances one page, and a failed reply
 * steps back.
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
import com.ln.view.CircleProgressView;
import com.quaranix.android.lib.PromptMessage;
import com.quaranix.android.widget.PullToRefreshRelativeLayout;
import com.quaranix.android.widget.PullToRefreshScrollView;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the back and search buttons and the refresh and load-more pulls, and
 * registers itself as the listener for both.
 */
public class OnlineAllLessonActivity extends Activity implements View.OnClickListener,
        PullToRefreshRelativeLayout.OnRefreshListener {

    /**
     * PagerIndex is the 1-based page to request next and PagerTotal is the page size sent with
     * each request. totalPage is the page count last reported by the server, and onLoadMore
     * compares PagerIndex against it.
     */
    private int PagerIndex = 1, PagerTotal = 10, totalPage;

    private RelativeLayout rl_lesson_nothing;
    private LinearLayout ly_return, ly_lesson_right, ly_lesson_sousuo,ly_lesson_mLinearLayout;
    private String lessonTitle, courseTypeId;
    private int year;
    /**
     * Stays false until the first pull, so only the opening load shows the loading prompt; later
     * loads rely on the pull indicator.
     */
    private boolean status=false;

    private PullToRefreshRelativeLayout mRefreshRelativeLayout;
    private PullToRefreshScrollView mRefreshScrollView;

    private PromptMessage mPromptMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myalllesson);
        initOptions();
        initView();
        initEvent();
        initData();
    }
    /**
     * Configures the process-wide image loader and builds the display options for lesson images.
     * It runs before any rows exist, so GetData finds the options ready. A default drawable shows
     * while loading, for an empty address and on failure, and images are cached in memory and on
     * disk under MD5-hashed file names.
     */
    protected void initOptions() {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .build();
        ImageLoader.getInstance().init(config);
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.defaultimg)
                .showImageForEmptyUri(R.drawable.defaultimg)
                .showImageOnFail(R.drawable.defaultimg)
                .resetViewBeforeLoading(false)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(false)
                .build();
    }

    /**
     * Reads the page data from a successful reply, decides whether load-more is allowed and
     * appends one clickable row per lesson, then ends both pull indicators as succeeded. A JSON
     * error is only logged, so rows added before it stay and the indicators are left as they were.
     */
    private void GetData(JSONObject obj) {
        try {
            obj = obj.getJSONObject("data");
            totalPage=obj.getInt("TotalPage");
            int total=obj.getInt("TotalRecord");//总条数
            if(total>PagerTotal){
                mRefreshScrollView.isLoadMore = true ;//是否能加载更多
            }else {
                mRefreshScrollView.isLoadMore = false ;//是否能加载更多
            }
            // This check runs last and so sets the final value. For example, TotalRecord 25 with
            // page size 10 gives TotalPage 3, so load-more stays on for pages 1 and 2 and is
            // switched off once page 3 is shown.
            if (PagerIndex==totalPage){
                mRefreshScrollView.isLoadMore = false ;//是否能加载更多
            }else {
                mRefreshScrollView.isLoadMore = true ;//是否能加载更多
            }

            JSONArray temparr = obj.getJSONArray("dataList");
            // A first page replaces the list, so a refresh does not append to the old rows; later
            // pages are appended.
            if (PagerIndex==1){
                ly_lesson_mLinearLayout.removeAllViews();
            }
            if(temparr.length()>0){
                rl_lesson_nothing.setVisibility(View.GONE);
                for (int i = 0; i < temparr.length(); i++) {
                    JSONObject temparr_obj = temparr.getJSONObject(i);
                    View list_item = View.inflate(getApplicationContext(), R.layout.list_kecheng3, null);
                    ImageView iv_Lesson_big = (ImageView) list_item.findViewById(R.id.iv_Lesson_big);//图片
                    ImageView iv_Lesson_small = (ImageView) list_item.findViewById(R.id.iv_Lesson_small);//图片
                    CircleProgressView progressbar_jindu = (CircleProgressView) list_item.findViewById(R.id.progressbar_jindu);//进度条
                    ImageView iv_progressbar_jindu = (ImageView) list_item.findViewById(R.id.iv_progressbar_jindu);//已完成或开始学习

                    TextView tv_Lesson_title = (TextView) list_item.findViewById(R.id.tv_Lesson_title);//主题
                    TextView tv_Lesson_content = (TextView) list_item.findViewById(R.id.tv_Lesson_content);//内容
                    TextView tv_Lesson_num = (TextView) list_item.findViewById(R.id.tv_Lesson_num);//人数
                    TextView tv_lesson_right = (TextView) list_item.findViewById(R.id.tv_lesson_right);//时间
                    TextView tv_lesson_right_bottom = (TextView) list_item.findViewById(R.id.tv_lesson_right_bottom);//文字
                    LinearLayout ly_lesson_right = (LinearLayout) list_item.findViewById(R.id.ly_lesson_right);//右侧的布局

                    // Each row is inflated fresh and filled from one lesson object; a missing key
                    // makes getString throw, which ends the loop at that row.
                    if(temparr_obj.getString("Img")!=null){
                        ImageLoader.getInstance().displayImage(temparr_obj.getString("Img"),iv_Lesson_big,options);
                    }
                    tv_Lesson_title.setText(temparr_obj.getString("Name"));
                    tv_Lesson_content.setText(temparr_obj.getString("TypeName"));
                    tv_Lesson_num.setText(temparr_obj.getString("LearnNum"));

                    // IsLearn is compared as text. "false" shows the start-learning image in place
                    // of the progress ring; any other value reads CompletePercent.
                    if(temparr_obj.getString("IsLearn").equals("false")){
                        progressbar_jindu.setVisibility(View.GONE);
                        iv_progressbar_jindu.setVisibility(View.VISIBLE);
                        iv_progressbar_jindu.setImageResource(R.drawable.startlearn);
                    }else{
                        String str=temparr_obj.getString("CompletePercent");
                        // CompletePercent is a fraction scaled to a whole percent and truncated,
                        // so "0.5" becomes 50 and "0.999" becomes 99, which still shows the ring.
                        int CompletePercent=new Double(Double.parseDouble(str)*100).intValue();//完成百分比
                        // Only exactly 100 swaps the ring for the finished image.
                        if(CompletePercent==100){
                            progressbar_jindu.setVisibility(View.GONE);
                            iv_progressbar_jindu.setVisibility(View.VISIBLE);
                            iv_progressbar_jindu.setImageResource(R.drawable.endlearn);
                        }else {
                            progressbar_jindu.setProgress(CompletePercent);
                        }
                    }
                    // The values are copied into final locals so the click listener can pass them
                    // to the lesson detail screen as intent extras.
                    final String CourseId = temparr_obj.getString("CourseId");
                    final String Type = temparr_obj.getString("Type");
                    final String ImgUrl = temparr_obj.getString("Img");
                    final String Title = temparr_obj.getString("Name");
                    list_item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent=new Intent(getApplicationContext(), DetailLessonActivity.class);
                            intent.putExtra("CourseId",CourseId);
                            intent.putExtra("Title",Title);
                            intent.putExtra("Type",Type);
                            intent.putExtra("ImgUrl",ImgUrl);
                            startActivity(intent);
                        }
                    });
                    ly_lesson_mLinearLayout.addView(list_item);
                }

                mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.SUCCEED) ;

                mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.SUCCEED) ;
            }else{
                // An empty page shows the empty view only when no rows are listed yet. An empty
                // first page shows it, and an empty later page keeps the rows already loaded.
                rl_lesson_nothing.setVisibility(ly_lesson_mLinearLayout.getChildCount() == 0 ? View.VISIBLE : View.GONE);
                mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.SUCCEED) ;
                mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.SUCCEED) ;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a list request on a background thread unless one is pending. thread stays non-null
     * until the handler gets the reply, so a call made in the meantime sends nothing.
     */
    private void initData() {
        if(thread==null){
            if(!status){
                mPromptMessage.LoadingPrompt(false,"正在加载");
            }
            thread = new Thread(){
                private String json;

                @Override
                public void run() {
                    // Year is -1 when the intent has no Year extra. In that case an empty
                    // courseTypeId uses the plain list request, and any other value uses the
                    // variant that takes courseTypeId.
                    if (year!=-1){
                        json = Basic.inTerfaceLoading.KeChengLieBiao_y(Basic.UserId,year, PagerIndex, PagerTotal);
                    }else {
                        if(courseTypeId.equals("")){
                            json = Basic.inTerfaceLoading.KeChengLieBiao(Basic.UserId, PagerIndex, PagerTotal);
                        }else {
                            json = Basic.inTerfaceLoading.KeChengLieBiao_h(Basic.UserId, courseTypeId, PagerIndex, PagerTotal);
                        }
                    }
                    // The reply is sent to the handler so that the views are changed on the main
                    // thread rather than on this worker.
                    Message msg= new Message();
                    msg.what=0;
                    msg.obj = json;
                    handler.sendMessage(msg);
                }
            };
            if(!thread.isAlive()){
                thread.start();
            }
        }
    }
    private Thread thread;
    /**
     * Clearing the reference lets the next initData call start a new request; it does not
     * interrupt a thread that is still running.
     */
    private void StopThread() {
        if (thread != null) {
            thread = null;
        }
    }
    /**
     * Created with the activity on the main thread, so replies are handled there. Each reply
     * closes the loading prompt and frees the thread slot before it is parsed.
     */
    private Handler handler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            mPromptMessage.CloseLoadingRelativeLayout(0);
            StopThread();
            if (msg.what == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(msg.obj
                            .toString());
                    String str = jsonObject.getString("success");
                    // "success" is compared as the text "true", so a missing key throws, is logged
                    // and ends the pull as failed.
                    if (str.equals("true")) {
                        ly_lesson_mLinearLayout.setVisibility(View.VISIBLE);
                        GetData(jsonObject);
                    } else {
                        rl_lesson_nothing
                                .setVisibility(View.VISIBLE);
                        mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.FAIL);
                        mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.FAIL);
                        // Stepping back undoes the advance made by onLoadMore, so the next pull
                        // asks for the same page again; page 1 is never lowered.
                        if (PagerIndex > 1) {
                            PagerIndex--;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.FAIL);
                    mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.FAIL);
                    if (PagerIndex > 1) {
                        PagerIndex--;
                    }
                }
            }
        };
    };
    /**
     * Only the back and search buttons are wired here, and initView hides the search button.
     */
    private void initEvent() {
        ly_return.setOnClickListener(this);
        ly_lesson_sousuo.setOnClickListener(this);
    }

    /*初始化控件*/
    private void initView() {
        // Year falls back to -1 when absent, which makes initData choose its request by
        // courseTypeId.
        lessonTitle=getIntent().getStringExtra("LessonTitle");
        courseTypeId=getIntent().getStringExtra("CourseTypeId");
        year = getIntent().getIntExtra("Year",-1);
        ly_return= (LinearLayout) findViewById(R.id.ly_return);
        ly_lesson_right= (LinearLayout) findViewById(R.id.ly_lesson_right);
        ly_lesson_sousuo= (LinearLayout) findViewById(R.id.ly_lesson_sousuo);
        ly_lesson_sousuo.setVisibility(View.GONE);
        ly_lesson_mLinearLayout= (LinearLayout) findViewById(R.id.ly_lesson_mLinearLayout);

        mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage));

        rl_lesson_nothing= (RelativeLayout) findViewById(R.id.rl_lesson_nothing);

        mRefreshRelativeLayout = (PullToRefreshRelativeLayout) findViewById(R.id.mRefreshRelativeLayout) ;
        mRefreshRelativeLayout.setOnRefreshListener(this);
        mRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.mRefreshScrollView) ;

    }
    /*监听事件的处理*/
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ly_return://返回
                finish();
                break;
            case R.id.ly_lesson_sousuo://搜索课程
                startActivity(new Intent(this, SearchLessonActivity.class));
                break;
        }
    }
    @Override
    public void onRefresh(PullToRefreshRelativeLayout view) {
        // Marks this load as a pull, so initData skips the loading prompt.
        status = true;

        // Resets to the first page so GetData clears the list before adding rows.
        PagerIndex = 1;

        PagerTotal = 10;

        initData();
    }
    @Override
    public void onLoadMore(PullToRefreshRelativeLayout view) {
        status = true;
        // The index is advanced before the check. Past the last page, no request is sent,
        // load-more is switched off and the pull ends.
        PagerIndex ++;
        if (PagerIndex>totalPage){
            mRefreshScrollView.isLoadMore=false;
            mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.SUCCEED);
        }else {
            initData();
        }
    }
    /**
     * 图片加载
     */
    private DisplayImageOptions options ;
}
