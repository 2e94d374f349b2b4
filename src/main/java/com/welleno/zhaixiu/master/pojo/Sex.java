/*
 * A serializable pairing of an integer key with its display text; the only constructor takes both,
 * though the setters may change either later.
 */
package com.welleno.zhaixiu.master.pojo;

import java.io.Serializable;

public class Sex implements Serializable {

	private static final long serialVersionUID = 1L;

	private int key;
	private String sexStr;

	public Sex(int key, String sexStr) {
		this.key = key;
		this.sexStr = sexStr;
	}

	public int getKey() {
		return key;
	}

	public void setKey(int key) {
		this.key = key;
	}

	public String getSexStr() {
		return sexStr;
	}

	public void setSexStr(String sexStr) {
		this.sexStr = sexStr;
	}
}
