/*
 * Shows one page of a paged menu. Every index the grid asks for is shifted by curIndex*pageSize
 * into the shared list, so several adapters, one per page, can share that list. getView reuses
 * recycled rows through a ViewHolder kept in the view's tag.
 */
package com.ln.silde;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ln.data.Model;
import com.ln.hearben.R;

import java.util.List;

/**
 * One page of the home menu grid: the items curIndex*pageSize up to the next page's first item.
 */
public class GridViewAdapter extends BaseAdapter {
	private List<Model> mDatas;
	private LayoutInflater inflater;
	private int curIndex;
	private int pageSize;

	public GridViewAdapter(Context context, List<Model> mDatas, int curIndex, int pageSize) {
		inflater = LayoutInflater.from(context);
		this.mDatas = mDatas;
		this.curIndex = curIndex;
		this.pageSize = pageSize;
	}

	/**
	 * A full page holds pageSize items; the last page holds what is left, e.g. 14 items with 8 a
	 * page give 8 and then 6.
	 */
	@Override
	public int getCount() {
		// curIndex must name an existing page, that is, be below the page count, which is size
		// divided by pageSize and rounded up.
		return mDatas.size() > (curIndex + 1) * pageSize ? pageSize : (mDatas.size() - curIndex * pageSize);
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position + curIndex * pageSize);
	}

	@Override
	public long getItemId(int position) {
		// The id is the item's index in the whole list, so ids stay distinct across pages.
		return position + curIndex * pageSize;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_gridview, parent, false);
			holder = new ViewHolder();
			holder.iv = (ImageView) convertView.findViewById(R.id.imageView);
			holder.tv = (TextView) convertView.findViewById(R.id.textView);
			// Storing the holder in the tag saves both findViewById lookups each time the row is
			// reused.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Model model = mDatas.get(position + curIndex * pageSize);
		holder.tv.setText(model.getName());
		holder.iv.setImageResource(model.getIconRes());
		return convertView;
	}

	private static class ViewHolder {
		ImageView iv;
		TextView tv;
	}
}
