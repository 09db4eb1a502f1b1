/*
 * Shows a layout in a focusable popup, centred over an anchor view at four fifths of the screen
 * width, and dims or restores the host activity's window behind it. Callers construct it, call
 * init() once to build mPopupWindow, then call ShowLocation(). Calling ShowLocation first fails
 * because mPopupWindow is still null. Dimming is separate: the caller must call makeWindowDark,
 * while every dismissal runs makeWindowLight.
 */
package com.ln.android.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class MyPopupWindow {

	public Context context;
	public Activity activity;
	public int layout;
	public LayoutInflater inflater;
	public PopupWindow mPopupWindow;
	public int screenWidth;
	private View view;
	
	public MyPopupWindow(Context context, Activity activity, int layout, View view){
		this.context = context;
		this.activity = activity;
		this.layout = layout;
		this.view = view;
	}
	
	public void init(){
	    DisplayMetrics dm = new DisplayMetrics();
	    //取得窗口属性
	    activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
	    //窗口的宽度
	    screenWidth = dm.widthPixels;

	    inflater = LayoutInflater.from(context);
	    View outerView = inflater.inflate(layout, null);
	    //窗口的高度根据子布局而定
	    mPopupWindow = new PopupWindow(outerView, screenWidth * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT, true);
	  
	    mPopupWindow.setFocusable(true);
	    mPopupWindow.setOutsideTouchable(false);
	    // A non-null background lets the popup be dismissed by the back key on older platform
	    // versions.
	    mPopupWindow.setBackgroundDrawable(new ColorDrawable());
	    mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				makeWindowLight(); // 关闭之后
			}
		});
	}
	
	public void ShowLocation(){
		mPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
	}
	
	/**
	 * 设置添加屏幕的背景透明度
	 */
	public void makeWindowDark(){
        Window window = activity.getWindow();  
        WindowManager.LayoutParams lp = window.getAttributes();
        // Half alpha fades the whole activity window and FLAG_DIM_BEHIND is added. setAttributes
        // then applies the change.
        lp.alpha = 0.5f;
        if(lp.alpha == 1){  
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);  
        }else{  
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);  
        }
        window.setAttributes(lp);  
    }  

	/**
	 * 清除为屏幕设置的透明度
	 */
	public void makeWindowLight(){
        Window window = activity.getWindow();  
        WindowManager.LayoutParams lp = window.getAttributes();
        // Restores full opacity and clears the dim flag, undoing makeWindowDark.
        lp.alpha = 1f;
        if(lp.alpha == 1){  
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);  
        }else{  
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);  
        }  
        window.setAttributes(lp);  
    }  
}
