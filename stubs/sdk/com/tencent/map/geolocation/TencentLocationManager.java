// Stand-in for the Tencent location SDK: a device, handed on to Android's LocationManager
// (GPS provider, the request's interval, main looper). Address and name come from the
// Location's extras "address" and "name" when present, else null.
package com.tencent.map.geolocation;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

public class TencentLocationManager {
	private static TencentLocationManager instance;
	private final Context context;
	private final LocationManager manager;
	private final Map<TencentLocationListener, LocationListener> listeners = new HashMap<TencentLocationListener, LocationListener>();

	private TencentLocationManager(Context context) {
		this.context = context;
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/** One manager per application. */
	public static synchronized TencentLocationManager getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new TencentLocationManager(app);
		}
		return instance;
	}

	/** Android's fixes are handed on as they are, whatever the type. */
	public void setCoordinateType(int type) {
	}

	public void requestLocationUpdates(TencentLocationRequest request, final TencentLocationListener listener) {
		removeUpdates(listener);
		LocationListener forward = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(new Fix(location), TencentLocation.ERROR_OK, "OK");
			}
		};
		listeners.put(listener, forward);
		manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0, forward, Looper.getMainLooper());
	}

	public void removeUpdates(TencentLocationListener listener) {
		LocationListener forward = listeners.remove(listener);
		if (forward != null) {
			manager.removeUpdates(forward);
		}
	}

	private static class Fix implements TencentLocation {
		private final Location location;

		Fix(Location location) {
			this.location = location;
		}

		public double getLatitude() {
			return location.getLatitude();
		}

		public double getLongitude() {
			return location.getLongitude();
		}

		public String getAddress() {
			return extra("address");
		}

		public String getName() {
			return extra("name");
		}

		private String extra(String key) {
			return location.getExtras() == null ? null : location.getExtras().getString(key);
		}
	}
}
