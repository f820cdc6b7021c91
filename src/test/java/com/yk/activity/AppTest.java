package com.yk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.yk.unit.Sp;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubs.CloudServer;
import stubs.Gateway;

/** Runs each test on the app with the cloud and gateway stand-ins up on this machine. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void stubs() {
		System.setProperty("xlw.broadcast", "127.0.0.1");
		CloudServer.start();
		CloudServer.reset();
		Gateway.start();
		Gateway.startTcp();
		Gateway.online = true;
		Gateway.clearCommands();
	}

	static MyApplication app() {
		return (MyApplication) RuntimeEnvironment.getApplication();
	}

	/** Lets the main looper run until the condition holds, as the app's threads answer. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
		}
		fail("timed out");
	}

	/** Waits for the screen that `from` starts next and brings it up from its intent; null: any. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(final Activity from, Class<T> type) throws Exception {
		final Intent[] started = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				started[0] = shadowOf(from).getNextStartedActivity();
				return started[0] != null;
			}
		});
		String name = started[0].getComponent().getClassName();
		if (type != null) {
			assertEquals(type.getName(), name);
		}
		return Robolectric.buildActivity((Class<T>) Class.forName(name), started[0]).setup().get();
	}

	static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull(v);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(toast());
			}
		});
	}

	/** Signs userId in with the gateway stand-in on the LAN and opens the home screen, as the start does. */
	static ActivityController<MainActivity> home(int userId) {
		app().userId = userId;
		app().mac = Gateway.mac;
		app().ip = Gateway.ip;
		Sp.setSp(app(), "sp_mac" + userId, Gateway.mac);
		return Robolectric.buildActivity(MainActivity.class).setup();
	}
}
