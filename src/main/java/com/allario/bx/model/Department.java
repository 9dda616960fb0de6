/*
 * Plain data holder for one department. Every field is a String, so levels and flags such as "2"
 * or "1" arrive and are kept as text, not as numbers. Each getter returns the stored value
 * unchanged.
 */
package com.allario.bx.model;

/**
 * 部门信息: 由Gson从return_info.depts填充(字段名即JSON键), 也存于本地表db_dep.
 * deptLevel为"2"的是根部门; isRead为"1"的部门出现在全部人员列表中.
 */
public class Department {

	private String deptId;
	private String deptName;
	private String depType;
	private String deptParent;
	private String deptLevel;
	private String isRead;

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

	public String getDepType() {
		return depType;
	}

	public void setDepType(String depType) {
		this.depType = depType;
	}

	public String getDeptParent() {
		return deptParent;
	}

	public void setDeptParent(String deptParent) {
		this.deptParent = deptParent;
	}

	public String getDeptLevel() {
		return deptLevel;
	}

	public void setDeptLevel(String deptLevel) {
		this.deptLevel = deptLevel;
	}

	public String getIsRead() {
		return isRead;
	}

	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}

	@Override
	public String toString() {
		// depType is left out, so two departments that differ only in type print alike in logs.
		return "Department [deptId=" + deptId + ", deptName=" + deptName
				+ ", deptParent=" + deptParent + ", deptLevel=" + deptLevel
				+ ", isRead=" + isRead + "]";
	}
}
