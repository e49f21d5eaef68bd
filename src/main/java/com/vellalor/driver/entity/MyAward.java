/*
 * Plain Serializable holder for one award record: six string fields with getters and setters and
 * no logic, so the day count in credits and every date stay unparsed text that callers must
 * convert themselves.
 */
package com.vellalor.driver.entity;

import java.io.Serializable;

/**
 * 皇冠奖励：未使用的有天数(credits)与有效期from/to，正在使用的有created_at/expired_at
 */
public class MyAward implements Serializable {

	String id;
	String credits;
	String created_at;
	String expired_at;
	String from;
	String to;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCredits() {
		return credits;
	}

	public void setCredits(String credits) {
		this.credits = credits;
	}

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public String getExpired_at() {
		return expired_at;
	}

	public void setExpired_at(String expired_at) {
		this.expired_at = expired_at;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}
}
