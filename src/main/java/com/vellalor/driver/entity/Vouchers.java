/*
 * Serializable pair of voucher id and credit amount, both kept as strings.
 */
package com.vellalor.driver.entity;

import java.io.Serializable;

/**
 * 订单可用的代金券
 */
public class Vouchers implements Serializable {

	String id;
	String credit;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCredit() {
		return credit;
	}

	public void setCredit(String credit) {
		this.credit = credit;
	}
}
