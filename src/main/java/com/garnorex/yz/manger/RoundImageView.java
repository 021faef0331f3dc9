/*
 * Clips an ImageView's drawing to a circle or a rounded rectangle. onDraw rebuilds one reused path
 * from the current size and mType on every draw, then clips the canvas to it before the image is
 * drawn. setType switches the shape and asks for a redraw.
 */
package com.garnorex.yz.manger;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose picture is cut to a circle (type 0, the default) or to a rectangle with
 * rounded corners (type 1).
 */
public class RoundImageView extends ImageView {
	private final float mRadius;
	private final Path mPath = new Path();
	private final RectF mRect = new RectF();
	private int mType;

	public RoundImageView(Context context) {
		this(context, null);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The corner radius is 10 dp converted to pixels: at a density of 3 it is 30 px.
		mRadius = 10 * getResources().getDisplayMetrics().density;
	}

	public void setType(int type) {
		mType = type;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mPath.reset();
		if (mType == 1) {
			mRect.set(0, 0, getWidth(), getHeight());
			mPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
		} else {
			// The circle is centred and its radius is half the shorter side, so a 200 x 100 view
			// shows a 100 px wide circle in its middle.
			mPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		}
		// save and restore keep the clip to this draw only, so it does not carry over to later
		// drawing on the canvas.
		canvas.save();
		canvas.clipPath(mPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
