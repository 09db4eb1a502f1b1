/*
 * Runs the app's home screen: a paged icon menu, a banner carousel and a news list that grows page
 * by page. The menu's fourteen entries are split eight per page across a ViewPager with dot
 * indicators, and a tap's position plus the current page index chooses which activity to open.
 * When the view is created, a worker thread runs the upgrade check and posts the JSON result to
 * the handler with what=1. The handler either shows the update dialog or calls initData, which
 * fetches one page of home content and posts it with what=0. GetContent then rebuilds the carousel
 * and appends news rows, and pull-to-refresh and load-more re-run initData with a reset or a
 * higher pageIndex.
 */
package com.ln.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ln.activity.ConnectionActivity;
import com.ln.activity.DangShiBaiKeActivity;
import com.ln.activity.DynamicsActivity;
import com.ln.activity.EducationActivity;
import com.ln.activity.LinkageActivity;
import com.ln.activity.NewsEventActivity;
import com.ln.activity.NotesActivity;
import com.ln.activity.NoticeActivity;
import com.ln.activity.OnlineActivity;
import com.ln.activity.OnlineLessonActivity;
import com.ln.activity.PartyBuildMapActivity;
import com.ln.activity.RankingListActivity;
import com.ln.activity.SearchActivity;
import com.ln.activity.SjdActivity;
import com.ln.activity.SortingActivity;
import com.ln.activity.ThreeMeetingActivity;
import com.ln.activity.TwolearnActivity;
import com.ln.data.Basic;
import com.ln.data.Model;
import com.ln.hearben.R;
import com.ln.scroll.Bean;
import com.ln.scroll.JDAdverView;
import com.ln.scroll.JDViewAdapter;
import com.ln.silde.ADInfo;
import com.ln.silde.CycleViewPager;
import com.ln.silde.DJInfo;
import com.ln.silde.GridViewAdapter;
import com.ln.silde.SildeInfo;
import com.ln.silde.ViewFactory;
import com.ln.silde.ViewPagerAdapter;
import com.ln.utils.UpdateManager;
import com.ln.webview.WebViewActivity;
import com.quaranix.android.lib.PromptMessage;
import com.quaranix.android.widget.PullToRefreshRelativeLayout;
import com.quaranix.android.widget.PullToRefreshScrollView;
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

/**
 * 功能：首页
 */
public class HomePageFragment extends Fragment implements OnClickListener,PullToRefreshRelativeLayout.OnRefreshListener{

    // 搜索控件
    private EditText et_Serach;
    /* 菜单管理控件 */
    private RelativeLayout rl_HomePage_Sorting;
    private ImageView iv_Serach;
    /**
     * Feeds the notice ticker adapter built in NoticeThreadStart.
     */
    private List<Bean> mDatas = new ArrayList<>();

    /**
     * Carousel image views, with a wrap-around copy at each end; cleared and rebuilt on every
     * initialize call.
     */
    private List<ImageView> views = new ArrayList<>();
    /**
     * One ADInfo per banner, in the same order as imageList, with no wrap-around copies.
     */
    private List<ADInfo> infos = new ArrayList<>();

    private ViewPager mPager;//页卡内容
    private List<View> mPagerList;//页卡视图集合
    private LinearLayout mLlDot;//存放dot
    /**
     * Number of menu pages: ceil(14 / 8) = 2 with the current titles and pageSize.
     */
    private int pageCount;//页面数量
    private List<Model> modeldatas;
    private LayoutInflater inflater;
    /**
     * The index in this array is the number the grid click switch tests, so titles, imageId and
     * the switch cases must stay in the same order.
     */
    private String[] titles=new String[] { "党建动态", "通知公告", "指示精神", "三会一课", "网上党校", "主题教育",
                                         "两学一做","思想汇报","结对联系", "党史百科", "积分排行", "党建地图",
                                         "网上展厅", "党群联动" };// 菜单显示的文字
    /**
     * Must hold at least as many entries as titles, because initDatas reads both arrays with the
     * same index.
     */
    private int[] imageId=new int[] { R.drawable.dangjiandongtai, R.drawable.gonggaotongz,R.drawable.zhishijiangshen,
                                      R.drawable.shyk, R.drawable.wangshangdangxiao, R.drawable.zhutijiaoyu,
                                      R.drawable.lxyz, R.drawable.zhitongche,R.drawable.jieduilianxi,
                                      R.drawable.dsbk, R.drawable.jifenpaihang, R.drawable.djdt,
                                      R.drawable.wszt, R.drawable.linkage_icon};// 菜单显示的icon
    private PromptMessage mPromptMessage;
    private ListView listView;

