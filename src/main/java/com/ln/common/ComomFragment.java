/*
 * onCreateView builds the view through the subclass's initView, then calls initevent and then
 * initData. Listeners are therefore set on views that already exist before any data fills them.
 */
package com.ln.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the exam-question pages. A subclass builds its page in initView, and isclick stays true
 * until the question has been answered.
 */
public abstract class ComomFragment extends Fragment {

	protected boolean isclick = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = initView(inflater);
		initevent();
		initData();
		return view;
	}

	public abstract View initView(LayoutInflater inflater);

	public abstract void initData();

	protected abstract void initevent();
}
