/*
 * Plain Serializable holder for one announcement; every field, including the id and the creation
 * time, is kept as an unparsed string with a matching getter and setter.
 */
package com.vellalor.driver.entity;

import java.io.Serializable;

/**
 * 公告
 */
public class MyAnnouncement implements Serializable {

	String id;
	String title;
	String content;
	String created_at;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}
}
