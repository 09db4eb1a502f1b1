/*
 * Shows the course ranking from a JSON list cached in SharedPreferences under "courseRankList".
 * initView inflates the layout, configures the shared image loader, binds the views and
 * immediately draws one row per cached entry. initData then calls PaiHangBan on thread3 and posts
 * the raw response to handler as message 0. The handler closes the loading prompt, clears the
 * thread fields and reads only the success flag, showing the empty state when it is not "true".
 * The rows on screen come from the cache read at initView time, and the response does not change
 * them.
 */
package com.ln.commonpages;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ln.common.CommPager;
import com.ln.data.Basic;
import com.ln.data.MyBean;
import com.ln.data.PHBClassBean;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程排行榜
 */
public class PHBClassPage extends CommPager {

    private View view;
    private LinearLayout ly_XueXi_Ranking;
    private LinearLayout ly_GongXian_Ranking;
    private LinearLayout ly_KeCheng_Ranking;
    private LinearLayout mLinearLayout;

    private TextView tv_top_content;
    private Dialog dialog;
    private RelativeLayout rl_ranking_nothing;
    private LinearLayout ly_DangZhiBu_Ranking;
    private PromptMessage mPromptMessage;
    private List<MyBean> PartyEducationList = new ArrayList<MyBean>();
    private DisplayImageOptions options;
    /**
     * thread3 is the only thread started here. It stays non-null from initData until the handler
     * runs, which blocks overlapping fetches.
     */
    private Thread thread, thread2, thread3, thread4;

    public PHBClassPage(Context context) {
        super(context);
    }

    @Override
    public View initView(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.phblearn, null);
        initOptions();
        initView();
        // Rows are drawn before initData is called, so the cached list appears even if the fetch
        // is slow or fails.
        GetData_KeChengPaiHang();
        return view;
    }

    @Override
    public void initData() {
        // Repeat calls while a fetch is pending do nothing.
        if (thread3 == null) {
            mPromptMessage.LoadingPrompt(false, "正在加载");
            thread3 = new Thread() {
                @Override
                public void run() {
                    // The same request the learning-ranking page makes; only its success flag is
                    // used here.
                    String result = Basic.inTerfaceLoading.PaiHangBan();

                    Message message = new Message();
                    message.what = 0;
                    message.obj = result;
                    // Hands the result to handler, whose looper is that of the thread that
                    // constructed the page.
                    handler.sendMessage(message);
                }
            };
            if (!thread3.isAlive()) {
                thread3.start();
            }
        }

    }

    @Override
    protected void initOptions() {
        // Configures the process-wide ImageLoader singleton, which the other ranking pages
        // configure the same way.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getContext())
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
                .build();
        ImageLoader.getInstance().init(config);

        // DisplayImageOptions是用于设置图片显示的类
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.defaultimg) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.defaultimg) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.defaultimg) // 设置图片加载或解码过程中发生错误显示的图片
                .resetViewBeforeLoading(false) // 设置图片在下载前是否重置，复位
                .cacheInMemory(true)// 是否缓存都内存中
                .cacheOnDisc(true)// 是否缓存到sd卡上
                .considerExifParams(false) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .build();// 构建完成
    }

    private void initView() {
        ly_KeCheng_Ranking = (LinearLayout) view
                .findViewById(R.id.ly_KeCheng_Ranking);
        // Only the course-ranking section is made visible; this page binds no other section
        // containers.
        ly_KeCheng_Ranking.setVisibility(View.VISIBLE);
        mLinearLayout = (LinearLayout) view
                .findViewById(R.id.ly_Ranking_mLinearLayout);
        mPromptMessage = new PromptMessage(
                view.findViewById(R.id.mPromptMessage));
        tv_top_content = (TextView) view.findViewById(R.id.tv_top_content);
        rl_ranking_nothing = (RelativeLayout) view
                .findViewById(R.id.rl_ranking_nothing);
    }

    private void GetData_KeChengPaiHang() {

        // Hidden first, and shown again below only when nothing usable was cached.
        rl_ranking_nothing.setVisibility(View.GONE);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Returns an empty string when nothing is cached. Gson returns null for empty input, which
        // takes the else branch.
        String data = SharePreferenceUtils.getString(getContext(), "courseRankList", "");
        // Parsed as PHBClassBean entries in stored order, which is the rank order shown. Malformed
        // cached JSON throws JsonSyntaxException out of initView.
        List<PHBClassBean> mList = new Gson().fromJson(data, new TypeToken<List<PHBClassBean>>() {
        }.getType());
        if (mList != null && mList.size() > 0) {
            for (int i = 0; i < mList.size(); i++) {
                PHBClassBean mPHBBean = mList.get(i);
                // item_ranking_3 rows have three columns: rank, name and learn count.
                View view = inflater.inflate(
                        R.layout.item_ranking_3, new LinearLayout(getContext()), false);
                TextView tv_tv1_item_Ranking3 = (TextView) view
                        .findViewById(R.id.tv_tv1_item_Ranking3);
                TextView tv_tv2_item_Ranking3 = (TextView) view
                        .findViewById(R.id.tv_tv2_item_Ranking3);
                TextView tv_tv3_item_Ranking3 = (TextView) view
                        .findViewById(R.id.tv_tv3_item_Ranking3);
                // 1-based rank from the list index: index 0 shows "NO.1".
                tv_tv1_item_Ranking3.setText("NO." + (i + 1));
                tv_tv2_item_Ranking3.setText(mPHBBean.getName());
                tv_tv3_item_Ranking3.setText(mPHBBean.getLearnNum());
                tv_tv2_item_Ranking3.getPaint().setFakeBoldText(true);// 名字
                // The learn count is red and bold; the name is gray and bold.
                tv_tv3_item_Ranking3.setTextColor(Color.rgb(254, 34, 36));
                tv_tv2_item_Ranking3.setTextColor(Color.rgb(99, 98, 101));
                tv_tv3_item_Ranking3.getPaint().setFakeBoldText(true);

                // The container is not cleared first; this runs once per freshly inflated view, so
                // it starts empty.
                mLinearLayout.addView(view);
            }
        } else {
            rl_ranking_nothing.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only drops the references so that initData can start a new fetch; no thread is stopped.
     */
    private void StopThread() {
        if (thread != null) {
            thread = null;
        }
        if (thread2 != null) {
            thread2 = null;
        }
        if (thread3 != null) {
            thread3 = null;
        }
        if (thread4 != null) {
            thread4 = null;
        }
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Runs for every message before parsing, so the loading prompt ends even on a parse
            // error.
            mPromptMessage.CloseLoadingRelativeLayout(0);
            StopThread();
            switch (msg.what) {
                case 0:
                    try {
                        JSONObject object = new JSONObject(msg.obj.toString());
                        // A flag other than "true" shows the empty-state layout while the cached
                        // rows stay in the container; a missing key throws and is caught below.
                        if (!object.getString("success").equals("true")) {
                            rl_ranking_nothing.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        // Malformed JSON is only logged, and nothing on screen changes.
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }

    };
}
