// Stand-in for the Tencent location SDK: one location fix, as TencentLocationManager hands it on.
package com.tencent.map.geolocation;

public interface TencentLocation {
	int ERROR_OK = 0;

	double getLatitude();

	double getLongitude();

	String getAddress();

	String getName();
}
