/*
 * Shows a row of image pages in a ViewPager with a title line and a row of dot indicators, and can
 * flip the pages on a timer. setAdapter rebuilds everything from a list of models: one ImageView
 * page, one dot and one stored model per entry, all kept at the same index so the page listener
 * can find the title and dot by position. Auto-advance is a Runnable that reposts itself on
 * handler. It is started by setAdapter and onAttachedToWindow and stopped on detach. Clicks that
 * the adapter reports through ClickViewPager are passed on to mIHorizontalSlide.
 */
package com.quaranix.android.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaranix.android.activity.R;
import com.quaranix.android.adapter.ViewPagerAdapter;
import com.quaranix.android.lib.ImageLoader;
import com.quaranix.android.model.HorizontalSlideModel;

import java.util.ArrayList;

public class HorizontalSlide extends RelativeLayout implements
    ViewPagerAdapter.IViewPagerAdapter {

  private ViewPager viewPager;
  /**
   * Remembers the last selected page in hisPosition so its dot can be reset when another page is
   * selected.
   */
  private myOnPageChangeListener pageChangeListener = new myOnPageChangeListener();
  private LinearLayout mCustomSpace;
  private TextView mTitleTextView;
  public LinearLayout mLinearLayout;

  private View view;
  public Context context = null;
  public boolean isAnimation = true;
  public boolean isShowPage = true;
  public boolean isShowTitle = true;
  public int seconds;// 秒
  public Handler handler = new Handler();
  /**
   * Side length in pixels of each indicator dot, read when setAdapter creates the dots.
   */
  public int PageWidthHeight;
  /**
   * viewList holds the dots, list the page ImageViews and sourcelist the models, and all three
   * share indices.
   */
  public ArrayList<View> viewList = new ArrayList<View>();
  public ArrayList<View> list = new ArrayList<View>();
  public ArrayList<HorizontalSlideModel> sourcelist = new ArrayList<HorizontalSlideModel>();
  public ImageLoader mImageLoader = null;

  public HorizontalSlide(Context context, AttributeSet attrs) {
    super(context, attrs);
    initController(context);
  }

  public HorizontalSlide(Context context) {
    super(context);
    initController(context);
  }

  public void initController(Context context) {
    this.context = context;
    this.mImageLoader = new ImageLoader(context);
    // Inflated against a temporary LinearLayout only so the layout's root params are resolved,
    // with attachToRoot false; it is attached to this layout just below.
    view = LayoutInflater.from(context).inflate(R.layout.horizontalslide,
        new LinearLayout(context), false);

    viewPager = (ViewPager) view.findViewById(R.id.horizontalslide_viewpager);
    viewPager.setOnPageChangeListener(pageChangeListener);
    mTitleTextView = (TextView) view.findViewById(R.id.mTitleTextView);
    mCustomSpace = (LinearLayout) view.findViewById(R.id.mCustomSpace);
    mLinearLayout = (LinearLayout) view.findViewById(R.id.mLinearLayout);
    this.addView(view);
  }

  public void removeViewPage() {
    mCustomSpace.removeAllViews();
    viewPager.removeAllViews();
  }

  public void setAdapter(ArrayList<HorizontalSlideModel> list) {
    // The lists are replaced and then the old dots and pages are removed, so indices restart at 0
    // for the new models.
    sourcelist = new ArrayList<HorizontalSlideModel>();
    this.list = new ArrayList<View>();
    viewList = new ArrayList<View>();
    removeViewPage();
    for (int i = 0; i < list.size(); i++) {
      View ivPoint = new View(context);
      LayoutParams params = new LayoutParams(PageWidthHeight, PageWidthHeight);
      ivPoint.setLayoutParams(params);
      ivPoint.setBackgroundResource(R.drawable.dot_normal);
      mCustomSpace.addView(ivPoint);
      viewList.add(ivPoint);
      HorizontalSlideModel model = list.get(i);
      ImageView mImageView = new ImageView(context);
      // An entry without a URL still gets a blank page, a dot and its model, which keeps the three
      // lists aligned.
      if (model.getUrl() != null && !model.getUrl().equals("")) {
        if (mImageLoader == null) {
          mImageLoader = new ImageLoader(context);
        }
        mImageLoader.setBackground(false);
        mImageLoader.DisplayImage(model.getUrl(), mImageView,false);
      }
      this.list.add(mImageView);
      sourcelist.add(model);
    }
    ViewPagerAdapter adapter = new ViewPagerAdapter(this.list);
    adapter.setIViewPagerAdapter(this);
    viewPager.setAdapter(adapter);
    // Page 0 is shown first, so its dot is marked focused below and hisPosition points at it for
    // the next selection.
    pageChangeListener.hisPosition = 0;
    if (list.size() > 0) {
      if (isShowTitle) {
        mTitleTextView.setText(list.get(0).getTitle());
      }
      viewList.get(0).setBackgroundResource(R.drawable.dot_focused);
    }
    if (!isShowPage) {
      mLinearLayout.setVisibility(View.GONE);
    }
    if (isAnimation) {
      // seconds is converted to milliseconds, e.g. 3 gives a 3000 ms delay. A loop that an
      // earlier call started is removed first, so the pages advance once a period.
      handler.removeCallbacks(runnable);
      handler.postDelayed(runnable, seconds * 1000);
    }
  }

  public int getCurrentItem() {
    return viewPager.getCurrentItem();
  }

  public class myOnPageChangeListener implements ViewPager.OnPageChangeListener {
    public int hisPosition = 0;

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @SuppressWarnings("deprecation")
    @Override
    public void onPageSelected(int position) {
      // For example, moving from page 2 to 3 sets the title of model 3, focuses dot 3, resets dot
      // 2 and stores 3.
      if (isShowTitle) {
        mTitleTextView.setText(sourcelist.get(position).getTitle());
      }
      viewList.get(position).setBackgroundResource(R.drawable.dot_focused);
      viewList.get(hisPosition).setBackgroundResource(R.drawable.dot_normal);
      hisPosition = position;
    }

  }

  /**
   * Advances one page and wraps from the last page to the first. It reposts itself, so it repeats
   * until its callbacks are removed from handler, as they are when the view leaves its window.
   */
  private Runnable runnable = new Runnable() {
    public void run() {
      int current = viewPager.getCurrentItem();
      // With four models, current 3 wraps to 0, and any other page moves to current + 1.
      if (current == sourcelist.size() - 1) {
        viewPager.setCurrentItem(0);
      } else {
        viewPager.setCurrentItem(current + 1);
      }
      handler.postDelayed(runnable, seconds * 1000);
    }
  };

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Restarts the loop after the view returns to a window, removing any pending post first so
    // only one copy runs.
    if (isAnimation && sourcelist.size() > 0) {
      handler.removeCallbacks(runnable);
      handler.postDelayed(runnable, seconds * 1000);
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    handler.removeCallbacks(runnable);
    super.onDetachedFromWindow();
  }

  /**
   * Forwards the adapter's page click to the listener registered through setIHorizontalSlide.
   */
  @Override
  public void ClickViewPager() {
    mIHorizontalSlide.ClickViewPager();
  }

  public interface IHorizontalSlide {
    public void ClickViewPager();
  }

  /**
   * A no-op default, so ClickViewPager can forward without a null check.
   */
  public IHorizontalSlide mIHorizontalSlide = new IHorizontalSlide() {
    @Override
    public void ClickViewPager() {

    }
  };

  public void setIHorizontalSlide(IHorizontalSlide mIHorizontalSlide) {
    this.mIHorizontalSlide = mIHorizontalSlide;
  }
}
