/*
 * Read-only feedback record. Its fields have no setters and are exposed only through getters.
 */
package com.allario.bx.model;

import java.io.Serializable;

/**
 * 一条意见反馈, 由Gson从return_info.feedBackList填充; score以浮点保存(可能为半星),
 * getScore()四舍五入为整数.
 */
public class Suggestion implements Serializable {

	private String title;

	private String content;

	private float score;

	private String androidVersion;

	private String createTime;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public int getScore() {
		// Math.round rounds halves up, so 3.5 becomes 4 and 2.4 becomes 2.
		return Math.round(score);
	}

	public String getAndroidVersion() {
		return androidVersion;
	}

	public String getCreateTime() {
		return createTime;
	}
}
