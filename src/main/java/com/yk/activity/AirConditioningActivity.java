/*
 * Drives an air conditioner remote screen. It shows the saved temperature and mode, and on each
 * tap builds a command string with Cmd.getArcCmd and passes it to the application object's
 * SendCmd. Power, mode and temperature commands all need a matched code set. onResume loads
 * "arc"."dataIndex" from the per-user JSON into position, and isMatch blocks those actions while
 * position is still -1. Mode and temperature are saved through Sp so they outlast the screen,
 * while the on/off flag is kept only in memory and starts as off. The right title button opens
 * ChooseActivity with the air conditioner type so a brand can be picked and matched.
 */
package com.yk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.yk.cmd.Cmd;
import com.yk.cmd.Const;
import com.yk.cmd.NativeCmd;
import com.yk.unit.Sp;

import org.json.JSONObject;

/**
 * 空调
 */
public class AirConditioningActivity extends Activity {

	TextView tempTextView, modeTextView;
	ImageView switchImageView;

	MyApplication app;
	/**
	 * Index of the matched code set, passed to every Cmd.getArcCmd call; -1 means nothing is
	 * matched yet, and onResume replaces it when the saved JSON has an "arc" entry.
	 */
	int position = -1;

	NativeCmd nativeCmd = new NativeCmd();
	boolean isOn = false;// false:关 true：开
	int mode = 0;// 0 自动 1 制冷 2 抽湿 3 送风 4 制热
	/**
	 * Kept within 16..30 by the minus and plus handlers; it is a byte because that is what the
	 * five-argument getArcCmd receives.
	 */
	byte temp = 25;// 默认温度25°

