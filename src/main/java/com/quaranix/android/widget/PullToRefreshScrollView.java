/*
 * A ScrollView that tells a pull-to-refresh container whether a pull may start. A pull down is
 * allowed only when the view is scrolled to the top, and a pull up only when it is scrolled to the
 * bottom, each gated by a public flag.
 */
package com.quaranix.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends ScrollView implements Pullable {

  public PullToRefreshScrollView(Context context) {
    super(context);
  }

  public PullToRefreshScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public PullToRefreshScrollView(Context context, AttributeSet attrs,
      int defStyle) {
    super(context, attrs, defStyle);
  }

  public boolean isRefreshTop = true;
  public boolean isLoadMore = true;

  public boolean isLoadMore() {
    return isLoadMore;
  }

  public void setLoadMore(boolean isLoadMore) {
    this.isLoadMore = isLoadMore;
  }

  public boolean isRefreshTop() {
    return isRefreshTop;
  }

  public void setRefreshTop(boolean isRefreshTop) {
    this.isRefreshTop = isRefreshTop;
  }

  @Override
  public boolean canPullDown() {
    boolean refresh = false;
    if (isRefreshTop) {
      if (getScrollY() == 0) {
        refresh = true;
      }
    }
    return refresh;
  }

  @Override
  public boolean canPullUp() {
    boolean refresh = false;
    if (isLoadMore) {
      // The bottom is reached when scrollY covers the child's height minus this view's height; for
      // example, a 1500 px child in a 1000 px view allows a pull up from scrollY 500.
      if (getScrollY() >= (getChildAt(0).getHeight() - getMeasuredHeight())) {
        refresh = true;
      }
    }
    return refresh;
  }

}
