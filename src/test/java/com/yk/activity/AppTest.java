package com.yk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application.ActivityLifecycleCallbacks;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.yk.unit.Sp;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.CloudServer;
import stubs.Gateway;

/** Runs each test on the app with the cloud and gateway stand-ins up on this machine. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * Every screen created during a test, filled by the lifecycle callback below. closeScreens
	 * destroys those still alive.
	 */
	final List<Activity> screens = new ArrayList<Activity>();

	@Before
	public void stubs() {
		// Registered before any screen opens, so screens the app starts by itself are recorded as
		// well as those the test builds.
		app().registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity activity, Bundle state) {
				screens.add(activity);
			}

			public void onActivityStarted(Activity activity) {
			}

			public void onActivityResumed(Activity activity) {
			}

			public void onActivityPaused(Activity activity) {
			}

			public void onActivityStopped(Activity activity) {
			}

			public void onActivitySaveInstanceState(Activity activity, Bundle state) {
			}

			public void onActivityDestroyed(Activity activity) {
			}
		});
		System.setProperty("xlw.broadcast", "127.0.0.1");
		CloudServer.start();
		CloudServer.reset();
		Gateway.start();
		Gateway.startTcp();
		// Each test begins with the gateway online and an empty command log, whatever the previous
		// test left.
		Gateway.online = true;
		Gateway.clearCommands();
	}

	/** Destroys the screens a test left open, as Android does, so their timers end with the test. */
	@After
	public void closeScreens() {
		for (Activity a : screens) {
			if (!a.isDestroyed()) {
				new Instrumentation().callActivityOnDestroy(a);
			}
		}
		// Runs what the destroy calls posted, before the next test starts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static MyApplication app() {
		return (MyApplication) RuntimeEnvironment.getApplication();
	}

	/** Lets the main looper run until the condition holds, as the app's threads answer. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Polls every 20 ms for at most 10 s, about 500 rounds. Idling first lets results the app
		// posted to the main thread land before each check.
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
				// Reading the next started intent consumes it, so each call to next picks up a
				// different start.
				started[0] = shadowOf(from).getNextStartedActivity();
				return started[0] != null;
			}
		});
		String name = started[0].getComponent().getClassName();
		if (type != null) {
			assertEquals(type.getName(), name);
		}
		// Builds whatever class the intent names, so a null type accepts any screen.
		return Robolectric.buildActivity((Class<T>) Class.forName(name), started[0]).setup().get();
	}

	static void click(Activity a, int id) {
		View v = a.findViewById(id);
		// A missing id fails here rather than as a NullPointerException from performClick.
		assertNotNull(v);
		v.performClick();
		// Runs what the click posted, so assertions right after it see its effect.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Sets the text without idling the looper.
	 */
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
		// The key is "sp_mac" plus the user id, e.g. "sp_mac5" for user 5.
		Sp.setSp(app(), "sp_mac" + userId, Gateway.mac);
		return Robolectric.buildActivity(MainActivity.class).setup();
	}
}
