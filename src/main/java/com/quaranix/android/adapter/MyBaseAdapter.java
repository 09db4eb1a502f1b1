/*
 * Feeds a list of ListItemModel rows to an Android list view, inflating one item layout per row
 * and letting the caller bind each row through an IConvertView callback. getView reuses or
 * inflates the row, hands it to the callback, then uses Vector to find up to two image views and
 * loads the item's image URL and class picture into them through the adapter's ImageLoader after
 * showing a placeholder. The callback does nothing until setIConvertView replaces it.
 */
package com.quaranix.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quaranix.android.activity.R;
import com.quaranix.android.lib.ImageLoader;
import com.quaranix.android.model.ListItemModel;
import com.quaranix.android.model.Vector;

import java.util.List;

public class MyBaseAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater = null;
	private int layoutItem = 0;
	private List<ListItemModel> list = null;
	private ImageLoader mImageLoader;
	public Context context;
	public Activity activity;

	public ImageLoader getImageLoader() {
		return mImageLoader;

	}

	public interface IConvertView {
		void ConvertView(int pos, View v, ListItemModel m);
	}

	/**
	 * Default no-op so getView can call the callback before any listener is set.
	 */
	public IConvertView convertView = new IConvertView() {

		@Override
		public void ConvertView(int pos, View v, ListItemModel m) {

		}
	};

	public MyBaseAdapter(Context context, int itemLayout, List<ListItemModel> list, Activity activity) {
		layoutInflater = LayoutInflater.from(context);
		layoutItem = itemLayout;
		this.list = list;
		
		mImageLoader = new ImageLoader(context);
		this.context = context;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// Unlike getItem, this does not check list for null, so the list passed to the constructor
		// must be non-null.
		return list.size();
	}

	@Override
	public Object getItem(int position) {

		// A null list or a position at or past the end yields a fresh empty model, so getView
		// always has an object to cast and read.
		ListItemModel model = new ListItemModel();
		if (list != null && position < list.size()) {
			return list.get(position);
		} else {
			return model;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		if (view == null) {
			// Inflate only when no recycled row is supplied; a recycled row still holds the
			// previous row's content, so the callback and the placeholder reset below must
			// overwrite it.
			view = layoutInflater.inflate(layoutItem, null);
		}

		ListItemModel model = (ListItemModel) getItem(position);
		convertView.ConvertView(position, view, model);
		Vector vector = new Vector(view);
		ImageView ivImageView = vector.getImageView();
		if (null != ivImageView) {
			// The placeholder is set before loading so a recycled view never keeps the previous
			// row's picture, and the tag records the URL this view is now bound to.
			ivImageView.setImageResource(R.drawable.default_list_item);
			ivImageView.setTag(model.getImgUrl());
			if (null != model.getImgUrl() && model.getImgUrl().length() > 0) {
				if(mImageLoader == null){
					mImageLoader = new ImageLoader(context);
				}
				mImageLoader.DisplayImage(model.getImgUrl(), ivImageView, false);
			}
		}
		
		// Same placeholder, tag and load sequence for the second image view, driven by the class
		// picture instead of the image URL.
		ImageView classImageView = vector.getClassImageView();
		if (null != classImageView) {
			classImageView.setImageResource(R.drawable.default_list_item);
			classImageView.setTag(model.getClassPic());
			if (null != model.getClassPic() && model.getClassPic().length() > 0) {
				if(mImageLoader == null){
					mImageLoader = new ImageLoader(context);
				}
				mImageLoader.DisplayImage(model.getClassPic(), classImageView, false);
			}
		}

		return view;
	}

	public void setFlagBusy(boolean busy) {
	}

	// 设置监听器以关联类的getView（）
	public void setIConvertView(IConvertView iConvertView) {
		this.convertView = iConvertView;
	}
	
}
