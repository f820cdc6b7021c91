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

	private static final String SP_NAME = "sp_yk";

	public static String getSp(Context context, String sp) {
		SharedPreferences sp5 = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		return sp5.getString(sp, "{}");
	}

	public static int getIntSp(Context context, String sp) {
		SharedPreferences sp5 = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		return sp5.getInt(sp, -1);
	}

	public static boolean getBooleanSp(Context context, String sp) {
		SharedPreferences lockKeyValue = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		return lockKeyValue.getBoolean(sp, false);
	}

	public static void setSp(Context context, String sp, Boolean keyValue) {
		SharedPreferences lockKeyValue = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor5 = lockKeyValue.edit();
		editor5.putBoolean(sp, keyValue);
		editor5.commit();
	}

	public static String getStringSp(Context context, String sp) {
		SharedPreferences sp5 = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		return sp5.getString(sp, "");
	}

	public static void setSp(Context context, String sp, String cmd) {
		SharedPreferences sp5 = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor5 = sp5.edit();
		editor5.putString(sp, cmd);
		editor5.commit();
	}

	public static void setSp(Context context, String sp, int position) {
		SharedPreferences sp5 = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor5 = sp5.edit();
		editor5.putInt(sp, position);
		editor5.commit();
	}

}
