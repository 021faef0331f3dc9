/*
 * Gives the pull-to-refresh base a ListView to wrap, built from the same XML attributes.
 * setAdapter hands the adapter straight to that list.
 */
package com.garnorex.yz.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Pull-to-refresh around a ListView.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// The base constructor clears this list's id afterwards, so the XML id stays on the
		// wrapper.
		return new ListView(context, attrs);
	}

	public void setAdapter(ListAdapter adapter) {
		mRefreshableView.setAdapter(adapter);
	}
}
