/*
 * Walks the app from LaunchActivity through at most five screens. Each screen's visible texts are
 * printed. The main looper is then advanced 2100 ms, and the intent that screen started, if any,
 * is launched by class name through launch. The walk ends when a screen starts nothing or after
 * the fifth screen.
 */
package com.elvevio.jingin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvevio.jingin.lauch.LaunchActivity;

import org.junit.Test;

import java.time.Duration;

/** The start (see README): stubs/server, then LaunchActivity under Robolectric, printing each screen it reaches. */
public class Start extends E2E {

	@Test
	public void run() throws ClassNotFoundException {
		Activity activity = launch(LaunchActivity.class, null);
		// The bound of five ends the walk even if screens keep starting one another.
		for (int i = 0; activity != null && i < 5; i++) {
			print(activity);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
			Intent next = shadowOf(activity).getNextStartedActivity();
			activity = next == null ? null
					: launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
		}
	}

	private static void print(Activity activity) {
		StringBuilder texts = new StringBuilder();
		collect(activity.getWindow().getDecorView(), texts);
		System.out.println("== " + activity.getClass().getSimpleName() + texts);
	}

	/**
	 * Walks the view tree depth-first and skips an invisible view together with its whole subtree.
	 * A TextView adds its text, or its hint when the text is empty, prefixed with " | ".
	 */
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
