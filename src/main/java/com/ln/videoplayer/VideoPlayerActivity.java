/*
 * Plays a course video. On create it fetches the video info on a background thread; the handler
 * then reads the attachment URL and resume position from the JSON and arms the play button.
 * Pressing play records the start time once and loads the video from the saved position. On pause,
 * playback stops and the position and start time are posted back on another thread. Player
 * callbacks switch the requested orientation, and configuration changes resize the player and
 * toggle fullscreen and the title bar.
 */
package com.ln.videoplayer;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ln.data.Basic;
import com.ln.hearben.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoPlayerActivity extends Activity {

    private SuperVideoPlayer mSuperVideoPlayer;
    private DisplayImageOptions options;
    /**
     * Each thread field is non-null from starting a request until the handler receives any
     * message. StopThread clears both fields, which lets initData or SubmitData start a new
     * request.
     */
    private Thread SubmitDatathread;
    private Thread thread;
    private String VideoUrl;
    private String ImgUrl;
    private String CourseId;
    private String title;
    private LinearLayout ly_return;
    private LinearLayout ly_title;
    private TextView tv_title;
    private View mPlayBtnView;
    private String startDateTime;
    /**
     * Player position captured in onPause and sent to the server as a decimal string.
     */
    private int curTime;
    private String LastLocation;
    /**
     * Ensures startDateTime records only the first play press of this activity instance.
     */
    private boolean isFirst=true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        title = getIntent().getStringExtra("Title");
        CourseId=getIntent().getStringExtra("CourseId");
        // The reply can only reach the views through the main-thread handler, which cannot run
        // before onCreate returns, so mPlayBtnView is bound by the time it is used.
        initData();

        mSuperVideoPlayer = (SuperVideoPlayer) findViewById(R.id.video_player_item_1);
        ly_title=(LinearLayout)findViewById(R.id.ly_title);
        mPlayBtnView =findViewById(R.id.play_btn);
        ly_return = (LinearLayout)findViewById(R.id.ly_return);
        tv_title =(TextView)findViewById(R.id.tv_title);
        tv_title.setText(title);
        ly_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //回调
        mSuperVideoPlayer.setVideoPlayCallback(mVideoPlayCallback);
    }
    private void initData() {
        // A non-null thread means a request is still pending, so repeated calls do nothing.
        if (thread == null) {
            thread = new Thread() {
                @Override
                public void run() {
                    try {
                        // 调用inTerfaceLoading的GetVideoInfo方法
                        String s = Basic.inTerfaceLoading.GetVideoInfo(CourseId);
                        // 向主线程发送信息
                        Message msg = new Message();
                        // Code 0 marks the video info reply, the only code handleMessage parses.
                        msg.what = 0;
                        msg.obj = s;
                        handler.sendMessage(msg);
                    } catch (Exception e) {
                        // On failure no message is sent, so the play button gets no click
                        // listener.
                        e.printStackTrace();
                    }
                }
            };
            if( !thread.isAlive()){
                thread.start(); // 线程开始
            }
        }
    }
    private void SubmitData() {
        if (SubmitDatathread == null) {
            SubmitDatathread = new Thread() {
                @Override
                public void run() {

                    try {
                        // 调用inTerfaceLoading的PostVideoInfo方法
                        String s = Basic.inTerfaceLoading.PostVideoInfo(CourseId,Integer.toString(curTime),startDateTime);
                        // 向主线程发送信息
                        Message msg = new Message();
                        // handleMessage does nothing with code 3 beyond its StopThread call, which
                        // clears SubmitDatathread so that a later onPause can submit again.
                        msg.what = 3;
                        msg.obj = s;
                        handler.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // An empty message with the same code still reaches the handler, so the
                        // thread field is cleared even when posting fails.
                        handler.sendEmptyMessage(3);
                    }
                }
            };
            if( !SubmitDatathread.isAlive()){
                SubmitDatathread.start(); // 线程开始
            }
        }
    }
    /**
     * Only drops the references; a thread already running keeps going and still posts its reply.
     */
    private void StopThread(){
        if(thread != null){
            thread = null;
        }
        if(SubmitDatathread != null){
            SubmitDatathread = null;
        }
    }

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Both fields are cleared on every message whatever its code, so a video info reply
            // also clears SubmitDatathread.
            StopThread();
            if (msg.what == 0) {
                try {
                    JSONObject json = new JSONObject(msg.obj.toString());
                    // success is compared as text, so both a JSON true and the string "true" pass;
                    // a missing key throws JSONException, which is caught below.
                    Boolean success = json.getString("success").equals("true") ? true : false;
                    if (success) {
                        JSONObject data = json.getJSONObject("data");
                        VideoUrl = data.getString("Attachment");
                        // getString returns a JSON null as the text "null", which is mapped to a
                        // start position of 0.
                        if(data.getString("LastLocation").equals("null")){
                            Basic.LastLocation="0";
                        }else{
                            Basic.LastLocation=data.getString("LastLocation");
                        }
                        Basic.IsLearnOver=data.getString("IsLearnOver");
                        // A finished course always restarts from 0, whatever position the server
                        // stored.
                        if(Basic.IsLearnOver.equals("1")){
                            Basic.LastLocation="0";
                        }
                        mPlayBtnView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                //记录开始学习的时间
                                if(isFirst)
                                {
                                    Calendar c = Calendar.getInstance();
                                    Date date = c.getTime();
                                    SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss:SSS");
                                    startDateTime=simpleDateFormat.format(date);
                                    isFirst=false;
                                }
                                mPlayBtnView.setVisibility(View.GONE);
                                mSuperVideoPlayer.setVisibility(View.VISIBLE);
                                mSuperVideoPlayer.setAutoHideController(false);
                                Log.i("mlog","视频的地址："+VideoUrl);
                                Uri videoUrl =Uri.parse(VideoUrl);
                                // LastLocation is a whole-number string scaled by 1000 for the
                                // player; for example, "90" becomes 90000. A non-integer value
                                // makes parseInt throw here.
                                mSuperVideoPlayer.loadAndPlay(videoUrl,Integer.parseInt(Basic.LastLocation)*1000);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    };
    private SuperVideoPlayer.VideoPlayCallbackImpl mVideoPlayCallback =
            new SuperVideoPlayer.VideoPlayCallbackImpl() {
                @Override
                public void onCloseVideo() {
                    // Closing brings back the play button and forces portrait.
                    mSuperVideoPlayer.close();
                    mPlayBtnView.setVisibility(View.VISIBLE);
                    mSuperVideoPlayer.setVisibility(View.GONE);
                    resetPageToPortrait();
                }

                @Override
                public void onSwitchPageType() {

                    // Only the requested orientation and page type change here; the layout
                    // resizing is done in onConfigurationChanged.
                    if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        mSuperVideoPlayer.setPageType(MediaController.PageType.SHRINK);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        mSuperVideoPlayer.setPageType(MediaController.PageType.EXPAND);
                    }

                }


                @Override
                public void onPlayFinish() {

                }
            };


    @Override
    protected void onPause() {
        super.onPause();
        //如果在播放的过程中 去到了后台 则暂停播放
        mSuperVideoPlayer.pausePlay(true);
        // The position is read after pausing so that it matches where playback stopped.
        curTime=mSuperVideoPlayer.getCurTime();
        Log.i("mlog","当前的进度："+curTime);
        // Nothing was studied until play was first pressed, which sets the start time.
        if (startDateTime != null) {
            SubmitData();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mSuperVideoPlayer == null)
            return;
        // Landscape hides the title bar, sets fullscreen and stretches the player to the full
        // screen size in pixels.
        if (getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            ly_title.setVisibility(View.GONE);
            tv_title.setVisibility(View.GONE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().invalidate();
            float width = DensityUtil.getWidthInPx(this);
            float height = DensityUtil.getHeightInPx(this);
            mSuperVideoPlayer.getLayoutParams().height = (int) height;
            mSuperVideoPlayer.getLayoutParams().width = (int) width;
        } else if (getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT) {
            ly_title.setVisibility(View.VISIBLE);
            tv_title.setVisibility(View.VISIBLE);

            final WindowManager.LayoutParams attrs = getWindow().getAttributes();
            // Removes the fullscreen bit from the current attributes and reapplies them to leave
            // fullscreen.
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            float width = DensityUtil.getWidthInPx(this);
            // Portrait keeps the full width but a fixed height of 200 dp converted to pixels.
            float height = DensityUtil.dip2px(this, 200.f);
            mSuperVideoPlayer.getLayoutParams().height = (int) height;
            mSuperVideoPlayer.getLayoutParams().width = (int) width;
        }
    }

    private void resetPageToPortrait() {
        // Acts only when landscape was requested, so a page already in portrait stays as it is.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mSuperVideoPlayer.setPageType(MediaController.PageType.SHRINK);
        }
    }
}
