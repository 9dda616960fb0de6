/*
 * Serializable group member holding a display name, an employee id and a mobile number as Strings,
 * exposed only through getters.
 */
package com.allario.bx.model;

import java.io.Serializable;

public class GroupMember implements Serializable{

	private String memberName;// 联系人姓名
	private String member;// 员工id
	private String memberPhone;// 联系人手机

	public String getMemberName() {
		return memberName;
	}

	public String getMember() {
		return member;
	}

	public String getMemberPhone() {
		return memberPhone;
	}
}
