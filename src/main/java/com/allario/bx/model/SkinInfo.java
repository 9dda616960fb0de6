/*
 * Holds two int background values, bottom and title; only title_bg has a setter.
 */
package com.allario.bx.model;

public class SkinInfo {

	private int bottom_bg;
	
	private int title_bg;

	public int getTitle_bg() {
		return title_bg;
	}

	public void setTitle_bg(int title_bg) {
		this.title_bg = title_bg;
	}

	public int getBottom_bg() {
		return bottom_bg;
	}
	
	
}
