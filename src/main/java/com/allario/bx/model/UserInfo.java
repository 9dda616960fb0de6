/*
 * Carries one person's profile for lists, trees and the contact table as a Serializable set of
 * strings plus one int. Each getter returns its field exactly as stored, with no conversion or
 * defaulting. A new object has py null and isDep 0, so it counts as a person until setIsDep(1)
 * marks it as a department node. Because the class is Serializable, its fields travel together
 * when the object is passed whole.
 */
package com.allario.bx.model;

import java.io.Serializable;

/**
 * 用户信息: 由Gson从return_info.users填充(字段名即JSON键), 也存于本地表user_info.
 * py与isDep只在客户端使用: py为姓名拼音首字母, isDep为1表示部门树中的部门节点.
 */
public class UserInfo implements Serializable {

	private String userId;
	private String userName;
	private String userFullName;
	private String userPassword;
	private String fixedMobile;
	private String userMobile;
	private String userAddress;
	private String userEmail;
	private String userType;
	private String userGrade;
	private String userState;
	private String orgId;
	private String deptId;
	private String deptName;
	private String orgName;
	private String userSex;
	private String userPhoto;
	private String fax;
	private String jjPhone;
	private String postName;
	/**
	 * py stays null until setPy is called. PinyinComparator calls py.length(), so py must be set
	 * on every object it compares.
	 */
	private String py;//拼音首字母

	private int isDep = 0;//1 部门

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

	public String getUserFullName() {
		return userFullName;
	}

	public void setUserFullName(String userFullName) {
		this.userFullName = userFullName;
	}

	/**
	 * userPassword has a setter but no getter, so a stored value cannot be read back through this
	 * class.
	 */
	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}

	public String getFixedMobile() {
		return fixedMobile;
	}

	public void setFixedMobile(String fixedMobile) {
		this.fixedMobile = fixedMobile;
	}

	public String getUserMobile() {
		return userMobile;
	}

	public void setUserMobile(String userMobile) {
		this.userMobile = userMobile;
	}

	public String getUserAddress() {
		return userAddress;
	}

	public void setUserAddress(String userAddress) {
		this.userAddress = userAddress;
	}

	public String getUserEmail() {
		return userEmail;
	}

	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getUserGrade() {
		return userGrade;
	}

	public void setUserGrade(String userGrade) {
		this.userGrade = userGrade;
	}

	public String getUserState() {
		return userState;
	}

	public void setUserState(String userState) {
		this.userState = userState;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getDeptId() {
		return deptId;
	}

	public void setDeptId(String deptId) {
		this.deptId = deptId;
	}

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getUserSex() {
		return userSex;
	}

	public void setUserSex(String userSex) {
		this.userSex = userSex;
	}

	public String getUserPhoto() {
		return userPhoto;
	}

	public void setUserPhoto(String userPhoto) {
		this.userPhoto = userPhoto;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getJjPhone() {
		return jjPhone;
	}

	public void setJjPhone(String jjPhone) {
		this.jjPhone = jjPhone;
	}

	public String getPostName() {
		return postName;
	}

	public void setPostName(String postName) {
		this.postName = postName;
	}

	public String getPy() {
		return py;
	}

	public void setPy(String py) {
		this.py = py;
	}

	public int getIsDep() {
		return isDep;
	}

	public void setIsDep(int isDep) {
		this.isDep = isDep;
	}

	@Override
	public String toString() {
		// Prints only identifying fields, so contact details and the password do not appear in its
		// output.
		return "UserInfo [userId=" + userId + ", userName=" + userName
				+ ", userFullName=" + userFullName + ", deptId=" + deptId
				+ ", isDep=" + isDep + "]";
	}
}
