/*
 * Opens LookAllActivity with a title and a type of "1" while the category-list endpoint is made to
 * fail, and waits for that failure to be reported, covering a screen whose first request fails.
 */
package com.garnorex.yz.manger;

import android.content.Intent;

import com.garnorex.yz.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LookAllActivityTest extends AppTest {

	@Test
	public void aFailedCategoryListClosesTheProgressAndSaysSo() {
		failing("category/getCategoryList", () -> {
			Robolectric.buildActivity(LookAllActivity.class, new Intent().putExtra("title", "信用借").putExtra("type", "1")).setup();
			waitForFailure();
		});
	}
}
