/*
 * Holds one order entry as string fields covering fees, distance, waiting time and charge, source,
 * addresses, vehicle type, registration number, customer phone and creation time. Each field has a
 * getter and setter, with no conversion or validation.
 */
package com.vellalor.driver.entity;

import java.io.Serializable;

public class MyOrder implements Serializable {
	
	/**
	 * Fields have package-private access, so other classes in this package can read and write them
	 * directly, bypassing the accessors. None has a default, so each is null until set.
	 */
	String commission_fee;          // 派单费(订单费用)
	String created_at;
	String distance;				// 距离
	String source;					// 订单来源：0App，1代叫，2调度员，3客服'
	String saving;					// 0否，1是'
	String waiting_time;			// 等待时间
	String customer_contact_phone;
	String subtotal;
	String vehicle_type;
	String order_id;
	String waiting_charge;
	String start_address;
	public String getStart_address() {
		return start_address;
	}
	public void setStart_address(String start_address) {
		this.start_address = start_address;
	}
	public String getVehicle_type() {
		return vehicle_type;
	}
	public void setVehicle_type(String vehicle_type) {
		this.vehicle_type = vehicle_type;
	}
	public String getEnd_address() {
		return end_address;
	}
	public void setEnd_address(String end_address) {
		this.end_address = end_address;
	}

	/**
	 * Declared after its accessors; field position in the class has no effect on behaviour, so
	 * reordering the declarations changes nothing.
	 */
	String end_address;

	public String getSubtotal() {
		return subtotal;
	}

	public void setSubtotal(String subtotal) {
		this.subtotal = subtotal;
	}

	public String getCustomer_contact_phone() {
		return customer_contact_phone;
	}
	public void setCustomer_contact_phone(String customer_contact_phone) {
		this.customer_contact_phone = customer_contact_phone;
	}
	public String getOrder_id() {
		return order_id;
	}
	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}
	public String getWaiting_charge() {
		return waiting_charge;
	}
	public void setWaiting_charge(String waiting_charge) {
		this.waiting_charge = waiting_charge;
	}
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public String getSaving() {
		return saving;
	}
	public void setSaving(String saving) {
		this.saving = saving;
	}
	public String getWaiting_time() {
		return waiting_time;
	}
	public void setWaiting_time(String waiting_time) {
		this.waiting_time = waiting_time;
	}
	public String getCreated_at() {
		return created_at;
	}
	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}
	public String getCommission_fee() {
		return commission_fee;
	}
	public void setCommission_fee(String commission_fee) {
		this.commission_fee = commission_fee;
	}

	/**
	 * No constructor is declared, so only the implicit no-argument one exists and every field,
	 * this one included, starts null. toString is not overridden, so printing an instance shows
	 * only the class name and hash.
	 */
	String registration_number;
	public String getRegistration_number() {
		return registration_number;
	}
	public void setRegistration_number(String registration_number) {
		this.registration_number = registration_number;
	}
	/*支付项*/
	String driving_charge;//行驶费
	public String getDriving_charge() {
		return driving_charge;
	}
	public void setDriving_charge(String driving_charge) {
		this.driving_charge = driving_charge;
	}
}
