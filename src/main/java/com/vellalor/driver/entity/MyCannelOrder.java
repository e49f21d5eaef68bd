/*
 * Plain Serializable holder with three string fields, id, reason and creation time, and no logic
 * beyond getters and setters.
 */
package com.vellalor.driver.entity;

import java.io.Serializable;

/**
 * 取消或拒绝的订单
 */
public class MyCannelOrder implements Serializable {

	String id;
	String reason;
	String created_at;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}
}
