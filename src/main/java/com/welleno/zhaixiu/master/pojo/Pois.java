/*
 * A serializable place entry of title, address and location, all kept as plain strings that stay
 * null until set; the location text is never parsed or checked here.
 */
package com.welleno.zhaixiu.master.pojo;

import java.io.Serializable;

public class Pois implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String address;
	private String location;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}
}
