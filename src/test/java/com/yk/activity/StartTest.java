package com.yk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import com.yk.unit.Sp;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {

	@Test
	public void freshInstallOpensLoginAfterSplash() throws Exception {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		next(start, LoginMasterActivity.class);
		assertTrue(start.isFinishing());
	}

	@Test
	public void storedUserRestoresSessionAndOpensDeviceGrid() throws Exception {
		Sp.setSp(app(), "sp_userid", 7);
		Sp.setSp(app(), "sp_phone", "13800000000");
		Sp.setSp(app(), "sp_mac7", "ACCF23000001");
		Sp.setSp(app(), "sp_ip7", "127.0.0.1");
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		MainActivity main = next(start, MainActivity.class);
		assertEquals(7, app().userId);
		assertEquals("13800000000", app().phone);
		assertEquals("ACCF23000001", app().mac);
		assertEquals(9, ((GridView) main.findViewById(R.id.gv_control)).getAdapter().getCount());
	}
}
