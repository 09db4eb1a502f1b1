/*
 * Lists the contacts returned by Basic.inTerfaceLoading.MyConnTarget, one row per entry. initView
 * inflates the layout, builds the image options and finds the views; the constructor then calls
 * initData, which starts a worker thread that posts the raw reply to handler. handler parses the
 * reply and either shows the list and passes it to GetData, or shows the empty-state layout. Each
 * row has two click targets: the message area opens the conversation list and the rest of the row
 * opens the contact's detail screen, both tagged with Type "2". Rows are only appended; nothing
 * here clears the list.
 */
package com.ln.commonpages;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ln.activity.CommunicationListActivity;
import com.ln.activity.MyConnDetailActivity;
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
 *
 * 我的结对联系
 */
public class MyBeiJeiDuiPage extends CommPager {


    private View view;
    private LinearLayout ly_return;
    private String userId;
    private PromptMessage mPromptMessage;
    private LinearLayout mLinearLayout;
    /**
     * Non-null while the request runs; initData starts nothing while it is set, and handler clears
     * it when the reply arrives.
     */
    private Thread thread;
    /**
     * Display settings built in initOptions and passed to every avatar load in GetData.
     */
    private DisplayImageOptions options;
    /**
     * The layout with id rl_activity_nothing, shown when the reply reports failure or holds no
     * entries.
     */
    private RelativeLayout rl_NoActivity;
    public MyBeiJeiDuiPage(Context context) {
        super(context);
        // Loads here, not in initView: the super constructor runs initView before this page's
        // handler exists, and a quick reply would find none.
        initData();
    }


