// Stand-in for the Baidu location SDK. There is no positioning service here: start() hands the
// listeners a location whose city is the system property baidu.location.city, or null without it.
package com.baidu.location;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option;
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		String city = System.getProperty("baidu.location.city");
		BDLocation location = city == null ? null : new BDLocation(city);
		for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
			if (started) {
				l.onReceiveLocation(location);
			}
		}
	}

	public void stop() {
		started = false;
	}
}
