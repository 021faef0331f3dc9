package com.garnorex.yz.pulltorefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Interface which defines the behavior for a Loading View. A Loading View is a
 * View which is added to a Pull-to-Refresh View so that the user is able to see
 * what the current state is, and give them some indication of how much longer
 * they have to go.
 * 
 */
public interface ILoadingLayout {

	/**
	 * Set the Drawable to display in the View which is shown when the user has
	 * 'released to refresh'.
	 * 
	 * @param releaseDrawable
	 *            - Drawable to display
	 */
	public void setLoadingDrawable(Drawable releaseDrawable);

	/**
	 * Set the text to display when the user has 'pulled' but not enough to
	 * 'release to refresh' yet..
	 * 
	 * @param pullLabel
	 *            - Label to display
	 */
	public void setPullLabel(CharSequence pullLabel);

	/**
	 * Set the text to display when the user has 'pulled' far enough to
	 * 'release to refresh'
	 * 
	 * @param releaseLabel
	 *            - Label to display
	 */
	public void setReleaseLabel(CharSequence releaseLabel);

	/**
	 * Set the text to display when the the View is refreshing.
	 * 
	 * @param refreshingLabel
	 *            - Label to display
	 */
	public void setRefreshingLabel(CharSequence refreshingLabel);

	/**
	 * Set the new label to display to the user.
	 * 
	 * @param label
	 *            - New label to display
	 */
	public void setLastUpdatedLabel(CharSequence label);

	/**
	 * Set the text Typeface (font) used on the Text Views of any Loading View.
	 * 
	 * @param typeface
	 *            - New Typeface to use
	 */
	public void setTextTypeface(Typeface typeface);

}