    /**
     * Order matters here. Options must exist before rows load images, and the views must be found
     * before initData uses mPromptMessage.
     */
    @Override
    public View initView(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.fragment_conn_t, null);
        initOptions();
        initView();
        return view;
    }

    @Override
    public void initData() {
        if (thread==null)
        {
            // The prompt opens before the thread starts and handler closes it first, whatever the
            // reply holds.
            mPromptMessage.LoadingPrompt(false, "正在加载");
            thread=new Thread()
            {
                @Override
                public void run() {
                    // Blocking request on the worker thread; the reply string reaches handler in
                    // obj with what 0, so views are only changed in handleMessage.
                    String result=Basic.inTerfaceLoading.MyConnTarget();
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

    @Override
    protected void initOptions() {
        // The configuration goes to the ImageLoader singleton, so it applies to every screen that
        // uses the loader. Loads run below normal thread priority, newest request first, and disk
        // cache files are named by an MD5 hash of the URL.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getContext())
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs() // Remove for release app
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
        // Each avatar shows the su drawable while loading, for an empty URL and on failure, and
        // loaded images are cached both in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.su) // resource or drawable
                .showImageForEmptyUri(R.drawable.su) // resource or drawable
                .showImageOnFail(R.drawable.su) // resource or drawable
                .resetViewBeforeLoading(false)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(false)
                .build();
    }
    private void initView() {
        // The current user's id, which the detail screen receives as "UserId".
        userId = Basic.UserId;
        // Must run before initData, which opens the loading prompt through mPromptMessage.
        mPromptMessage = new PromptMessage(view.findViewById(R.id.mPromptMessage));
        rl_NoActivity = (RelativeLayout) view.findViewById(R.id.rl_activity_nothing);
        mLinearLayout=(LinearLayout) view.findViewById(R.id.mListLinearLayout);
    }
    private Handler handler= new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            mPromptMessage.CloseLoadingRelativeLayout(0);
            // Clearing the reference before parsing lets a later initData call start a new request
            // even if parsing fails.
            StopThread();
            if (msg.what==0)
            {
                try {
                    JSONObject result=new JSONObject(msg.obj.toString());
                    // A success value other than "true" or "false" leaves both the list and the
                    // empty-state view as they were.
                    if (result.getString("success").equals("true")) {
                        mLinearLayout.setVisibility(View.VISIBLE);
                        GetData(result);
                    }else if (result.getString("success").equals("false")) {
                        rl_NoActivity.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    };

    private void StopThread() {
        if (thread!=null)
        {
            thread=null;
        }
    }

    private void GetData(JSONObject result) {
        try {
            // A JSON null data field comes back from getString as the text "null", so it is
            // handled like an empty list.
            if (result.getString("data").equals("null")) {
                rl_NoActivity.setVisibility(View.VISIBLE);
            } else {
                JSONArray dataList = result.getJSONArray("data");
                if (dataList.length()>0){
                    for (int i = 0; i < dataList.length(); i++) {
                        JSONObject jsonObject = dataList.getJSONObject(i);
                        View view = View.inflate(getContext(), R.layout.item_jieduilianxi,null);
                        LinearLayout ly_Message = (LinearLayout) view.findViewById(R.id.ly_Message);
                        ImageView iv_JieDuiDuiXiang_Pic = (ImageView) view.findViewById(R.id.iv_JieDuiDuiXiang_Pic);
                        TextView tv_JieDuiDuiXiang_Name = (TextView) view.findViewById(R.id.tv_JieDuiDuiXiang_Name);
                        TextView tv_JieDuiDuiXiang_Sex = (TextView) view.findViewById(R.id.tv_JieDuiDuiXiang_Sex);
                        TextView tv_JieDuiDuiXiang_Number = (TextView) view.findViewById(R.id.tv_JieDuiDuiXiang_Number);
                        TextView tv_JieDuiDuiXiang_Year = (TextView) view.findViewById(R.id.tv_JieDuiDuiXiang_Year);
                        TextView tv_JieDuiDuiXiang_Data = (TextView) view.findViewById(R.id.tv_JieDuiDuiXiang_Data);

                        if (jsonObject.getString("PairingAvatar") != null){
                            ImageLoader.getInstance().displayImage(jsonObject.getString("PairingAvatar"), iv_JieDuiDuiXiang_Pic, options);
                        }
                        tv_JieDuiDuiXiang_Name.setText(jsonObject.getString("PairingName"));
                        tv_JieDuiDuiXiang_Sex.setText(jsonObject.getString("PairingSexName"));
                        tv_JieDuiDuiXiang_Number.setText(jsonObject.getString("PairingUserNo"));
                        tv_JieDuiDuiXiang_Year.setText(jsonObject.getString("PairingUserBirthDay"));
                        // A JSON null date would otherwise show the word null; for example,
                        // PairingDateTime null leaves the date text empty.
                        if (jsonObject.getString("PairingDateTime").equals("null")){
                            tv_JieDuiDuiXiang_Data.setText("");
                        }else {
                            tv_JieDuiDuiXiang_Data.setText(jsonObject.getString("PairingDateTime"));
                        }
                        // Replaces the birthday set a few lines up, and blanks it when the value
                        // is JSON null.
                        if (jsonObject.getString("PairingUserBirthDay").equals("null")){
                            tv_JieDuiDuiXiang_Year.setText("");
                        }else {
                            tv_JieDuiDuiXiang_Year.setText(jsonObject.getString("PairingUserBirthDay"));
                        }


                        // Captured per row so both click listeners act on the contact that row was
                        // built from.
                        final String PairingUserId= jsonObject.getString("PairingUserId");

                        ly_Message.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Sets the shared Basic.ToUserId to this contact before opening
                                // the conversation list, so later readers of that field see this
                                // row's id.
                                Basic.ToUserId=PairingUserId;
                                Intent intent = new Intent(getContext(), CommunicationListActivity.class);
                                // Type "2" tags requests from this page; the other pairing page
                                // sends "1" to the same two activities.
                                intent.putExtra("Type", "2");
                                intent.putExtra("PairingUserId", PairingUserId);
                                getContext().startActivity(intent);

                            }
                        });

                        // A click outside the message area opens the detail screen with the
                        // contact's id, the current user's id and the same Type.
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getContext(), MyConnDetailActivity.class);
                                intent.putExtra("PairingUserId", PairingUserId);
                                intent.putExtra("Type", "2");
                                intent.putExtra("UserId", userId);
                                getContext().startActivity(intent);
                            }
                        });

                        // Appended without clearing, so rows add to whatever the list already
                        // holds.
                        mLinearLayout.addView(view);
                    }

                }else {
                    // An empty array shows the same empty-state layout as a null data field.
                    rl_NoActivity.setVisibility(View.VISIBLE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



}
