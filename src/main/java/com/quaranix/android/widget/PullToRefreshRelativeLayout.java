/*
 * Moves the header, the content and the footer together by one offset, pullDownY plus pullUpY,
 * which touch handling changes and onLayout applies. dispatchTouchEvent turns finger moves into
 * that offset and drives the states INIT through DONE. changeState updates the header's and
 * footer's icons and texts for each state. On release the listener is called, and the header or
 * footer stays open until refreshFinish or loadmoreFinish shows the result; finish closes it a
 * second later. Every touch casts the first child to Pullable.
 */
package com.quaranix.android.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaranix.android.activity.R;

/**
 * Holds one Pullable content view (its only child in the layout). A pull down at the content's top
 * shows the refresh_head header and, when released far enough, calls onRefresh; a pull up at its
 * bottom shows the load_more footer and calls onLoadMore. The listener ends either with
 * refreshFinish / loadmoreFinish (0 succeeded, anything else failed).
 */
public class PullToRefreshRelativeLayout extends RelativeLayout {

  public interface OnRefreshListener {
    void onRefresh(PullToRefreshRelativeLayout pullToRefreshLayout);

    void onLoadMore(PullToRefreshRelativeLayout pullToRefreshLayout);
  }

  /**
   * Only SUCCEED is tested; any other result, FAIL included, is shown as a failure.
   */
  public static final int SUCCEED = 0;
  public static final int FAIL = 1;

  private static final int INIT = 0;
  private static final int RELEASE_TO_REFRESH = 1;
  private static final int REFRESHING = 2;
  private static final int RELEASE_TO_LOAD = 3;
  private static final int LOADING = 4;
  /**
   * Entered by finish while a result is shown. changeState has no case for it, so the header and
   * footer keep what refreshFinish or loadmoreFinish set, and moves are not taken as pulls.
   */
  private static final int DONE = 5;

  private int state = INIT;
  private OnRefreshListener mListener;

  private float lastY;
  /** How far the content is pulled down (>= 0) or up (<= 0). */
  private float pullDownY = 0;
  private float pullUpY = 0;
  /**
   * Set by the first move of a gesture that pulls and kept until the finger lifts, so the rest of
   * that gesture never reaches the content.
   */
  private boolean pulling;

  private View pullableView;
  private View refreshView;
  private View pullView;
  private View refreshingView;
  private ImageView refreshStateImageView;
  private TextView refreshStateTextView;
  private View loadmoreView;
  private View pullUpView;
  private View loadingView;
  private ImageView loadStateImageView;
  private TextView loadStateTextView;

  private Animation rotateAnimation;
  private Animation refreshingAnimation;
  private Handler handler = new Handler();