	/**
	 * Translucent copies shown while a control is held down; the touch listener swaps them in on
	 * ACTION_DOWN and puts the plain resource back on UP or CANCEL.
	 */
	Drawable tempLessPress, tempPlusPress, bg_mode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_air_conditioning);
		app = (MyApplication) getApplication();
		app.resartSocket();
		init();
	}

	private void init() {

		tempTextView = (TextView) findViewById(R.id.tempTextView);
		modeTextView = (TextView) findViewById(R.id.modeTextView);
		modeTextView.setOnTouchListener(onTouchListener);
		modeTextView.setOnClickListener(onClickListener);
		TextView backTextView = (TextView) findViewById(R.id.backTextView);
		backTextView.setOnClickListener(onClickListener);
		TextView rightTextView = (TextView) findViewById(R.id.rightTextView);
		rightTextView.setOnClickListener(onClickListener);

		if (app.isChildAccount)
			rightTextView.setVisibility(View.GONE);

		((TextView) findViewById(R.id.titleTextView)).setText("空调");

		TextView tv_name = (TextView) findViewById(R.id.tv_name);
		tv_name.setText("空调");
		((TextView) findViewById(R.id.tv_check)).setText("空调开关");
		// 标题设置图标
		Drawable drawable = getResources().getDrawable(R.drawable.air_conditionings);
		/// 这一步必须要做,否则不会显示.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable
				.getMinimumHeight());
		tv_name.setCompoundDrawables(drawable, null, null, null);

		ImageView tempLessImageView = (ImageView) findViewById(R.id.tempLessImageView);
		tempLessImageView.setOnTouchListener(onTouchListener);
		tempLessImageView.setOnClickListener(onClickListener);
		ImageView tempPlusImageView = (ImageView) findViewById(R.id.tempPlusImageView);
		tempPlusImageView.setOnTouchListener(onTouchListener);
		tempPlusImageView.setOnClickListener(onClickListener);
		switchImageView = (ImageView) findViewById(R.id.switchImageView);
		switchImageView.setOnClickListener(onClickListener);

		tempLessPress = getResources().getDrawable(R.drawable.temp_less);
		// mutate() gives this drawable its own state, so the 0x90 alpha (144 of 255) does not
		// change other users of the same resource.
		tempLessPress.mutate().setAlpha(0x90);

		tempPlusPress = getResources().getDrawable(R.drawable.temp_plus);
		tempPlusPress.mutate().setAlpha(0x90);

		bg_mode = getResources().getDrawable(R.drawable.bg_mode);
		bg_mode.mutate().setAlpha(0x90);

		// A stored value of -1 is treated as unset: mode then falls back to 0 (auto) and
		// temperature to 25.
		mode = Sp.getIntSp(this, "sp_arc_mode");
		int sp_temp = Sp.getIntSp(this, "sp_temp");
		System.out.println("sp_temp = " + sp_temp);
		if (sp_temp == -1)
			temp = 25;
		else
			temp = (byte) sp_temp;

		tempTextView.setText(" " + temp + "°");

		if (mode == -1)
			mode = 0;
		// Same mode-to-label mapping as setMode; an out-of-range stored mode leaves the label from
		// the layout.
		switch (mode) {
		case 0:
			modeTextView.setText("自动模式");
			break;

		case 1:
			modeTextView.setText("制冷模式");
			break;
		case 2:
			modeTextView.setText("抽湿模式");
			break;
		case 3:
			modeTextView.setText("送风模式");
			break;
		case 4:
			modeTextView.setText("制热模式");
			break;

		default:
			break;
		}
	}

	/**
	 * Changes only the pressed look; it returns false so the same touch still reaches
	 * onClickListener and fires the click.
	 */
	View.OnTouchListener onTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (v.getId()) {
			case R.id.modeTextView:
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					v.setBackgroundDrawable(bg_mode);
				else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
					v.setBackgroundResource(R.drawable.bg_mode);
				break;
			case R.id.tempLessImageView:
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					((ImageView) v).setImageDrawable(tempLessPress);
				else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
					((ImageView) v).setImageResource(R.drawable.temp_less);
				break;
			case R.id.tempPlusImageView:
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					((ImageView) v).setImageDrawable(tempPlusPress);
				else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
					((ImageView) v).setImageResource(R.drawable.temp_plus);
				break;
			default:
				break;
			}
			return false;
		}
	};

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backTextView:
				finish();
				break;
			case R.id.rightTextView:
				Intent intent = new Intent(getApplicationContext(), ChooseActivity.class);
				intent.putExtra("key", Const.TYPE_AIR);
				startActivity(intent);
				break;

			case R.id.switchImageView:
				// Sends close when isOn is true and open otherwise, then flips isOn. The mode
				// argument here is always ARC_MODE_COLD, whatever mode is shown.
				if (isMatch()) {
					if (isOn) {
						String str = Cmd.getArcCmd(position, Const.ARC_CLOSE, Const.ARC_POWER, Const.ARC_MODE_COLD);
						app.SendCmd(str);
						switchImageView.setImageResource(R.drawable.horizontal_off);
					} else {
						String str = Cmd.getArcCmd(position, Const.ARC_OPEN, Const.ARC_POWER, Const.ARC_MODE_COLD);
						app.SendCmd(str);
						switchImageView.setImageResource(R.drawable.horizontal_on);
					}
					isOn = !isOn;
				}
				break;
			case R.id.modeTextView:
				setMode();
				break;
			case R.id.tempLessImageView:
				if (isMatch()) {
					// Lower bound 16: at 17 one tap saves and sends 16, while at 16 a tap changes
					// nothing and sends no command.
					if (temp > 16) {
						temp--;
						Sp.setSp(AirConditioningActivity.this, "sp_temp", temp);
						tempTextView.setText(" " + temp + "°");
						// The five-argument overload takes the new temperature first, after it has
						// already been saved and displayed.
						String arcTempLess = Cmd
								.getArcCmd(temp, position, Const.ARC_OPEN, Const.ARC_TEMP_LESS, Const.ARC_MODE_COLD);
						app.SendCmd(arcTempLess);
					}
				}
				break;
			case R.id.tempPlusImageView:
				if (isMatch()) {
					// Upper bound 30: at 29 one tap saves and sends 30, while at 30 a tap does
					// nothing.
					if (temp < 30) {
						temp++;
						Sp.setSp(AirConditioningActivity.this, "sp_temp", temp);
						tempTextView.setText(" " + temp + "°");
						String arcTempPlus = Cmd
								.getArcCmd(temp, position, Const.ARC_OPEN, Const.ARC_TEMP_PLUS, Const.ARC_MODE_COLD);
						app.SendCmd(arcTempPlus);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 模式切换
	 */
	private void setMode() {
		if (isMatch()) {
			// Cycles 0→1→2→3→4→0; the new mode is saved before its command is sent, so a failed
			// send still leaves the stored mode advanced.
			mode++;
			if (mode == 5)
				mode = 0;
			Sp.setSp(AirConditioningActivity.this, "sp_arc_mode", mode);
			switch (mode) {
			case 0:
				String arcModeAuto = Cmd.getArcCmd(position, Const.ARC_OPEN, Const.ARC_MODE, Const.ARC_MODE_AUTOMATIC);
				app.SendCmd(arcModeAuto);
				modeTextView.setText("自动模式");
				break;
			case 1:
				String arcModeCold = Cmd.getArcCmd(position, Const.ARC_OPEN, Const.ARC_MODE, Const.ARC_MODE_COLD);
				app.SendCmd(arcModeCold);
				modeTextView.setText("制冷模式");
				break;
			case 2:
				String arcModeStove = Cmd.getArcCmd(position, Const.ARC_OPEN, Const.ARC_MODE, Const.ARC_MODE_PUMP);
				app.SendCmd(arcModeStove);
				modeTextView.setText("抽湿模式");
				break;
			case 3:
				String arcModeWind = Cmd.getArcCmd(position, Const.ARC_OPEN, Const.ARC_MODE, Const.ARC_MODE_WIND);
				app.SendCmd(arcModeWind);
				modeTextView.setText("送风模式");
				break;
			case 4:
				String arcModeHeat = Cmd.getArcCmd(position, Const.ARC_OPEN, Const.ARC_MODE, Const.ARC_MODE_HOT);
				app.SendCmd(arcModeHeat);
				modeTextView.setText("制热模式");
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Shows a toast and returns false when no code set is matched, so callers skip sending.
	 */
	private boolean isMatch() {
		boolean b = false;
		if (position == -1)
			Toast.makeText(getApplicationContext(), "请先匹配空调指令", Toast.LENGTH_SHORT).show();
		else
			b = true;
		return b;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so a match made in ChooseActivity and the screens after it applies
		// as soon as the user comes back. Any failure, such as missing or malformed JSON, is
		// printed and leaves position unchanged.
		try {
			String sp = Sp.getSp(this, "sp_cmd" + app.userId);
			System.out.println(sp);
			JSONObject json = new JSONObject(sp);
			if (json.opt("arc") != null) {
				position = json.getJSONObject("arc").getInt("dataIndex");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
