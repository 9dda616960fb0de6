/*
 * Serializable reminder holding an id, creation time, source type and text. PalpitationService
 * builds lists of these with Gson and notifies on their count.
 */
package com.allario.bx.model;

import java.io.Serializable;

public class RemindItem implements Serializable{
	
	private String remindId;//id
	
	private String createTime;
	
	private String sourceType;
	
	private String content;
	

	public String getRemindId() {
		return remindId;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getSourceType() {
		return sourceType;
	}

	public String getContent() {
		return content;
	}
	
	
}
