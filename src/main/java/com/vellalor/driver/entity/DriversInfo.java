/*
 * Carries one driver's record as plain string fields: identity and account, contact, portrait URL,
 * rating and crown flag, online flag, coordinates, current order and order counts, plus a
 * separately set order_pay_push value. Objects are filled either by the all-fields constructor or
 * by the no-argument constructor followed by setters, and are read back through getters. There is
 * no validation or conversion, so numbers, flags and coordinates stay exactly the text they were
 * given.
 */
package com.vellalor.driver.entity;

import java.io.Serializable;

public class DriversInfo implements Serializable{

	/**
	 * Every field is a String, including latitude, longitude, stars and counts, so callers must
	 * parse them themselves. No defaults are given, so an unset field is null.
	 */
	private String account;
	private String branch_id;
	private String completed_orders_number;
	private String current_order_id;
	private String driver_portrait_url;
	private String experience;
	private String id;
	private String is_crown;
	private String is_offline;
	private String latitude;
	private String longitude;
	private String mobile;
	private String name;
	private String saving;
	private String stars;
	private String status;

	/**
	 * Neither the sixteen-argument constructor nor toString touches this field, so it stays null
	 * until setOrder_pay_push is called.
	 */
	private String order_pay_push;
	@Override
	public String toString() {
		return "DriversInfo [id=" + id + ", account=" + account + ", name=" +
				name + ", driver_portrait_url=" + driver_portrait_url + ", " +
				"mobile=" + mobile + ", saving=" + saving + ", status=" + status + ", " +
				"branch_id=" + branch_id + ", is_crown=" + is_crown + ", stars=" + stars +
				", is_offline=" + is_offline + ", latitude=" + latitude + ", " +
				"longitude=" + longitude + ", current_order_id=" + current_order_id + ", " +
				"experience=" + experience + ", completed_orders_number=" + completed_orders_number +
				", getExperience()=" + getExperience() + ", getCompleted_orders_number()=" + getCompleted_orders_number() + ", getId()=" + getId() + ", getAccount()="
				+ getAccount() + ", getName()=" + getName() + ", getDriver_portrait_url()=" + getDriver_portrait_url()
				+ ", getMobile()=" + getMobile() + ", getSaving()=" + getSaving() + ", getStatus()=" + getStatus() + ", "
				+ "getBranch_id()=" + getBranch_id() + ", getIs_crown()=" + getIs_crown() + ", getStars()="
				+ getStars() + ", getIs_offline()=" + getIs_offline() + ", getLatitude()=" + getLatitude() + ", getLongitude()="
				+ getLongitude() + ", getCurrent_order_id()=" + getCurrent_order_id() +
				", getClass()=" + getClass() + ", hashCode()=" + hashCode() + ", toString()=" + super.toString() + "]";
	}
	/**
	 * Leaves every field null; values then come from the setters.
	 */
	public DriversInfo(){

	}

	/**
	 * Parameters run in alphabetical order of field name, not in the order toString prints them.
	 * Because all sixteen are Strings, swapping two arguments still compiles, so callers must
	 * match this order exactly. order_pay_push is not a parameter and stays null.
	 */
	public DriversInfo(String account, String branch_id, String completed_orders_number, String current_order_id, String driver_portrait_url, String experience, String id, String is_crown, String is_offline, String latitude, String longitude, String mobile, String name, String saving, String stars, String status) {
		super();
		this.account = account;
		this.branch_id = branch_id;
		this.completed_orders_number = completed_orders_number;
		this.current_order_id = current_order_id;
		this.driver_portrait_url = driver_portrait_url;
		this.experience = experience;
		this.id = id;
		this.is_crown = is_crown;
		this.is_offline = is_offline;
		this.latitude = latitude;
		this.longitude = longitude;
		this.mobile = mobile;
		this.name = name;
		this.saving = saving;
		this.stars = stars;
		this.status = status;
	}

	public String getOrder_pay_push() {
		return order_pay_push;
	}

	public void setOrder_pay_push(String order_pay_push) {
		this.order_pay_push = order_pay_push;
	}
	/**
	 * 工作时长
	 * @return
	 */
	public String getExperience() {
		return experience;
	}
	
	public void setExperience(String experience) {
		this.experience = experience;
	}
	/**
	 * 接单数
	 * @return
	 */
	public String getCompleted_orders_number() {
		return completed_orders_number;
	}
	public void setCompleted_orders_number(String completed_orders_number) {
		this.completed_orders_number = completed_orders_number;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * 司机账号
	 * @return
	 */
	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * 司机头像
	 * @return
	 */
	public String getDriver_portrait_url() {
		return driver_portrait_url;
	}
	public void setDriver_portrait_url(String driver_portrait_url) {
		this.driver_portrait_url = driver_portrait_url;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getSaving() {
		return saving;
	}
	public void setSaving(String saving) {
		this.saving = saving;
	}
	/**
	 * 车辆状态
	 * @return
	 */
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getBranch_id() {
		return branch_id;
	}
	public void setBranch_id(String branch_id) {
		this.branch_id = branch_id;
	}
	/**
	 * 是否优质司机
	 * @return
	 */
	public String getIs_crown() {
		return is_crown;
	}
	public void setIs_crown(String is_crown) {
		this.is_crown = is_crown;
	}
	/**
	 * 该司机的评分
	 * @return
	 */
	public String getStars() {
		return stars;
	}
	public void setStars(String stars) {
		this.stars = stars;
	}
	/**
	 * 	判断司机是否在线
	 * @return
	 */
	public String getIs_offline() {
		// Returns the stored text unchanged; no online or offline decision is made here, so
		// interpreting the value is left to the caller.
		return is_offline;
	}
	public void setIs_offline(String is_offline) {
		this.is_offline = is_offline;
	}
	/**
	 * 纬度
	 * @return
	 */
	public String getLatitude() {
		return latitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	/**
	 * 经度
	 * @return
	 */
	public String getLongitude() {
		return longitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	public String getCurrent_order_id() {
		return current_order_id;
	}
	public void setCurrent_order_id(String current_order_id) {
		this.current_order_id = current_order_id;
	}
}
