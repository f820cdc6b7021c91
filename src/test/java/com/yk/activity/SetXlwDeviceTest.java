package com.yk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import com.renrolor.util.ConfigwlHelper;
import com.renrolor.util.XlwDevice;
import com.yk.unit.Sp;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.concurrent.Callable;

import stubs.CloudServer;
import stubs.Gateway;

public class SetXlwDeviceTest extends AppTest {

	@After
	public void release() {
		XlwDevice.getInstance().SetXlwDeviceListener(null);
		XlwDevice.getInstance().DeviceClear();
	}

	@Test
	public void setupStartedAgainStartsEveryTime() throws Exception {
		Gateway.clearConfig();
		for (int i = 0; i < 5; i++) {
			assertTrue("start " + i, XlwDevice.getInstance().SmartConfigStart("Home", "again" + i, 120000));
		}
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "again4".equals(Gateway.password());
			}
		});
		XlwDevice.getInstance().SmartConfigStop();
	}

	@Test
	public void setupSendsChineseNamesWholeAndNothingAfterThePassword() throws Exception {
		int[] data = ConfigwlHelper.buildConfigPacket("Home", "secret7");
		assertEquals('7' + 23, data[data.length - 1]);
		Gateway.clearConfig();
		assertTrue(XlwDevice.getInstance().SmartConfigStart("我家", "密码1234", 120000));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "密码1234".equals(Gateway.password());
			}
		});
		assertEquals(Gateway.crc8("我家".getBytes("UTF-8")), Gateway.ssidCrc());
		XlwDevice.getInstance().SmartConfigStop();
	}

	@Test
	public void userWithoutGatewayGivesItTheWifiPassword() throws Exception {
		final String phone = "13800000002";
		final int id = CloudServer.addAccount(phone, "123456");
		app().userId = id;
		app().phone = phone;
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("Home");
		shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		Gateway.clearConfig();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final SetXlwDeviceActivity set = next(main, SetXlwDeviceActivity.class);
		assertEquals("Home", ((TextView) set.findViewById(R.id.ssidEditText)).getText().toString());

		type(set, R.id.pswEditText, "123456789012345678901");
		click(set, R.id.bt_set);
		assertEquals("SmartConfig Failed, mabey is start by another app", toast());

		type(set, R.id.pswEditText, "secret88");
		click(set, R.id.bt_set);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return set.isFinishing() && Gateway.mac.equals(CloudServer.mac(phone));
			}
		});
		assertEquals("secret88", Gateway.password());
		assertEquals(Gateway.crc8("Home".getBytes("UTF-8")), Gateway.ssidCrc());
		assertEquals(Gateway.mac, Sp.getStringSp(app(), "sp_mac" + id));
		assertEquals(Gateway.ip, Sp.getStringSp(app(), "sp_ip" + id));
		assertEquals(Gateway.mac, app().mac);
	}
}
