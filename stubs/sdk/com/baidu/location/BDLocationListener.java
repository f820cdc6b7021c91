// Stand-in for the Baidu location SDK: the listener a LocationClient hands its results to.
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
