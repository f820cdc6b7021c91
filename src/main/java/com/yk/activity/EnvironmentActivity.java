/*
 * Shows a six-day weather forecast for the user's city. onCreate labels the date and weekday
 * slots, paints whatever forecast JSON was cached last time, then starts a background download.
 * The city code is looked up in a bundled asset file. The download's reply comes back through
 * handler, which renders it with the same jsonWeather used for the cache and then overwrites the
 * cache with it. Every parse or read failure is caught and printed, so a bad cache or response
 * leaves the affected views as they were.
 */
package com.yk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yk.unit.NetThread;
import com.yk.unit.Sp;
import com.yk.unit.TimeProcess;

import java.io.InputStream;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class EnvironmentActivity extends Activity {
	/**
	 * Application object whose city string getCityNumber matches against the asset's city names.
	 */
	MyApplication app;
	/**
	 * Message code passed to the download thread and matched in handler to route the reply to
	 * jsonWeather.
	 */
	private static final int GET_WEATHER = 1;

	TextView cityTextView;
	TextView date2TextView;
	TextView date3TextView;
	TextView date4TextView;
	TextView date5TextView;
	TextView date6TextView;

	TextView week2TextView;
	TextView week3TextView;
	TextView week4TextView;
	TextView week5TextView;
	TextView week6TextView;

	TextView temp1TextView;
	TextView temp2TextView;
	TextView temp3TextView;
	TextView temp4TextView;
	TextView temp5TextView;
	TextView temp6TextView;

	ImageView weather1ImageView;
	ImageView weather2ImageView;
	ImageView weather3ImageView;
	ImageView weather4ImageView;
	ImageView weather5ImageView;
	ImageView weather6ImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_environment);
		app = (MyApplication) getApplication();
		// init must run first because jsonWeather writes into the view fields it assigns; the
		// cached forecast is shown before the network request so the screen is filled while the
		// download runs.
		init();
		getSpWeather();
		getWeather(getCityNumber());
	}

	private void init() {
		TextView backTextView = (TextView) findViewById(R.id.backTextView);
		backTextView.setOnClickListener(onClickListener);
		TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setText("环境监测");
		TextView rightTextView = (TextView) findViewById(R.id.rightTextView);
		rightTextView.setVisibility(View.GONE);

		cityTextView = (TextView) findViewById(R.id.cityTextView);
		temp1TextView = (TextView) findViewById(R.id.temp1TextView);
		temp2TextView = (TextView) findViewById(R.id.temp2TextView);
		temp3TextView = (TextView) findViewById(R.id.temp3TextView);
		temp4TextView = (TextView) findViewById(R.id.temp4TextView);
		temp5TextView = (TextView) findViewById(R.id.temp5TextView);
		temp6TextView = (TextView) findViewById(R.id.temp6TextView);

		date2TextView = (TextView) findViewById(R.id.date2TextView);
		date3TextView = (TextView) findViewById(R.id.date3TextView);
		date4TextView = (TextView) findViewById(R.id.date4TextView);
		date5TextView = (TextView) findViewById(R.id.date5TextView);
		date6TextView = (TextView) findViewById(R.id.date6TextView);

		week2TextView = (TextView) findViewById(R.id.week2TextView);
		week3TextView = (TextView) findViewById(R.id.week3TextView);
		week4TextView = (TextView) findViewById(R.id.week4TextView);
		week5TextView = (TextView) findViewById(R.id.week5TextView);
		week6TextView = (TextView) findViewById(R.id.week6TextView);
		weather1ImageView = (ImageView) findViewById(R.id.weather1ImageView);
		weather2ImageView = (ImageView) findViewById(R.id.weather2ImageView);
		weather3ImageView = (ImageView) findViewById(R.id.weather3ImageView);
		weather4ImageView = (ImageView) findViewById(R.id.weather4ImageView);
		weather5ImageView = (ImageView) findViewById(R.id.weather5ImageView);
		weather6ImageView = (ImageView) findViewById(R.id.weather6ImageView);

		TextView week1TextView = (TextView) findViewById(R.id.week1TextView);
		// Day 1 is today and each later slot is derived from the one before it by adding one day,
		// so the six slots are always consecutive; only the first slot combines weekday and date
		// in a single view.
		String day1 = TimeProcess.GetNowDay();
		week1TextView.setText(TimeProcess.getWeek(day1) + "   " + day1);
		String day2 = TimeProcess.GetNextData(day1, 1);
		date2TextView.setText(day2);
		week2TextView.setText(TimeProcess.getWeek(day2));
		String day3 = TimeProcess.GetNextData(day2, 1);
		date3TextView.setText(day3);
		week3TextView.setText(TimeProcess.getWeek(day3));
		String day4 = TimeProcess.GetNextData(day3, 1);
		date4TextView.setText(day4);
		week4TextView.setText(TimeProcess.getWeek(day4));
		String day5 = TimeProcess.GetNextData(day4, 1);
		date5TextView.setText(day5);
		week5TextView.setText(TimeProcess.getWeek(day5));
		String day6 = TimeProcess.GetNextData(day5, 1);
		date6TextView.setText(day6);
		week6TextView.setText(TimeProcess.getWeek(day6));
	}

	/************************************* 监听 *********************************************/
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backTextView:
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Runs each reply on the handler's thread, where views may be touched; isSave is true so a
	 * successfully parsed reply replaces the cached copy.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_WEATHER:
				jsonWeather(msg.obj.toString(), true);
				break;
			default:
				break;
			}
		};
	};

	/************************************* 网络 *********************************************/
	private void getWeather(String cityNumber) {
		// The city code from getCityNumber is placed directly into the request path.
		String url = "http://m.weather.com.cn/atad/" + cityNumber + ".html";
		new Thread(new NetThread.GetDataThread(handler, url, GET_WEATHER))
				.start();
	}

	private void getSpWeather() {
		// Same key jsonWeather writes to, so this re-renders the last successful download; isSave
		// is false because the text is already stored.
		String result = Sp.getStringSp(this, "sp_enviroment");
		jsonWeather(result, false);
	}

	/**
	 * Parses result as an object holding "weatherinfo" and fills the city, six temperatures and
	 * six weather icons in order; if any step throws, later fields are left unchanged and nothing
	 * is saved.
	 */
	private void jsonWeather(String result, boolean isSave) {
		try {
			JSONObject jsonObject = new JSONObject(result)
					.getJSONObject("weatherinfo");
			cityTextView.setText(jsonObject.getString("city"));
			String temp1 = jsonObject.getString("temp1");
			// Only the part before the first ℃ is kept for today, e.g. "25℃~18℃" gives index 2 and
			// shows "25°"; the other five days show their text unchanged. Without a ℃ the index is
			// -1, substring throws, and the catch skips everything below.
			int index = temp1.indexOf("℃");
			System.out.println("index = " + index);
			temp1TextView.setText(temp1.substring(0, index) + "°");
			temp2TextView.setText(jsonObject.getString("temp2"));
			temp3TextView.setText(jsonObject.getString("temp3"));
			temp4TextView.setText(jsonObject.getString("temp4"));
			temp5TextView.setText(jsonObject.getString("temp5"));
			temp6TextView.setText(jsonObject.getString("temp6"));

			setWeatherPic(weather1ImageView, jsonObject.getString("weather1"));
			setWeatherPic(weather2ImageView, jsonObject.getString("weather2"));
			setWeatherPic(weather3ImageView, jsonObject.getString("weather3"));
			setWeatherPic(weather4ImageView, jsonObject.getString("weather4"));
			setWeatherPic(weather5ImageView, jsonObject.getString("weather5"));
			setWeatherPic(weather6ImageView, jsonObject.getString("weather6"));

			// Reached only after every field parsed, so a response that fails part-way is never
			// cached.
			if (isSave) {
				Sp.setSp(this, "sp_enviroment", result);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tests run in order, so a text containing 阴 or 多云 shows the cloud icon even if it also
	 * mentions rain, e.g. "多云转阵雨" is cloud; "阵雨" matches 阵 before 雨 and shows rain_cloud; anything
	 * matching none shows fine.
	 */
	private void setWeatherPic(ImageView imageView, String weather) {
		if (weather.indexOf("阴") > -1 || weather.indexOf("多云") > -1) {
			imageView.setImageResource(R.drawable.cloud);
		} else if (weather.indexOf("阵") > -1) {
			imageView.setImageResource(R.drawable.rain_cloud);
		} else if (weather.indexOf("雨") > -1) {
			imageView.setImageResource(R.drawable.rain);
		} else {
			imageView.setImageResource(R.drawable.fine);
		}
	}

	/**
	 * Walks the asset's "城市代码" array of provinces and each one's "市" list, and returns the "编码" of
	 * the first city name contained in app.city, scanning in file order.
	 */
	public String getCityNumber() {
		try {
			String result = getFromAssets("weather.txt");
			JSONObject jsonObject = new JSONObject(result);
			JSONArray jsonArray = jsonObject.getJSONArray("城市代码");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject2 = jsonArray.getJSONObject(i);
				JSONArray jsonArray2 = jsonObject2.getJSONArray("市");
				for (int j = 0; j < jsonArray2.length(); j++) {
					JSONObject jsonObject3 = jsonArray2.getJSONObject(j);
					String city = jsonObject3.getString("市名");
					String cityCode = jsonObject3.getString("编码");
					// Substring match, so a city string with an extra suffix still matches the
					// bare name in the file; the earliest matching entry wins if several would
					// match.
					if (app.city.indexOf(city) > -1) {
						return cityCode;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Used when the asset cannot be read or parsed, or when no city name is contained in
		// app.city.
		return "101280601";
	}

	public String getFromAssets(String fileName) {
		String result = null;
		// Reads the whole asset into one buffer sized by available() and returns it as text, or
		// null if opening or reading throws; try-with-resources closes the stream in both cases.
		try (InputStream in = getResources().getAssets().open(fileName)) {
			// 获取文件的字节数
			int lenght = in.available();
			// 创建byte数组
			byte[] buffer = new byte[lenght];
			// 将文件中的数据读到byte数组中
			in.read(buffer);
			// The asset bytes are decoded as GB2312, so the file must be stored in that encoding
			// for the Chinese keys above to match.
			result = EncodingUtils.getString(buffer, "gb2312");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
