/*
 * Serializable profile of the logged-in master: id, name, phone and picture, personal fields such
 * as sex, age, address and jiguan, work details, state flags, ratings, money and a token pair.
 * MyApp.saveUserInfo stores it as JSON in shared preferences and readLoginUser parses it back, so
 * renaming a property changes its JSON key, and a copy stored before the rename would lose that
 * value when read.
 */
package com.welleno.zhaixiu.master.pojo;

import java.io.Serializable;
import java.math.BigDecimal;

public class Master implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private String name;
	private String phone;
	private String pic;
	private int sex;
	private int age;
	private String address;
	private String title;
	/**
	 * Latitude and longitude are strings here, unlike the doubles in AreaInfo, so callers must
	 * parse them before any arithmetic.
	 */
	private String lat;
	private String lng;
	private String jiguan;
	private String strength;
	private String service;
	private String description;
	private int isWorking;
	/**
	 * MyApp.setV shows the badge only for the value 1 and hides it for every other value.
	 */
	private int isOfficial;
	private int eva;
	private int evaTimes;
	/**
	 * A BigDecimal keeps amounts as exact decimals; it stays null until set.
	 */
	private BigDecimal money;
	private String tokenId;
	private String token;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getJiguan() {
		return jiguan;
	}

	public void setJiguan(String jiguan) {
		this.jiguan = jiguan;
	}

	public String getStrength() {
		return strength;
	}

	public void setStrength(String strength) {
		this.strength = strength;
	}

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getIsWorking() {
		return isWorking;
	}

	public void setIsWorking(int isWorking) {
		this.isWorking = isWorking;
	}

	public int getIsOfficial() {
		return isOfficial;
	}

	public void setIsOfficial(int isOfficial) {
		this.isOfficial = isOfficial;
	}

	public int getEva() {
		return eva;
	}

	public void setEva(int eva) {
		this.eva = eva;
	}

	public int getEvaTimes() {
		return evaTimes;
	}

	public void setEvaTimes(int evaTimes) {
		this.evaTimes = evaTimes;
	}

	public BigDecimal getMoney() {
		return money;
	}

	public void setMoney(BigDecimal money) {
		this.money = money;
	}

	public String getTokenId() {
		return tokenId;
	}

	public void setTokenId(String tokenId) {
		this.tokenId = tokenId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
