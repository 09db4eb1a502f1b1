/*
 * Keeps a page counter TextView in step with a ViewPager by writing "current/total" as pages
 * scroll, with the total taken from the size of the view list passed in.
 */
package com.ln.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import java.util.List;

public class MyOnPageChangedListener implements
        ViewPager.OnPageChangeListener {
    private List<View> mListViews;
    private Context context;
    private TextView tv;

    public MyOnPageChangedListener(List<View> mListViews, Context context,
                                   TextView tv) {
        this.mListViews = mListViews;
        this.context = context;
        this.tv = tv;
    }

    @Override
    public void onPageSelected(int position) {

    }

    /**
     * position:当前是第几页 positionOffset：当前页面偏移的百分比 positionOffsetPixels：当前页面偏移的像素位置 更新页码显示
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The position is zero-based, so 1 is added; for example, position 2 of 5 views shows
        // "3/5". During a swipe the position is the leftmost visible page, so the label follows
        // that page until scrolling settles.
        tv.setText((position + 1) + "/" + mListViews.size());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
