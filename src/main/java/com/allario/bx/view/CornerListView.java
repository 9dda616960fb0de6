package com.allario.bx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The settings list (setting2's list1); it behaves as a plain ListView.
 */
public class CornerListView extends ListView {

	/**
	 * All three constructors pass straight through to ListView. Inflating from XML uses the
	 * two-argument one.
	 */
	public CornerListView(Context context) {
		super(context);
	}

	public CornerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CornerListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
