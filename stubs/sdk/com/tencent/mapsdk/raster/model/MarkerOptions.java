// Stand-in for the Tencent map SDK: a marker to add; the stand-in map draws it as a dot, so icon
// and draggable are taken and not used.
package com.tencent.mapsdk.raster.model;

public class MarkerOptions {
	private LatLng position;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public LatLng getPosition() {
		return position;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		return this;
	}
}
