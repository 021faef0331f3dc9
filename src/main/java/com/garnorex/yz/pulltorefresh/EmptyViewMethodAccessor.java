/*
 * Declares a public and an internal setter for an empty-state View.
 */
package com.garnorex.yz.pulltorefresh;

import android.view.View;

public interface EmptyViewMethodAccessor {
	void setEmptyViewInternal(View emptyView);

	void setEmptyView(View emptyView);
}
