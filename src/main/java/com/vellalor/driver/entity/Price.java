/*
 * Stores one set of pricing parameters as strings: basic charge and distance, per-unit prices
 * beyond the basic amount, waiting price, free waiting time and an order creation time. Each field
 * has a getter and setter, and the class does no arithmetic of its own.
 */
package com.vellalor.driver.entity;

import java.io.Serializable;

public class Price implements Serializable {

	/**
	 * All fields default to the empty string instead of null, so getters return "" until set.
	 * Callers converting these to numbers must handle that case, because Double.parseDouble throws
	 * NumberFormatException on it.
	 */
	private String unit_price_out_of_basic = "";
	private String basic_distance = "";
	private String unit_price_waiting = "";
	private String unit_distance_out_of_basic = "";
	/**
	 * Held with the price values as plain text; nothing here parses or compares it as a time.
	 */
	private String order_created_at = "";
	private String basic_charge = "";
	private String free_waiting_time = "";
	private String unit_time_out_of_basic = "";

	public String getUnit_price_out_of_basic() {
		return unit_price_out_of_basic;
	}

	public void setUnit_price_out_of_basic(String unit_price_out_of_basic) {
		this.unit_price_out_of_basic = unit_price_out_of_basic;
	}

	public String getBasic_distance() {
		return basic_distance;
	}

	public void setBasic_distance(String basic_distance) {
		this.basic_distance = basic_distance;
	}

	public String getUnit_price_waiting() {
		return unit_price_waiting;
	}

	public void setUnit_price_waiting(String unit_price_waiting) {
		this.unit_price_waiting = unit_price_waiting;
	}

	public String getUnit_distance_out_of_basic() {
		return unit_distance_out_of_basic;
	}

	public void setUnit_distance_out_of_basic(String unit_distance_out_of_basic) {
		this.unit_distance_out_of_basic = unit_distance_out_of_basic;
	}

	public String getOrder_created_at() {
		return order_created_at;
	}

	public void setOrder_created_at(String order_created_at) {
		this.order_created_at = order_created_at;
	}

	public String getBasic_charge() {
		return basic_charge;
	}

	public void setBasic_charge(String basic_charge) {
		this.basic_charge = basic_charge;
	}

	public String getFree_waiting_time() {
		return free_waiting_time;
	}

	public void setFree_waiting_time(String free_waiting_time) {
		this.free_waiting_time = free_waiting_time;
	}

	public String getUnit_time_out_of_basic() {
		return unit_time_out_of_basic;
	}

	public void setUnit_time_out_of_basic(String unit_time_out_of_basic) {
		this.unit_time_out_of_basic = unit_time_out_of_basic;
	}

}
