/*
 * Serializable place name with an optional list of nested City entries, so one type describes
 * several levels of places.
 */
package com.welleno.zhaixiu.master.pojo;

import java.io.Serializable;
import java.util.List;

public class City implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private List<City> cityList;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<City> getCityList() {
		return cityList;
	}

	public void setCityList(List<City> cityList) {
		this.cityList = cityList;
	}
}
