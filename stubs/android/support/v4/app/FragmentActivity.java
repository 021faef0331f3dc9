// Stand-in for the Android support library v4 (android.support.v4.app.FragmentActivity): Maven
// Central serves only r7, which lacks members the app calls elsewhere in the library. Hands on to
// the platform's own fragment machinery of android.app.Activity.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {

	/**
	 * Every call gives a new wrapper, unlike the support library, which returns the same manager
	 * each time.
	 */
	public FragmentManager getSupportFragmentManager() {
		return new FragmentManager(getFragmentManager());
	}
}
