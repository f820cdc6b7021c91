/*
 * Static, stateless helpers that do not depend on each other: a connectivity check, a
 * mobile-number pattern test, debug-only logging and a package version lookup.
 */
package com.yk.unit;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.yk.activity.BuildConfig;

public class GetSystem {

	/** True when the active network is connected. */
	public static boolean inConnect(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 11-digit mainland mobile number. */
	public static boolean isMobileNO(String mobiles) {
		// Needs a 1, then a digit from 3 to 9, then nine more digits. So "13800000001" passes,
		// while "12800000001" and any 10-digit number fail; a null argument throws.
		return mobiles.matches("^1[3-9]\\d{9}$");
	}

	public static void myLog(String tag, String msg) {
		if (BuildConfig.DEBUG)
			Log.i(tag, msg);
	}

	/** versionName of package pkg, "" if unknown. */
	public static String getVersion(Context context, String pkg) {
		try {
			return context.getPackageManager().getPackageInfo(pkg, 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
