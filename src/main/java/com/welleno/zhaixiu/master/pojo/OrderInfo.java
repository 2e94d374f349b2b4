/*
 * Holds one order's fields for display and transfer. Its getters and setters store and return
 * values as given, with no checks or conversion. The numeric state and serviceType sit beside
 * their own text fields, stateStr and serviceTypeStr. The charge detail exists both as a string
 * and as a list of ChargeDetail. Nothing here keeps either pair in agreement, so whoever fills the
 * object must set both sides. Times arrive as preformatted strings rather than date values.
 */
package com.welleno.zhaixiu.master.pojo;

import java.io.Serializable;
import java.util.List;

public class OrderInfo implements Serializable {

	/**
	 * Java serialization checks this value when reading an instance back; it stays 1 here, so
	 * field changes alone don't stop older serialized forms from loading.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Integer, so an id may be null, while the int fields state and serviceType read as 0 until
	 * set.
	 */
	private Integer id;
	private int state;
	private String stateStr;
	private String userName;
	private String userPhone;
	private String userPic;
	private String orderTimeStr;
	private String orderAddr;
	private String confirmAddr;
	private String confirmRemark;
	private String dutyTimeStr;
	private int serviceType;
	private String serviceTypeStr;
	private String chargeDetail;
	/**
	 * The setter keeps the caller's list itself and the getter returns that same list, so changes
	 * through either reference show in this object.
	 */
	private List<String> track;
	private List<ChargeDetail> stand;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getStateStr() {
		return stateStr;
	}

	public void setStateStr(String stateStr) {
		this.stateStr = stateStr;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	public String getUserPic() {
		return userPic;
	}

	public void setUserPic(String userPic) {
		this.userPic = userPic;
	}

	public String getOrderTimeStr() {
		return orderTimeStr;
	}

	public void setOrderTimeStr(String orderTimeStr) {
		this.orderTimeStr = orderTimeStr;
	}

	public String getOrderAddr() {
		return orderAddr;
	}

	public void setOrderAddr(String orderAddr) {
		this.orderAddr = orderAddr;
	}

	public String getConfirmAddr() {
		return confirmAddr;
	}

	public void setConfirmAddr(String confirmAddr) {
		this.confirmAddr = confirmAddr;
	}

	public String getConfirmRemark() {
		return confirmRemark;
	}

	public void setConfirmRemark(String confirmRemark) {
		this.confirmRemark = confirmRemark;
	}

	public String getDutyTimeStr() {
		return dutyTimeStr;
	}

	public void setDutyTimeStr(String dutyTimeStr) {
		this.dutyTimeStr = dutyTimeStr;
	}

	public int getServiceType() {
		return serviceType;
	}

	public void setServiceType(int serviceType) {
		this.serviceType = serviceType;
	}

	public String getServiceTypeStr() {
		return serviceTypeStr;
	}

	public void setServiceTypeStr(String serviceTypeStr) {
		this.serviceTypeStr = serviceTypeStr;
	}

	public String getChargeDetail() {
		return chargeDetail;
	}

	public void setChargeDetail(String chargeDetail) {
		this.chargeDetail = chargeDetail;
	}

	public List<String> getTrack() {
		return track;
	}

	public void setTrack(List<String> track) {
		this.track = track;
	}

	public List<ChargeDetail> getStand() {
		return stand;
	}

	public void setStand(List<ChargeDetail> stand) {
		this.stand = stand;
	}
}
