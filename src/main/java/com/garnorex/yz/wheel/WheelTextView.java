package com.garnorex.yz.wheel;

import android.content.Context;
import android.widget.TextView;

/**
 * One row of a wheel column.
 */
public class WheelTextView extends TextView {

	/**
	 * Only the code constructor, so it is created in code, not inflated.
	 */
	public WheelTextView(Context context) {
		super(context);
	}
}
