// Stand-in for the AMap location SDK (com.amap.api.location): a plain replacement, no device needed.
// startLocation() delivers ONE fix to the listener on the main thread, read from the Java system
// property "amap.fix" in the form "latitude,longitude,province,city,district", for example
// -Damap.fix=39.904989,116.405285,北京市,北京市,东城区
// When the property is unset the fix carries error code 13 (no location), as the SDK does.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AMapLocationListener listener;
	private final Runnable deliver = new Runnable() {
		@Override
		public void run() {
			if (listener != null) {
				listener.onLocationChanged(AMapLocation.fromSetting(System.getProperty("amap.fix")));
			}
		}
	};

	public AMapLocationClient(Context context) {
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	/**
	 * Ignored. Without setOnceLocation, the SDK keeps locating at the set interval.
	 */
	public void setLocationOption(AMapLocationClientOption option) {
	}

	public void startLocation() {
		handler.removeCallbacks(deliver);
		handler.post(deliver);
	}

	public void stopLocation() {
		handler.removeCallbacks(deliver);
	}

	public void onDestroy() {
		stopLocation();
		listener = null;
	}
}
