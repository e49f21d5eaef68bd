/*
 * Plain Serializable holder for one review: content, star count and creation time, all strings, so
 * stars must be parsed before any comparison.
 */
package com.vellalor.driver.entity;

import java.io.Serializable;

/**
 * 客户评价
 */
public class MyEvaluation implements Serializable {

	String content;
	String stars;
	String created_at;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getStars() {
		return stars;
	}

	public void setStars(String stars) {
		this.stars = stars;
	}

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}
}
