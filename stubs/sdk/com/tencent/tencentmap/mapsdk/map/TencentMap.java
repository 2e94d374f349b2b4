// Stand-in for the Tencent map SDK: the state of one MapView (centre, zoom, markers).
package com.tencent.tencentmap.mapsdk.map;

import java.util.ArrayList;
import java.util.List;

import android.view.View;

import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.MarkerOptions;

public class TencentMap {
	private final View view;
	private LatLng center = new LatLng(39.908, 116.397);
	private int zoom = 10;
	final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();

	TencentMap(View view) {
		this.view = view;
	}

	public void setZoom(int zoom) {
		this.zoom = zoom;
		view.invalidate();
	}

	public void setCenter(LatLng center) {
		this.center = center;
		view.invalidate();
	}

	/** Moves at once: there is no animation. */
	public void animateTo(LatLng center) {
		setCenter(center);
	}

	public LatLng getMapCenter() {
		return center;
	}

	public void addMarker(MarkerOptions options) {
		markers.add(options);
		view.invalidate();
	}

	/** 256 pixels span the world at zoom 0, twice as many at each further level. */
	double degreesPerPixel() {
		return 360 / (256 * Math.pow(2, zoom));
	}

	/** The map follows the finger, so the centre moves the other way. */
	void moveBy(float dx, float dy) {
		double d = degreesPerPixel();
		setCenter(new LatLng(center.getLatitude() + dy * d, center.getLongitude() - dx * d));
	}
}
