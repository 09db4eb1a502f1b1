/*
 * Base class for ViewPager pages that are plain objects. A subclass builds its view in initView
 * and fetches its content in initData, and the host places getRoot_view in the pager. The
 * constructor calls initView, so initView runs before any field initialiser or constructor body of
 * the subclass. initView may rely only on its inflater and getContext.
 */
package com.ln.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.ln.hearben.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/**
 * One page of a ViewPager that is a plain object owning its root View. The root view is built
 * in the constructor, so initData() works before a pager asks for getRoot_view().
 */
public abstract class CommPager {

	private Context context;
	private View root_view;
	/**
	 * A public flag left to the host and subclasses; this class never sets or reads it.
	 */
	public boolean isRequestData;
	/**
	 * Null until a subclass calls initOptions.
	 */
	protected DisplayImageOptions options;

	public CommPager(Context context) {
		this.context = context;
		// context is assigned first, so initView can already call getContext.
		root_view = initView(LayoutInflater.from(context));
	}

	public abstract View initView(LayoutInflater inflater);

	public abstract void initData();

	/**
	 * Initialises the ImageLoader singleton and the display options of this page's images.
	 */
	protected void initOptions() {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getContext())
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		ImageLoader.getInstance().init(config);

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defaultimg)
				.showImageForEmptyUri(R.drawable.defaultimg)
				.showImageOnFail(R.drawable.defaultimg)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(false)
				.build();
	}

	public Context getContext() {
		return context;
	}

	public View getRoot_view() {
		return root_view;
	}
}
