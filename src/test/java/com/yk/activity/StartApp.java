package com.yk.activity;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The app's start (README): launches StartActivity as the launcher does, with the stand-ins up, and
 * prints the screen it lands on. Not part of the test run.
 */
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		Activity screen = next(start, null);
		StringBuilder text = new StringBuilder();
		collect(screen.getWindow().getDecorView(), text);
		System.out.println("Landed on " + screen.getClass().getSimpleName() + ":" + text);
	}

	private static void collect(View v, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append(" [").append(((TextView) v).getText()).append(']');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
