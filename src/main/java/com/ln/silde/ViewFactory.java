/*
 * Inflates a new ImageView on each call and hands it to Universal Image Loader. The image
 * therefore appears asynchronously, after the view has been returned.
 */
package com.ln.silde;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.ln.hearben.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Builds the carousel's image views.
 */
public class ViewFactory {

	/**
	 * A banner image view (layout view_banner) that loads the url with the given options.
	 */
	public static ImageView getImageView(Context context, String url, DisplayImageOptions options) {
		// Inflating with no parent leaves the layout params to whoever adds the view, here the
		// carousel's pager.
		ImageView imageView = (ImageView) LayoutInflater.from(context).inflate(R.layout.view_banner, null);
		ImageLoader.getInstance().displayImage(url, imageView, options);
		return imageView;
	}
}
