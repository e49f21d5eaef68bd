/*
 * Plain Serializable holder for one bill line; the amounts in recharge, expense and credit, the
 * linked order id, the reason and the time are all strings with no parsing or checks.
 */
package com.vellalor.driver.entity;

import java.io.Serializable;

/**
 * 账单：提成(expense)或充值(recharge)一条
 */
public class MyBill implements Serializable {

	String order_id;
	String recharge;
	String expense;
	String reason;
	String credit;
	String created_at;

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public String getRecharge() {
		return recharge;
	}

	public void setRecharge(String recharge) {
		this.recharge = recharge;
	}

	public String getExpense() {
		return expense;
	}

	public void setExpense(String expense) {
		this.expense = expense;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getCredit() {
		return credit;
	}

	public void setCredit(String credit) {
		this.credit = credit;
	}

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}
}
