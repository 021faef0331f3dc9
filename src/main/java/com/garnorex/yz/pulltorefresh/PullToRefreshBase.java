package com.garnorex.yz.pulltorefresh;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Wraps a scrollable view between a header and a footer. Once a mode and a listener are set,
 * dragging down while the view is at its top pulls the header out, dragging up while it is at its
 * end pulls the footer out; letting go with it fully out starts a refresh, keeps it shown and tells
 * the listener, until onRefreshComplete hides it again.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout implements ILoadingLayout,
		EmptyViewMethodAccessor {

	/**
	 * Any non-null mode enables pulls in both directions. Pulling stays off while the mode is
	 * null.
	 */
	public enum Mode {
		/** Pull down at the top and pull up at the end. */
		BOTH
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** The wrapped view; it takes the XML attributes other than the id (columns, dividers...). */
	public final T mRefreshableView;
	private final TextView mHeader;
	private final TextView mFooter;
	// Height of a fully pulled header or footer, and the one it keeps while refreshing.
	private final int mLoadingHeight;
	private final int mTouchSlop;
	private Mode mMode;
	private OnRefreshListener2<T> mListener;
	private CharSequence mPullLabel = "拉动刷新";
	private CharSequence mReleaseLabel = "松开刷新";
	private CharSequence mRefreshingLabel = "正在加载...";
	private CharSequence mLastUpdatedLabel;
	private float mInitialY;
	// The header or footer being pulled out by the current drag, null when none is.
	private TextView mPulling;
	private boolean mRefreshing;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// The XML padding already goes to the wrapped view.
		setPadding(0, 0, 0, 0);
		// This is 60 dp in pixels, e.g. 180 px at density 3.
		mLoadingHeight = (int) (60 * getResources().getDisplayMetrics().density);
		// A drag must pass the system touch slop before it counts as a pull, so taps and small
		// moves still reach the wrapped view.
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeader = newLoadingView(context);
		mFooter = newLoadingView(context);
		mRefreshableView = createRefreshableView(context, attrs);
		// The wrapped view is built from the same attributes, so clearing its id keeps this
		// layout's id on one view only. It is made visible so an XML visibility meant for this
		// layout is not repeated inside it.
		mRefreshableView.setId(View.NO_ID);
		mRefreshableView.setVisibility(View.VISIBLE);
		// Header and footer start at height 0 and are shown only by changing their height. The
		// wrapped view takes the remaining space by weight.
		super.addView(mHeader, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		super.addView(mFooter, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mListener = listener;
	}

	/** Hides the header or footer of a refresh; does nothing when none is running. */
	public void onRefreshComplete() {
		if (mRefreshing) {
			mRefreshing = false;
			showHeight(mHeader, 0);
			showHeight(mFooter, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Once a drag becomes a pull, the rest of the gesture is taken from the wrapped view and
		// arrives in onTouchEvent.
		if (watchPull(ev)) {
			pullTo(ev);
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Reached here when the wrapped view did not take the touch: keep watching it.
			watchPull(ev);
			// Returning true asks for the rest of the gesture only when a pull could start;
			// otherwise the touch passes on.
			return canPull();
		case MotionEvent.ACTION_MOVE:
			if (watchPull(ev)) {
				pullTo(ev);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Up or cancel ends a pull, and release decides whether it refreshes.
			if (mPulling != null) {
				release();
			}
			return true;
		default:
			return true;
		}
	}

	private boolean canPull() {
		return mMode != null && mListener != null && !mRefreshing;
	}

	/** Follows a drag and returns true once it is a pull: down at the top or up at the end. */
	private boolean watchPull(MotionEvent ev) {
		if (!canPull()) {
			return false;
		}
		// A down resets the start point. The direction is chosen on the first move past the slop
		// and kept for the rest of the drag.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mInitialY = ev.getY();
			mPulling = null;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mPulling == null) {
			float dy = ev.getY() - mInitialY;
			// canScrollVertically(-1) false means the view is at its top; canScrollVertically(1)
			// false means it is at its end.
			if (dy > mTouchSlop && !mRefreshableView.canScrollVertically(-1)) {
				mPulling = mHeader;
			} else if (dy < -mTouchSlop && !mRefreshableView.canScrollVertically(1)) {
				mPulling = mFooter;
			}
		}
		return mPulling != null;
	}

	/** Pulls the header or footer out by half the drag's distance. */
	private void pullTo(MotionEvent ev) {
		// Distance in the pull's direction. Dragging back past the start goes negative and is
		// clamped to 0; dragging 200 px shows 100 px.
		float pulled = mPulling == mHeader ? ev.getY() - mInitialY : mInitialY - ev.getY();
		showHeight(mPulling, Math.max(0, (int) (pulled / 2)));
	}

	private void release() {
		TextView pulled = mPulling;
		mPulling = null;
		// Letting go short of the loading height only hides it. At density 3, a 300 px drag gives
		// 150 px, below 180.
		if (pulled.getLayoutParams().height < mLoadingHeight) {
			showHeight(pulled, 0);
			return;
		}
		// This is set before showHeight so the label reads the refreshing text, and before the
		// listener so no new pull starts until onRefreshComplete.
		mRefreshing = true;
		showHeight(pulled, mLoadingHeight);
		if (pulled == mHeader) {
			mListener.onPullDownToRefresh(this);
		} else {
			mListener.onPullUpToRefresh(this);
		}
	}

	private TextView newLoadingView(Context context) {
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		view.setTextColor(0xFF888888);
		view.setTextSize(14);
		view.setBackgroundColor(0xFFF2F2F2);
		return view;
	}

	private void showHeight(TextView view, int height) {
		view.getLayoutParams().height = height;
		view.requestLayout();
		showLabel(view);
	}

	private void showLabel(TextView view) {
		CharSequence label = mRefreshing ? mRefreshingLabel
				: view.getLayoutParams().height >= mLoadingHeight ? mReleaseLabel : mPullLabel;
		// The last-updated text, when set, goes on a second line under the label.
		view.setText(mLastUpdatedLabel == null ? label : label + "\n" + mLastUpdatedLabel);
	}

	private void showLabels() {
		showLabel(mHeader);
		showLabel(mFooter);
	}

	@Override
	public void setLoadingDrawable(Drawable drawable) {
		mHeader.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		mFooter.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
	}

	@Override
	public void setPullLabel(CharSequence label) {
		mPullLabel = label;
		showLabels();
	}

	@Override
	public void setReleaseLabel(CharSequence label) {
		mReleaseLabel = label;
		showLabels();
	}

	@Override
	public void setRefreshingLabel(CharSequence label) {
		mRefreshingLabel = label;
		showLabels();
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		mLastUpdatedLabel = label;
		showLabels();
	}

	@Override
	public void setTextTypeface(Typeface typeface) {
		mHeader.setTypeface(typeface);
		mFooter.setTypeface(typeface);
	}

	@Override
	public void setEmptyView(View emptyView) {
		setEmptyViewInternal(emptyView);
	}

	/** Only a wrapped list or grid has an empty view; it is shown in the list's place when empty. */
	@Override
	public void setEmptyViewInternal(View emptyView) {
		if (mRefreshableView instanceof AdapterView) {
			((AdapterView<?>) mRefreshableView).setEmptyView(emptyView);
		}
	}
}
