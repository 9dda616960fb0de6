package com.allario.bx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ApplyHelpTest extends AppTestBase {

	/** 赵六's company has no finance/manager: the help screen's form pane. */
	@Test
	public void dateFieldOpensDatePicker() throws Exception {
		Activity help = login("13800000004", "zl123456");
		assertTrue(help instanceof ApplyHelpActivity);
		click(help, R.id.et_startdate);
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		d.updateDate(2024, 4, 6);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2024-05-06", ((EditText) help.findViewById(R.id.et_startdate)).getText().toString());
	}
}