    private View view;

    /**
     * Each is non-null only while its request is pending; the handler nulls both through
     * stopThread, which lets the next initData or updataThread create a new thread.
     */
    private Thread thread,updataThread;

    /**
     * Overwritten for each banner, so after parsing they hold the last banner's ContentId and
     * Title.
     */
    private String contentId,title;

    private PullToRefreshRelativeLayout mRefreshRelativeLayout;
    private PullToRefreshScrollView mRefreshScrollView;

    private ImageView sjd;
    /**
     * Replaced only when the response's BannerList is non-empty; otherwise the previous list is
     * kept.
     */
    private List<SildeInfo> imageList;

    private CycleViewPager cycleViewPager;
    private DisplayImageOptions options;
    private int screenWidth;

    /**
     * 动态设置高度  适应listView
     * @param listView
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        if (listView == null) return;

        // The cast assumes the list holds a DJAdapter; any other adapter type throws
        // ClassCastException.
        DJAdapter listAdapter = (DJAdapter) listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, listView);
            // A measure spec of 0 is UNSPECIFIED, so each row reports its natural height, not one
            // limited by the list.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_home_page, container, false);
        // Order matters: the image options must exist before any image is shown, and initView must
        // assign the views and inflater that initgradview, the handler and the click listeners
        // use.
        initOptions();
        initView();
        initEvent();
        updataThread();
        initgradview();
        return view;
    }

    private void initgradview() {
        // 获取页卡数
        initDatas();
        // Multiplying by 1.0 forces floating-point division; integer 14 / 8 would give 1 and drop
        // the last six entries, while ceil(1.75) gives 2.
        pageCount = (int) Math.ceil(modeldatas.size() * 1.0 / pageSize);
        mPagerList = new ArrayList<View>();
        for (int i = 0; i < pageCount; i++) {
            // The ViewPager is passed only to supply layout params; attachToRoot is false because
            // the pager adapter adds the page itself.
            final GridView gridview = (GridView) inflater.inflate(R.layout.gridview, mPager, false);
            gridview.setAdapter(new GridViewAdapter(getActivity(), modeldatas, i,pageSize));
            // 添加到ViewPager的适配器
            mPagerList.add(gridview);
            gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Turns the cell position on the current page into a titles index using
                    // curIndex, which onPageSelected keeps up to date, not the loop's i. Example:
                    // the second cell (position 1) on page 1 gives 1 + 1 * 8 = 9, which opens
                    // DangShiBaiKeActivity.
                    switch (position +curIndex*pageSize){
                        case 0:
                            startActivity(new Intent(getActivity(),DynamicsActivity.class));
                            break;
                        case 1:
                            startActivity(new Intent(getActivity(),NoticeActivity.class));
                            break;
                        case 2:
                            startActivity(new Intent(getActivity(),NewsEventActivity.class));
                            break;
                        case 3:
                            startActivity(new Intent(getActivity(),ThreeMeetingActivity.class));
                            break;
                        case 4:
                            // Unlike the other entries, this one passes a lesson title and an
                            // empty CourseTypeId as extras.
                            Intent intent = new Intent(getActivity(),OnlineLessonActivity.class);
                            intent.putExtra("LessonTitle", "全部课程");
                            intent.putExtra("CourseTypeId", "");
                            startActivity(intent);
                            break;
                        case 5:
                            startActivity(new Intent(getActivity(),EducationActivity.class));
                            break;
                        case 6:
                            startActivity(new Intent(getActivity(),TwolearnActivity.class));
                            break;
                        case 7:
                            startActivity(new Intent(getActivity(),NotesActivity.class));
                            break;
                        case 8:
                            startActivity(new Intent(getActivity(),ConnectionActivity.class));
                            break;
                        case 9:
                            startActivity(new Intent(getActivity(),DangShiBaiKeActivity.class));
                            break;
                        case 10:
                            startActivity(new Intent(getActivity(),RankingListActivity.class));
                            break;
                        case 11:
                            startActivity(new Intent(getActivity(),PartyBuildMapActivity.class));
                            break;
                        case 12:
                            startActivity(new Intent(getActivity(),OnlineActivity.class));
                            break;
                        case 13:
                            startActivity(new Intent(getActivity(),LinkageActivity.class));
                            break;
                        default:
                            break;
                    }
                }
            });
        }
        // 设置ViewPager适配器
        mPager.setAdapter(new ViewPagerAdapter(mPagerList));

        // Must follow the loop, because setOvalLayout adds one dot for each of the pageCount
        // pages.
        setOvalLayout();
    }

    /**
     * Runs the blocking Upgrade call off the main thread and posts its raw result to the handler
     * with what=1. It does nothing while an earlier upgrade thread is still referenced.
     */
    private void updataThread() {
        if(updataThread==null){
            updataThread = new Thread(){
                @Override
                public void run() {
                    String result = Basic.inTerfaceLoading.Upgrade();
                    Message message = new Message();
                    message.what = 1;
                    message.obj = result;
                    handler.sendMessage(message);
                }
            };
            if(!updataThread.isAlive()){
                updataThread.start();
            }
        }
    }

