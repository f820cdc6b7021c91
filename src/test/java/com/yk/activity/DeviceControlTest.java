/*
 * Drives the light, socket, pairing, rename, security and home screens through Robolectric and
 * checks the exact command strings Gateway records, along with what the app stores under per-user
 * preference keys. Each test first calls session to put user 7, the gateway MAC and an IP into
 * both the application object and preferences. It then opens screens with open, clicks views, and
 * uses expect or repeated to wait for Gateway's command list and compare it. expect and stop clear
 * that list after matching, so a later expect only sees commands sent afterwards. Gateway's TCP
 * listener and online flag decide whether a command can arrive over the LAN or through the cloud.
 */
package com.yk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.yk.unit.Sp;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.Gateway;

/** Lights, sockets, pairing, the security switch and the home screen, with commands to the gateway stand-in. */
public class DeviceControlTest extends AppTest {
	/**
	 * Switch views in channel order one to four. tapAll clicks them in this order, which fixes the
	 * order of the commands that expect compares.
	 */
	static final int[] SWITCHES = { R.id.oneSiperSwitch, R.id.twoSiperSwitch, R.id.threeSiperSwitch, R.id.fourSiperSwitch };
	/** The session StartActivity restores for user 7 with the gateway stand-in's MAC. */
	static void session(String ip) {
		// Both the in-memory fields and their preference copies are set, so screens that read
		// either source see the same user, MAC and IP. The preference keys end in the user id,
		// hence the 7 suffix.
		app().userId = 7;
		app().mac = Gateway.mac;
		app().ip = ip;
		Sp.setSp(app(), "sp_userid", 7);
		Sp.setSp(app(), "sp_mac7", Gateway.mac);
		Sp.setSp(app(), "sp_ip7", ip);
	}

