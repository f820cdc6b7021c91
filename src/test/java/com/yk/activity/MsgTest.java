/*
 * Tests the news screen against CloudServer for a new account. The home screen must show an unread
 * dot, each of three tabs must list its one news item, tapping the first shows it in a dialog, and
 * a long press deletes one. Once the server's new-item count is zero, the dot must hide after the
 * home screen resumes. tab and waitForDot poll the main looper because the list and the dot change
 * only after background requests answer.
 */
package com.yk.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.yk.unit.NetThread;
import com.yk.unit.Urls;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.CloudServer;

public class MsgTest extends AppTest {

	/** Picks the news tab and waits until the list shows the one news of that kind. */
	static View tab(MsgActivity msg, int id, final String title) throws Exception {
		// Requiring exactly one row with this title keeps the wait going while the list still
		// shows the previous tab's rows.
		click(msg, id);
		final ListView list = (ListView) msg.findViewById(R.id.lv_post);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 1
						&& ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_name)).getText().toString().equals(title);
			}
		});
		// Returns a newly built row view, not the one shown in the list, for use as the
		// clicked-view argument.
		return list.getAdapter().getView(0, null, list);
	}

	static void waitForDot(final View dot, final int visibility) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return dot.getVisibility() == visibility;
			}
		});
	}

	@Test
	public void threeKindsOfNewsAreListedReadAndDeletedAndTheHomeDotFollows() throws Exception {
		final int id = CloudServer.addAccount("13800000001", "pw");
		ActivityController<MainActivity> home = home(id);
		View dot = home.get().findViewById(R.id.hotPointImageView);
		// The dot must appear before any news is opened.
		waitForDot(dot, View.VISIBLE);
		click(home.get(), R.id.msgTextView);
		final MsgActivity msg = next(home.get(), MsgActivity.class);
		final ListView list = (ListView) msg.findViewById(R.id.lv_post);
		View row = tab(msg, R.id.postTextView, "系统公告");
		list.performItemClick(row, 0, 0);
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("智能家居云服务已开通。", shadowOf(shown).getMessage().toString());
		tab(msg, R.id.serviceTextView, "服务通知");
		list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
		// Long-pressing the only service notice deletes it, so the list must become empty.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 0;
			}
		});
		list.performItemClick(tab(msg, R.id.securityTextView, "安全提醒"), 0, 0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Polls the server directly until it reports zero new items, so the dot check
				// below does not run before the read is recorded.
				return NetThread.GetData(Urls.getNewsCount(id)).contains("\"newCount\":0");
			}
		});
		// Pausing and resuming the home screen makes it check the count again.
		home.pause().resume();
		waitForDot(dot, View.INVISIBLE);
	}
}
