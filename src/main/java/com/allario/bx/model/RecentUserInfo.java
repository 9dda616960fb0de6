/*
 * Holds one recent approver's id, name and email as plain strings with getters and setters. It
 * does no joining or parsing itself, and every getter returns the stored value unchanged.
 */
package com.allario.bx.model;

/**
 * 最近选择的审批人, 以逗号拼接存于偏好文件recent_appr; userName保存的是用户全名.
 */
public class RecentUserInfo {

	private String userId;
	private String userName;
	private String userEmail;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserEmail() {
		return userEmail;
	}

	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}
}
