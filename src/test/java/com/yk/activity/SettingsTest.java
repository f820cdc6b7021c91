package com.yk.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.CloudServer;

public class SettingsTest extends AppTest {

	/** Home screen of user 7 with the settings tab open (the tab's field: the home grid's tiles reuse its id). */
	static MainActivity settings() {
		MainActivity main = home(7).get();
		main.tv_personal_center.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	static String opens(Activity from, int id) {
		click(from, id);
		return shadowOf(from).getNextStartedActivity().getComponent().getShortClassName();
	}

	@Test
	public void newerVersionIsMarkedAndItsTapDownloadsTheApkToInstall() throws Exception {
		byte[] apk = { 'P', 'K', 3, 4, 9 };
		CloudServer.setLatestVersion("1.1", apk);
		final MainActivity main = settings();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) main.findViewById(R.id.versionTextView)).getText().toString().equals("发现新版本");
			}
		});
		click(main, R.id.checkVersionRLayout);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		final Intent[] install = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return (install[0] = shadowOf(main).getNextStartedActivity()) != null;
			}
		});
		assertEquals(Intent.ACTION_VIEW + " application/vnd.android.package-archive", install[0].getAction() + " " + install[0].getType());
		assertArrayEquals(apk, Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
	}

	@Test
	public void entriesOpenTheirScreens() throws Exception {
		MainActivity main = settings();
		assertEquals(".SynchronousActivity", opens(main, R.id.synchronousTextView));
		assertEquals(".AccountActivity", opens(main, R.id.childAccountTextView));
		assertEquals(".SetXlwDeviceActivity", opens(main, R.id.setDeviceTextView));
		click(main, R.id.tv_repwd);
		assertEquals(3, next(main, VerificationCodeActivity.class).getIntent().getIntExtra("type", 0));
		click(main, R.id.aboutTextView);
		AboutActivity about = next(main, AboutActivity.class);
		assertEquals("版本号：1.0", ((TextView) about.findViewById(R.id.versionTextView)).getText().toString());
		main.tv_device.performClick(); // back to the home tab, which has help
		click(main, R.id.helpImageView);
		next(main, HelpActivity.class);
	}

	@Test
	public void childAccountSeesNoChildAccountOrDeviceSetupEntries() throws Exception {
		app().isChildAccount = true;
		MainActivity main = settings();
		assertEquals(View.GONE, main.findViewById(R.id.childLayout).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.setXLWLayout).getVisibility());
		click(main, R.id.tv_repwd);
		assertEquals(6, shadowOf(main).getNextStartedActivity().getIntExtra("type", 0));
	}
}
