package com.allario.bx.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.allario.bx.AppTestBase;
import com.allario.bx.R;

import org.junit.Test;

import java.time.Duration;

public class StartTest extends AppTestBase {

	@Test
	public void launcherShowsSplashThenLoginForm() throws Exception {
		Activity start = launch();
		assertTrue(start instanceof StartActivity);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		Activity login = next(start);
		assertTrue(login instanceof LoginActivity);
		assertEquals(View.VISIBLE, login.findViewById(R.id.et_username).getVisibility());
		assertEquals(View.VISIBLE, login.findViewById(R.id.et_password).getVisibility());
		assertEquals(View.VISIBLE, login.findViewById(R.id.btn_login).getVisibility());
	}

	@Test
	public void withoutNetworkSplashToastsAndGoesStraightToLogin() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity start = launch();
		assertEquals("无网络连接请确认是否打开网络连接", toast());
		assertTrue(start.isFinishing());
		Activity login = open(shadowOf(start).getNextStartedActivity());
		assertTrue(login instanceof LoginActivity);
	}
}
