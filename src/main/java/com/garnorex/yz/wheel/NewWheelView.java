/*
 * Shows the adapter's items as fixed-height rows around mCurrentItem, shifted by mOffset, the
 * pixels the wheel is turned past that item. Drags feed turn, which moves the current item
 * whenever mOffset passes half an item and tells the changing listeners. On release, either fling
 * runs the Scroller through turn with its end snapped to an item, or settle animates mOffset back
 * to zero. Both run in mAnimation, which starts a settle when a fling ends and reports the end of
 * scrolling when a settle ends. onDraw asks the adapter for each visible row, reusing views kept
 * in mItemViews.
 */
package com.garnorex.yz.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.garnorex.yz.wheel.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of the adapter's items with the current one in the middle between two lines.
 * Dragging or flinging turns it item by item, each change of the current item telling the
 * changing listeners; it always comes to rest on an item.
 */
public class NewWheelView extends View {
	/**
	 * Rows asked for when the parent does not fix the height.
	 */
	private static final int VISIBLE_ITEMS = 5;

	private final int mItemHeight;
	private final int mTouchSlop;
	private final int mMinFlingVelocity;
	private final Scroller mScroller;
	private final Paint mLinePaint = new Paint();
	private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final List<OnWheelClickedListener> mClickingListeners = new ArrayList<OnWheelClickedListener>();
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			invalidate();
		}
	};
	private WheelViewAdapter mAdapter;
	// Item views by their row on screen, handed back to the adapter to reuse.
	private View[] mItemViews;
	private int mCurrentItem;
	// How far the wheel is turned past the current item, in pixels; positive towards later items.
	private float mOffset;
	private VelocityTracker mVelocityTracker;
	private float mDownY;
	private float mLastY;
	private boolean mDragging;
	private boolean mScrolling;
	// True while the scroller runs a fling, which turns items; false while it only settles mOffset.
	private boolean mFlinging;
	/**
	 * The scroller's last y, so each frame applies only the step since the previous one; every
	 * fling or settle starts the scroller at 0.
	 */
	private int mLastScrollerY;

	private final Runnable mAnimation = new Runnable() {
		@Override
		public void run() {
			// While the scroller runs, each frame applies its step, through turn for a fling and
			// straight to mOffset for a settle so the item stays put, then posts itself again.
			if (mScroller.computeScrollOffset()) {
				int y = mScroller.getCurrY();
				int delta = y - mLastScrollerY;
				mLastScrollerY = y;
				if (mFlinging) {
					turn(delta);
				} else {
					mOffset += delta;
					invalidate();
				}
				postOnAnimation(this);
			} else if (mFlinging) {
				settle();
			} else {
				// Settle scrolls by a rounded offset, so a fraction may remain; zeroing here
				// centres the item exactly.
				mOffset = 0;
				invalidate();
				if (mScrolling) {
					mScrolling = false;
					for (OnWheelScrollListener listener : mScrollingListeners) {
						listener.onScrollingFinished(NewWheelView.this);
					}
				}
			}
		}
	};

	public NewWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mItemHeight = (int) (40 * density);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		mScroller = new Scroller(context);
		mLinePaint.setColor(0xFFDDDDDD);
		mLinePaint.setStrokeWidth(density);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		// The cached rows came from the old adapter, so they are dropped.
		mItemViews = null;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		mScrollingListeners.add(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		mClickingListeners.add(listener);
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * Makes index (kept within the items) the current item and tells the changing listeners; when
	 * animated the wheel then turns there visibly. The index it already has changes nothing.
	 */
	public void setCurrentItem(int index, boolean animated) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		index = Math.max(0, Math.min(index, count - 1));
		if (index == mCurrentItem) {
			return;
		}
		int old = mCurrentItem;
		changeCurrentItem(index);
		if (animated) {
			// Keeps the old item where it was drawn: going from item 2 to 5 with 40-pixel rows
			// takes mOffset from 0 to -120, so the old row stays at (2 - 5) * 40 + 120 = 0 from
			// the middle, and settle then scrolls the new one in.
			mOffset += (old - index) * mItemHeight;
			startScrolling();
			settle();
		} else {
			mScroller.forceFinished(true);
			mOffset = 0;
			invalidate();
		}
	}

	private int getItemsCount() {
		return mAdapter == null ? 0 : mAdapter.getItemsCount();
	}

	private void changeCurrentItem(int index) {
		int old = mCurrentItem;
		mCurrentItem = index;
		for (OnWheelChangedListener listener : mChangingListeners) {
			listener.onChanged(this, old, index);
		}
	}

	/** Turns the wheel by distance pixels, moving the current item when half an item is passed. */
	private void turn(float distance) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		mOffset += distance;
		// With 40-pixel rows, current item 3 and mOffset 65, round(65 / 40) = 2 gives target 5 and
		// mOffset -15; the target is clamped to the items.
		int target = Math.max(0, Math.min(mCurrentItem + Math.round(mOffset / mItemHeight), count - 1));
		mOffset -= (target - mCurrentItem) * mItemHeight;
		// Past the first or last item the wheel gives at most half an item.
		mOffset = Math.max(-mItemHeight / 2f, Math.min(mOffset, mItemHeight / 2f));
		if (target != mCurrentItem) {
			changeCurrentItem(target);
		}
		invalidate();
	}

	private void startScrolling() {
		if (!mScrolling) {
			mScrolling = true;
			for (OnWheelScrollListener listener : mScrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	/** Brings the current item smoothly back to the middle. */
	private void settle() {
		mFlinging = false;
		mLastScrollerY = 0;
		// Scrolling from 0 by -round(mOffset) brings an offset of 15 back by 15 pixels.
		mScroller.startScroll(0, 0, 0, -Math.round(mOffset));
		removeCallbacks(mAnimation);
		postOnAnimation(mAnimation);
	}

	private void fling(float velocity) {
		mFlinging = true;
		mLastScrollerY = 0;
		int range = getItemsCount() * mItemHeight;
		mScroller.fling(0, 0, 0, (int) velocity, 0, 0, -range, range);
		// End exactly on an item.
		float end = mScroller.getFinalY() + mOffset;
		// An offset of 10 and a scroller end of 437 with 40-pixel rows give 447, rounded to 11
		// rows, so the end becomes 430 and the total turned, 440, is a whole number of rows.
		mScroller.setFinalY(Math.round(end / mItemHeight) * mItemHeight - Math.round(mOffset));
		removeCallbacks(mAnimation);
		postOnAnimation(mAnimation);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getItemsCount() == 0) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch stops any fling or settle, so the finger catches the wheel where it is.
			mScroller.forceFinished(true);
			removeCallbacks(mAnimation);
			mDownY = mLastY = event.getY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Under the touch slop the gesture may still be a tap; only past it do turning and
			// scrolling begin.
			if (!mDragging && Math.abs(event.getY() - mDownY) > mTouchSlop) {
				mDragging = true;
				startScrolling();
			}
			if (mDragging) {
				turn(mLastY - event.getY());
			}
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			// Negated so that positive means towards later items, as in turn, where an upward drag
			// gives a positive distance.
			float velocity = -mVelocityTracker.getYVelocity();
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			if (mDragging && Math.abs(velocity) > mMinFlingVelocity) {
				fling(velocity);
				break;
			}
			if (!mDragging && event.getActionMasked() == MotionEvent.ACTION_UP) {
				// A tap is mapped from its y to a row counted from the middle: with a height of
				// 200, rows of 40, a tap at 170 and no offset, round(70 / 40) = 2 gives the item
				// two after the current one.
				int index = mCurrentItem + Math.round((event.getY() - getHeight() / 2f + mOffset) / mItemHeight);
				if (index >= 0 && index < getItemsCount()) {
					for (OnWheelClickedListener listener : mClickingListeners) {
						listener.onItemClicked(this, index);
					}
				}
			}
			// Every release that does not fling, a tap included, centres the current item.
			settle();
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(mItemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		float middle = getHeight() / 2f;
		int count = getItemsCount();
		// Rows on each side of the middle, plus two so that rows sliding in are drawn: a 200-pixel
		// view with 40-pixel rows gives 5 / 2 + 2 = 4, which makes 9 rows.
		int around = getHeight() / mItemHeight / 2 + 2;
		if (mItemViews == null || mItemViews.length != 2 * around + 1) {
			mItemViews = new View[2 * around + 1];
		}
		int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int heightSpec = MeasureSpec.makeMeasureSpec(mItemHeight, MeasureSpec.EXACTLY);
		for (int row = 0; row < mItemViews.length; row++) {
			int index = mCurrentItem - around + row;
			if (index < 0 || index >= count) {
				continue;
			}
			// The row's previous view is passed back for reuse.
			View item = mAdapter.getItem(index, mItemViews[row], null);
			mItemViews[row] = item;
			item.measure(widthSpec, heightSpec);
			item.layout(0, 0, width, mItemHeight);
			canvas.save();
			// Places the item (index - current) rows from the middle, less mOffset; the current
			// item with zero offset sits between the two lines.
			canvas.translate(0, middle - mItemHeight / 2f + (index - mCurrentItem) * mItemHeight - mOffset);
			item.draw(canvas);
			canvas.restore();
		}
		canvas.drawLine(0, middle - mItemHeight / 2f, width, middle - mItemHeight / 2f, mLinePaint);
		canvas.drawLine(0, middle + mItemHeight / 2f, width, middle + mItemHeight / 2f, mLinePaint);
	}
}
