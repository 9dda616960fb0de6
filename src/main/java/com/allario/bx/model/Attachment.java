/*
 * Holds one attachment's server metadata as plain strings. Only getAttachmentId derives a value,
 * and it takes that value from url.
 */
package com.allario.bx.model;

/**
 * 一个附件: url相对于ActionUrl.ACTION_URL, size为字节数.
 */
public class Attachment {

	private String url;
	private String orgFileName;
	private String size;
	private String creatorName;
	private String createTime;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getOrgFileName() {
		return orgFileName;
	}

	public void setOrgFileName(String orgFileName) {
		this.orgFileName = orgFileName;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getCreatorName() {
		return creatorName;
	}

	public String getCreateTime() {
		return createTime;
	}

	/** The server's id, the last part of the url (attachment/download/<id>). */
	public String getAttachmentId() {
		// Takes everything after the last slash, e.g. attachment/download/42 gives 42. A url
		// without a slash comes back whole, and a null url throws NullPointerException.
		return url.substring(url.lastIndexOf('/') + 1);
	}
}