    /**
     * Compares the server's data.VersionCode with Basic.VersionCode. If they match, the home
     * content is loaded. Otherwise a dialog that cannot be cancelled offers the update from
     * data.Url, or ends the process, and in either case the home content is not requested from
     * here.
     */
    protected void GetData(JSONObject jsObject) {
        try {
            final JSONObject jsonObject = jsObject.getJSONObject("data");
            if(jsonObject.getString("VersionCode").equals(Basic.VersionCode)){
                initData();
            }
            else{
                final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                View view = View.inflate(getActivity().getApplicationContext(), R.layout.dialog_updata, null);
                TextView yes = (TextView) view.findViewById(R.id.tv_yes);
                TextView now = (TextView) view.findViewById(R.id.tv_no);
                alertDialog.setView(view);
                alertDialog.setCancelable(false);
                alertDialog.create();
                // show() builds and displays the dialog and returns it, and both buttons dismiss
                // it through this reference.
                final AlertDialog dialog = alertDialog.show();
                yes.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        try {
                            // Reads Url again inside the click handler, so a JSONException here
                            // only prints and no update starts.
                            UpdateManager manager = new UpdateManager(getActivity().getApplicationContext(), "示例应用", jsonObject.getString("Url"), getActivity());
                            // 检查软件更新
                            manager.checkUpdate();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                now.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Ends the whole process, not just the activity.
                        System.exit(0);
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化图片轮播资源
     */
    private void initialize() {
        // Clearing first keeps repeated loads from piling up old banners. The carousel fragment is
        // looked up through the activity's platform FragmentManager, not the support one. This
        // requires at least one banner, and GetContent calls it only when imageList is non-empty.
        views.clear();
        infos.clear();
        cycleViewPager = (CycleViewPager) getActivity().getFragmentManager()
                .findFragmentById(R.id.fragment_cycle_viewpager_content);
        for (int i = 0; i < imageList.size(); i++) {
            ADInfo info = new ADInfo();
            info.setUrl(imageList.get(i).getUrl());// 设置图片路径
            info.setContentId(imageList.get(i).getContentId());
            info.setTitle(imageList.get(i).getName());
            info.setContent("图片-->" + i);
            infos.add(info);
        }

        // 先添加最后一张，再依次添加全部，最后添加第一张，用于循环轮播
        views.add(ViewFactory.getImageView(getActivity(), infos.get(infos.size() - 1).getUrl(),
                options));
        for (int i = 0; i < infos.size(); i++) {
            views.add(ViewFactory.getImageView(getActivity(), infos.get(i).getUrl(),
                    options));
        }
        views.add(ViewFactory.getImageView(getActivity(), infos.get(0).getUrl(), options));
        // 设置是否循环
        cycleViewPager.setCycle(true);
        // 设置循环，在调用setData方法前调用
        cycleViewPager.setData(views, infos, mAdCycleViewListener);
        // 设置轮播
        cycleViewPager.setWheel(true);
        // 设置轮播时间
        cycleViewPager.setTime(3000);
        // 设置圆点指示图标组居中显示
        cycleViewPager.setIndicatorCenter();
    }

    /*
    初始化图片显示
     */
    protected void initOptions() {
        // Configures the app-wide ImageLoader singleton on each view creation. Load threads run
        // below normal priority, the most recently queued image loads first (LIFO), only one size
        // per image is kept in memory, and disk cache files are named by the MD5 of the URL.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity()).threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory().discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs().build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
        // 设置图片加载/解码过程中错误时候显示的图片
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.defaultimg).showImageForEmptyUri(R.drawable.defaultimg)
                .showImageOnFail(R.drawable.defaultimg).resetViewBeforeLoading(false).cacheInMemory(true).cacheOnDisc(true)
                .considerExifParams(false).build();
    }

    /**
     * 处理获取到的图片轮播以及党建动态列表
     * */
    private void GetContent(String datas) {
        // Parses the what=0 response from data. Non-empty BannerList entries rebuild the carousel.
        // PartyNewsList supplies the paging state and the rows, which are appended to the list
        // before it is resized and the refresh indicator is finished. If any required key is
        // missing, org.json throws JSONException, which is only printed, so refreshFinish is not
        // called.
        try {
            JSONObject jsonObjects = new JSONObject(datas);
            JSONObject jsonObject = jsonObjects.getJSONObject("data");

            JSONArray jsonArray = jsonObject.getJSONArray("BannerList");
            if(jsonArray.length()>0){
                imageList = new ArrayList<SildeInfo>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    SildeInfo info = new SildeInfo();
                    JSONObject jsonObjectChindren = jsonArray.getJSONObject(i);
                    contentId = jsonObjectChindren.getString("ContentId");
                    title = jsonObjectChindren.getString("Title");
                    info.setUrl(jsonObjectChindren.getString("Img"));
                    info.setContentId(jsonObjectChindren.getString("ContentId"));
                    info.setName(jsonObjectChindren.getString("Title"));
                    imageList.add(info);
                }
                if(imageList.size()>0){
                    initialize();
                }
            }

            totalPage = jsonObject.getJSONObject("PartyNewsList").getInt("TotalPage");
            pageIndex = jsonObject.getJSONObject("PartyNewsList").getInt("CurrentPage");
            // Example: CurrentPage 3 with TotalPage 3 turns load-more off; CurrentPage 1 with
            // TotalPage 3 keeps it on.
            if(pageIndex>=totalPage)
                mRefreshScrollView.isLoadMore=false;
            else
                mRefreshScrollView.isLoadMore=true;
            JSONArray partyNewsListJsonArray=jsonObject.getJSONObject("PartyNewsList").getJSONArray("dataList");
            List<DJInfo> data = new ArrayList<DJInfo>();
            for (int i = 0; i < partyNewsListJsonArray.length(); i++) {
                JSONObject dataJsonObject = partyNewsListJsonArray.getJSONObject(i);
                DJInfo info = new DJInfo();
                info.setContentId(dataJsonObject.getString("ContentId"));
                info.setTitle(dataJsonObject.getString("Title"));
                info.setImg(dataJsonObject.getString("Img"));
                info.setPartyOrgName(dataJsonObject.getString("partyOrgName"));
                info.setReleaseDateTimeFormat(dataJsonObject.getString("ReleaseDateTimeFormat"));
                data.add(info);
            }
            // The adapter is null on the first load and after onRefresh, so those start a new
            // list, while load-more appends to the existing one.
            if(listView.getAdapter()==null){
                DJAdapter adapter = new DJAdapter();
                listView.setAdapter(adapter);
            }
            DJAdapter adapter = (DJAdapter) listView.getAdapter();
            adapter.add(data);
            adapter.notifyDataSetChanged();
            //使listView全在屏幕中显示
            setListViewHeightBasedOnChildren(listView);
            mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.SUCCEED);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
    ListView适配器
     */
    private class DJAdapter extends BaseAdapter {

        private List<DJInfo> dataList = new ArrayList<DJInfo>();

        public void add(List<DJInfo> list){
            dataList.addAll(list);
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the row position as the id, so ids are not stable across a refresh.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // ViewHolder pattern: the child views are looked up once per inflated row and kept in
            // the tag, and recycled rows reuse them.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView=LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.item_listview,null);
                convertView.setTag(holder);
                holder.iv_titlePic=(ImageView)convertView.findViewById(R.id.iv_titlePic);
                holder.tv_titleName = (TextView)convertView.findViewById(R.id.tv_titleName);
                holder.tv_titleData = (TextView)convertView.findViewById(R.id.tv_titleData);
                holder.tv_titleResourse = (TextView)convertView.findViewById(R.id.tv_titleResourse);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            // Captured as final for the click listener below, which is rebound on every call so a
            // recycled row opens its current item, not the one it first showed.
            final String ContentId = dataList.get(position).getContentId();
            holder.tv_titleName.setText(dataList.get(position).getTitle());
            holder.tv_titleResourse.setText(dataList.get(position).getPartyOrgName());
            holder.tv_titleData.setText(dataList.get(position).getReleaseDateTimeFormat());
            // Rows whose Img is null make no loader call.
            if(dataList.get(position).getImg()!=null){
                ImageLoader.getInstance().displayImage(dataList.get(position).getImg(), holder.iv_titlePic, options);
            }

            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("ContentId", ContentId);
                    intent.putExtra("Name", "党建动态");
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }
    /*
    ListView内部类
     */
    private static class ViewHolder{
        ImageView iv_titlePic;
        TextView tv_titleName;
        TextView tv_titleData;
        TextView tv_titleResourse;
    }

    /*
    首页轮播--公告
     */
    private void NoticeThreadStart() {
        // Binds mDatas to the ticker view in the layout and starts it scrolling.
        JDViewAdapter jdViewAdapter = new JDViewAdapter(mDatas, getActivity());
        JDAdverView jdAdverView = (JDAdverView) view.findViewById(R.id.jdadver);
        jdAdverView.setAdapter(jdViewAdapter);
        jdAdverView.start();
    }

    /**
     * Requests page pageIndex with 5 items per page on a worker thread and posts the result with
     * what=0. While a previous request's thread is still referenced, the call returns without
     * fetching.
     */
    private void initData() {
        if(thread==null){
            thread = new Thread(){
                @Override
                public void run() {
                    String result = Basic.inTerfaceLoading.HomePage(pageIndex,5);
                    Message message = new Message();
                    message.what = 0;
                    message.obj = result;
                    handler.sendMessage(message);
                }
            };
            if(!thread.isAlive()){
                thread.start();
            }
        }
    }

    /**
     * 阻止子线程
     */
    private void stopThread() {
        if(thread!=null){
            thread=null;
        }
        if(updataThread!=null){
            updataThread=null;
        }
    }

    /**
     * 事件监听集中在此处
     */
    private void initEvent() {
        iv_Serach.setOnClickListener(this);
        rl_HomePage_Sorting.setOnClickListener(this);
    }

    /**
     * Runs on the Looper of the thread that created the fragment. Every message first hides the
     * loading prompt and clears both thread references, whatever its type.
     */
    private Handler handler = new Handler(){
        // Keeps the latest home content response text for GetContent.
        private String mObj;
        @Override
        public void handleMessage(Message msg) {
            mPromptMessage.CloseLoadingRelativeLayout(0);// 加载完毕的关闭状态
            stopThread();
            switch (msg.what) {
                case 1:
                    try {
                        JSONObject jsObject = new JSONObject(msg.obj.toString());
                        if (jsObject.getString("success").equals("true")) {
                            // The up-to-date message skips GetData's version comparison and goes
                            // straight to loading content.
                            if(jsObject.getString("message").equals("已是最新版本")){
                                initData();
                            }
                            else{
                                GetData(jsObject);
                            }
                        } else if (jsObject.getString("success").equals("false")) {
                            mPromptMessage.ErrorPrompt(jsObject.getString("message"), 1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 0:
                    mObj = msg.obj.toString();
                    try {
                        JSONObject jsonObject = new JSONObject(mObj);
                        if (jsonObject.getString("success").equals("true")) {
                            // Passes the raw string again, and GetContent parses it a second time.
                            GetContent(mObj);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        };
    };

    /**
     * 控件的初始化以及赋值在此
     */
    private void initView() {
        //获取屏幕宽度
        DisplayMetrics dm = new DisplayMetrics();
        // Reads the display width in pixels into screenWidth.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;

        // Kept in a field for initgradview and setOvalLayout.
        inflater = LayoutInflater.from(getActivity());
        mPromptMessage = new PromptMessage(view.findViewById(R.id.mPromptMessage));
        rl_HomePage_Sorting = (RelativeLayout) view.findViewById(R.id.rl_HomePage_Sorting);
        et_Serach = (EditText) view.findViewById(R.id.et_Serach);
        listView=(ListView)view.findViewById(R.id.lv);
        iv_Serach = (ImageView) view.findViewById(R.id.iv_Serach);
        mPager = (ViewPager) view.findViewById(R.id.viewpager);
        mLlDot = (LinearLayout) view.findViewById(R.id.ll_dot);
        et_Serach.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if(keyCode==KeyEvent.KEYCODE_ENTER)
                {
                    // Enter fires onKey for both key down and key up, so checking ACTION_DOWN
                    // starts one search per press.
                    if(keyEvent.getAction()==KeyEvent.ACTION_DOWN){
                        Intent intent = new Intent(getActivity(), SearchActivity.class);
                        intent.putExtra("Text", et_Serach.getText().toString());
                        startActivity(intent);
                        et_Serach.setText("");
                    }
                }
                // Returning false leaves the key event to the EditText's default handling.
                return false;
            }
        });
        sjd = (ImageView) view.findViewById(R.id.iv_sjd);
        sjd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SjdActivity.class);
                startActivity(intent);
            }
        });

        mRefreshRelativeLayout = (PullToRefreshRelativeLayout) view.findViewById(R.id.mRefreshRelativeLayout);
        // The fragment itself handles pull-to-refresh and load-more through onRefresh and
        // onLoadMore.
        mRefreshRelativeLayout.setOnRefreshListener(this);
        mRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.mRefreshScrollView);

    }

    @Override
    public void onClick(View v) {
        // Handles the two views registered in initEvent: the search icon starts a search with the
        // field's text and then clears it, and the menu area opens the sorting screen.
        switch (v.getId()) {
            case R.id.iv_Serach:
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                intent.putExtra("Text", et_Serach.getText().toString());
                startActivity(intent);
                et_Serach.setText("");
                break;
            case R.id.rl_HomePage_Sorting:
                startActivity(new Intent(getActivity(), SortingActivity.class));
                break;
        }
    }
    /**
     * 轮播图片监听
     */
    private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {
        @Override
        public void onImageClick(ADInfo info, int position, View imageView) {
            cycleViewPager.isCycle();
        }
    };

    /**
     * Java field initializers run before onCreateView, so this is already 8 when initgradview
     * reads it, even though it is declared further down.
     */
    private int pageSize=8;// 每页显示的数目
    /**
     * The page index shown in the ViewPager, which both the dots and the grid click mapping use.
     */
    private int curIndex=0;// 当前显示的页卡下标

    //组装数据
    private void initDatas() {
        // Pairs titles[i] with imageId[i] into one Model per menu entry, fourteen in total.
        int i = 0;
        modeldatas = new ArrayList<>();
        for (i = 0; i < titles.length; i++) {
            Model model = new Model(titles[i], imageId[i]);
            modeldatas.add(model);
        }
    }
    /*
    设置页卡位置指示器dot
     */
    public void setOvalLayout() {
        // One dot per page, with the first marked selected, which matches the ViewPager's initial
        // page 0.
        for (int i = 0; i < pageCount; i++) {
            mLlDot.addView(inflater.inflate(R.layout.dot, null));
        }
        mLlDot.getChildAt(0).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.dot_selected);
        //设置ViewPager的OnPageChangeListener监听事件，注意不是mPagerList的
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                // Resets the old page's dot through curIndex before storing the new one. Example:
                // swiping from page 0 to 1 clears dot 0, highlights dot 1 and sets curIndex to 1.
                mLlDot.getChildAt(curIndex).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.dot_normal);
                mLlDot.getChildAt(position).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.dot_selected);
                curIndex = position;
            }
        });
    }

    /**
     * The server's news list is 1-based; GetContent overwrites this with CurrentPage.
     */
    private int pageIndex = 1;
    private int totalPage = 1;
    @Override
    public void onRefresh(PullToRefreshRelativeLayout mPullToRefreshRelativeLayout) {
        // Detaching the adapter makes GetContent build a new list, so refreshed rows replace the
        // old ones and page 1 is fetched again along with the banners.
        pageIndex = 1;
        listView.setAdapter(null);
        initData();
    }

    @Override
    public void onLoadMore(PullToRefreshRelativeLayout mPullToRefreshRelativeLayout) {
        // Example: with totalPage 3, going from pageIndex 3 to 4 clears the load-more flag, and
        // initData is then called with page 4.
        pageIndex ++;
        if(pageIndex > totalPage){
            mRefreshScrollView.isLoadMore=false;
        }
        initData();
    }
}
