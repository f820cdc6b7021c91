/*
 * Tests the infrared remote screens opened from home tiles 1 to 3 (box, TV, air conditioner) for
 * user 5. It covers choosing a brand through ChooseActivity, stepping codes in MatchKnownActivity,
 * saving the chosen indexes to sp_cmd5, and the exact commands keys send once a code is saved.
 * Expected commands are built with the app's Cmd, ArcInfo, StbInfo and NativeCmd, so each test
 * compares what a screen sends with what those builders give for the same indexes. sent waits for
 * at least n commands and returns the whole list without clearing it, so later counts include
 * earlier commands.
 */
package com.yk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.yk.cmd.ArcInfo;
import com.yk.cmd.Cmd;
import com.yk.cmd.NativeCmd;
import com.yk.cmd.StbInfo;
import com.yk.unit.Sp;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.Gateway;

/** Infrared remotes: code matching, air conditioner, TV and set-top box, from the home grid. */
public class RemoteTest extends AppTest {

	/**
	 * Keys pressed on both the TV and box screens; the buttons table in the last test gives each
	 * key's code in this order.
	 */
	static final int[] TV_KEYS = { R.id.volPlusImageView, R.id.vollessImageView, R.id.chPlusImageView,
			R.id.chLessImageView, R.id.switchImageView };

	/** Signed-in user 5 whose gateway is the stand-in on this machine; loads the native library. */
	static MainActivity main() {
		return home(5).get();
	}

	static <T extends Activity> T open(MainActivity main, int tile, Class<T> type) throws Exception {
		((GridView) main.findViewById(R.id.gv_control)).performItemClick(null, tile, tile);
		return next(main, type);
	}

	static Class<? extends Activity> remote(int tile) {
		// Tile 2 maps to the TV; any other tile, 1 in these tests, maps to the box.
		return tile == 2 ? TvActivity.class : StbActivity.class;
	}

