package com.yk.activity;

import static org.junit.Assert.assertEquals;

import android.os.Environment;
import android.view.View;

import com.yk.unit.Sp;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.CloudServer;
import stubs.Gateway;

public class SyncTest extends AppTest {

	static SynchronousActivity sync() {
		return Robolectric.buildActivity(SynchronousActivity.class).setup().get();
	}

	@Test
	public void uploadPostsConfigWithMacAndIpAndAChildCanOnlyDownloadIt() throws Exception {
		final int id = CloudServer.addAccount("13800000001", "pw", Gateway.mac, Gateway.ip);
		app().userId = id;
		app().mac = Gateway.mac;
		app().ip = Gateway.ip;
		Sp.setSp(app(), "sp_cmd" + id, "{\"arc\":{\"dataIndex\":3}}");
		click(sync(), R.id.updateButton);
		waitForToast("已经同步到云端");
		final String cfg = "{\"arc\":{\"dataIndex\":3},\"settingMAC\":\"" + Gateway.mac + "\",\"settingIP\":\"127.0.0.1\"}";
		assertEquals(cfg, new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "cmd.txt").toPath())));

		Sp.setSp(app(), "sp_cmd" + id, "{}"); // a child account on another phone: userId is the main account's
		app().isChildAccount = true;
		SynchronousActivity child = sync();
		assertEquals(View.GONE, child.findViewById(R.id.updateButton).getVisibility());
		click(child, R.id.downButton);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return cfg.equals(Sp.getSp(app(), "sp_cmd" + id));
			}
		});
	}

	@Test
	public void failedTransfersSaySo() throws Exception {
		int id = CloudServer.addAccount("13800000001", "pw"); // nothing uploaded yet
		app().userId = id;
		SynchronousActivity sync = sync();
		click(sync, R.id.downButton);
		waitForToast("同步失败，请稍后尝试");
		app().userId = 99; // no such account
		click(sync, R.id.updateButton);
		waitForToast("上传失败，请稍后尝试");
		app().userId = id;
		Sp.setSp(app(), "sp_cmd" + id, "{\"tv\":{\"dataIndex\":5}}");
		click(sync, R.id.updateButton);
		waitForToast("已经同步到云端");
		CloudServer.down("cmd.txt"); // the uploaded file can't be fetched
		click(sync, R.id.downButton);
		waitForToast("同步失败，请稍后尝试");
		assertEquals("{\"tv\":{\"dataIndex\":5}}", Sp.getSp(app(), "sp_cmd" + id));
		assertEquals(View.INVISIBLE, sync.findViewById(R.id.statusTextView).getVisibility());
	}
}
