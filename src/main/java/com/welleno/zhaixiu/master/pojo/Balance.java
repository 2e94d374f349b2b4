/*
 * Serializable record for one balance entry: a numeric type with its display text, and the amount
 * and update time kept as ready-made strings, so no number or date parsing happens here.
 */
package com.welleno.zhaixiu.master.pojo;

import java.io.Serializable;

public class Balance implements Serializable {

	private static final long serialVersionUID = 1L;

	private int type;
	private String typeStr;
	private String moneyStr;
	private String updatetimeStr;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTypeStr() {
		return typeStr;
	}

	public void setTypeStr(String typeStr) {
		this.typeStr = typeStr;
	}

	public String getMoneyStr() {
		return moneyStr;
	}

	public void setMoneyStr(String moneyStr) {
		this.moneyStr = moneyStr;
	}

	public String getUpdatetimeStr() {
		return updatetimeStr;
	}

	public void setUpdatetimeStr(String updatetimeStr) {
		this.updatetimeStr = updatetimeStr;
	}
}
