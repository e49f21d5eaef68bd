/*
 * Plain Serializable holder for one card; number, password and face value all stay strings, so any
 * numeric use must parse credits first.
 */
package com.vellalor.driver.entity;

import java.io.Serializable;

/**
 * 代金卡：卡号、密码与面额，放在Intent中传递
 */
public class DaiJinKa implements Serializable {

	String cardNo;
	String cardPass;
	String credits;

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getCardPass() {
		return cardPass;
	}

	public void setCardPass(String cardPass) {
		this.cardPass = cardPass;
	}

	public String getCredits() {
		return credits;
	}

	public void setCredits(String credits) {
		this.credits = credits;
	}
}
