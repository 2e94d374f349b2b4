// Stand-in for the Tencent location SDK: a device, handed on to Android's LocationManager
// (GPS provider, the request's interval). Each fix is named off the main thread by the map web
// service's reverse geocoder (system property map.api.url): the first POI's address and title,
// null when there is none or the request fails. The fix then reaches the listener on the main looper.
package com.tencent.map.geolocation;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class TencentLocationManager {
	/** One thread names the fixes, so they reach the listeners in the order they came. */
	private static final ExecutorService namer = Executors.newSingleThreadExecutor(new ThreadFactory() {
		public Thread newThread(Runnable task) {
			Thread thread = new Thread(task, "location names");
			thread.setDaemon(true);
			return thread;
		}
	});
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
		final Handler main = new Handler(Looper.getMainLooper());
		LocationListener forward = new LocationListener() {
			@Override
			public void onLocationChanged(final Location location) {
				namer.execute(new Runnable() {
					public void run() {
						final JSONObject poi = firstPoi(location);
						main.post(new Runnable() {
							public void run() {
								listener.onLocationChanged(new Fix(location, poi), TencentLocation.ERROR_OK, "OK");
							}
						});
					}
				});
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

	/** The reverse geocoder's first POI for the fix, or null. */
	private static JSONObject firstPoi(Location location) {
		try {
			InputStream in = new URL(System.getProperty("map.api.url", "http://apis.map.qq.com/ws/") + "geocoder/v1/?location="
					+ location.getLatitude() + "," + location.getLongitude() + "&get_poi=1").openStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;)
				out.write(buf, 0, n);
			in.close();
			JSONObject answer = JSON.parseObject(out.toString("UTF-8"));
			JSONArray pois = answer.getIntValue("status") == 0 ? answer.getJSONObject("result").getJSONArray("pois") : null;
			return pois == null || pois.isEmpty() ? null : pois.getJSONObject(0);
		} catch (Exception e) { // unreachable, refused or not the answer's shape
			return null;
		}
	}

	private static class Fix implements TencentLocation {
		private final Location location;
		private final JSONObject poi;

		Fix(Location location, JSONObject poi) {
			this.location = location;
			this.poi = poi;
		}

		public double getLatitude() {
			return location.getLatitude();
		}

		public double getLongitude() {
			return location.getLongitude();
		}

		public String getAddress() {
			return poi == null ? null : poi.getString("address");
		}

		public String getName() {
			return poi == null ? null : poi.getString("title");
		}
	}
}
