package com.garnorex.yz.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children left to right, starting a new row when the next one does not fit.
 */
public class AutoNewLineLayout extends ViewGroup {
	/** Space between rows, in pixels; shared by every AutoNewLineLayout. */
	public static int dividerLine;
	/** Space between neighbours in a row, in pixels; shared by every AutoNewLineLayout. */
	public static int dividerCol;

	public AutoNewLineLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Children are measured first because arrange works from their measured sizes.
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		// Height is the rows' total plus vertical padding, and resolveSize keeps it within the
		// parent's limit.
		int height = arrange(width - getPaddingLeft() - getPaddingRight(), false) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		arrange(r - l - getPaddingLeft() - getPaddingRight(), true);
	}

	/** Puts the children in rows at most maxWidth wide, placing them if layout; returns the height used. */
	private int arrange(int maxWidth, boolean layout) {
		int x = 0;
		int y = 0;
		int rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int width = child.getMeasuredWidth();
			int height = child.getMeasuredHeight();
			// The x > 0 test lets a child wider than the row take a row of its own, with no empty
			// row before it.
			if (x > 0 && x + width > maxWidth) {
				x = 0;
				y += rowHeight + dividerLine;
				rowHeight = 0;
			}
			if (layout) {
				int left = getPaddingLeft() + x;
				int top = getPaddingTop() + y;
				child.layout(left, top, left + width, top + height);
			}
			// The gap follows every child. With maxWidth 300, children 100 wide and a gap of 10,
			// the third child tests 220 + 100 = 320 and wraps, giving two per row.
			x += width + dividerCol;
			rowHeight = Math.max(rowHeight, height);
		}
		// y is the top of the last row, so adding its height gives the total. With no visible
		// children this is 0.
		return y + rowHeight;
	}
}
