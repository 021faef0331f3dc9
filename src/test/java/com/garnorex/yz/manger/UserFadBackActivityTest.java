package com.garnorex.yz.manger;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.garnorex.yz.AppTest;
import com.garnorex.yz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserFadBackActivityTest extends AppTest {

	@Test
	public void showsTheFeedbackWaysTheServerGives() {
		Activity a = Robolectric.buildActivity(UserFadBackActivity.class).setup().get();
		TextView mail = a.findViewById(R.id.tvMail);
		// The texts come from the server's answer, so wait until one has arrived.
		waitFor(() -> mail.getText().length() > 0);
		assertEquals("service@rental.example", mail.getText().toString());
		assertEquals("800012345", ((TextView) a.findViewById(R.id.tvQQ)).getText().toString());
	}
}
