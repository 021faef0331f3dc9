package com.garnorex.yz.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * Pull-to-refresh around a GridView; the XML's android:numColumns and spacings go to the grid.
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		// The grid is built from this layout's attributes, so numColumns and spacings set in XML
		// apply to it.
		return new GridView(context, attrs);
	}

	/**
	 * The adapter goes on the wrapped grid; this layout holds none.
	 */
	public void setAdapter(ListAdapter adapter) {
		mRefreshableView.setAdapter(adapter);
	}
}
