/*
 * Robolectric tests of the main screen's four tabs. TABS and FRAGMENTS pair each tab's clickable
 * layout with the fragment class it should show. assertShown first idles the main looper so that
 * queued fragment transactions have run. It then checks that only the matching fragment is visible
 * and only the matching tab is selected. The second test checks that recreating the activity still
 * leaves four fragments and that a destroyed screen no longer receives the contact-change
 * broadcast.
 */
package com.garnorex.yz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.garnorex.yz.home.CategoryFragment;
import com.garnorex.yz.home.HomeFragment;
import com.garnorex.yz.home.MessageFragment;
import com.garnorex.yz.home.MyFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeMainActivityTest extends AppTest {

	/**
	 * Parallel to FRAGMENTS: index i here is the tab for FRAGMENTS[i], so reordering one array
	 * without the other breaks every check.
	 */
	private static final int[] TABS = { R.id.layoutHome, R.id.layoutFenLei, R.id.layoutMsg, R.id.layoutMine };
	private static final Class<?>[] FRAGMENTS = { HomeFragment.class, CategoryFragment.class, MessageFragment.class, MyFragment.class };

	/** Only the tab's fragment is visible and only its tab selected. */
	private static void assertShown(HomeMainActivity a, int tab) {
		shadowOf(Looper.getMainLooper()).idle();
		for (Fragment f : a.getFragmentManager().getFragments()) {
			// The fragment's class name is the failure message, so a failed check names the wrong
			// fragment.
			assertEquals(f.getClass().getSimpleName(), f.getClass() == FRAGMENTS[tab], f.isVisible());
		}
		for (int i = 0; i < TABS.length; i++) {
			assertEquals(i == tab, a.findViewById(TABS[i]).isSelected());
		}
	}

	@Test
	public void opensOnTheHomeTabAndEachTabShowsOnlyItsFragment() {
		HomeMainActivity a = Robolectric.buildActivity(HomeMainActivity.class).setup().get();
		assertEquals(4, a.getFragmentManager().getFragments().size());
		assertShown(a, 0);
		// The click order ends on 0 to show that returning to home after the other tabs still
		// hides them all.
		for (int tab : new int[] { 1, 2, 3, 0 }) {
			a.findViewById(TABS[tab]).performClick();
			assertShown(a, tab);
		}
	}

	@Test
	public void aRecreatedScreenHasOneSetOfTabs() {
		ActivityController<HomeMainActivity> c = Robolectric.buildActivity(HomeMainActivity.class).setup();
		c.get().findViewById(TABS[3]).performClick();
		// Tab 3 is chosen before recreation. Afterwards the screen must open on home again, with
		// four fragments rather than a second set of four.
		c.recreate();
		assertEquals(4, c.get().getFragmentManager().getFragments().size());
		assertShown(c.get(), 0);
		c.pause().stop().destroy();
		// LocalBroadcastManager.sendBroadcast returns true only if some registered receiver
		// matched, so false means nothing still listens for this action.
		assertFalse("a closed screen still listens", LocalBroadcastManager.getInstance(c.get())
				.sendBroadcast(new Intent("action_contact_changed")));
	}
}
