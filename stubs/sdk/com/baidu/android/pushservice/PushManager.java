// Stand-in for the Baidu push SDK. No push service is reached: it keeps the tags the app sets and
// deletes, which is what the service would send pushes by.
package com.baidu.android.pushservice;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class PushManager {

	/** The tags in force. */
	public static final Set<String> tags = new LinkedHashSet<String>();
	static String apiKey;
	static CustomPushNotificationBuilder builder;

	public static void startWork(Context context, int loginType, String key) {
		apiKey = key;
	}

	public static void setNotificationBuilder(Context context, int id, CustomPushNotificationBuilder b) {
		builder = b;
	}

	public static void setTags(Context context, List<String> list) {
		tags.addAll(list);
	}

	public static void delTags(Context context, List<String> list) {
		tags.removeAll(list);
	}

	public static void listTags(Context context) {
	}
}
