/*
 * Checks the app's start-up path under Robolectric. The launch screen starts nothing at first.
 * After about two seconds of main-looper time it starts JinginActivity, whose login form must hold
 * the company, phone, password and auto-login fields.
 */
package com.elvevio.jingin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.elvevio.jingin.lauch.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void splashThenLoginScreen() {
		Activity splash = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		assertNotNull(splash.findViewById(android.R.id.content));
		// The looper is still paused here, so no delayed start can have run yet and the launch
		// screen must not have started anything.
		assertEquals(null, shadowOf(splash).getNextStartedActivity());

		// Advancing the main-looper clock by 2100 ms runs anything the launch screen posted with a
		// delay of up to that long; the next intent is only expected after this.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(JinginActivity.class.getName(), next.getComponent().getClassName());

		// The login screen is built from the very intent the launch screen started, so it sees
		// whatever extras that intent carries.
		Activity login = Robolectric.buildActivity(JinginActivity.class, next).setup().get();
		assertNotNull((EditText) login.findViewById(R.id.company_name));
		assertNotNull((EditText) login.findViewById(R.id.person_phone_login));
		assertNotNull((EditText) login.findViewById(R.id.person_password_login));
		assertNotNull((CheckBox) login.findViewById(R.id.ck_auto_login));
	}
}
