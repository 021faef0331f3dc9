package com.garnorex.yz.tools;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of full-screen TouchImageViews. A sideways drag stays with the page while the page can
 * still scroll that way (ViewPager asks it through canScroll, which asks the view's
 * canScrollHorizontally), so a zoomed picture pans and the page turns only from its edge.
 */
public class ExtendedViewPager extends ViewPager {

	public ExtendedViewPager(Context context, AttributeSet attrs) {
		// The two-argument constructor lets it be declared in XML like a plain ViewPager.
		super(context, attrs);
	}
}
