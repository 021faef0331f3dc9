/*
 * Maps a touch's height on the view to one of 27 labels drawn evenly down it. The index under the
 * finger, mChosen, is shared: onTouchEvent sets it and onDraw highlights it. Entering a new cell
 * tells the listener and shows the label in the TextView, and lifting or cancelling clears the
 * choice and hides the TextView.
 */
package com.garnorex.yz.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * A column of the letters A to Z and "#". Touching or sliding over it tells the listener each
 * letter reached and shows that letter in the given TextView until the finger lifts.
 */
public class Sidebar extends View {
	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Cap on the label size: 13 scaled pixels, so it follows the user's font scale.
	 */
	private final float mMaxTextSize;
	private OnTouchingLetterChangedListener mListener;
	private TextView mTextView;
	// Index of the letter under the finger, -1 when not touched.
	private int mChosen = -1;

	public Sidebar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMaxTextSize = 13 * getResources().getDisplayMetrics().scaledDensity;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		mListener = listener;
	}

	public void setTextView(TextView textView) {
		mTextView = textView;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mChosen = -1;
			if (mTextView != null) {
				mTextView.setVisibility(View.INVISIBLE);
			}
			invalidate();
			return true;
		}
		// Scales y into the 27 cells; in a 540-pixel view, y = 45 gives 45 / 540 * 27 = 2.25,
		// truncated to 2, which is "C".
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		// Only entering a different cell reports anything; indexes past either end, from a finger
		// dragged outside, are ignored.
		if (index != mChosen && index >= 0 && index < LETTERS.length) {
			mChosen = index;
			if (mListener != null) {
				mListener.onTouchingLetterChanged(LETTERS[index]);
			}
			if (mTextView != null) {
				mTextView.setText(LETTERS[index]);
				mTextView.setVisibility(View.VISIBLE);
			}
			invalidate();
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mChosen >= 0) {
			canvas.drawColor(0x22000000);
		}
		float cell = (float) getHeight() / LETTERS.length;
		// Labels take 80% of a cell, but never more than mMaxTextSize.
		mPaint.setTextSize(Math.min(cell * 0.8f, mMaxTextSize));
		for (int i = 0; i < LETTERS.length; i++) {
			mPaint.setColor(i == mChosen ? 0xFFFF8800 : 0xFF666666);
			float x = (getWidth() - mPaint.measureText(LETTERS[i])) / 2;
			// With a cell of 20 and a text size of 16, letter i gets the baseline 20 * i + 18.
			float y = cell * i + (cell + mPaint.getTextSize()) / 2;
			canvas.drawText(LETTERS[i], x, y, mPaint);
		}
	}
}
