/*
 * Serializable named contact group holding its list of GroupMember entries, both exposed through
 * getters.
 */
package com.allario.bx.model;

import java.io.Serializable;
import java.util.List;

public class Group implements Serializable{

	private String name;// 组名

	private List<GroupMember> members;

	public String getName() {
		return name;
	}

	public List<GroupMember> getMembers() {
		return members;
	}

}
