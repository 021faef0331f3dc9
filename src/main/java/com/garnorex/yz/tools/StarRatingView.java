/*
 * Draws five stars in a row, grey underneath and orange over them up to mRate, a count of half
 * stars. A touch's x goes through calculateStar to setRate, which clamps, ignores an unchanged
 * rate, redraws and notifies. onMeasure, calculateStar and onDraw share one layout, each star
 * mStarSize wide with mStarPadding after it, so the touch areas match what is drawn.
 */
package com.garnorex.yz.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Five stars rated in half stars: the rate runs from 0 to 10. Touching or dragging along the
 * stars sets it; the listener hears every change.
 */
public class StarRatingView extends View {
	private static final int STARS = 5;

	public interface OnRateChangeListener {
		/** rate counts half stars, 0 to 10. */
		void onRateChange(int rate);
	}

	private final float mStarSize;
	private final float mStarPadding;
	private final Paint mOnPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mOffPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mStar = new Path();
	private int mRate;
	private OnRateChangeListener mListener;

	public StarRatingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mStarSize = 24 * density;
		mStarPadding = 6 * density;
		mOnPaint.setColor(0xFFFFA200);
		mOffPaint.setColor(0xFFDDDDDD);
		// A five-pointed star inside a square of mStarSize.
		float r = mStarSize / 2;
		// Ten vertices, 36 degrees apart starting straight up, alternate tips at radius r and
		// inner corners at 40% of it, all around the centre (r, r).
		for (int i = 0; i < 10; i++) {
			double angle = Math.PI * i / 5 - Math.PI / 2;
			float radius = i % 2 == 0 ? r : r * 0.4f;
			float x = r + (float) (radius * Math.cos(angle));
			float y = r + (float) (radius * Math.sin(angle));
			if (i == 0) {
				mStar.moveTo(x, y);
			} else {
				mStar.lineTo(x, y);
			}
		}
		mStar.close();
	}

	public void setOnRateChangeListener(OnRateChangeListener listener) {
		mListener = listener;
	}

	public void setRate(int rate) {
		// setRate(12) gives 10 and setRate(-3) gives 0; a rate equal to the current one notifies
		// nobody.
		rate = Math.max(0, Math.min(rate, STARS * 2));
		if (rate == mRate) {
			return;
		}
		mRate = rate;
		invalidate();
		if (mListener != null) {
			mListener.onRateChange(rate);
		}
	}

	/** The rate for a touch at x: the left half of a star gives a half star, the right half a whole one. */
	public int calculateStar(float x) {
		float position = x - getPaddingLeft();
		if (position <= 0) {
			return 0;
		}
		// A star and the gap after it form one slot: at density 1, x = 40 past the padding is slot
		// 1 with 10 pixels in, under half of 24, so the rate is 3; a touch in a gap counts as that
		// star's right half.
		int star = (int) (position / (mStarSize + mStarPadding));
		if (star >= STARS) {
			return STARS * 2;
		}
		float within = position - star * (mStarSize + mStarPadding);
		return star * 2 + (within < mStarSize / 2 ? 1 : 2);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			setRate(calculateStar(event.getX()));
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = (int) (STARS * mStarSize + (STARS - 1) * mStarPadding) + getPaddingLeft() + getPaddingRight();
		int height = (int) mStarSize + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (int i = 0; i < STARS; i++) {
			canvas.save();
			canvas.translate(getPaddingLeft() + i * (mStarSize + mStarPadding), getPaddingTop());
			canvas.drawPath(mStar, mOffPaint);
			// Rate 2 * i + 1 clips the orange copy to the star's left half, so rate 3 shows one
			// full star and one half star.
			if (mRate > i * 2) {
				if (mRate == i * 2 + 1) {
					canvas.clipRect(0, 0, mStarSize / 2, mStarSize);
				}
				canvas.drawPath(mStar, mOnPaint);
			}
			canvas.restore();
		}
	}
}
