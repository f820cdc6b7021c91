/*
 * Checks that the environment screen shows the forecast for the city passed in through the
 * baidu.location.city system property, and that it falls back to stored values when the network
 * cannot be reached. The property is set only while StartActivity starts and is cleared in
 * finally, so a failure cannot leave it set for other tests. After the first load, http.proxyPort
 * is pointed at a local port with nothing listening, and a second environment screen must show the
 * city and temperature kept from the first.
 */
package com.yk.activity;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;

import com.yk.unit.Sp;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.Gateway;

public class EnvironmentTest extends AppTest {

	@Test
	public void locatedCitysForecastIsShownAndCachedForNextTime() throws Exception {
		// StartActivity restores this stored user and MAC and goes on to the home screen, which
		// next waits for.
		Sp.setSp(app(), "sp_userid", 7);
		Sp.setSp(app(), "sp_mac7", Gateway.mac);
		System.setProperty("baidu.location.city", "杭州市");
		MainActivity main;
		try {
			main = next(Robolectric.buildActivity(StartActivity.class).setup().get(), MainActivity.class);
		} finally {
			System.clearProperty("baidu.location.city");
		}
		((GridView) main.findViewById(R.id.gv_control)).performItemClick(null, 6, 6);
		final EnvironmentActivity env = next(main, EnvironmentActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(env, R.id.cityTextView).equals("杭州"); // 101210101, the code weather.txt gives 杭州
			}
		});
		// Today's temperature and the ranges for two of the forecast rows are joined with spaces
		// and compared in one go.
		assertEquals("12° 13℃~5℃ 11℃~3℃", text(env, R.id.temp1TextView) + " " + text(env, R.id.temp2TextView) + " "
				+ text(env, R.id.temp6TextView));
		Calendar day = Calendar.getInstance();
		String[] weeks = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
		// The first row shows today's weekday name, three spaces, then the date as yyyy-MM-dd;
		// Locale.US keeps the date digits ASCII.
		assertEquals(weeks[day.get(Calendar.DAY_OF_WEEK) - 1] + "   " + String.format(Locale.US, "%tF", day),
				text(env, R.id.week1TextView));
		int[] dates = { R.id.date2TextView, R.id.date3TextView, R.id.date4TextView, R.id.date5TextView, R.id.date6TextView };
		int[] weekViews = { R.id.week2TextView, R.id.week3TextView, R.id.week4TextView, R.id.week5TextView, R.id.week6TextView };
		// Each of the next five rows advances the calendar by one day, so month and year
		// boundaries follow Calendar's rules.
		for (int i = 0; i < 5; i++) {
			day.add(Calendar.DAY_OF_MONTH, 1);
			assertEquals(String.format(Locale.US, "%tF", day), text(env, dates[i]));
			assertEquals(weeks[day.get(Calendar.DAY_OF_WEEK) - 1], text(env, weekViews[i]));
		}

		// Binding to port 0 gets a free local port, and closing it leaves that port with nothing
		// listening.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		closed.close();
		System.setProperty("http.proxyPort", "" + closed.getLocalPort()); // offline next time
		EnvironmentActivity again = Robolectric.buildActivity(EnvironmentActivity.class).setup().get();
		// The city and current temperature must come from what the first load stored.
		assertEquals("杭州 12°", text(again, R.id.cityTextView) + " " + text(again, R.id.temp1TextView));
	}
}
