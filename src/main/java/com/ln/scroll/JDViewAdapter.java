/*
 * getView inflates a fresh row on every call, and setItem writes a notice's title into that row's
 * tv_title. A null list counts as empty, so setAdapter leaves the ticker blank.
 */
package com.ln.scroll;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ln.hearben.R;

import java.util.List;

/**
 * Gives the ticker its rows (layout item) and binds a notice into one.
 */
public class JDViewAdapter {
	private List<Bean> mDatas;
	private Context mContext;

	public JDViewAdapter(List<Bean> mDatas, Context mContext) {
		this.mDatas = mDatas;
		this.mContext = mContext;
	}

	public int getCount() {
		return mDatas == null ? 0 : mDatas.size();
	}

	public Bean getItem(int position) {
		// There is no bounds check here; the ticker calls this only after seeing getCount above 0,
		// and always with a modulo index.
		return mDatas.get(position);
	}

	public View getView(JDAdverView parent) {
		return LayoutInflater.from(mContext).inflate(R.layout.item, parent, false);
	}

	public void setItem(View view, Bean data) {
		((TextView) view.findViewById(R.id.tv_title)).setText(data.getTitle());
	}
}
