package com.yk.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.yk.cmd.Cmd;
import com.yk.cmd.NativeCmd;
import com.yk.unit.ActionData;
import com.yk.unit.Sp;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.Gateway;

public class SceneTest extends AppTest {

	/** Taps the device tile at position in AddSceneActivity, flips the dialog's switch `taps` times and confirms. */
	static void addAction(AddSceneActivity add, int position, int taps) {
		((GridView) add.findViewById(R.id.gv_control)).performItemClick(null, position, position);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		for (int i = 0; i < taps; i++)
			d.getWindow().findViewById(R.id.lightImageView).performClick();
		d.getWindow().findViewById(R.id.sureTextView).performClick();
	}

	@Test
	public void readTileOpensItsSceneWhereDevicesAreAddedOnOrOff() throws Exception {
		MainActivity main = home(7).get();
		main.tv_scene.performClick(); // the field: the home grid's tiles reuse the id tv_scene
		shadowOf(Looper.getMainLooper()).idle();
		((GridView) main.findViewById(R.id.gv_scene)).performItemClick(null, 8, 8);
		SceneActivity scene = next(main, SceneActivity.class);
		assertEquals("阅读", ((TextView) scene.findViewById(R.id.titleTextView)).getText().toString());
		click(scene, R.id.rightTextView);
		AddSceneActivity add = next(scene, AddSceneActivity.class);
		addAction(add, 4, 1);
		addAction(add, 0, 0);
		assertEquals("{\"阅读\":{\"智能插座\":0,\"智慧灯\":1}}", Sp.getSp(app(), "sp_cmd7"));
	}

	@Test
	public void sceneListsRunsAndDeletesItsActions() throws Exception {
		home(7);
		Sp.setSp(app(), "sp_cmd7", "{\"arc\":{\"dataIndex\":3},\"tv\":{\"dataIndex\":5},\"stb\":{\"dataIndex\":2},"
				+ "\"回家\":{\"智慧灯\":0,\"电视\":1,\"红外线盒子\":1,\"空调\":1,\"智能插座\":1,\"安防\":0}}");
		Intent intent = new Intent().putExtra("scene_name", "回家").putExtra("scene_title", "回家");
		SceneActivity scene = Robolectric.buildActivity(SceneActivity.class, intent).setup().get();
		ListView list = (ListView) scene.findViewById(R.id.swipeListView);
		assertEquals(6, list.getAdapter().getCount());
		ActionData tv = (ActionData) list.getAdapter().getItem(1);
		assertEquals(scene.getString(R.string.tv) + " 5 1", tv.getName() + " " + tv.getPosition() + " " + tv.getStatus());
		click(scene, R.id.runSceneButton);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Gateway.commands().size() >= 6 && Sp.getSp(app(), "sp_cmd7").contains("securitySCState\":0");
			}
		});
		NativeCmd nativeCmd = new NativeCmd();
		assertEquals(Arrays.asList("xcmd_req:98:cmd=t24tx,data=2F0000000000,", Cmd.getTVSTBCmd(2, 5, 0x0b, nativeCmd),
				Cmd.getTVSTBCmd(3, 2, 1, nativeCmd), Cmd.getArcCmd(3, (byte) 1, (byte) 1, (byte) 2),
				"xcmd_req:98:cmd=t24tx,data=1E0000000000,", "xcmd_req::cmd=setio,pin=29,mode=1"), Gateway.commands());
		list.getAdapter().getView(1, null, list).findViewById(R.id.deleteTextView).performClick();
		assertEquals(5, list.getAdapter().getCount());
		assertEquals(false, Sp.getSp(app(), "sp_cmd7").contains("电视"));
	}
}
