// Stand-in for the Baidu push SDK: the look of a push notification, kept as set.
package com.baidu.android.pushservice;

import android.content.Context;

public class CustomPushNotificationBuilder {

	final int layout, iconId, titleId, textId;
	int flags, defaults, statusbarIcon, layoutDrawable;

	public CustomPushNotificationBuilder(Context context, int layout, int iconId, int titleId, int textId) {
		this.layout = layout;
		this.iconId = iconId;
		this.titleId = titleId;
		this.textId = textId;
	}

	public void setNotificationFlags(int flags) {
		this.flags = flags;
	}

	public void setNotificationDefaults(int defaults) {
		this.defaults = defaults;
	}

	public void setStatusbarIcon(int icon) {
		statusbarIcon = icon;
	}

	public void setLayoutDrawable(int drawable) {
		layoutDrawable = drawable;
	}
}
