/*
 * Serializable record of one application entry as the client reads it: dates, amount, place,
 * customer, content, approval state, current and past auditor names, and department. Every field
 * is a String, including dates, money and flags such as isPassed, isEnd and isHavedFk, so callers
 * must parse or compare them as text.
 */
package com.allario.bx.model;

import java.io.Serializable;

/**
 * Only getters exist here, so values can be set only by deserialization or reflection; a field
 * missing from the source data stays null, and its getter returns null.
 */
public class ApplyItem implements Serializable{
	
	/**
	 * The identifier is text, not a number, so compare it with equals.
	 */
	private String id;
	
	private String applyDate;
	
	private String isPassed;
	
	private String beginDateStr;
	
	 private String remark;//原因
	 
	 private String type;
	 
	 private String typeValue;
	 
	 private String currentAuditor;
	 
	 private String parentId;
	 
	 private String money;
	 
	 private String place;
	 
	 private String extendsColumn1;
	 
	 private String extendsColumn2;
	 
	 private String applyerName;
	 
	 private String deptName;
	 
	 private String customer;
	 
	 private String content;
	 
	 private String commentDate;
	 
	 private String auditorName;
	 
	 private String currentAuditorName;
	 
	 private String attachmentsUrlFileNameSize;
	 
	 private String saveDate;
	 
	 private String isEnd;
	 
	 private String isHavedFk;
	 
	public String getCustomer() {
		return customer;
	}

	public String getType() {
		return type;
	}

	public String getMoney() {
		return money;
	}

	public String getRemark() {
		return remark;
	}

	public String getApplyDate() {
		return applyDate;
	}

	public String getSaveDate() {
		return saveDate;
	}

	public String getIsEnd() {
		return isEnd;
	}

	public String getPlace() {
		return place;
	}

	public String getIsPassed() {
		return isPassed;
	}

	public String getCurrentAuditor() {
		return currentAuditor;
	}

	public String getExtendsColumn1() {
		return extendsColumn1;
	}

	public String getExtendsColumn2() {
		return extendsColumn2;
	}

	public String getApplyerName() {
		return applyerName;
	}

	public String getId() {
		return id;
	}

	public String getCurrentAuditorName() {
		return currentAuditorName;
	}

	public String getTypeValue() {
		return typeValue;
	}

	public String getDeptName() {
		return deptName;
	}

	public String getAttachmentsUrlFileNameSize() {
		return attachmentsUrlFileNameSize;
	}

	public String getContent() {
		return content;
	}

	public String getCommentDate() {
		return commentDate;
	}

	public String getAuditorName() {
		return auditorName;
	}

	public String getBeginDateStr() {
		return beginDateStr;
	}

	public String getIsHavedFk() {
		return isHavedFk;
	}

	public String getParentId() {
		return parentId;
	}
	
	

}
