package com.allario.bx.common;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.allario.bx.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The help page (U29); nothing in the app starts it, so the test opens it as its intent would. */
public class HelpTest extends AppTestBase {

	/** BACK asks before exiting; 取消 closes only the dialog and the page stays in front. */
	@Test
	public void backKeyThenCancelKeepsTheHelpPage() throws Exception {
		Activity help = open(new Intent(RuntimeEnvironment.getApplication(), HelpActivity.class));
		// Both halves of the key press are sent, as a real key would send them, so the page sees a
		// whole BACK press whichever half it acts on.
		help.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		help.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		cancelExit(help);
		// Cancelling must leave the task in front; a confirmed exit would have moved it to the
		// back.
		assertFalse(shadowOf(help).isTaskMovedToBack());
	}
}
