/*
 * Shows a paged list of people for one development step, named by the id extra, with
 * pull-to-refresh and load-more. initData shows the loading prompt and fetches the current page on
 * a background thread. handler receives the JSON on the main thread, closes the prompt, clears the
 * thread reference and passes a successful reply to GetData, which appends one row per person.
 * pageIndex and totalPage are shared by the pull callbacks and GetData: refresh returns to page 1,
 * load-more advances one page, and a failed reply steps back.
 */
package com.ln.activity;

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
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PartyBuildMapDevelopDetailActivity extends BasicActivity implements PullToRefreshRelativeLayout.OnRefreshListener {
    private PromptMessage mPromptMessage;
    private PullToRefreshRelativeLayout mRefreshRelativeLayout;
    private PullToRefreshScrollView mRefreshScrollView;
    private LinearLayout mLinearLayout;
    private int pageIndex = 1;
    private int pageSize = 10;
    private int totalPage;
    private Thread thread;
    private RelativeLayout rl_test_nothing;
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the layout is set; every request sends it along with the page index and page
        // size.
        id = getIntent().getStringExtra("id");
        setContentView(R.layout.activity_party_build_map_develop_detail);
        mLinearLayout = (LinearLayout) findViewById(R.id.ly_mLinearLayout);
        mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage));
        mRefreshRelativeLayout = (PullToRefreshRelativeLayout) findViewById(R.id.mRefreshRelativeLayout);
        mRefreshRelativeLayout.setOnRefreshListener(this);
        mRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.mRefreshScrollView);
        rl_test_nothing = (RelativeLayout) findViewById(R.id.rl_test_nothing);
        findViewById(R.id.rl_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initData();
    }

    /**
     * Each call shows the loading prompt and starts a new request thread, with no check for one
     * already pending.
     */
    public void initData() {
        mPromptMessage.LoadingPrompt(false, "正在加载");
        thread = new Thread() {
            @Override
            public void run() {
                String json = Basic.inTerfaceLoading.mapDevelopStepDetail(id, pageIndex, pageSize);
                Message msg = new Message();
                msg.what = 0;
                msg.obj = json;
                handler.sendMessage(msg);
            }
        };
        if (!thread.isAlive()) {
            thread.start();
        }
    }

    /**
     * Created with the activity on the main thread, so the rows are built there.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            mPromptMessage.CloseLoadingRelativeLayout(0);
            stopThread();
            if (msg.what == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(msg.obj
                            .toString());
                    String str = jsonObject.getString("success");
                    if (str.equals("true")) {
                        rl_test_nothing.setVisibility(View.INVISIBLE);
                        GetData(jsonObject);
                    } else {
                        // Undoing the load-more advance lets the next pull ask for the same page
                        // again; page 1 is never lowered.
                        if (pageIndex > 1) pageIndex--;
                        mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.FAIL);
                        mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.FAIL);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (pageIndex > 1) pageIndex--;
                    mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.FAIL);
                    mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.FAIL);
                }
            }
        }
    };

    /**
     * Reads the page counts, decides whether load-more is allowed and appends one row per person.
     * A JSON error is only logged, so the pull indicators are not ended.
     */
    private void GetData(JSONObject obj) {
        try {
            obj = obj.getJSONObject("data");
            totalPage = obj.getInt("TotalPage");
            int total = obj.getInt("TotalRecord");//总条数
            if (total > pageSize) {
                mRefreshScrollView.isLoadMore = true;//是否能加载更多
            } else {
                mRefreshScrollView.isLoadMore = false;//是否能加载更多
            }
            // This check sets the final load-more flag. For example, TotalRecord 15 with page size
            // 10 gives TotalPage 2, so page 1 allows load-more and page 2 does not.
            if (pageIndex == totalPage) {
                mRefreshScrollView.isLoadMore = false;//是否能加载更多
            } else {
                mRefreshScrollView.isLoadMore = true;//是否能加载更多
            }

            // A JSON null "dataList" reads back as the text "null", and getJSONArray would throw
            // on it. It is treated as no more data and the indicators are closed.
            if (obj.getString("dataList").equals("null")) {
                mRefreshScrollView.isLoadMore = false;//是否能加载更多
                mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.SUCCEED);
                mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.SUCCEED);
                return;
            }
            JSONArray temparr = obj.getJSONArray("dataList");
            // Page 1 replaces the list, so a refresh does not append to the old rows.
            if (pageIndex == 1) {
                mLinearLayout.removeAllViews();
            }
            if (temparr.length() > 0) {
                for (int i = 0; i < temparr.length(); i++) {
                    View view = View.inflate(this, R.layout.item_listview_develop_detail, null);
                    ImageView develop_header = (ImageView) view.findViewById(R.id.develop_header);
                    TextView develop_name = (TextView) view.findViewById(R.id.develop_name);
                    TextView develop_number = (TextView) view.findViewById(R.id.develop_number);
                    TextView develop_bumen = (TextView) view.findViewById(R.id.develop_bumen);
                    TextView develop_step_name = (TextView) view.findViewById(R.id.develop_step_name);
                    TextView develop_status = (TextView) view.findViewById(R.id.develop_status);
                    JSONObject temparr_obj = temparr.getJSONObject(i);
                    develop_name.setText(temparr_obj.getString("Name"));
                    // Each row shows UserNo after a fixed label, plus the step, its state and the
                    // organization name, and loads the avatar through the shared image loader and
                    // options.
                    develop_number.setText("工号：" + temparr_obj.getString("UserNo"));
                    develop_step_name.setText(temparr_obj.getString("PartySteppNoWithName"));
                    develop_status.setText(temparr_obj.getString("PartyStepStateName"));
                    develop_bumen.setText(temparr_obj.getString("PartyOrganizationName")) ;
                    ImageLoader.getInstance().displayImage(temparr_obj.getString("Avatar"), develop_header, options);
                    // Rows take the full width and wrap their own height.
                    mLinearLayout.addView(view,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));

                }

                mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.SUCCEED);

                mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.SUCCEED);
            } else {
                mRefreshRelativeLayout.refreshFinish(PullToRefreshRelativeLayout.SUCCEED);
                mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.SUCCEED);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dropping the reference does not stop the thread, which runs until its request returns.
     */
    private void stopThread() {
        if (thread != null) {
            thread = null;
        }
    }

    @Override
    public void onRefresh(PullToRefreshRelativeLayout view) {
        // Resets to the first page so GetData clears the list.
        pageIndex = 1;
        pageSize = 10;
        initData();
    }

    @Override
    public void onLoadMore(PullToRefreshRelativeLayout view) {
        // The index is advanced before the check. For example, with totalPage 2, a pull on page 2
        // makes the index 3, so no request is sent and load-more is switched off.
        pageIndex++;
        if (pageIndex > totalPage) {
            mRefreshScrollView.isLoadMore = false;
            mRefreshRelativeLayout.loadmoreFinish(PullToRefreshRelativeLayout.SUCCEED);
        } else {
            initData();
        }
    }
}
