package com.garnorex.yz.tools;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView showing its picture fitted and centred, zoomed by pinching (up to four times) and
 * by double tap (in to twice, or back out), and moved by dragging while zoomed.
 */
public class TouchImageView extends ImageView {
	private static final float MAX_ZOOM = 4f;
	private static final float DOUBLE_TAP_ZOOM = 2f;

	private final Matrix mMatrix = new Matrix();
	private final RectF mRect = new RectF();
	private final ScaleGestureDetector mScaleDetector;
	private final GestureDetector mGestureDetector;
	// Zoom over the fitted size, 1 when fitted.
	private float mZoom = 1f;
	private float mLastX;
	private float mLastY;

	public TouchImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(mZoom * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (mZoom > 1f) {
					fit();
				} else {
					zoom(DOUBLE_TAP_ZOOM, e.getX(), e.getY());
				}
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// Refits whenever the picture or size changes. fit does nothing until both are known.
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	/** Shows the whole picture as large as fits, centred. */
	private void fit() {
		Drawable drawable = getDrawable();
		int width = getWidth();
		int height = getHeight();
		if (drawable == null || width == 0 || height == 0 || drawable.getIntrinsicWidth() <= 0
				|| drawable.getIntrinsicHeight() <= 0) {
			return;
		}
		float scale = Math.min((float) width / drawable.getIntrinsicWidth(), (float) height / drawable.getIntrinsicHeight());
		mMatrix.setScale(scale, scale);
		mMatrix.postTranslate((width - drawable.getIntrinsicWidth() * scale) / 2,
				(height - drawable.getIntrinsicHeight() * scale) / 2);
		// Back at 1, panning stops and the next double tap zooms in.
		mZoom = 1f;
		setImageMatrix(mMatrix);
	}

	private void zoom(float zoom, float focusX, float focusY) {
		zoom = Math.max(1f, Math.min(zoom, MAX_ZOOM));
		// mMatrix already holds mZoom, so only the ratio is posted. At 2, a pinch to 3 posts 1.5.
		float factor = zoom / mZoom;
		mZoom = zoom;
		mMatrix.postScale(factor, factor, focusX, focusY);
		keepInView();
	}

	/** Keeps the picture covering the view where it is larger, and centred where it is smaller. */
	private void keepInView() {
		mapPicture();
		mMatrix.postTranslate(correction(mRect.left, mRect.right, getWidth()), correction(mRect.top, mRect.bottom, getHeight()));
		setImageMatrix(mMatrix);
	}

	private static float correction(float start, float end, float size) {
		// A side no larger than the view is centred. A picture 200 wide at left 10 in a 300 view
		// moves by 50 - 10 = 40. A larger side only has a gap at its start or end closed.
		if (end - start <= size) {
			return (size - (end - start)) / 2 - start;
		}
		if (start > 0) {
			return -start;
		}
		return end < size ? size - end : 0;
	}

	/**
	 * Fills mRect with the picture's bounds on screen under the current mMatrix.
	 */
	private void mapPicture() {
		Drawable drawable = getDrawable();
		mRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		mMatrix.mapRect(mRect);
	}

	/** True while the zoomed picture can still be moved that way (positive: towards its right side). */
	@Override
	public boolean canScrollHorizontally(int direction) {
		if (getDrawable() == null || mZoom <= 1f) {
			return false;
		}
		mapPicture();
		// A pixel of slack, so an edge pinned by keepInView does not count as room to scroll.
		return direction > 0 ? mRect.right > getWidth() + 1 : mRect.left < -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Both detectors see every event first, so a pinch in progress stops the pan below.
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (!mScaleDetector.isInProgress() && mZoom > 1f && getDrawable() != null) {
				mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
				keepInView();
			}
			break;
		default:
			break;
		}
		// Updated on every event, ACTION_DOWN included, so a drag's first move counts from where
		// the finger came down.
		mLastX = event.getX();
		mLastY = event.getY();
		return true;
	}
}
