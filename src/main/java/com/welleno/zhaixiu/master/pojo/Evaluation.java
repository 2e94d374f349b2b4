/*
 * Serializable review: an integer score, the text, a preformatted time string, and the reviewer's
 * name and picture path. Nothing here checks the score's range, and an unset score reads as 0, the
 * same as a real zero.
 */
package com.welleno.zhaixiu.master.pojo;

import java.io.Serializable;

public class Evaluation implements Serializable {

	private static final long serialVersionUID = 1L;

	private int score;
	private String description;
	private String evaTimeStr;
	private String userName;
	private String userPic;

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getEvaTimeStr() {
		return evaTimeStr;
	}

	public void setEvaTimeStr(String evaTimeStr) {
		this.evaTimeStr = evaTimeStr;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPic() {
		return userPic;
	}

	public void setUserPic(String userPic) {
		this.userPic = userPic;
	}
}
