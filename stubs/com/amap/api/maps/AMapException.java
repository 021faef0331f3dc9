// Stand-in for the AMap map SDK: the error AMapUtils.openAMapNavi throws.
package com.amap.api.maps;

public class AMapException extends Exception {
	public AMapException(String message) {
		super(message);
	}
}
