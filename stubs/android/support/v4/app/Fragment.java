// Stand-in for the Android support library v4 (android.support.v4.app.Fragment): Maven Central
// serves only r7, which lacks Fragment.getContext that the app calls. The platform's own
// android.app.Fragment does all the work; the app's fragments only need this name.
package android.support.v4.app;

/**
 * Unlike the support library, whose Fragment is its own class, this one is the platform Fragment.
 */
public class Fragment extends android.app.Fragment {
}
