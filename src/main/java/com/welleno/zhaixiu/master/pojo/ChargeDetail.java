/*
 * Serializable fee line tied to an order through orderId, with its own id, name and spec. The
 * no-argument constructor leaves the ints at 0 and the strings null; the four-argument one sets
 * all fields at once.
 */
package com.welleno.zhaixiu.master.pojo;

import java.io.Serializable;

public class ChargeDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private int orderId;
	private String spec;

	public ChargeDetail() {
	}

	public ChargeDetail(int id, String name, int orderId, String spec) {
		this.id = id;
		this.name = name;
		this.orderId = orderId;
		this.spec = spec;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public String getSpec() {
		return spec;
	}

	public void setSpec(String spec) {
		this.spec = spec;
	}
}
