/*
 * Robolectric tests of the account flows: master and child login, registration, forgotten and
 * changed passwords, child account management and logout. Each test seeds accounts in CloudServer,
 * drives real activities through typed text and clicks, and waits for asynchronous results. It
 * then checks toasts, started screens, stored preferences and the app object. The helpers build on
 * each other: code fetches a verification code, newPassword adds the password screen on top, and
 * done hands a finished screen's result to its caller by hand.
 */
package com.yk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.yk.unit.Sp;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubs.CloudServer;
import stubs.Gateway;

public class AccountTest extends AppTest {
	/**
	 * Both numbers match the mobile pattern in GetSystem.isMobileNO; CHILD is used as the child
	 * account.
	 */
	static final String PHONE = "13800000001", CHILD = "13900000002";

	/** Ends the code screens' 60 s countdowns, whose posts would otherwise reach the next test. */
	@After
	public void endCountdowns() throws Exception {
		// Zeroes each code screen's count, then interrupts and joins every thread found running
		// inside a CountDownThread frame. It then idles the main looper so that anything those
		// threads already posted runs here and not in the next test.
		for (Activity a : screens)
			if (a instanceof VerificationCodeActivity)
				((VerificationCodeActivity) a).count = 0;
		for (Thread t : Thread.getAllStackTraces().keySet())
			for (StackTraceElement e : t.getStackTrace())
				if (e.getClassName().endsWith("$CountDownThread")) {
					t.interrupt();
					t.join();
					break;
				}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static <T extends Activity> T screen(Class<T> type) {
		// setup drives the activity through create, start, resume and visible, so its views are
		// ready for typing and clicks.
		return Robolectric.buildActivity(type).setup().get();
	}

	static void login(Activity a, String phone, String pw) {
		type(a, R.id.phoneEditText, phone);
		type(a, R.id.pswEditText, pw);
		click(a, R.id.bt_login);
	}

	static MainActivity loggedIn(Class<? extends Activity> type, String phone, String pw) throws Exception {
		Activity a = screen(type);
		login(a, phone, pw);
		return next(a, MainActivity.class);
	}

	/** Gets a code on the code screen (typing phone unless null), enters it and goes on. */
	static <T extends Activity> T code(VerificationCodeActivity v, String phone, Class<T> next) throws Exception {
		if (phone != null)
			type(v, R.id.phoneEditText, phone);
		click(v, R.id.getCodeTextView);
		// The phone is read back from the field instead of the argument, so passing null works
		// when the screen comes prefilled, as on the settings path.
		final String p = text(v, R.id.phoneEditText);
		// The code request completes asynchronously, so the test polls CloudServer until it holds
		// a code for that number.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return CloudServer.code(p) != null;
			}
		});
		type(v, R.id.codeEditText, CloudServer.code(p));
		click(v, R.id.rightTextView);
		return next(v, next);
	}

	/** Waits until child finishes with result 9 and hands that result to from. */
	static void done(Activity from, final Activity child) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return child.isFinishing();
			}
		});
		assertEquals(9, shadowOf(child).getResultCode());
		// Passes the child's own intent with code 9 and no data. It then idles the main looper so
		// the caller's reaction to the result runs before the next assertion.
		shadowOf(from).receiveResult(child.getIntent(), 9, null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void newPassword(VerificationCodeActivity v, String phone, String pw) throws Exception {
		RepwdActivity r = code(v, phone, RepwdActivity.class);
		type(r, R.id.newPwdEditText, pw);
		type(r, R.id.surePwdEditText, pw);
		click(r, R.id.rightTextView);
		done(v, r);
		// This checks that the code screen closes itself once it receives its child's result.
		assertTrue(v.isFinishing());
	}

	/** Only pw logs in on the login screen type, old is refused with the server's message. */
	static void onlyPasswordWorks(Class<? extends Activity> type, String phone, String old, String pw) throws Exception {
		Activity a = screen(type);
		ShadowToast.reset();
		login(a, phone, old);
		waitForToast("用户名或密码错误");
		assertNull(shadowOf(a).getNextStartedActivity());
		login(a, phone, pw);
		next(a, MainActivity.class);
	}

	/**
	 * Presses the positive button of the newest dialog, then idles the main looper so the work
	 * posted by the click runs.
	 */
	static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static DisableAccountActivity row(AccountActivity acc, int i) throws Exception {
		ListView lv = (ListView) acc.findViewById(R.id.lv_account);
		// Builds row i's view from the adapter and clicks it with i as both position and id.
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
		return next(acc, DisableAccountActivity.class);
	}

	/** Waits until the list shows these rows, "name status" each. */
	static void rows(AccountActivity acc, final String... rows) throws Exception {
		final ListView lv = (ListView) acc.findViewById(R.id.lv_account);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < lv.getAdapter().getCount(); i++) {
					View row = lv.getAdapter().getView(i, null, lv);
					// Each row becomes "name status", and rows are joined by commas, e.g.
					// "13900000002 已启用,13900000003 已启用". Order matters in the comparison.
					sb.append(i > 0 ? "," : "").append(((TextView) row.findViewById(R.id.tv_name)).getText()).append(' ')
							.append(((TextView) row.findViewById(R.id.tv_status)).getText());
				}
				return sb.toString().equals(String.join(",", rows));
			}
		});
	}

	@Test
	public void masterLoginStoresSessionFetchesConfigAndOpensMain() throws Exception {
		// The mac and IP given here are what login must store under "sp_mac" and "sp_ip" suffixed
		// with the user id.
		final int id = CloudServer.addAccount(PHONE, "secret1", Gateway.mac, "127.0.0.1");
		CloudServer.setConfig(PHONE, "{\"light\":1}");
		LoginMasterActivity a = screen(LoginMasterActivity.class);
		// Ticking remember is what makes the later login screen prefill the phone and password, as
		// checked at the end.
		click(a, R.id.rememberCheckBox);
		login(a, PHONE, "secret1");
		next(a, MainActivity.class);
		assertTrue(a.isFinishing());
		// The config arrives after MainActivity opens, so the test polls until "sp_cmd" plus the
		// id holds it.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Sp.getStringSp(app(), "sp_cmd" + id).equals("{\"light\":1}");
			}
		});
		assertEquals(id, Sp.getIntSp(app(), "sp_userid"));
		assertEquals(Gateway.mac, Sp.getStringSp(app(), "sp_mac" + id));
		assertEquals("127.0.0.1", Sp.getStringSp(app(), "sp_ip" + id));
		assertFalse(app().isChildAccount);
		LoginMasterActivity again = screen(LoginMasterActivity.class);
		assertEquals(PHONE, text(again, R.id.phoneEditText));
		assertEquals("secret1", text(again, R.id.pswEditText));
	}

	@Test
	public void loginWithoutRememberKeepsNoPassword() throws Exception {
		int id = CloudServer.addAccount(PHONE, "secret1", Gateway.mac, "127.0.0.1");
		CloudServer.addChild(id, CHILD, "child1", 1);
		loggedIn(LoginMasterActivity.class, PHONE, "secret1");
		assertEquals("", Sp.getStringSp(app(), "sp_pwd"));
		loggedIn(LoginSubActivity.class, CHILD, "child1");
		assertEquals("", Sp.getStringSp(app(), "sp_pwd"));
	}

	@Test
	public void masterLoginRefusesEmptyFieldsAndWrongPassword() throws Exception {
		CloudServer.addAccount(PHONE, "secret1", Gateway.mac, "127.0.0.1");
		LoginMasterActivity a = screen(LoginMasterActivity.class);
		// The empty phone is reported before the empty password, both at once, and no dialog is
		// shown for either.
		click(a, R.id.bt_login);
		assertEquals(app().getString(R.string.user_name_null), toast());
		type(a, R.id.phoneEditText, PHONE);
		click(a, R.id.bt_login);
		assertEquals(app().getString(R.string.user_psw_null), toast());
		assertNull(ShadowDialog.getLatestDialog());
		login(a, PHONE, "secret2");
		waitForToast("用户名或密码错误");
		assertNull(shadowOf(a).getNextStartedActivity());
		// -1 in "sp_userid" means no session was stored.
		assertEquals(-1, Sp.getIntSp(app(), "sp_userid"));
	}

	@Test
	public void childLoginRefusesDisabledChildAndScreensSwitch() throws Exception {
		int id = CloudServer.addAccount(PHONE, "secret1", Gateway.mac, "127.0.0.1");
		int child = CloudServer.addChild(id, CHILD, "child1", 1);
		// This second child has the same password and status 0, so only the status can explain why
		// it is refused.
		CloudServer.addChild(id, "13900000003", "child1", 0);
		LoginMasterActivity master = screen(LoginMasterActivity.class);
		click(master, R.id.changeAccountButton);
		LoginSubActivity sub = next(master, LoginSubActivity.class);
		assertTrue(master.isFinishing());
		login(sub, "13900000003", "child1");
		waitForToast("该账号已被禁用");
		login(sub, CHILD, "child1");
		next(sub, MainActivity.class);
		// A child login keeps the master's id in userId and the child's in childrenUserId, and
		// also marks the session as a child's in preferences.
		assertTrue(app().isChildAccount);
		assertEquals(id, app().userId);
		assertEquals(child, app().childrenUserId);
		assertEquals(child, Sp.getIntSp(app(), "sp_childrenUserId"));
		assertTrue(Sp.getBooleanSp(app(), "sp_is_child"));
		click(sub, R.id.changeAccountButton);
		next(sub, LoginMasterActivity.class);
	}

	@Test
	public void registrationGetsCodeRegistersAndNewAccountLogsIn() throws Exception {
		LoginMasterActivity login = screen(LoginMasterActivity.class);
		click(login, R.id.rightTextView);
		final VerificationCodeActivity v = next(login, VerificationCodeActivity.class);
		RegisterActivity r = code(v, PHONE, RegisterActivity.class);
		// While the countdown runs, the button stays disabled. The pattern 5\d accepts 50 to 59
		// seconds left, so the check allows up to ten seconds of test time.
		assertFalse(v.findViewById(R.id.getCodeTextView).isEnabled());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(v, R.id.getCodeTextView).matches("获取验证码\\(5\\d秒\\)");
			}
		});
		assertEquals(PHONE, text(r, R.id.phoneEditText));
		// Length bounds: 5 characters are refused as too short and 16 as too long, while 6 is
		// accepted.
		type(r, R.id.pswEditText, "12345");
		click(r, R.id.registerButton);
		assertEquals(app().getString(R.string.pwd_lenght_less), toast());
		type(r, R.id.pswEditText, "1234567890123456");
		click(r, R.id.registerButton);
		assertEquals(app().getString(R.string.pwd_lenght_plus), toast());
		type(r, R.id.pswEditText, "123456");
		click(r, R.id.registerButton);
		// Registration finishes with 9; the code screen then shows the success toast and closes.
		done(v, r);
		assertEquals("注册成功", toast());
		assertTrue(v.isFinishing());
		login(login, PHONE, "123456");
		next(login, MainActivity.class);
		assertEquals(CloudServer.userId(PHONE), app().userId);
	}

	@Test
	public void codeScreenRefusesTakenPhoneBadPhoneAndWrongCode() throws Exception {
		CloudServer.addAccount(PHONE, "secret1");
		LoginSubActivity login = screen(LoginSubActivity.class);
		click(login, R.id.rightTextView);
		VerificationCodeActivity v = next(login, VerificationCodeActivity.class);
		type(v, R.id.phoneEditText, PHONE);
		click(v, R.id.getCodeTextView);
		waitForToast("该手机号已注册");
		assertTrue(v.findViewById(R.id.getCodeTextView).isEnabled());
		assertNull(CloudServer.code(PHONE));
		type(v, R.id.phoneEditText, CHILD);
		// After CloudServer.down for that call, the request ends with the network error toast and
		// the button is enabled again.
		CloudServer.down("sendPhoneRandomCode");
		click(v, R.id.getCodeTextView);
		waitForToast(app().getString(R.string.net_error));
		assertTrue(v.findViewById(R.id.getCodeTextView).isEnabled());
		// A 7-digit number fails the local phone check, so the toast appears at once without
		// waiting.
		type(v, R.id.phoneEditText, "1380000");
		click(v, R.id.getCodeTextView);
		assertEquals(app().getString(R.string.not_phone), toast());
		type(v, R.id.codeEditText, "x1");
		click(v, R.id.rightTextView);
		waitForToast("验证码不正确");
		assertNull(shadowOf(v).getNextStartedActivity());
	}

	@Test
	public void forgottenPasswordFromBothLoginScreens() throws Exception {
		int id = CloudServer.addAccount(PHONE, "secret1", Gateway.mac, "127.0.0.1");
		CloudServer.addChild(id, CHILD, "child1", 1);
		LoginMasterActivity master = screen(LoginMasterActivity.class);
		click(master, R.id.forgotTextView);
		newPassword(next(master, VerificationCodeActivity.class), PHONE, "newpass1");
		onlyPasswordWorks(LoginMasterActivity.class, PHONE, "secret1", "newpass1");
		LoginSubActivity sub = screen(LoginSubActivity.class);
		click(sub, R.id.forgotTextView);
		newPassword(next(sub, VerificationCodeActivity.class), CHILD, "newpass2");
		onlyPasswordWorks(LoginSubActivity.class, CHILD, "child1", "newpass2");
	}

	@Test
	public void changePasswordFromSettingsForMainAndChild() throws Exception {
		int id = CloudServer.addAccount(PHONE, "secret1", Gateway.mac, "127.0.0.1");
		CloudServer.addChild(id, CHILD, "child1", 1);
		MainActivity main = loggedIn(LoginMasterActivity.class, PHONE, "secret1");
		click(main, R.id.tv_personal_center);
		click(main, R.id.tv_repwd);
		VerificationCodeActivity v = next(main, VerificationCodeActivity.class);
		assertEquals(PHONE, text(v, R.id.phoneEditText));
		// From settings, the phone is prefilled with the logged-in number and locked, which is why
		// code is called with null.
		assertFalse(v.findViewById(R.id.phoneEditText).isEnabled());
		RepwdActivity r = code(v, null, RepwdActivity.class);
		type(r, R.id.newPwdEditText, "newpass1");
		type(r, R.id.surePwdEditText, "newpass9");
		click(r, R.id.rightTextView);
		// Entries that differ are refused at once with a toast.
		assertEquals(app().getString(R.string.new_pwd_not_same), toast());
		type(r, R.id.surePwdEditText, "newpass1");
		click(r, R.id.rightTextView);
		done(v, r);
		onlyPasswordWorks(LoginMasterActivity.class, PHONE, "secret1", "newpass1");
		main = loggedIn(LoginSubActivity.class, CHILD, "child1");
		click(main, R.id.tv_personal_center);
		click(main, R.id.tv_repwd);
		// On the child's settings path, the prefilled number is CHILD, whose password changes
		// here.
		newPassword(next(main, VerificationCodeActivity.class), null, "newpass2");
		onlyPasswordWorks(LoginSubActivity.class, CHILD, "child1", "newpass2");
	}

	@Test
	public void childAccountsAddDisableEnableDelete() throws Exception {
		int id = CloudServer.addAccount(PHONE, "secret1", Gateway.mac, "127.0.0.1");
		CloudServer.addChild(id, CHILD, "child1", 1);
		MainActivity main = loggedIn(LoginMasterActivity.class, PHONE, "secret1");
		click(main, R.id.tv_personal_center);
		click(main, R.id.childAccountTextView);
		final AccountActivity acc = next(main, AccountActivity.class);
		rows(acc, CHILD + " 已启用");
		click(acc, R.id.rightTextView);
		VerificationCodeActivity v = next(acc, VerificationCodeActivity.class);
		// Adding a child runs through the code and register screens. Each ends with 9, and done
		// passes it one level up: register to code screen, then code screen to the account list.
		RegisterActivity r = code(v, "13900000003", RegisterActivity.class);
		type(r, R.id.pswEditText, "child3");
		click(r, R.id.registerButton);
		done(v, r);
		done(acc, v);
		rows(acc, CHILD + " 已启用", "13900000003 已启用");
		DisableAccountActivity d = row(acc, 0);
		// The detail button reads stop for an enabled child and start for a disabled one, and each
		// press flips the status shown in the list.
		assertEquals(app().getString(R.string.stop_account), text(d, R.id.setStatusButton));
		click(d, R.id.setStatusButton);
		done(acc, d);
		rows(acc, CHILD + " 已停用", "13900000003 已启用");
		d = row(acc, 0);
		assertEquals(app().getString(R.string.start_account), text(d, R.id.setStatusButton));
		click(d, R.id.setStatusButton);
		done(acc, d);
		rows(acc, CHILD + " 已启用", "13900000003 已启用");
		d = row(acc, 1);
		click(d, R.id.deleteButton);
		// Deleting asks for confirmation before the row disappears.
		confirm();
		done(acc, d);
		rows(acc, CHILD + " 已启用");
	}

	@Test
	public void logoutConfirmsRemovesPushTagClearsSessionAndOpensLogin() throws Exception {
		int id = CloudServer.addAccount(PHONE, "secret1", Gateway.mac, "127.0.0.1");
		MainActivity main = loggedIn(LoginMasterActivity.class, PHONE, "secret1");
		// Login adds the user id as a push tag, and only a confirmed logout removes it.
		assertTrue(PushManager.tags.contains("" + id));
		click(main, R.id.tv_personal_center);
		click(main, R.id.logoutButton);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Cancelling the logout dialog leaves both the tag and the stored session unchanged.
		assertTrue(PushManager.tags.contains("" + id));
		assertEquals(id, Sp.getIntSp(app(), "sp_userid"));
		click(main, R.id.logoutButton);
		confirm();
		assertFalse(PushManager.tags.contains("" + id));
		assertEquals(-1, Sp.getIntSp(app(), "sp_userid"));
		next(main, LoginMasterActivity.class);
		assertTrue(main.isFinishing());
	}
}
