/*
 * Callers set setCycle or setWheel first, then setData with the image views and their ADInfo list.
 * setData builds one dot per real banner and a page listener that maps the pager position to a
 * banner and stores it in currentPosition. When the pager goes idle it is moved without animation
 * to currentPosition, which turns a landing on a copy into a jump to its original. The wheel
 * runnable, posted on handler, advances one page per interval while no drag is in progress.
 */
package com.ln.silde;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ln.hearben.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner carousel, a platform fragment declared in the home layout. In cycle mode the views hold
 * the last image, all images, then the first image, so the pager can wrap around: reaching one of
 * the two copies jumps to the image it copies. With the wheel on it turns one page every time ms.
 */
public class CycleViewPager extends Fragment {

	private List<ImageView> imageViews = new ArrayList<ImageView>();
	private ImageView[] indicators;
	private RelativeLayout viewPagerFragmentLayout;
	private LinearLayout indicatorLayout;
	private ViewPager viewPager;
	private ImageCycleViewListener mImageCycleViewListener;
	private List<ADInfo> infos;
	private int time = 5000;
	/**
	 * Pager position of the page on show. In cycle mode onPageSelected rewrites a copy's position
	 * to its original's.
	 */
	private int currentPosition = 0;
	/**
	 * True while the user drags, so the wheel skips that turn instead of moving under the finger.
	 */
	private boolean isScrolling = false;
	private boolean isCycle = false;
	private boolean isWheel = false;
	private CycleViewPagerHandler handler;

	/**
	 * Posted Runnable (the handler ignores messages): turns one page unless the user is dragging,
	 * then posts itself again.
	 */
	private final Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (getActivity() != null && isWheel && imageViews.size() > 1) {
				if (!isScrolling) {
					// In cycle mode the step after the last real image lands on the trailing copy.
					// With 3 banners in 5 views it goes from 3 to 4, and the listener maps that
					// back to 1.
					viewPager.setCurrentItem((currentPosition + 1) % imageViews.size(), true);
				}
				// The runnable reposts only while all three conditions hold. Once the activity is
				// gone, the wheel is off or fewer than two views remain, the chain ends until
				// setWheel or setTime posts it again.
				handler.postDelayed(runnable, time);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_cycle_viewpager_contet, null);
		viewPager = (ViewPager) view.findViewById(R.id.viewPager);
		indicatorLayout = (LinearLayout) view.findViewById(R.id.layout_viewpager_indicator);
		viewPagerFragmentLayout = (RelativeLayout) view.findViewById(R.id.layout_viewager_content);
		handler = new CycleViewPagerHandler(getActivity());
		return view;
	}

	public void setData(List<ImageView> views, List<ADInfo> list, ImageCycleViewListener listener) {
		mImageCycleViewListener = listener;
		infos = list;
		imageViews.clear();
		if (views.size() == 0) {
			viewPagerFragmentLayout.setVisibility(View.GONE);
			return;
		}
		viewPagerFragmentLayout.setVisibility(View.VISIBLE);
		imageViews.addAll(views);

		int ivSize = views.size();
		// One dot per banner; in cycle mode the two copies have none.
		indicators = new ImageView[isCycle ? ivSize - 2 : ivSize];
		indicatorLayout.removeAllViews();
		for (int i = 0; i < indicators.length; i++) {
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_cycle_viewpager_indicator, null);
			indicators[i] = (ImageView) view.findViewById(R.id.image_indicator);
			indicatorLayout.addView(view);
		}

		viewPager.setOffscreenPageLimit(3);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				int max = imageViews.size() - 1;
				currentPosition = position;
				if (isCycle) {
					if (position == 0) {
						// Position 0 is the copy of the last banner, whose original is at max - 1,
						// and max is the copy of the first, whose original is at 1.
						// currentPosition - 1 is then the dot index: position 0 of 5 views gives
						// currentPosition 3 and dot 2.
						currentPosition = max - 1;
					} else if (position == max) {
						currentPosition = 1;
					}
					position = currentPosition - 1;
				}
				setIndicator(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (state == ViewPager.SCROLL_STATE_DRAGGING) {
					isScrolling = true;
					return;
				} else if (state == ViewPager.SCROLL_STATE_IDLE) {
					isScrolling = false;
					// The jump from a copy to its original is made once the pager has settled.
					viewPager.setCurrentItem(currentPosition, false);
				}
			}
		});
		viewPager.setAdapter(new ViewPagerAdapter());
		// The first banner shows first; in cycle mode it is at 1, after the copy of the last.
		currentPosition = isCycle ? 1 : 0;
		viewPager.setCurrentItem(currentPosition);
		setIndicator(0);
	}

	private void setIndicator(int selectedPosition) {
		for (int i = 0; i < indicators.length; i++) {
			indicators[i].setBackgroundResource(R.drawable.icon_point);
		}
		if (indicators.length > selectedPosition) {
			indicators[selectedPosition].setBackgroundResource(R.drawable.icon_point_pre);
		}
	}

	/**
	 * 设置是否循环，在调用setData方法前调用
	 */
	public void setCycle(boolean isCycle) {
		this.isCycle = isCycle;
	}

	public boolean isCycle() {
		return isCycle;
	}

	/**
	 * 设置是否轮播，默认不轮播；轮播一定是循环的
	 */
	public void setWheel(boolean isWheel) {
		this.isWheel = isWheel;
		// Turning the wheel on or off also forces cycle mode, so it must come before setData for
		// the copies and dots to line up. handler is created in onCreateView, so the view must
		// exist first.
		isCycle = true;
		// Removing first leaves at most one chain of posts, whatever the earlier state was.
		handler.removeCallbacks(runnable);
		if (isWheel) {
			handler.postDelayed(runnable, time);
		}
	}

	/**
	 * 设置轮播暂停时间，毫秒
	 */
	public void setTime(int time) {
		this.time = time;
		if (isWheel) {
			// Reposting makes the new interval take effect at once instead of after the pending
			// turn.
			handler.removeCallbacks(runnable);
			handler.postDelayed(runnable, time);
		}
	}

	/**
	 * 设置指示器居中，默认指示器在右方
	 */
	public void setIndicatorCenter() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		indicatorLayout.setLayoutParams(params);
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	/**
	 * 页面适配器 返回对应的view
	 */
	private class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public View instantiateItem(ViewGroup container, final int position) {
			// The list's own view object is added, so the same ImageView must not appear in the
			// list twice.
			ImageView v = imageViews.get(position);
			if (mImageCycleViewListener != null) {
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Reports the banner on show rather than the one built for this position,
						// and subtracts the leading copy's offset to index infos.
						mImageCycleViewListener.onImageClick(infos.get(currentPosition - (isCycle ? 1 : 0)),
								currentPosition, v);
					}
				});
			}
			container.addView(v);
			return v;
		}
	}

	/**
	 * 轮播控件的监听事件
	 */
	public static interface ImageCycleViewListener {

		/**
		 * 单击图片事件
		 */
		public void onImageClick(ADInfo info, int position, View imageView);
	}
}
