/*
 * Wraps one private SharedPreferences file, named by SP_NAME, with typed getters and setters plus
 * the key names callers use. Each getter returns a fixed default for a missing key: "{}" from
 * getSp, so the result can be parsed as JSON directly, "" from getStringSp, -1 from getIntSp and
 * false from getBooleanSp.
 */
package com.yk.unit;

import android.content.Context;
import android.content.SharedPreferences;

public class Sp {
	public static final String SP_IP = "sp_ip";

	public static final String SP_REMEMBER = "sp_remember";
	public static final String SP_ENVIROMENT = "sp_enviroment";
	public static final String SP_TEMP = "sp_temp";
	public static final String SP_IS_CHILD = "sp_is_child";
	public static final String SP_CHILDREN_URER_ID = "sp_childrenUserId";
	public static final String SP_MAC = "sp_mac";
	/**
	 * This is a prefix: Scene appends the user id, so the scenes of user 7 live under "sp_cmd7".
	 */
	public static final String SP_CMD = "sp_cmd";
	public static final String SP_ARC_MODE = "sp_arc_mode";
	public static final String SP_PHONE = "sp_phone";
	public static final String SP_PWD = "sp_pwd";
	public static final String SP_USERID = "sp_userid";

	/**
	 * 控制插座
	 */
	public static final String SP_SOCKET_ONE = "sp_socket_one";
	public static final String SP_SOCKET_TWO = "sp_socket_two";
	public static final String SP_SOCKET_THREE = "sp_socket_three";
	public static final String SP_SOCKET_FOUR = "sp_socket_four";

	/**
	 * 控制智慧灯
	 */
	public static final String SP_LINGHT_ONE = "sp_linght_one";
	public static final String SP_LINGHT_TWO = "sp_linght_two";
	public static final String SP_LINGHT_THREE = "sp_linght_three";
	public static final String SP_LINGHT_FOUR = "sp_linght_four";

	/**
	 * Every accessor opens this same file, so keys of all types share one namespace.
	 */
	private static final String SP_NAME = "sp_yk";

	public static String getSp(Context context, String key) {
		SharedPreferences preferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		// Reading a key saved with another type, for example through setSp with an int, throws
		// ClassCastException from SharedPreferences.
		return preferences.getString(key, "{}");
	}

	public static int getIntSp(Context context, String key) {
		SharedPreferences preferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		return preferences.getInt(key, -1);
	}

	public static boolean getBooleanSp(Context context, String key) {
		SharedPreferences preferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		return preferences.getBoolean(key, false);
	}

	/**
	 * The Boolean is unboxed for putBoolean, so a null value throws NullPointerException.
	 */
	public static void setSp(Context context, String key, Boolean value) {
		SharedPreferences preferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(key, value);
		// commit writes synchronously and returns a success flag, which is discarded here; the
		// other two setters work the same way.
		editor.commit();
	}

	public static String getStringSp(Context context, String key) {
		SharedPreferences preferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		return preferences.getString(key, "");
	}

	public static void setSp(Context context, String key, String value) {
		SharedPreferences preferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static void setSp(Context context, String key, int value) {
		SharedPreferences preferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(key, value);
		editor.commit();
	}

}