	static List<String> sent(final int n) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Gateway.commands().size() >= n;
			}
		});
		return Gateway.commands();
	}

	static List<String> names(ChooseActivity c) {
		ListView lv = (ListView) c.findViewById(R.id.chooseListView);
		List<String> l = new ArrayList<String>();
		// Each list row is itself a TextView, so its text is the listed name.
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			l.add(((TextView) lv.getAdapter().getView(i, null, lv)).getText().toString());
		return l;
	}

	/** Opens the remote's chooser, checks it lists the whole array, filters by text and picks the item. */
	static MatchKnownActivity choose(Activity remote, int array, String text, List<String> left, int item) throws Exception {
		click(remote, R.id.rightTextView);
		ChooseActivity c = next(remote, ChooseActivity.class);
		// Before filtering, the list must equal the whole string array, in order.
		assertEquals(Arrays.asList(c.getResources().getStringArray(array)), names(c));
		type(c, R.id.chooseEditText, text);
		// Typing filters the list at once. left is the exact remaining order; for example, 海
		// leaves 海尔 and 海信 in the air-conditioner list.
		assertEquals(left, names(c));
		((ListView) c.findViewById(R.id.chooseListView)).performItemClick(null, item, item);
		return next(c, MatchKnownActivity.class);
	}

	static JSONObject save(MatchKnownActivity m, String key) throws Exception {
		click(m, R.id.rightTextView);
		// Confirms the save dialog. The screen must then finish with result code 77.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(77, shadowOf(m).getResultCode());
		assertTrue(m.isFinishing());
		return new JSONObject(Sp.getSp(app(), "sp_cmd5")).getJSONObject(key);
	}

	static void assertSaved(JSONObject j, int brand, int product, int data) throws Exception {
		assertEquals(brand, j.getInt("brandIndex"));
		assertEquals(product, j.getInt("productIndex"));
		assertEquals(data, j.getInt("dataIndex"));
	}

	static String arc(int position) {
		// Builds the air-conditioner command for a code position with the other three arguments
		// fixed at 1, 1 and 2.
		return Cmd.getArcCmd(position, (byte) 1, (byte) 1, (byte) 2);
	}

	@Test
	public void airConditionerCodesAreFilteredSteppedAutoSentAndSaved() throws Exception {
		AirConditioningActivity ac = open(main(), 3, AirConditioningActivity.class);
		// Item 1 of the filtered list, 海信, is saved as brand index 5, whose codes are in
		// ArcInfo.arc[5].
		MatchKnownActivity m = choose(ac, R.array.arc, "海", Arrays.asList("海尔", "海信"), 1);
		int[] codes = ArcInfo.arc[5];
		click(m, R.id.startButton);
		assertEquals(Arrays.asList(arc(codes[1])), sent(1));
		// Start sends entry 1 at once. After 800 ms only that one has arrived, and entry 2 follows
		// later.
		Thread.sleep(800);
		assertEquals(1, Gateway.commands().size());
		assertEquals(arc(codes[2]), sent(2).get(1));
		click(m, R.id.startButton);
		// The second start tap stops the automatic stepping; after two seconds sent(6) finds no
		// further automatic commands.
		Thread.sleep(2000);
		click(m, R.id.previousButton);
		click(m, R.id.nextButton);
		click(m, R.id.repeatButton);
		click(m, R.id.nextButton);
		String c1 = arc(codes[1]), c2 = arc(codes[2]);
		// Auto sends entries 1 and 2, previous goes back to 1, next returns to 2, repeat resends
		// 2, and next moves to 3.
		assertEquals(Arrays.asList(c1, c2, c1, c2, c2, arc(codes[3])), sent(6));
		// Product index 3 and data index codes[3] match the position reached.
		assertSaved(save(m, "arc"), 5, 3, codes[3]);
	}

	@Test
	public void tvCodesComeFromNativeGroupsAndBoxCodesFromCityTable() throws Exception {
		MainActivity main = main();
		NativeCmd n = new NativeCmd();
		MatchKnownActivity m = choose(open(main, 2, TvActivity.class), R.array.tv, "海", Arrays.asList("海信", "海尔"), 1);
		// getGroup(2, 5) supplies the TV codes for this brand. Two next taps send entries 1 and 2
		// with button 9.
		int[] g = n.getGroup(2, 5);
		click(m, R.id.nextButton);
		click(m, R.id.nextButton);
		List<String> tv = sent(2);
		assertEquals(Arrays.asList(Cmd.getTVSTBCmd(2, g[1], 9, n), Cmd.getTVSTBCmd(2, g[2], 9, n)), tv);
		assertNotEquals(tv.get(0), tv.get(1));
		assertSaved(save(m, "tv"), 5, 2, g[2]);

		m = choose(open(main, 1, StbActivity.class), R.array.city, "有线",
				Arrays.asList("上海东方有线", "天津有线", "重庆有线", "南京有线"), 2);
		int[] box = StbInfo.remote_stb_info[5];
		click(m, R.id.nextButton);
		// sent(3) still counts the two TV commands. The box's first next sends entry 1 of StbInfo
		// row 5 with button 37.
		assertEquals(Cmd.getTVSTBCmd(3, box[1], 37, n), sent(3).get(2));
		assertSaved(save(m, "stb"), 5, 1, box[1]);
		// Saving the box code must leave the TV entry unchanged.
		assertSaved(new JSONObject(Sp.getSp(app(), "sp_cmd5")).getJSONObject("tv"), 5, 2, g[2]);
	}

	@Test
	public void airConditionerAsksForMatchThenSendsPowerModeAndKeepsTemperatureInRange() throws Exception {
		MainActivity main = main();
		AirConditioningActivity ac = open(main, 3, AirConditioningActivity.class);
		ShadowToast.reset();
		int[] keys = { R.id.switchImageView, R.id.modeTextView, R.id.tempPlusImageView, R.id.tempLessImageView };
		for (int id : keys)
			click(ac, id);
		// With no saved code, each of the four keys only toasts.
		assertEquals(4, ShadowToast.shownToastCount());
		assertEquals("请先匹配空调指令", toast());

		// With a saved code at data index 14 and a stored temperature of 29, the keys now send
		// commands.
		Sp.setSp(app(), "sp_cmd5", "{\"arc\":{\"brandIndex\":5,\"productIndex\":2,\"dataIndex\":14}}");
		Sp.setSp(app(), "sp_temp", 29);
		ac = open(main, 3, AirConditioningActivity.class);
		List<String> want = new ArrayList<String>();
		click(ac, R.id.switchImageView);
		click(ac, R.id.switchImageView);
		want.add(arc(14));
		// The two switch taps send the same code, with the second argument 1 and then 0.
		want.add(Cmd.getArcCmd(14, (byte) 0, (byte) 1, (byte) 2));
		for (int i = 1; i <= 6; i++) {
			click(ac, R.id.modeTextView);
			// Six mode taps cycle the last argument through 2, 3, 4, 5, 1, 2, following i % 5 + 1.
			want.add(Cmd.getArcCmd(14, (byte) 1, (byte) 2, (byte) (i % 5 + 1)));
		}
		click(ac, R.id.tempPlusImageView);
		click(ac, R.id.tempPlusImageView);
		// From 29, the first plus sends 30. The second sends nothing, so 30 is the upper limit.
		want.add(Cmd.getArcCmd((byte) 30, 14, (byte) 1, (byte) 6, (byte) 2));
		for (int t = 29; t >= 15; t--) {
			click(ac, R.id.tempLessImageView);
			// The minus taps from 30 send 29 down to 16. The fifteenth tap, at t = 15, sends
			// nothing, so 16 is the lower limit.
			if (t >= 16)
				want.add(Cmd.getArcCmd((byte) t, 14, (byte) 1, (byte) 7, (byte) 2));
		}
		assertEquals(want, sent(want.size()));
		ac = open(main, 3, AirConditioningActivity.class);
		assertEquals("制冷模式", ((TextView) ac.findViewById(R.id.modeTextView)).getText().toString());
		// When reopened, the screen shows the last mode and the 16° temperature, both restored
		// from stored state.
		assertEquals(" 16°", ((TextView) ac.findViewById(R.id.tempTextView)).getText().toString());
	}

	@Test
	public void tvAndBoxAskForMatchThenSendFramesOfTheirNativeCodeRecord() throws Exception {
		MainActivity main = main();
		for (int tile = 2; tile >= 1; tile--) {
			Activity a = open(main, tile, remote(tile));
			ShadowToast.reset();
			for (int id : TV_KEYS)
				click(a, id);
			// Without a saved code, each of the five keys only toasts, on both the TV and the box
			// screen.
			assertEquals(5, ShadowToast.shownToastCount());
			assertEquals("请先匹配", toast());
		}
		// Only dataIndex is stored. Commands use it with a first argument of 2 for the TV and 3
		// for the box.
		Sp.setSp(app(), "sp_cmd5", "{\"tv\":{\"dataIndex\":7},\"stb\":{\"dataIndex\":11}}");
		NativeCmd n = new NativeCmd();
		// Button numbers per key in TV_KEYS order: the first row is for the TV, the second for the
		// box.
		int[][] buttons = { { 9, 1, 3, 7, 11 }, { 37, 39, 41, 43, 1 } };
		List<String> want = new ArrayList<String>();
		for (int s = 0; s < 2; s++) {
			Activity a = open(main, 2 - s, remote(2 - s));
			for (int k = 0; k < 5; k++) {
				click(a, TV_KEYS[k]);
				want.add(Cmd.getTVSTBCmd(2 + s, s == 0 ? 7 : 11, buttons[s][k], n));
			}
		}
		// All ten commands, five per screen, must arrive in press order.
		assertEquals(want, sent(10));
	}
}
