// Stand-in for the Android support library v4 (android.support.v4.view.PagerAdapter): Maven
// Central serves only r7, whose ViewPager lacks members the app calls. Supplies the pages of the
// stand-in ViewPager.
package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {
	/** The pager showing this adapter, told when the data change. */
	ViewPager pager;

	public abstract int getCount();

	public abstract boolean isViewFromObject(View view, Object object);

	/** Adds the page for the position to the container and returns the object that stands for it. */
	public abstract Object instantiateItem(ViewGroup container, int position);

	public abstract void destroyItem(ViewGroup container, int position, Object object);

	public void notifyDataSetChanged() {
		if (pager != null) {
			pager.dataSetChanged();
		}
	}
}
