/*
 * Drives CityActivity under Robolectric, with an id extra of "0", while the region-list endpoint
 * is made to fail, and waits until the base class's helper sees the failure reported.
 */
package com.garnorex.yz.manger;

import android.content.Intent;

import com.garnorex.yz.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CityActivityTest extends AppTest {

	@Test
	public void aFailedRegionListClosesTheProgressAndSaysSo() {
		failing("user/getRegion", () -> {
			Robolectric.buildActivity(CityActivity.class, new Intent().putExtra("id", "0")).setup();
			waitForFailure();
		});
	}
}
