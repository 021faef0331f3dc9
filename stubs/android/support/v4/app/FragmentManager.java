// Stand-in for the Android support library v4 (android.support.v4.app.FragmentManager): Maven
// Central serves only r7, which lacks members the app calls elsewhere in the library. Wraps the
// platform's android.app.FragmentManager.
package android.support.v4.app;

/**
 * Offers only beginTransaction, unlike the support library's FragmentManager with its many
 * members.
 */
public class FragmentManager {
	private final android.app.FragmentManager manager;

	FragmentManager(android.app.FragmentManager manager) {
		this.manager = manager;
	}

	public FragmentTransaction beginTransaction() {
		return new FragmentTransaction(manager.beginTransaction());
	}
}
