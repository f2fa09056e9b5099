/*
 * Holds seven unread counts as plain ints, written only through setters. A count whose setter is
 * never called stays 0.
 */
package cn.garrotro.quanjia.bean;

import java.io.Serializable;

/**
 * Unread counts of a response's "notice" part: mentions, messages, comments, new fans and the
 * three personal sections (我的分享, 成长档案, 健康档案).
 */
public class Notice implements Serializable {

	/**
	 * A fixed value keeps serialized copies readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;

	private int atmeCount;
	private int msgCount;
	private int reviewCount;
	private int newFansCount;
	private int wodefenxiang;
	private int chengzhangdangan;
	private int jiankangdangan;

	public void setAtmeCount(int atmeCount) {
		this.atmeCount = atmeCount;
	}

	public void setMsgCount(int msgCount) {
		this.msgCount = msgCount;
	}

	public void setReviewCount(int reviewCount) {
		this.reviewCount = reviewCount;
	}

	public void setNewFansCount(int newFansCount) {
		this.newFansCount = newFansCount;
	}

	/**
	 * These three setters use the field names as they stand after "set", not camel case.
	 */
	public void setwodefenxiang(int wodefenxiang) {
		this.wodefenxiang = wodefenxiang;
	}

	public void setchengzhangdangan(int chengzhangdangan) {
		this.chengzhangdangan = chengzhangdangan;
	}

	public void setjiankangdangan(int jiankangdangan) {
		this.jiankangdangan = jiankangdangan;
	}
}
