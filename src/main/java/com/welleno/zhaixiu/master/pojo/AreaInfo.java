/*
 * Serializable holder for one place: a name, a detail line and latitude and longitude as doubles,
 * which read 0 when never set, so 0,0 cannot be told apart from a missing position.
 */
package com.welleno.zhaixiu.master.pojo;

import java.io.Serializable;

public class AreaInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String addressName;
	private String addressDetail;
	private double lat;
	private double lng;

	public String getAddressName() {
		return addressName;
	}

	public void setAddressName(String addressName) {
		this.addressName = addressName;
	}

	public String getAddressDetail() {
		return addressDetail;
	}

	public void setAddressDetail(String addressDetail) {
		this.addressDetail = addressDetail;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}
}
