package com.h.app.model;

/**
 * 积分记录，字段保持服务器给的文本。
 */
public class Score {

	private String date;
	private String remark;
	private String score;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}
}