	<T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
		// setup runs the activity through create, start and resume, so its views exist and its
		// start-up work has run when the controller is returned.
		return Robolectric.buildActivity(type, intent).setup();
	}

	<T extends Activity> T open(Class<T> type) {
		return open(type, null).get();
	}

	/**
	 * Builds the full command line the tests expect for a t24tx payload by padding data with ten
	 * zeros. For example, t24("14") gives xcmd_req:98:cmd=t24tx,data=140000000000,.
	 */
	static String t24(String data) {
		return "xcmd_req:98:cmd=t24tx,data=" + data + "0000000000,";
	}

	/** Waits for the gateway to have received just these commands, then forgets them. */
	static void expect(String... cmds) throws Exception {
		final List<String> want = Arrays.asList(cmds);
		// Waits only until at least as many commands as wanted have arrived, then compares the
		// whole list, so an extra or out-of-order command fails the assertion instead of being
		// ignored.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Gateway.commands().size() >= want.size();
			}
		});
		assertEquals(want, Gateway.commands());
		// Clearing here lets the next expect in the same test start from an empty list.
		Gateway.clearCommands();
	}

	static boolean[] stored(String prefix) {
		// Reads four stored flags in SWITCHES order. For the prefix sp_linght_ the keys are
		// sp_linght_one through sp_linght_four, spelled as the app stores them.
		boolean[] b = new boolean[4];
		for (int i = 0; i < 4; i++)
			b[i] = Sp.getBooleanSp(app(), prefix + new String[] { "one", "two", "three", "four" }[i]);
		return b;
	}

	static void tapAll(Activity a) {
		for (int id : SWITCHES)
			click(a, id);
	}

	static int imageRes(View v) {
		// Gets the resource id that the drawable was created from, through its Robolectric shadow,
		// so a test can tell which image an ImageView shows.
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void lightsSwitchKeepStateAndAdjustTheLastOneOn() throws Exception {
		session("127.0.0.1");
		// The stored device JSON names channel two, so the screen must show that name on the
		// channel's label before any tap.
		Sp.setSp(app(), "sp_cmd7", "{\"twoLight\":{\"status\":1,\"name\":\"客厅\"}}");
		LightActivity light = open(LightActivity.class);
		assertEquals("客厅", text(light, R.id.twoDeviceTextView));
		// With every light off, the brightness button only toasts; the later expect of exactly
		// four commands shows it sent nothing.
		click(light, R.id.brightImageView);
		assertEquals("请打开要控制的灯", toast());
		tapAll(light);
		// Each switch turned on sends one command, in channel order.
		expect(t24("11"), t24("12"), t24("14"), t24("18"));
		assertTrue(Arrays.equals(new boolean[] { true, true, true, true }, stored("sp_linght_")));
		// With all four on, the four adjust buttons send commands whose data ends in 8, like
		// channel four's switch command, matching the last light turned on.
		click(light, R.id.brightImageView);
		click(light, R.id.darkImageView);
		click(light, R.id.coldImageView);
		click(light, R.id.warmImageView);
		expect(t24("38"), t24("48"), t24("68"), t24("58"));
		light = open(LightActivity.class); // the switches come back on: a tap turns each off
		tapAll(light);
		expect(t24("21"), t24("22"), t24("24"), t24("28"));
		// new boolean[4] is all false, so every stored light flag must now be off.
		assertTrue(Arrays.equals(new boolean[4], stored("sp_linght_")));
		click(light, R.id.switchImageView);
		// The first master-switch tap sets all four flags. The two commands it and the second tap
		// send are only checked after the second tap turns everything off.
		assertTrue(Arrays.equals(new boolean[] { true, true, true, true }, stored("sp_linght_")));
		click(light, R.id.switchImageView);
		expect(t24("1F"), t24("2F"));
		assertTrue(Arrays.equals(new boolean[4], stored("sp_linght_")));
	}

	@Test
	public void socketsSwitchAndKeepState() throws Exception {
		session("127.0.0.1");
		Sp.setSp(app(), "sp_cmd7", "{\"fourSocket\":{\"status\":1,\"name\":\"热水器\"}}");
		SocketActivity socket = open(SocketActivity.class);
		assertEquals("热水器", text(socket, R.id.fourDeviceTextView));
		tapAll(socket);
		// Sockets use their own data values: 1A to 1D on and, below, 2A to 2D off. Their flags are
		// stored under sp_socket_.
		expect(t24("1A"), t24("1B"), t24("1C"), t24("1D"));
		assertTrue(Arrays.equals(new boolean[] { true, true, true, true }, stored("sp_socket_")));
		socket = open(SocketActivity.class);
		tapAll(socket);
		click(socket, R.id.switchImageView);
		// The flags are checked between the two master-switch taps. All six commands since the
		// reopen are then compared in one expect, so the four switch-off commands must come before
		// the master on and off.
		assertTrue(Arrays.equals(new boolean[] { true, true, true, true }, stored("sp_socket_")));
		click(socket, R.id.switchImageView);
		expect(t24("2A"), t24("2B"), t24("2C"), t24("2D"), t24("1E"), t24("2E"));
		assertTrue(Arrays.equals(new boolean[4], stored("sp_socket_")));
	}

	/** Waits for the gateway to have received this command at least twice and nothing else, then forgets them. */
	static void repeated(final String cmd) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Gateway.commands().size() >= 2;
			}
		});
		// The first two entries must both be cmd, and a set of all entries must have one element,
		// so every command recorded so far is that string. The list is not cleared here; stop does
		// that.
		assertEquals(Arrays.asList(cmd, cmd), Gateway.commands().subList(0, 2));
		assertEquals(1, new HashSet<String>(Gateway.commands()).size());
	}

	/** Closes a matching screen, whose repeats then stop. */
	void stop(ActivityController<MatchingActivity> c) throws Exception {
		c.destroy();
		Thread.sleep(300); // a repeat already on its way
		// Clearing after the pause keeps a repeat that landed during it out of the next
		// comparison.
		Gateway.clearCommands();
	}

	/** Pairs channel three from the match screen, confirming it when the command repeats. */
	void pair(MatchActivity match, String cmd) throws Exception {
		click(match, R.id.threeMatchTextView);
		// The match screen starts the matching screen for a result. Its request code is kept so
		// the result can be handed back by hand, since the two screens are built separately.
		IntentForResult r = shadowOf(match).getNextStartedActivityForResult();
		ActivityController<MatchingActivity> c = open(MatchingActivity.class, r.intent);
		repeated(cmd);
		click(c.get(), R.id.rightTextView);
		// Confirming finishes the matching screen; its result code is then delivered to the match
		// screen below.
		assertTrue(c.get().isFinishing());
		stop(c);
		shadowOf(match).callOnActivityResult(r.requestCode, shadowOf(c.get()).getResultCode(), null);
	}

	@Test
	public void pairingRepeatsUntilConfirmedAndRenameIsSaved() throws Exception {
		session("127.0.0.1");
		LightActivity light = open(LightActivity.class);
		click(light, R.id.rightTextView);
		// The light screen's right button opens the match screen, built here from the intent the
		// light screen recorded.
		ActivityController<MatchActivity> mc = open(MatchActivity.class, shadowOf(light).getNextStartedActivity());
		MatchActivity match = mc.get();
		// Pairing light channel three repeats the same command that turns light three on.
		pair(match, t24("14"));
		click(match, R.id.threeRenameTextView);
		IntentForResult r = shadowOf(match).getNextStartedActivityForResult();
		RenameActivity rename = open(RenameActivity.class, r.intent).get();
		click(rename, R.id.rightTextView);
		assertEquals(light.getString(R.string.rename_null), toast());
		// An empty name is refused with a toast, and the rename screen stays open.
		assertFalse(rename.isFinishing());
		type(rename, R.id.nameEditText, "台灯");
		click(rename, R.id.rightTextView);
		// Passes the rename screen's result intent, which carries the new name, to the match
		// screen, which must then label channel three with it.
		shadowOf(match).callOnActivityResult(r.requestCode, shadowOf(rename).getResultCode(), shadowOf(rename).getResultIntent());
		assertEquals("台灯", text(match, R.id.threeDeviceTextView));

		click(match, R.id.rightTextView); // clear all pairings
		ActivityController<MatchingActivity> clear = open(MatchingActivity.class, shadowOf(match).getNextStartedActivity());
		// The clear-all matching screen hides its confirm button, so it can only be closed.
		assertEquals(View.GONE, clear.get().findViewById(R.id.rightTextView).getVisibility());
		repeated("xcmd_req:98:cmd=t24tx,data=1f0000000000,");
		stop(clear);
		mc.pause();
		// The pairing is read from sp_cmd7 only after the match screen has paused, and must show
		// channel three on with its new name.
		JSONObject saved = new JSONObject(Sp.getSp(app(), "sp_cmd7")).getJSONObject("threeLight");
		assertEquals(1, saved.getInt("status"));
		assertEquals("台灯", saved.getString("name"));
		// A newly opened light screen must show the saved name.
		assertEquals("台灯", text(open(LightActivity.class), R.id.threeDeviceTextView));

		SocketActivity socket = open(SocketActivity.class);
		click(socket, R.id.rightTextView);
		mc = open(MatchActivity.class, shadowOf(socket).getNextStartedActivity());
		// Socket channel three pairs with 1C and is saved under threeSocket.
		pair(mc.get(), t24("1C"));
		mc.pause();
		assertEquals(1, new JSONObject(Sp.getSp(app(), "sp_cmd7")).getJSONObject("threeSocket").getInt("status"));
	}

	@Test
	public void securitySwitchSendsAndStoresStateButNotForChild() throws Exception {
		session("127.0.0.1");
		Sp.setSp(app(), "sp_cmd7", ""); // nothing stored yet
		app().isChildAccount = true;
		SecurityActivity security = open(SecurityActivity.class);
		click(security, R.id.securityImageView);
		assertEquals("子账号不能设置安防开关。", toast());
		app().isChildAccount = false;
		click(security, R.id.securityImageView);
		assertEquals("安防系统已经开启", toast());
		// This command has no 98 field and uses setio on pin 29: mode 4 when turning on and,
		// below, mode 1 when turning off. These are stored as securitySCState 1 and 0.
		expect("xcmd_req::cmd=setio,pin=29,mode=4");
		assertEquals(1, new JSONObject(Sp.getSp(app(), "sp_cmd7")).getInt("securitySCState"));
		security = open(SecurityActivity.class);
		// When reopened, the screen shows the on image, taken from the stored state.
		assertEquals(R.drawable.security_logo_on, imageRes(security.findViewById(R.id.securityImageView)));
		click(security, R.id.securityImageView);
		expect("xcmd_req::cmd=setio,pin=29,mode=1");
		assertEquals(0, new JSONObject(Sp.getSp(app(), "sp_cmd7")).getInt("securitySCState"));
	}

	@Test
	public void homeShowsLanMarkAndItsGridOpensEachScreen() throws Exception {
		session("127.0.0.1");
		MainActivity main = open(MainActivity.class);
		final View mark = main.findViewById(R.id.onLineImageView);
		// The check polls because the mark changes only after the app's own threads reach the
		// gateway; sy_location is the image expected when it is reached over the LAN.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return mark.getVisibility() == View.VISIBLE && imageRes(mark) == R.drawable.sy_location;
			}
		});
		GridView grid = (GridView) main.findViewById(R.id.gv_control);
		// Tiles in grid order. The ninth, null here, must start no screen.
		Class<?>[] screens = { LightActivity.class, StbActivity.class, TvActivity.class, AirConditioningActivity.class,
				SocketActivity.class, SecurityActivity.class, EnvironmentActivity.class, AddDeciveActivity.class, null };
		for (int i = 0; i < screens.length; i++) {
			// getView builds a fresh tile view for each click, so the grid need not be laid out.
			grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
			Intent started = shadowOf(main).getNextStartedActivity();
			if (screens[i] == null)
				assertNull(started);
			else
				assertEquals(screens[i].getName(), started.getComponent().getClassName());
		}
	}

	@Test
	public void homeRebuiltShowsEachTileOnceAndOneTabAtATime() throws Exception {
		session("127.0.0.1");
		ActivityController<MainActivity> c = open(MainActivity.class, null);
		MainActivity main = c.get();
		main.tv_scene.performClick();
		FragmentManager fm = main.getSupportFragmentManager();
		// Detaching and reattaching both fragments rebuilds their views. The tile counts must stay
		// at nine home tiles and twelve scene tiles, not grow.
		fm.beginTransaction().detach(main.fragmentHome).detach(main.fragmentScene).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().attach(main.fragmentHome).attach(main.fragmentScene).commit();
		fm.executePendingTransactions();
		assertEquals(9, ((GridView) main.findViewById(R.id.gv_control)).getAdapter().getCount());
		assertEquals(12, ((GridView) main.findViewById(R.id.gv_scene)).getAdapter().getCount());
		// After recreating the activity and picking the scene tab, exactly one child of ll_content
		// may be visible.
		main = c.recreate().get();
		main.tv_scene.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup content = (ViewGroup) main.findViewById(R.id.ll_content);
		int shown = 0;
		for (int i = 0; i < content.getChildCount(); i++)
			if (content.getChildAt(i).getVisibility() == View.VISIBLE)
				shown++;
		assertEquals(1, shown);
	}

	@Test
	public void homeOffTheLanAsksTheCloudAndTakesItsRelayIp() throws Exception {
		// With Gateway's TCP listener stopped and an empty stored IP, the home screen cannot reach
		// the gateway directly and must go through CloudServer.
		Gateway.stopTcp();
		session("");
		final View mark = open(MainActivity.class).findViewById(R.id.onLineImageView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for the online image and for the app to take Gateway.ip as its address,
				// which must also be stored under sp_ip7.
				return mark.getVisibility() == View.VISIBLE && imageRes(mark) == R.drawable.sy_online
						&& app().ip.equals(Gateway.ip);
			}
		});
		assertEquals(Gateway.ip, Sp.getStringSp(app(), "sp_ip7"));
		// Once Gateway reports itself offline, the home screen must hide the mark.
		Gateway.online = false;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return mark.getVisibility() == View.GONE;
			}
		});
	}

	@Test
	public void commandsGoOverTheLanWhenReachableElseThroughTheCloud() throws Exception {
		session("127.0.0.1");
		Gateway.online = false; // the cloud cannot forward: only the LAN delivers
		SocketActivity socket = open(SocketActivity.class);
		// Waits for STATUS to reach 1 before clicking. Since the cloud cannot forward, the command
		// that arrives must have come over the LAN.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return app().STATUS == 1;
			}
		});
		click(socket, R.id.oneSiperSwitch);
		expect(t24("1A"));
		Gateway.online = true;
		Gateway.stopTcp(); // the gateway leaves the LAN
		// Once the TCP listener is gone, STATUS must fall to 0, and the next command can only
		// arrive through the cloud.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return app().STATUS == 0;
			}
		});
		click(socket, R.id.oneSiperSwitch);
		expect(t24("2A"));
	}

	@Test
	public void addDeviceScreenShowsItsGrid() throws Exception {
		session("127.0.0.1");
		MainActivity main = open(MainActivity.class);
		GridView home = (GridView) main.findViewById(R.id.gv_control);
		// Home tile seven opens the add-device screen.
		home.performItemClick(null, 7, 7);
		GridView grid = (GridView) next(main, AddDeciveActivity.class).findViewById(R.id.gv_control);
		// That screen's grid has fifteen tiles, and the last one, at index 14, carries the access
		// label.
		assertEquals(15, grid.getAdapter().getCount());
		View tile = grid.getAdapter().getView(14, null, grid);
		assertEquals(main.getString(R.string.access), ((TextView) tile.findViewById(R.id.tv_scene)).getText().toString());
	}
}
