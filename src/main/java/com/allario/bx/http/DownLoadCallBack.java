package com.allario.bx.http;

/**
 * 当从服务器下载完文件时的通知接口类
 *
 */
public interface DownLoadCallBack {

	/**
	 * 更新文件状态
	 */
	public void UpdateFileStatus();
}
