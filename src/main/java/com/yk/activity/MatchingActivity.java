/*
 * Sends one command taken from the launch intent over and over, with a wait animation, until the
 * screen is destroyed. matchOrCancel chooses the repeat interval, the note text and whether the
 * confirm button shows, and type 1 selects the light texts while other values select the socket
 * ones. Confirming finishes with result 9; back finishes without setting a result.
 */
package com.yk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class MatchingActivity extends Activity {
	TextView rightTextView, titleTextView, noteTextView;
	ImageView waitImageView;
	MyApplication app;
	Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (MyApplication) getApplication();
		setContentView(R.layout.activity_matching);
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		cmd = intent.getStringExtra("cmd");
		// When the extras are absent, type defaults to 1 and matchOrCancel to true.
		type = intent.getIntExtra("type", 1);
		matchOrCancel = intent.getBooleanExtra("matchOrCancel", true);
		System.out.println("type = " + type);
		init();
		initValue();
	}

	/**
	 * 初始化控件
	 */
	private void init() {
		noteTextView = (TextView) findViewById(R.id.noteTextView);
		TextView backTextView = (TextView) findViewById(R.id.backTextView);
		backTextView.setOnClickListener(onClickListener);
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		rightTextView = (TextView) findViewById(R.id.rightTextView);
		rightTextView.setText("确定匹配");
		rightTextView.setOnClickListener(onClickListener);
		waitImageView = (ImageView) findViewById(R.id.waitImageView);
		waitImageView.setBackgroundResource(R.drawable.animation_wait);

	}

	/**
	 * 初始化数据
	 */
	private void initValue() {
		if (matchOrCancel) {
			// Matching repeats the command every second. Clearing a match repeats it every 300 ms.
			spanTime = 1000;
			rightTextView.setVisibility(View.VISIBLE);
			if (type == 1) {
				noteTextView.setText(R.string.light_match);
			} else {
				noteTextView.setText(R.string.socket_match);
			}
		} else {
			spanTime = 300;
			noteTextView.setText("");
			rightTextView.setVisibility(View.GONE);
			if (type == 1) {
				noteTextView.setText(R.string.clear_light_match);
			} else {
				noteTextView.setText(R.string.clear_socket_match);
			}
		}

		titleTextView.setText(title);
		// With no cmd extra nothing is sent and the animation is not started.
		if (cmd != null) {
			sendCmd(cmd);
			AnimationDrawable animationDrawable = (AnimationDrawable) waitImageView
					.getBackground();
			animationDrawable.start();
		}
	}

	/**
	 * initValue always replaces this with 1000 or 300 before sendCmd reads it.
	 */
	int spanTime = 500;

	/**
	 * The first send comes after 500 ms, then one every spanTime. Sends run on the Timer thread,
	 * calling app.SendCmd directly, and stop only when onDestroy cancels the timer.
	 */
	private void sendCmd(final String cmd) {
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				System.out.println("匹配指令");
				app.SendCmd(cmd);
			}
		}, 500, spanTime);
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backTextView:
				finish();
				break;
			case R.id.rightTextView:
				// Result 9 is set only here, so the caller sees it only when the user confirms the
				// match.
				setResult(9);
				finish();
				break;
			}
		}
	};
	int type = 1;
	/**
	 * 匹配还是取消匹配，true是匹配，false是取消匹配
	 */
	boolean matchOrCancel = true;
	String title, cmd;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
		}
	}

}
