// Stand-in for the AMap map SDK: navigation needs the AMap app, which is never installed here.
package com.amap.api.maps;

import android.content.Context;

import com.amap.api.maps.model.NaviPara;

public class AMapUtils {
	public static void openAMapNavi(NaviPara para, Context context) throws AMapException {
		throw new AMapException("AMap app is not installed");
	}
}
