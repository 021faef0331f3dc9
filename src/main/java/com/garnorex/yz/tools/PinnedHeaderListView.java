package com.garnorex.yz.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.garnorex.yz.R;

/**
 * A ListView that keeps a header pinned over its top showing the section of the first visible
 * row. The adapter gives the sections as a SectionIndexer, getSectionForPosition answering the
 * section's letter as a char code; the header view holds the TextView @id/header for it. When the
 * next section comes up, it pushes the header out of the way.
 */
public class PinnedHeaderListView extends ListView {
	private View mHeader;
	private TextView mHeaderText;

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPinnedHeader(View header) {
		mHeader = header;
		// The header view must contain a TextView with id header.
		mHeaderText = (TextView) header.findViewById(R.id.header);
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeader != null) {
			// The header is not a child, so it is measured here to give it a size. dispatchDraw
			// draws it by hand.
			measureChild(mHeader, widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeader != null) {
			mHeader.layout(0, 0, mHeader.getMeasuredWidth(), mHeader.getMeasuredHeight());
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawing after the rows puts the header on top of them.
		super.dispatchDraw(canvas);
		ListAdapter adapter = getAdapter();
		if (mHeader == null || !(adapter instanceof SectionIndexer) || getChildCount() == 0) {
			return;
		}
		SectionIndexer indexer = (SectionIndexer) adapter;
		int first = getFirstVisiblePosition();
		int section = indexer.getSectionForPosition(first);
		// The section is taken as a char code, e.g. 65 shows "A".
		String text = String.valueOf((char) section);
		// The header is re-measured and laid out only when its letter changes, keeping the same
		// size.
		if (!text.contentEquals(mHeaderText.getText())) {
			mHeaderText.setText(text);
			mHeader.measure(MeasureSpec.makeMeasureSpec(mHeader.getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(mHeader.getHeight(), MeasureSpec.EXACTLY));
			mHeader.layout(0, 0, mHeader.getWidth(), mHeader.getHeight());
		}
		int offset = 0;
		int bottom = getChildAt(0).getBottom();
		// When the next row starts a new section and the first row ends above the header's bottom,
		// the header moves up with it. A 40 px header over a row ending at 25 px is drawn at -15.
		if (first + 1 < adapter.getCount() && indexer.getSectionForPosition(first + 1) != section
				&& bottom < mHeader.getHeight()) {
			offset = bottom - mHeader.getHeight();
		}
		// save and restore keep the translation from affecting later drawing.
		canvas.save();
		canvas.translate(0, offset);
		mHeader.draw(canvas);
		canvas.restore();
	}
}
