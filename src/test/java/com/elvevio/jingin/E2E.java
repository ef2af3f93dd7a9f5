/*
 * Provides the base for the Robolectric end-to-end tests. Before each test it starts a new
 * StubServer on the port taken from the app's service address, and it stops that server after the
 * test. Answers from the server reach the app on the main looper, so every check that depends on
 * them goes through waitFor, which idles that looper until the condition holds. A screen change is
 * followed in two steps: the tested screen starts an intent, then next() takes that intent, checks
 * its target class and launches it. login() combines the login screen with these two steps, and
 * http() reads pages straight from the server.
 */
package com.elvevio.jingin;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.elvevio.jingin.context.JYBoxApplication;
import com.elvevio.jingin.net.ApiUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Base of the jobs' tests: a fresh stubs/server on the port of service_address, and ways to drive the screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class E2E {

	/**
	 * This is replaced by each test's startServer call, and a test may stop it and call
	 * startServer again to get a new instance on the same port.
	 */
	protected StubServer server;

	@Before
	public void startServer() {
		String address = JYBoxApplication.getInstance().getServiceAddress();
		// The port is everything after the first colon: an address of the form host:8080 gives
		// 8080.
		server = StubServer.start(Integer.parseInt(address.substring(address.indexOf(':') + 1)));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds (answers of the server arrive on it), at most 10 s. */
	protected static void waitFor(BooleanSupplier condition) {
		// The condition is checked once more after each idle, so a test that already holds passes
		// without sleeping; past ten seconds the test fails instead of spinning.
		long deadline = System.currentTimeMillis() + 10_000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				fail("condition not reached in 10 s");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Types the account, phone and password into the login screen. */
	protected static void fill(Activity login, String account, String mobile, String password) {
		type(login, R.id.company_name, account);
		type(login, R.id.person_phone_login, mobile);
		type(login, R.id.person_password_login, password);
	}

	/** Types into the login screen and taps 登录; returns that screen once it has started the next one. */
	protected static Activity login(String account, String mobile, String password) {
		Activity login = launch(JinginActivity.class, null);
		fill(login, account, mobile, password);
		login.findViewById(R.id.bt_login_main).performClick();
		// This peeks at the next intent without taking it, so a later next(login, ...) still finds
		// the intent.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		return login;
	}

	/** GET (form null) or form POST to a URL, or to a path of the server that service_address names. */
	protected static String http(String url, String form) {
		try {
			// A leading slash means a path on the app's own server; any other string is used as a
			// full URL.
			HttpURLConnection connection = (HttpURLConnection) new URL(url.startsWith("/") ? ApiUtil.url() + url : url).openConnection();
			// Turning on output makes the request a POST with the form as its body; with a null
			// form it stays a GET.
			if (form != null) {
				connection.setDoOutput(true);
				connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
			}
			return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The activity that {@code from} started last, launched as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> expected) {
		// This takes the intent off the queue, so each started activity can be followed only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		// The intent's extras reach the launched screen because launch builds the activity with
		// that same intent.
		if (!expected.getName().equals(intent.getComponent().getClassName())) {
			fail("started " + intent.getComponent().getClassName() + ", expected " + expected.getName());
		}
		return launch(expected, intent);
	}
}