  public PullToRefreshRelativeLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  private void initView(Context context) {
    // Built here rather than from R.anim.reverse_anim / R.anim.rotating: aapt cannot give an anim
    // the type number 1 that R holds for it (that number must be attr's).
    rotateAnimation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f,
        Animation.RELATIVE_TO_SELF, 0.5f);
    rotateAnimation.setDuration(100);
    rotateAnimation.setFillAfter(true);
    refreshingAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
        Animation.RELATIVE_TO_SELF, 0.5f);
    refreshingAnimation.setDuration(1500);
    refreshingAnimation.setRepeatCount(Animation.INFINITE);
    LinearInterpolator lir = new LinearInterpolator();
    rotateAnimation.setInterpolator(lir);
    refreshingAnimation.setInterpolator(lir);

    LayoutInflater inflater = LayoutInflater.from(context);
    refreshView = inflater.inflate(R.layout.refresh_head, this, false);
    pullView = refreshView.findViewById(R.id.pull_icon);
    refreshingView = refreshView.findViewById(R.id.refreshing_icon);
    refreshStateImageView = (ImageView) refreshView.findViewById(R.id.state_iv);
    refreshStateTextView = (TextView) refreshView.findViewById(R.id.state_tv);

    loadmoreView = inflater.inflate(R.layout.load_more, this, false);
    pullUpView = loadmoreView.findViewById(R.id.pullup_icon);
    loadingView = loadmoreView.findViewById(R.id.loading_icon);
    loadStateImageView = (ImageView) loadmoreView.findViewById(R.id.loadstate_iv);
    loadStateTextView = (TextView) loadmoreView.findViewById(R.id.loadstate_tv);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    // Read before the header is added at index 0, so it is the layout's first child, the content;
    // the footer is added last.
    pullableView = getChildAt(0);
    addView(refreshView, 0);
    addView(loadmoreView);
  }

  public void setOnRefreshListener(OnRefreshListener listener) {
    mListener = listener;
  }

  private void changeState(int to) {
    state = to;
    switch (state) {
    // INIT resets the header and the footer together: it hides both result icons and restores both
    // arrows and their texts.
    case INIT:
      refreshStateImageView.setVisibility(View.GONE);
      refreshStateTextView.setText(R.string.pull_to_refresh);
      pullView.clearAnimation();
      pullView.setVisibility(View.VISIBLE);
      loadStateImageView.setVisibility(View.GONE);
      loadStateTextView.setText(R.string.pullup_to_load);
      pullUpView.clearAnimation();
      pullUpView.setVisibility(View.VISIBLE);
      break;
    case RELEASE_TO_REFRESH:
      refreshStateTextView.setText(R.string.release_to_refresh);
      pullView.startAnimation(rotateAnimation);
      break;
    case REFRESHING:
      pullView.clearAnimation();
      pullView.setVisibility(View.INVISIBLE);
      refreshingView.setVisibility(View.VISIBLE);
      refreshingView.startAnimation(refreshingAnimation);
      refreshStateTextView.setText(R.string.refreshing);
      break;
    case RELEASE_TO_LOAD:
      loadStateTextView.setText(R.string.release_to_load);
      pullUpView.startAnimation(rotateAnimation);
      break;
    case LOADING:
      pullUpView.clearAnimation();
      pullUpView.setVisibility(View.INVISIBLE);
      loadingView.setVisibility(View.VISIBLE);
      loadingView.startAnimation(refreshingAnimation);
      loadStateTextView.setText(R.string.loading);
      break;
    default:
      break;
    }
  }

  private void moveTo(int to) {
    // Skips repeated calls for the same state, so the arrow's rotate animation does not restart on
    // every move.
    if (to != state)
      changeState(to);
  }

  /** Ends a refresh: shows its result, then hides the header a second later. */
  public void refreshFinish(int refreshResult) {
    refreshingView.clearAnimation();
    refreshingView.setVisibility(View.GONE);
    refreshStateImageView.setVisibility(View.VISIBLE);
    if (refreshResult == SUCCEED) {
      refreshStateImageView.setImageResource(R.drawable.refresh_succeed);
      refreshStateTextView.setText(R.string.refresh_succeed);
    } else {
      refreshStateImageView.setImageResource(R.drawable.refresh_failed);
      refreshStateTextView.setText(R.string.refresh_fail);
    }
    finish();
  }

  /** Ends a load-more: shows its result, then hides the footer a second later. */
  public void loadmoreFinish(int loadResult) {
    loadingView.clearAnimation();
    loadingView.setVisibility(View.GONE);
    loadStateImageView.setVisibility(View.VISIBLE);
    if (loadResult == SUCCEED) {
      loadStateImageView.setImageResource(R.drawable.load_succeed);
      loadStateTextView.setText(R.string.load_succeed);
    } else {
      loadStateImageView.setImageResource(R.drawable.load_failed);
      loadStateTextView.setText(R.string.load_fail);
    }
    finish();
  }

  private void finish() {
    // With no offset there is nothing open to close, so the state goes straight back to INIT
    // without the one-second pause.
    if (pullDownY == 0 && pullUpY == 0) {
      changeState(INIT);
      return;
    }
    changeState(DONE);
    // After a second the offsets are zeroed and a relayout moves the header and footer out of
    // view.
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        pullDownY = 0;
        pullUpY = 0;
        changeState(INIT);
        requestLayout();
      }
    }, 1000);
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    Pullable pullable = (Pullable) pullableView;
    switch (ev.getActionMasked()) {
    case MotionEvent.ACTION_DOWN:
      // Each gesture starts unpulled. lastY is updated on every move, even one that does not pull,
      // so a pull counts only the finger's movement from that point on.
      lastY = ev.getY();
      pulling = false;
      break;
    case MotionEvent.ACTION_MOVE:
      float dy = ev.getY() - lastY;
      lastY = ev.getY();
      // During REFRESHING, LOADING and DONE, moves go to the content as usual.
      if (state != INIT && state != RELEASE_TO_REFRESH && state != RELEASE_TO_LOAD)
        break;
      // Half of the finger's way moves the content, so a pull feels resisted.
      if (pullUpY == 0 && (pullDownY > 0 || (dy > 0 && pullable.canPullDown()))) {
        // Clamped at 0, so dragging back up past the start ends the pull-down rather than moving
        // the content up.
        pullDownY = Math.max(0, pullDownY + dy / 2);
        // With a 60 pixel header, a 100 pixel drag sets pullDownY to 50 and keeps INIT. 30 more
        // pixels make it 65 and switch to RELEASE_TO_REFRESH; dragging back below 60 returns to
        // INIT.
        moveTo(pullDownY >= refreshView.getMeasuredHeight() ? RELEASE_TO_REFRESH : INIT);
        pulling = true;
      } else if (pullDownY == 0 && (pullUpY < 0 || (dy < 0 && pullable.canPullUp()))) {
        // Requiring pullDownY == 0 here, and pullUpY == 0 above, keeps the two pulls apart: one
        // must close fully before the other can start.
        pullUpY = Math.min(0, pullUpY + dy / 2);
        moveTo(-pullUpY >= loadmoreView.getMeasuredHeight() ? RELEASE_TO_LOAD : INIT);
        pulling = true;
      }
      if (pulling) {
        requestLayout();
        // Returning without calling super keeps the move from the content, so it does not scroll
        // while pulled.
        return true;
      }
      break;
    case MotionEvent.ACTION_UP:
    case MotionEvent.ACTION_CANCEL:
      // A gesture that never pulled goes to the content unchanged, keeping its taps and scrolls.
      if (!pulling)
        break;
      pulling = false;
      if (state == RELEASE_TO_REFRESH) {
        // The offset snaps to the header's height, so the whole header stays visible while
        // refreshing, however far it was pulled.
        pullDownY = refreshView.getMeasuredHeight();
        changeState(REFRESHING);
        if (mListener != null)
          mListener.onRefresh(this);
      } else if (state == RELEASE_TO_LOAD) {
        pullUpY = -loadmoreView.getMeasuredHeight();
        changeState(LOADING);
        if (mListener != null)
          mListener.onLoadMore(this);
      } else {
        // A release short of the threshold snaps the content back, with no animation.
        pullDownY = 0;
        pullUpY = 0;
      }
      requestLayout();
      // The release is not passed on after a pull, so the content never receives the end of a
      // pulled gesture.
      return true;
    default:
      break;
    }
    return super.dispatchTouchEvent(ev);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    int offset = (int) (pullDownY + pullUpY);
    int contentHeight = pullableView.getMeasuredHeight();
    // The header sits right above the content: with a 60 pixel header and pullDownY of 30, it
    // spans -30 to 30 and the content starts at 30.
    refreshView.layout(0, offset - refreshView.getMeasuredHeight(),
        refreshView.getMeasuredWidth(), offset);
    pullableView.layout(0, offset, pullableView.getMeasuredWidth(), offset + contentHeight);
    // The footer sits right below the content. Pulled up by 40 with 800 pixels of content, the
    // content spans -40 to 760 and the footer starts at 760.
    loadmoreView.layout(0, offset + contentHeight, loadmoreView.getMeasuredWidth(),
        offset + contentHeight + loadmoreView.getMeasuredHeight());
  }
}
