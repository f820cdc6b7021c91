/*
 * Control screen for a lamp. Four switches each turn one light group on or off by sending a text
 * command through MyApplication.SendCmd, and each saves its state to preferences so it comes back
 * in the same position next time. Switching a group on also records that group's digit in group.
 * The four direction buttons (bright, dark, cold, warm) splice that digit into their commands, and
 * until some group is switched on they only show a toast. A master image switches all four at
 * once, onResume reloads custom light names from a JSON string cached per user, and the control
 * sizes are derived from the screen width.
 */
package com.yk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.yk.unit.Sp;
import com.yk.view.WiperSwitch;

import java.util.Timer;

import org.json.JSONObject;

public class LightActivity extends Activity implements WiperSwitch.OnChangedListener {
	Timer timer;
	WiperSwitch oneSiperSwitch;
	WiperSwitch twoSiperSwitch;
	WiperSwitch threeSiperSwitch;
	WiperSwitch fourSiperSwitch;
	RelativeLayout rl_control;
	ImageView brightImageView;
	ImageView coldImageView;
	ImageView darkImageView;
	ImageView warmImageView;
	ImageView switchImageView;
	TextView oneDeviceTextView;
	TextView twoDeviceTextView;
	TextView threeDeviceTextView;
	TextView fourDeviceTextView;
	/**
	 * Copies of the four button images at alpha 160 of 255, shown while a button is held down;
	 * they are built in setValue.
	 */
	Drawable liangPress;// 透明度160
	Drawable anPress;
	Drawable lengPress;
	Drawable nuanPress;

