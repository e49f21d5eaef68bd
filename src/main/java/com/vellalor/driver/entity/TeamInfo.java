/*
 * Describes one team member driver: account, name, avatar, contact, acceptance time, rating, job
 * and comment counts, current order, and two coordinate pairs. Unlike the other entity classes
 * here, it does not implement Serializable.
 */
package com.vellalor.driver.entity;

public class TeamInfo {
	/**
	 * No constructor or defaults are given, so every field is null until its setter runs. All
	 * coordinates are strings that the caller must parse.
	 */
	private String account;
	private String name;
	private String accept_time;
	private String resident;
	private String mobile_working;
	/**
	 * is_crown and experience are Integer, not String, and start null; unboxing them into an int
	 * without a check throws NullPointerException.
	 */
	private Integer is_crown;
	private String jobcount;
	private String stars;
	private String avatar;
	private String driverid;
	private String order_id;
	private String comments_count;
	// 实时经纬度
	private String real_longitude;
	private String real_latitude;
	/**
	 * A second coordinate pair, separate from real_longitude and real_latitude. The class never
	 * copies one pair into the other, so each is set and read on its own.
	 */
	private String longitude;
	private String latitude;
	
	public String getComments_count() {
		return comments_count;
	}
	public void setComments_count(String comments_count) {
		this.comments_count = comments_count;
	}
	public String getReal_longitude() {
		return real_longitude;
	}
	public void setReal_longitude(String real_longitude) {
		this.real_longitude = real_longitude;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getOrder_id() {
		return order_id;
	}
	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}
	public String getDriverid() {
		return driverid;
	}
	public void setDriverid(String driverid) {
		this.driverid = driverid;
	}
	public String getResident() {
		return resident;
	}
	public void setResident(String resident) {
		this.resident = resident;
	}
	public String getMobile_working() {
		return mobile_working;
	}
	public void setMobile_working(String mobile_working) {
		this.mobile_working = mobile_working;
	}
	public String getJobcount() {
		return jobcount;
	}
	public void setJobcount(String jobcount) {
		this.jobcount = jobcount;
	}
	public Integer getIs_crown() {
		return is_crown;
	}
	public void setIs_crown(Integer is_crown) {
		this.is_crown = is_crown;
	}
	public String getStars() {
		return stars;
	}
	public void setStars(String stars) {
		this.stars = stars;
	}
	public String getReal_latitude() {
		return real_latitude;
	}
	public void setReal_latitude(String real_latitude) {
		this.real_latitude = real_latitude;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public String getAccept_time() {
		return accept_time;
	}
	public void setAccept_time(String accept_time) {
		this.accept_time = accept_time;
	}
	public String getLongitude() {
		return longitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	/**
	 * Declared near the end but treated like any other field; like is_crown, it is boxed and may
	 * be null.
	 */
	private Integer experience;
	public Integer getExperience() {
		return experience;
	}
	public void setExperience(Integer experience) {
		this.experience = experience;
	}
	public String getLatitude() {
		return latitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	
	
}
