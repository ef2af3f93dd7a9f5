package com.elvevio.jingin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvevio.jingin.context.JYBoxApplication;
import com.elvevio.jingin.lauch.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stubserver.StubServer;

/** The start (see README): stubs/server, then LaunchActivity under Robolectric, printing each screen it reaches. */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void run() {
		String address = JYBoxApplication.getInstance().getServiceAddress();
		StubServer server = StubServer.start(Integer.parseInt(address.substring(address.indexOf(':') + 1)));
		try {
			Activity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
			for (int i = 0; activity != null && i < 5; i++) {
				print(activity);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
				Intent next = shadowOf(activity).getNextStartedActivity();
				activity = next == null ? null
						: (Activity) Robolectric.buildActivity(activityClass(next), next).setup().get();
			}
		} finally {
			server.stop();
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void print(Activity activity) {
		StringBuilder texts = new StringBuilder();
		collect(activity.getWindow().getDecorView(), texts);
		System.out.println("== " + activity.getClass().getSimpleName() + texts);
	}

	private static void collect(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
			if (shown != null && shown.length() > 0) {
				texts.append(" | ").append(shown);
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
