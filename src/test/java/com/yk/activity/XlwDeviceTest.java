package com.yk.activity;

import static org.junit.Assert.assertEquals;

import com.renrolor.util.XlwDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.CloudServer;
import stubs.Gateway;

/** The public calls of the gateway library, against the gateway and cloud stand-ins. */
public class XlwDeviceTest extends AppTest {
	final XlwDevice dev = XlwDevice.getInstance();
	final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	final String mac = Gateway.mac;
	final byte[] cmd = "xcmd_req:light1=on".getBytes();

	@Before
	public void library() {
		dev.LibraryInit();
		dev.SetXlwDeviceListener(new XlwDevice.XlwDeviceListener() {
			public void onReceive(String mac, byte[] data, int len) {
				events.add("recv " + mac + " " + new String(data, 0, len));
			}

			public boolean onSmartFound(String mac, String ip, String ver, String cap) {
				return true;
			}

			public boolean onSearchFound(String mac, String ip, String ver, String cap, String ext) {
				events.add("found " + mac + " " + ip);
				return true;
			}

			public void onStatusChange(String mac, int status) {
				events.add("status " + mac + " " + status);
			}

			public void onSendError(String mac, int sn, int err) {
				events.add("error " + mac + " " + sn + " " + err);
			}
		});
	}

	@After
	public void release() {
		dev.SetXlwDeviceListener(null);
		dev.DeviceSearchStop();
		dev.DeviceClear();
		dev.SetServer("");
	}

	void waitForEvent(final String e) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return events.contains(e);
			}
		});
	}

	@Test
	public void gatewayOnLanIsFoundOnceCheckedAndTalkedToOverTcp() throws Exception {
		dev.SetStatusCheck(200);
		dev.DeviceSearch();
		waitForEvent("status " + mac + " 11");
		Thread.sleep(1500);
		assertEquals(Arrays.asList("found " + mac + " 127.0.0.1", "status " + mac + " 11"), events);
		assertEquals(1, dev.DeviceCount());
		assertEquals(0, dev.DeviceConnect(mac));
		assertEquals(cmd.length, dev.DoSendLocal(mac, cmd, cmd.length));
		waitForEvent("recv " + mac + " xcmd_rsp:ok");
		assertEquals(Arrays.asList("xcmd_req:light1=on"), Gateway.commands());

		Gateway.stopTcp();
		waitForEvent("status " + mac + " 10");
		assertEquals(10, dev.DeviceStatusGet(mac));
	}

	@Test
	public void sendOffLanGoesThroughServerAndTimesOutWhenUnanswered() throws Exception {
		assertEquals(XlwDevice.ERR_MAC_INVALID, dev.DoSend("ACCF23", cmd, cmd.length));
		dev.SetServer("127.0.0.1:" + CloudServer.relayPort());
		dev.SetServerTimerout(500);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return dev.DoSend(mac, cmd, cmd.length) > 0;
			}
		});
		waitForEvent("recv " + mac + " xcmd_rsp:ok");
		assertEquals(Arrays.asList("xcmd_req:light1=on"), Gateway.commands());

		CloudServer.relaySilent(true);
		int sn = dev.DoSend(mac, cmd, cmd.length);
		waitForEvent("error " + mac + " " + sn + " " + XlwDevice.ERR_TIMER_OUT);
	}
}