	/**
	 * State of the master switch image; only that image's own clicks toggle it, the four
	 * individual switches do not.
	 */
	boolean isOn = false;
	/**
	 * Screen width in pixels; the value 720 applies only until getMetrics runs.
	 */
	int width = 720;
	MyApplication app;
	/**
	 * Keys of the per-light objects inside the cached name JSON that getJsonData reads.
	 */
	public static final String ONELIGHT = "oneLight";
	public static final String TWOLIGHT = "twoLight";
	public static final String ThreeLIGHT = "threeLight";
	public static final String FOURLIGHT = "fourLight";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (MyApplication) getApplication();
		app.resartSocket();
		setContentView(R.layout.activity_light);
		// getMetrics must run before setValue, which sizes the controls from width. init must also
		// run before setValue, because setValue resizes the views that init finds.
		getMetrics();
		init();
		setValue();
	}

	private void init() {
		rl_control = (RelativeLayout) findViewById(R.id.rl_control);
		switchImageView = (ImageView) findViewById(R.id.switchImageView);
		switchImageView.setOnClickListener(onClickListener);
		TextView tv = (TextView) findViewById(R.id.titleTextView);
		tv.setText("智慧灯");
		TextView rightTextView = (TextView) findViewById(R.id.rightTextView);
		rightTextView.setOnClickListener(onClickListener);
		// Child accounts cannot open the pairing screen from the title bar.
		if (app.isChildAccount) {
			rightTextView.setVisibility(View.GONE);
		}

		TextView tv_name = (TextView) findViewById(R.id.tv_name); // 更换传感器名称
		tv_name.setText("智慧灯");
		TextView tv_check = (TextView) findViewById(R.id.tv_check); // 传感器开关
		tv_check.setText("智慧灯开关");

		brightImageView = (ImageView) findViewById(R.id.brightImageView);
		brightImageView.setOnTouchListener(onTouchListener);
		brightImageView.setOnClickListener(onClickListener);
		darkImageView = (ImageView) findViewById(R.id.darkImageView);
		darkImageView.setOnTouchListener(onTouchListener);
		darkImageView.setOnClickListener(onClickListener);
		coldImageView = (ImageView) findViewById(R.id.coldImageView);
		coldImageView.setOnTouchListener(onTouchListener);
		coldImageView.setOnClickListener(onClickListener);
		warmImageView = (ImageView) findViewById(R.id.warmImageView);
		warmImageView.setOnTouchListener(onTouchListener);
		warmImageView.setOnClickListener(onClickListener);

		TextView backTextView = (TextView) findViewById(R.id.backTextView);
		backTextView.setOnClickListener(onClickListener);

		oneDeviceTextView = (TextView) findViewById(R.id.oneDeviceTextView);
		twoDeviceTextView = (TextView) findViewById(R.id.twoDeviceTextView);
		threeDeviceTextView = (TextView) findViewById(R.id.threeDeviceTextView);
		fourDeviceTextView = (TextView) findViewById(R.id.fourDeviceTextView);

		oneSiperSwitch = (WiperSwitch) findViewById(R.id.oneSiperSwitch);
		// Each switch starts from its saved preference key, and OnChanged and the master switch
		// keep these keys current.
		oneSiperSwitch.setChecked(Sp.getBooleanSp(this, "sp_linght_one"));
		oneSiperSwitch.setOnChangedListener(this);
		twoSiperSwitch = (WiperSwitch) findViewById(R.id.twoSiperSwitch);
		twoSiperSwitch.setChecked(Sp.getBooleanSp(this, "sp_linght_two"));
		twoSiperSwitch.setOnChangedListener(this);
		threeSiperSwitch = (WiperSwitch) findViewById(R.id.threeSiperSwitch);
		threeSiperSwitch.setChecked(Sp.getBooleanSp(this, "sp_linght_three"));
		threeSiperSwitch.setOnChangedListener(this);
		fourSiperSwitch = (WiperSwitch) findViewById(R.id.fourSiperSwitch);
		fourSiperSwitch.setChecked(Sp.getBooleanSp(this, "sp_linght_four"));
		fourSiperSwitch.setOnChangedListener(this);
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backTextView:
				finish();
				break;
			case R.id.rightTextView:
				startActivity(MatchActivity.class);
				break;
			case R.id.switchImageView:// 全灭全亮
				// One tap sends a single all-groups command rather than four per-group commands,
				// then sets all four switches and their saved states to match.
				if (isOn) {
					switchImageView.setImageResource(R.drawable.horizontal_off);

					oneSiperSwitch.setChecked(false);
					twoSiperSwitch.setChecked(false);
					threeSiperSwitch.setChecked(false);
					fourSiperSwitch.setChecked(false);

					Sp.setSp(LightActivity.this, "sp_linght_one", false);
					Sp.setSp(LightActivity.this, "sp_linght_two", false);
					Sp.setSp(LightActivity.this, "sp_linght_three", false);
					Sp.setSp(LightActivity.this, "sp_linght_four", false);
					app.SendCmd("xcmd_req:98:cmd=t24tx,data=2F0000000000,");
				} else {
					switchImageView.setImageResource(R.drawable.horizontal_on);

					oneSiperSwitch.setChecked(true);
					twoSiperSwitch.setChecked(true);
					threeSiperSwitch.setChecked(true);
					fourSiperSwitch.setChecked(true);

					Sp.setSp(LightActivity.this, "sp_linght_one", true);
					Sp.setSp(LightActivity.this, "sp_linght_two", true);
					Sp.setSp(LightActivity.this, "sp_linght_three", true);
					Sp.setSp(LightActivity.this, "sp_linght_four", true);
					app.SendCmd("xcmd_req:98:cmd=t24tx,data=1F0000000000,");
				}
				// The flag flips after the command is sent, so the next tap does the opposite.
				isOn = isOn ? false : true;
				break;
			case R.id.brightImageView:// 亮
				// The action digit comes first and the group digit second: with group "2" this
				// sends data=320000000000. The other three buttons differ only in the leading
				// digit.
				String Bright = "xcmd_req:98:cmd=t24tx,data=3" + group + "0000000000,";
				sendOneLightStatus(Bright);
				break;
			case R.id.darkImageView:// 暗
				String Dark = "xcmd_req:98:cmd=t24tx,data=4" + group + "0000000000,";
				sendOneLightStatus(Dark);
				break;
			case R.id.coldImageView:// 冷
				String Cold = "xcmd_req:98:cmd=t24tx,data=6" + group + "0000000000,";
				sendOneLightStatus(Cold);
				break;
			case R.id.warmImageView:// 暖
				String Warn = "xcmd_req:98:cmd=t24tx,data=5" + group + "0000000000,";
				sendOneLightStatus(Warn);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Digit of the most recently switched-on group ("1", "2", "4" or "8"). Switching a group off
	 * leaves it as it is, and it stays empty until a switch is turned on in this activity
	 * instance.
	 */
	String group = "";

	private void abc() {
		String cmd = "xcmd_req:98:cmd=t24tx,data=3" + group + "0000000000,";
	}

	/**
	 * Sends nothing while no group is chosen, since the command would then lack its group digit.
	 */
	private void sendOneLightStatus(String cmd) {
		if (group.equals("")) {
			Toast.makeText(getApplicationContext(), "请打开要控制的灯", Toast.LENGTH_SHORT)
					.show();
		} else {
			app.SendCmd(cmd);
		}
	}

	/**
	 * Unlike sendOneLightStatus, this sends the command whatever group holds.
	 */
	private void sendCmd(String cmd) {
		app.SendCmd(cmd);
	}

	/**
	 * Shows the translucent image on ACTION_DOWN and restores the normal resource on ACTION_UP or
	 * ACTION_CANCEL, so a press that is cancelled still resets the button.
	 */
	View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			switch (view.getId()) {
			case R.id.brightImageView:
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					ImageView imageView = (ImageView) view;
					imageView.setImageDrawable(liangPress);
				} else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
					ImageView imageView = (ImageView) view;
					imageView.setImageResource(R.drawable.liang);
				}

				break;
			case R.id.darkImageView:
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					ImageView imageView = (ImageView) view;
					imageView.setImageDrawable(anPress);
				} else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
					ImageView imageView = (ImageView) view;
					imageView.setImageResource(R.drawable.an);
				}
				break;
			case R.id.coldImageView:
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					ImageView imageView = (ImageView) view;
					imageView.setImageDrawable(lengPress);
				} else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
					ImageView imageView = (ImageView) view;
					imageView.setImageResource(R.drawable.leng);
				}
				break;
			case R.id.warmImageView:
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					ImageView imageView = (ImageView) view;
					imageView.setImageDrawable(nuanPress);
				} else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
					ImageView imageView = (ImageView) view;

					imageView.setImageResource(R.drawable.nuan);
				}
				break;
			default:
				break;
			}
			// Returning false leaves the event unconsumed, so the click listener still receives
			// the tap and sends the command.
			return false;
		}
	};

	private void setValue() {
		// mutate() gives each pressed drawable its own state, so setting its alpha does not dim
		// other drawables loaded from the same resource, such as the normal images restored on
		// release.
		liangPress = getResources().getDrawable(R.drawable.liang);
		liangPress.mutate().setAlpha(160);
		anPress = getResources().getDrawable(R.drawable.an);
		anPress.mutate().setAlpha(160);
		lengPress = getResources().getDrawable(R.drawable.leng);
		lengPress.mutate().setAlpha(160);
		nuanPress = getResources().getDrawable(R.drawable.nuan);
		nuanPress.mutate().setAlpha(160);

		// The control square is three fifths of the screen width. With width 720 it is 432 px;
		// bright and dark (top and bottom) are then 216 by 108 px, and cold and warm (left and
		// right) are 108 by 216 px.
		int rl_width = width * 3 / 5;
		rl_control
				.setLayoutParams(new LinearLayout.LayoutParams(rl_width,
						rl_width));

		// 设置 上 下 左 右 长宽
		int height = rl_width * 1 / 2;
		// This local shadows the width field and holds the short side of each button, half of
		// height.
		int width = height / 2;

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) brightImageView
				.getLayoutParams();
		params.height = width;
		params.width = height;
		params = new RelativeLayout.LayoutParams(height, width);
		// With no vertical rule, RelativeLayout keeps the view at the top, so this centres it
		// along the top edge.
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		brightImageView.setLayoutParams(params);

		params = new RelativeLayout.LayoutParams(height, width);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		darkImageView.setLayoutParams(params);

		params = new RelativeLayout.LayoutParams(width, height);
		// With no horizontal rule the view sits at the left edge, centred vertically; warm adds
		// ALIGN_PARENT_RIGHT to sit at the right edge instead.
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		coldImageView.setLayoutParams(params);

		params = new RelativeLayout.LayoutParams(width, height);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		warmImageView.setLayoutParams(params);
	}

	private void getMetrics() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Full display width in pixels, not the width of this view.
		width = metric.widthPixels; // 屏幕宽度（像素）
	}

	/**
	 * Every screen opened through this helper receives the extra "type" set to 1.
	 */
	private void startActivity(Class<?> cls) {
		Intent intent = new Intent(getApplicationContext(), cls);
		intent.putExtra("type", 1);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timer is cancelled only if one was created.
		if (timer != null) {
			timer.cancel();
		}

	}

	@Override
	public void OnChanged(WiperSwitch wiperSwitch, boolean checkState) {
		// Each switch has its own fixed on and off commands and group digit; switches one to four
		// map to digits 1, 2, 4 and 8. For example, turning switch three on sets group to "4" and
		// sends data=140000000000.
		switch (wiperSwitch.getId()) {
		case R.id.oneSiperSwitch:
			if (checkState) {
				group = "1";
				sendCmd("xcmd_req:98:cmd=t24tx,data=110000000000,");
				Sp.setSp(this, "sp_linght_one", true);
			} else {
				sendCmd("xcmd_req:98:cmd=t24tx,data=210000000000,");
				Sp.setSp(this, "sp_linght_one", false);
			}
			break;
		case R.id.twoSiperSwitch:
			if (checkState) {
				group = "2";
				sendCmd("xcmd_req:98:cmd=t24tx,data=120000000000,");
				Sp.setSp(this, "sp_linght_two", true);
			} else {
				sendCmd("xcmd_req:98:cmd=t24tx,data=220000000000,");
				Sp.setSp(this, "sp_linght_two", false);
			}
			break;
		case R.id.threeSiperSwitch:
			if (checkState) {
				group = "4";
				sendCmd("xcmd_req:98:cmd=t24tx,data=140000000000,");
				Sp.setSp(this, "sp_linght_three", true);
			} else {
				sendCmd("xcmd_req:98:cmd=t24tx,data=240000000000,");
				Sp.setSp(this, "sp_linght_three", false);
			}
			break;
		case R.id.fourSiperSwitch:
			if (checkState) {
				group = "8";
				sendCmd("xcmd_req:98:cmd=t24tx,data=180000000000,");
				Sp.setSp(this, "sp_linght_four", true);
			} else {
				sendCmd("xcmd_req:98:cmd=t24tx,data=280000000000,");
				Sp.setSp(this, "sp_linght_four", false);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Names are reloaded on every return to this screen, so names saved while another screen
		// was on top show up here.
		getJsonData();
	}

	// 获取灯名字
	private void getJsonData() {
		try {
			// Names are cached as JSON under a key that includes userId, e.g. "sp_cmd42" for user
			// 42; an empty string means nothing is cached, and the method returns early.
			String cmd = Sp.getSp(LightActivity.this, "sp_cmd" + app.userId);
			System.out.println(cmd);
			if (cmd.equals("")) {
				return;
			}
			JSONObject jsonObject = new JSONObject(cmd);
			// opt returns null for a missing key, so a light with no entry keeps its layout text,
			// and an empty name also keeps the current text. Any parse error stops the remaining
			// lights from being read and is only printed.
			if (jsonObject.opt(ONELIGHT) != null) {
				JSONObject json1 = jsonObject.getJSONObject(ONELIGHT);
				String name = json1.getString("name");
				if (!name.equals("")) {
					oneDeviceTextView.setText(name);
				}
			}
			if (jsonObject.opt(TWOLIGHT) != null) {
				JSONObject json2 = jsonObject.getJSONObject(TWOLIGHT);
				String name = json2.getString("name");
				if (!name.equals("")) {
					twoDeviceTextView.setText(name);
				}
			}
			if (jsonObject.opt(ThreeLIGHT) != null) {
				JSONObject json3 = jsonObject.getJSONObject(ThreeLIGHT);
				String name = json3.getString("name");
				if (!name.equals("")) {
					threeDeviceTextView.setText(name);
				}
			}
			if (jsonObject.opt(FOURLIGHT) != null) {
				JSONObject json4 = jsonObject.getJSONObject(FOURLIGHT);
				String name = json4.getString("name");
				if (!name.equals("")) {
					fourDeviceTextView.setText(name);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
