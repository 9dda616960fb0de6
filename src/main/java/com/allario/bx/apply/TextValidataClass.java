/*
 * Stores a title string set through its single setter method.
 */
package com.allario.bx.apply;

public class TextValidataClass {

	private String title;
	/**
	 * 设置Title
	 * 
	 * @param title
	 */
	public void setTitle(String title) {
		this.title = title;

	}

}
