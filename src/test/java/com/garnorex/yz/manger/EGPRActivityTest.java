/*
 * Touches the sidebar of a just-created EGPRActivity at once, then waits for its list to get an
 * adapter; the test passes if that early touch throws nothing and loading still completes.
 */
package com.garnorex.yz.manger;

import android.view.MotionEvent;
import android.widget.ListView;

import com.garnorex.yz.AppTest;
import com.garnorex.yz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EGPRActivityTest extends AppTest {

	@Test
	public void theSidebarTouchedWhileTheCitiesAreStillSortedDoesNothing() {
		EGPRActivity cities = Robolectric.buildActivity(EGPRActivity.class).create().get();
		// ACTION_DOWN at x 5, y 0, sent right after create() while the list may still have no
		// adapter.
		cities.findViewById(R.id.sidebar).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 0, 0));
		ListView list = cities.findViewById(R.id.list);
		waitFor(() -> list.getAdapter() != null);
	}
}
