// Stand-in for the AMap search SDK: a reverse-geocoding answer. The stand-in never reverse-geocodes;
// the type exists for OnGeocodeSearchListener.
package com.amap.api.services.geocoder;

public class RegeocodeResult {
}
