// Stand-in for the AMap search SDK: geocoding against the small table of major Chinese cities
// below instead of AMap's servers. A name matches a city with or without its trailing "市"
// ("北京" and "北京市" both find 北京市). The answer comes on the main thread with code 1000 and
// the city's point, name and adcode, or with an empty list for an unknown name.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {
	// name, latitude, longitude, adcode
	private static final String[][] CITIES = {
			{ "北京市", "39.904989", "116.405285", "110000" },
			{ "上海市", "31.231706", "121.472644", "310000" },
			{ "天津市", "39.125596", "117.190182", "120000" },
			{ "重庆市", "29.533155", "106.504962", "500000" },
			{ "广州市", "23.125178", "113.280637", "440100" },
			{ "深圳市", "22.547", "114.085947", "440300" },
			{ "武汉市", "30.584355", "114.298572", "420100" },
			{ "西安市", "34.263161", "108.948024", "610100" },
			{ "南京市", "32.041544", "118.767413", "320100" },
			{ "杭州市", "30.287459", "120.153576", "330100" },
			{ "成都市", "30.659462", "104.065735", "510100" },
			{ "苏州市", "31.299379", "120.619585", "320500" },
			{ "郑州市", "34.757975", "113.665412", "410100" },
			{ "长沙市", "28.19409", "112.982279", "430100" },
			{ "沈阳市", "41.796767", "123.429096", "210100" },
			{ "青岛市", "36.082982", "120.355173", "370200" } };

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationNameAsyn(GeocodeQuery query) {
		final List<GeocodeAddress> found = new ArrayList<GeocodeAddress>();
		String name = bare(query.getLocationName());
		for (String[] c : CITIES) {
			if (bare(c[0]).equals(name)) {
				found.add(new GeocodeAddress(new LatLonPoint(Double.parseDouble(c[1]),
						Double.parseDouble(c[2])), c[0], c[3]));
			}
		}
		final GeocodeResult result = new GeocodeResult(found);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGeocodeSearched(result, 1000);
				}
			}
		});
	}

	private static String bare(String name) {
		String s = name == null ? "" : name.trim();
		return s.endsWith("市") ? s.substring(0, s.length() - 1) : s;
	}
}
