/*
 * Shows one category of paged articles, chosen by the type code, inside a pull-to-refresh layout.
 * initData starts a worker thread that asks Basic.inTerfaceLoading.sjd for one page and posts the
 * raw reply to handler. handler ends both refresh gestures and passes successful replies to
 * GetData, which builds one clickable row per item. onRefresh and onLoadMore move PagerIndex and
 * clear the inherited isRequestData flag before calling initData, because initData fetches nothing
 * while that flag is set. The thread field marks a request in flight: it is set when a request
 * starts and cleared when its reply arrives.
 */
package com.ln.commonpages;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ln.common.CommPager;
import com.ln.data.Basic;
import com.ln.hearben.R;
import com.ln.webview.WebViewActivity;
import com.quaranix.android.lib.PromptMessage;
import com.quaranix.android.widget.PullToRefreshRelativeLayout;
import com.quaranix.android.widget.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LinkagePage extends CommPager implements PullToRefreshRelativeLayout.OnRefreshListener {

    private View view;
    /**
     * 1-based page number sent to sjd; onRefresh puts it back to 1 and onLoadMore raises it by
     * one.
     */
    private int PagerIndex=1;       //当前第几页
    /**
     * Page size sent with each request; this class only ever sets it to 10.
     */
    private int PagerTotal=10;       //当前页的总数
    /**
     * Read from the reply's TotalPage; it stays 0 until the first reply arrives.
     */
    private int totalPage;          //总页数
    private LinearLayout mLinearLayout;
    private PromptMessage mPromptMessage;
    private PullToRefreshRelativeLayout mRefreshRelativeLayout;
    private PullToRefreshScrollView mRefreshScrollView;
    /**
     * Non-null while a request is running, so initData will not start a second one; handler clears
     * it.
     */
    private Thread thread;
    /**
     * False until the first pull to refresh or load more; while false, initData shows the full
     * loading prompt, and after that the pull layout's own indicator is used.
     */
    private boolean status=false;
    private String title="";
    private RelativeLayout rl_test_nothing;
    private int type=0;

    /**
     * Only types 16 to 21 get a title; any other type leaves title empty, and title is what the
     * detail screen receives as "Name".
     */
    public LinkagePage(Context context,int type) {
        super(context);
        this.type=type;
        switch (type)
        {
            case 16:
                this.title="社团活动";
                break;
            case 17:
                this.title="关爱员工";
                break;
            case 18:
                this.title="志愿服务";
                break;
            case 19:
                this.title="慈善行动";
                break;
            case 20:
                this.title="区域党建";
                break;
            case 21:
                this.title="其他综合";
                break;
        }
    }

    @Override
    public View initView(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.pagedangshibaike, null);
        initView();//初始化控件
        return view;
    }

    @Override
    public void initData() {
        // isRequestData becomes true at the end whether or not a thread started, so another
        // initData call fetches nothing until onRefresh or onLoadMore resets it.
        if (!isRequestData)
        {
            if (thread==null)
            {
                if (!status)
                {
                    mPromptMessage.LoadingPrompt(false, "正在加载");

                }
                thread=new Thread()
                {
                    @Override
                    public void run() {
                        // Blocking call on the worker thread; the reply reaches handler as a
                        // String in obj with what 0, so parsing and view changes happen in
                        // handleMessage rather than here.
                        String result= Basic.inTerfaceLoading.sjd(PagerIndex,PagerTotal,type);
                        Message message=new Message();
                        message.what=0;
                        message.obj=result;
                        handler.sendMessage(message);
                    }
                };
                if (!thread.isAlive())
                {
                    thread.start();
                }
            }
        }
        isRequestData=true;
    }

    /**
     * 释放加载线程的引用
     */
    private void stopThread() {
        if (thread!=null)
        {
            thread=null;
        }
    }

    private Handler handler= new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            mPromptMessage.CloseLoadingRelativeLayout(0);
            // Clearing the reference before parsing lets the next refresh or load more start a new
            // thread even if parsing throws.
            stopThread();
            if (msg.what==0)
            {
                // Both gestures are finished on every reply, so neither spinner stays up,
                // whichever one started the request.
                mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.SUCCEED);
                mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.SUCCEED);
                try {
                    JSONObject result=new JSONObject(msg.obj.toString());
                    // When success is anything other than "true", the current rows and the
                    // empty-state view stay as they were.
                    if (result.getString("success").equals("true"))
                    {
                        rl_test_nothing.setVisibility(View.INVISIBLE);
                        GetData(result,"PartyEducationList");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /*
     *解析返回的json数据
     * 参数：json
     * 返回结果：无
     */
    private void GetData(JSONObject json,String key) {
        try {

            JSONObject data = json.getJSONObject("data");
            totalPage=data.getInt("TotalPage");
            mRefreshScrollView.isLoadMore=data.getInt("TotalRecord")>PagerTotal;
            // Load more stays on unless this is the last page: with TotalPage 3, page 2 leaves it
            // on and page 3 turns it off.
            mRefreshScrollView.isLoadMore=!(PagerIndex==totalPage);
            // A JSON null list comes back from getString as the text "null"; in that case load
            // more stops and the rows already shown are kept.
            if(data.getString("dataList").equals("null")){
                mRefreshScrollView.isLoadMore = false;
                mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.SUCCEED);
                return;
            }
            JSONArray dataList = data.getJSONArray("dataList");
            // Page 1 replaces the list so a refresh does not duplicate rows; later pages append
            // below the existing ones.
            if(PagerIndex == 1){
                mLinearLayout.removeAllViews();//第一页时清空已有的条目
            }
            mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.SUCCEED);
            mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.SUCCEED);

            if (dataList.length()>0){
                for (int i = 0; i < dataList.length(); i++) {
                    View view = View.inflate(getContext(), R.layout.item_listview,null);
                    ImageView iv_titlePic = (ImageView) view.findViewById(R.id.iv_titlePic);
                    TextView tv_titleName = (TextView) view.findViewById(R.id.tv_titleName);
                    TextView tv_titleData = (TextView) view.findViewById(R.id.tv_titleData);
                    TextView tv_titleResourse = (TextView) view.findViewById(R.id.tv_titleResourse);
                    JSONObject jsonObject = dataList.getJSONObject(i);
                    tv_titleName.setText(jsonObject.getString("Title"));
                    tv_titleResourse.setText(jsonObject.getString("partyOrgName"));
                    tv_titleData.setText(jsonObject.getString("ReleaseDateTime"));
                    // Captured per row so each click listener opens the item its row was built
                    // from.
                    final String ContentId = jsonObject.getString("ContentId");
                    if (jsonObject.getString("Img") != null){
                        ImageLoader.getInstance().displayImage(jsonObject.getString("Img"), iv_titlePic, options);
                    }
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.i("mlog","第一步");
                            // Opens the web detail screen with the item's ContentId and the
                            // category title chosen in the constructor.
                            Intent intent = new Intent(getContext(), WebViewActivity.class);
                            intent.putExtra("ContentId",ContentId);
                            intent.putExtra("Name",title);

                            getContext().startActivity(intent);

                        }
                    });
                    mLinearLayout.addView(view);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    //初始化View
    private void initView() {
        // Runs from initView(LayoutInflater) right after inflating, so every lookup here needs
        // view to be set already.
        mLinearLayout = (LinearLayout) view.findViewById(R.id.ly_mLinearLayout);
        mPromptMessage = new PromptMessage(view.findViewById(R.id.mPromptMessage));
        mRefreshRelativeLayout = (PullToRefreshRelativeLayout) view.findViewById(R.id.mRefreshRelativeLayout);
        // This page receives both the pull-down refresh and the pull-up load-more callbacks.
        mRefreshRelativeLayout.setOnRefreshListener(this);
        mRefreshScrollView = (PullToRefreshScrollView) view
                .findViewById(R.id.mRefreshScrollView);
        rl_test_nothing = (RelativeLayout) view.findViewById(R.id.rl_test_nothing);
    }
    @Override
    public void onRefresh(PullToRefreshRelativeLayout view) {
        // Setting status keeps the full loading prompt hidden, since the pull layout already shows
        // progress.
        status=true;
        PagerIndex = 1;
        PagerTotal = 10;
        isRequestData=false;
        initData();
    }

    @Override
    public void onLoadMore(PullToRefreshRelativeLayout view) {
        status=true;
        PagerIndex++;
        // Example: with totalPage 2, PagerIndex moves from 2 to 3, no request is made and load
        // more turns off. Before any reply totalPage is 0, so page 2 also stops here. PagerIndex
        // stays advanced until onRefresh sets it back to 1.
        if(PagerIndex > totalPage){
            mRefreshScrollView.isLoadMore = false;
        }else {
            isRequestData=false;
            initData();
        }
    }
}
