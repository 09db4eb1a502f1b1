/*
 * Builds the ranking home page. initData fetches the ranking data on a worker thread, and the
 * handler, on the page's creating thread, closes the loading prompt and passes a successful reply
 * to GetData_XueXiPaiHang. That method saves the learning, course and sharing rank lists in shared
 * preferences, then builds three sub-pages and shows them in a ViewPager kept in step with a
 * three-button RadioGroup. Until a successful reply arrives, the pager has no adapter and checking
 * a tab switches nothing.
 */
package com.ln.commonpages;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ln.common.CommPager;
import com.ln.data.Basic;
import com.ln.hearben.R;
import com.ln.utils.SharePreferenceUtils;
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

/**
 * 首页-排行版
 */

public class OnlinePaihangbangPage extends CommPager implements View.OnClickListener{
    private TextView tv_top_content;
    public Context context;
    /**
     * UIVIEW
     */
    private View view;

    private PromptMessage mPromptMessage;
    /**
     * Non-null while a load is pending; initData starts no second request until the handler clears
     * it.
     */
    private Thread thread;
    // 每个页面显示的view
    private List<View> mListViews;
    private RadioGroup radioGroup;
    private RadioButton rb1,rb2,rb3;
    private ArrayList<CommPager> pages;
    private ViewPager vp;
    private LinearLayout mLinearLayout_Sorting;


    /**
     * 子线程消息
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // As on the course-type page, the prompt is closed and the thread cleared for every
            // reply before parsing, so an error reply still ends loading and allows another load.
            mPromptMessage.CloseLoadingRelativeLayout(0);
            StopThread();
            if(msg.what==0){
                try {

                    JSONObject object = new JSONObject(msg.obj.toString());
                    // Any reply without success "true" leaves the pager without an adapter.
                    if(object.getString("success").equals("true"))
                    {
                        GetData_XueXiPaiHang(object);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    private DisplayImageOptions options;
    private Dialog dialog;

    public OnlinePaihangbangPage(Context context) {
        super(context);
        // Loads here, not in initView: the super constructor runs initView before this page's
        // handler exists, and a quick reply would find none.
        initData();

    }

    @Override
    public View initView(LayoutInflater inflater) {
        // initView runs before initData, which shows the prompt that initView creates.
        view = inflater.inflate(R.layout.page_paihangbang, null);
        initView();
        initOptions();
        return view;
    }

    @Override
    public void onClick(View view) {
    }
    @Override
    public void initData() {
        if (thread == null) {
            mPromptMessage.LoadingPrompt(false, "正在加载");
            thread = new Thread() {
                @Override
                public void run() {
                    // Runs off the UI thread; its string result is parsed only in handleMessage.
                    String data = Basic.inTerfaceLoading.PaiHangBan();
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
     * Sets up the shared ImageLoader singleton with the same configuration and lesson-drawable
     * placeholders as the course-type page.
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
     * A JSONException from any of the three getJSONArray calls is only logged, and it happens
     * before anything is stored or any page is built.
     */
    private void GetData_XueXiPaiHang(JSONObject object) {
        try {
            JSONObject data = object.getJSONObject("data");//排行榜数据

            /*学习排行榜*/

            JSONArray XueXiPaiHang = data.getJSONArray("userLearnRankList");
            JSONArray KePaiHang = data.getJSONArray("courseRankList");
            JSONArray BiaoYanPaiHang = data.getJSONArray("userShareRankList");

            // Each list is saved as its JSON text under its own key, and all three are written
            // before the sub-pages below are constructed.
            SharePreferenceUtils.setString(getContext(),"userLearnRankList",XueXiPaiHang.toString());
            SharePreferenceUtils.setString(getContext(),"courseRankList",KePaiHang.toString());
            SharePreferenceUtils.setString(getContext(),"userShareRankList",BiaoYanPaiHang.toString());

            // A new list and adapter are made on each successful reply, replacing earlier ones.
            // Page order 0, 1, 2 matches rb1, rb2, rb3.
            pages = new ArrayList<CommPager>();
            pages.add(new PHBLearnPage(getContext()));
            pages.add(new PHBClassPage(getContext()));
            pages.add(new PHBShowPage(getContext()));
            vp.setAdapter(new MyPageAdapter());// 设置适配器来处理ViewPager的滑动
            vp.setCurrentItem(0);// 设置ViewPager的初始界面为第一个界面
            // Called before the listener below is attached, so this check does not itself call
            // setCurrentItem.
            radioGroup.check(R.id.rb1);// 默认选中第一个 RadioButton

            // Tabs and pages drive each other: a checked button selects its page, and a selected
            // page checks its button. This does not bounce back and forth, because checking the
            // already-checked button or selecting the current page is not reported as a change.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                public void onCheckedChanged(RadioGroup group, int id) {
                    switch (id) {
                        case R.id.rb1:
                            vp.setCurrentItem(0);

                            break;
                        case R.id.rb2:
                            vp.setCurrentItem(1);
                            break;
                        case R.id.rb3:
                            vp.setCurrentItem(2);
                            break;

                        default:
                            break;
                    }
                }
            });

            vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    switch (position) {
                        case 0:
                            radioGroup.check(R.id.rb1);
                            break;
                        case 1:
                            radioGroup.check(R.id.rb2);
                            break;
                        case 2:
                            radioGroup.check(R.id.rb3);
                            break;

                    }

                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Uses each sub-page's root view itself as the page key, so isViewFromObject is an identity
     * test. The views stay owned by the pages list, so a view removed in destroyItem is added
     * again when its position is re-instantiated.
     */
    private class MyPageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pages.size();
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = pages.get(position).getRoot_view();
            container.addView(view);// 将页卡的View加入到ViewPager中
            return view;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);// 删除ViewPager中的View
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;// 判断是否由对象生成界面 此处我们返回View == Object
        }

    }

    /**
     * 清除线程引用
     */
    private void StopThread() {
        if (thread != null) {
            thread = null;
        }
    }

    /**
     * Binds the views. It must run before initData, which uses mPromptMessage.
     */
    private void initView() {
        mLinearLayout_Sorting = (LinearLayout) view.findViewById(R.id.mLinearLayout_Sorting);

        mPromptMessage = new PromptMessage(view.findViewById(R.id.mPromptMessage));

        tv_top_content = (TextView) view.findViewById(R.id.tv_top_content);

        vp = (ViewPager) view.findViewById(R.id.vp);
        rb1 = (RadioButton) view.findViewById(R.id.rb1);
        rb2 = (RadioButton) view.findViewById(R.id.rb2);
        rb3 = (RadioButton) view.findViewById(R.id.rb3);
        radioGroup = (RadioGroup) view.findViewById(R.id.rg_menu);
    }

    /**
     * Single-method callback taking a string; setOnAccountClickListener stores one instance,
     * replacing any earlier one.
     */
    public interface AccountClickListener
    {
        public void onAccountItemClick(String str);
    }

    public void setOnAccountClickListener(AccountClickListener accountClickListener)
    {
        this.accountClickListener = accountClickListener;
    }
    private AccountClickListener accountClickListener;
}
