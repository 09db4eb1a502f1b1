package com.quaranix.android.widget;

/**
 * A content view of PullToRefreshRelativeLayout tells through this whether it may be pulled.
 */
public interface Pullable {

  /** true when the content is at its top, so a pull down refreshes. */
  boolean canPullDown();

  /** true when the content is at its bottom, so a pull up loads more. */
  boolean canPullUp();
}
