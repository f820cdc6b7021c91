/*
 * Steps through a group of candidate remote-control codes for the device type passed as "key",
 * sending one code per step so the user can find one that works, then records the chosen code.
 * initValue picks groupArray from the launch extras. The shared nowTypeIndex starts at -1, meaning
 * nothing has been sent, and selects element nowTypeIndex + 1. The start button advances it on a
 * Timer every 1.5 s, while previous, next and repeat move or resend by hand; each path calls
 * getCmd for the current index. Saving stores brand, step and code position as JSON, then finishes
 * with a result code.
 */
package com.yk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.yk.cmd.ArcInfo;
import com.yk.cmd.Cmd;
import com.yk.cmd.Const;
import com.yk.cmd.NativeCmd;
import com.yk.cmd.StbInfo;
import com.yk.unit.Sp;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class MatchKnownActivity extends Activity {
	TextView rightTextView, noteTextView;
	Button startButton, previousButton, nextButton, repeatButton;
	ProgressBar cmdProgressBar;
	MyApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (MyApplication) getApplication();
		app.resartSocket();
		setContentView(R.layout.activity_match_known);
		init();
		initValue();
		// Runs once after initValue, while nowTypeIndex is still -1, so only start and next can be
		// pressed until a code has been sent.
		getButtonStatus();
	}

	private void init() {
		((TextView) findViewById(R.id.titleTextView)).setText("匹配已知码");
		TextView backTextView = (TextView) findViewById(R.id.backTextView);
		backTextView.setOnClickListener(onClickListener);
		noteTextView = (TextView) findViewById(R.id.noteTextView);

		rightTextView = (TextView) findViewById(R.id.rightTextView);
		rightTextView.setText("保存");
		rightTextView.setOnClickListener(onClickListener);

		startButton = (Button) findViewById(R.id.startButton);
		startButton.setOnClickListener(onClickListener);
		previousButton = (Button) findViewById(R.id.previousButton);
		previousButton.setOnClickListener(onClickListener);
		nextButton = (Button) findViewById(R.id.nextButton);
		nextButton.setOnClickListener(onClickListener);
		repeatButton = (Button) findViewById(R.id.repeatButton);
		repeatButton.setOnClickListener(onClickListener);

		cmdProgressBar = (ProgressBar) findViewById(R.id.cmdProgressBar);

	}

	/**
	 * -1 means no code sent yet. Otherwise it is the 0-based step, whose code position is
	 * groupArray[nowTypeIndex + 1] because element 0 holds the count.
	 */
	int nowTypeIndex = -1;
	int[] groupArray;
	int totalType;
	int Key = Const.TYPE_AIR;
	int index;

	// 1 arc 2 tv 3 机顶盒
	private void initValue() {
		Key = getIntent().getIntExtra("key", Const.TYPE_AIR);
		index = getIntent().getIntExtra("index", 0);
		if (Key == Const.TYPE_AIR) {
			noteTextView.setText(R.string.arc_match);
			groupArray = ArcInfo.arc[index];
		} else if (Key == Const.TYPE_TV) {
			noteTextView.setText(R.string.tv_match);
			groupArray = nativeCmd.getGroup(Key, index);
		} else if (Key == Const.TYPE_STB) {
			noteTextView.setText(R.string.stb_match);
			groupArray = StbInfo.remote_stb_info[index];
		}
		// Element 0 is the number of codes. With a count of 0, the progress bar keeps its default
		// max and isAddOne never allows a step.
		totalType = groupArray[0];
		if (totalType > 0) {
			cmdProgressBar.setMax(totalType);
		}
	}

	private void getButtonStatus() {
		if (nowTypeIndex == -1) {
			startButton.setEnabled(true);
			nextButton.setEnabled(true);
			previousButton.setEnabled(false);
			repeatButton.setEnabled(false);
		}
	}

	/**
	 * The temperature-independent arguments are fixed: open, power and cold mode. Any exception,
	 * including an index past the group, is only printed, so nothing is sent and the progress bar
	 * stays as it was.
	 */
	private void setArcCmd() {
		try {
			String result = Cmd.getArcCmd(groupArray[nowTypeIndex + 1],
					Const.ARC_OPEN, Const.ARC_POWER, Const.ARC_MODE_COLD);
			app.SendCmd(result);
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Progress shows the 1-based step. For example, nowTypeIndex 2 sets progress 3
					// and the label 重发第3条指令.
					cmdProgressBar.setProgress(nowTypeIndex + 1);
					repeatButton.setText("重发第" + (nowTypeIndex + 1) + "条指令");
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * position is the code entry from the group and buttonPosition is the key to send. Exceptions
	 * are not caught here and reach the try in getCmd.
	 */
	private void setCmd(int position, int buttonPosition) {
		System.out.println("--------");
		String result = Cmd.getTVSTBCmd(Key, position, buttonPosition,
				nativeCmd);
		app.SendCmd(result);
		handler.post(new Runnable() {
			@Override
			public void run() {
				cmdProgressBar.setProgress(nowTypeIndex + 1);
				repeatButton.setText("重发第" + (nowTypeIndex + 1) + "条指令");
			}
		});
	}

	NativeCmd nativeCmd = new NativeCmd();

	/**
	 * 获取指令
	 */
	private void getCmd() {
		// The air type sends a power-on code, while TV and set-top box both test the volume-plus
		// key.
		if (Key == Const.TYPE_AIR) {
			setArcCmd();
		} else if (Key == Const.TYPE_TV) {
			try {
				int position = groupArray[nowTypeIndex + 1];
				setCmd(position, Const.TV_VOL_PLUS);
				handler.post(new Runnable() {
					@Override
					public void run() {
						cmdProgressBar.setProgress(nowTypeIndex + 1);
						repeatButton.setText("重发第" + (nowTypeIndex + 1) + "条指令");
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (Key == Const.TYPE_STB) {
			try {
				int position = groupArray[nowTypeIndex + 1];
				setCmd(position, Const.STB_VOL_PLUS);
				handler.post(new Runnable() {
					@Override
					public void run() {
						cmdProgressBar.setProgress(nowTypeIndex + 1);
						repeatButton.setText("重发第" + (nowTypeIndex + 1) + "条指令");
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The first tick comes 1.5 s after start, then one every 1.5 s. A fresh Timer is made on each
	 * start, and pausing cancels it.
	 */
	private void sendCmdAutomatic() {
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer thread; each step is posted to the UI thread, where a pause has
				// already cleared isPaly, so a cancelled task neither advances nor sends. Once the
				// last code has been sent, the timer cancels itself, but isPaly stays true and the
				// button still reads 暂停.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (!isPaly) {
							return;
						}
						if (isAddOne(nowTypeIndex)) {
							nowTypeIndex++;
							getCmd();
						} else {
							if (timer != null) {
								timer.cancel();
							}
						}
					}
				});
			}
		}, 1500, 1500);
	}

	/**
	 * 点击事件
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.startButton:

				// Pausing cancels the timer and re-enables the manual buttons and save, which stay
				// disabled while auto-sending so the index changes in only one way at a time.
				if (isPaly) {
					startButton.setText("开始");
					timer.cancel();
					previousButton.setEnabled(true);
					nextButton.setEnabled(true);
					repeatButton.setEnabled(true);
					rightTextView.setEnabled(true);
				} else {
					sendCmdAutomatic();
					startButton.setText("暂停");
					previousButton.setEnabled(false);
					nextButton.setEnabled(false);
					repeatButton.setEnabled(false);
					rightTextView.setEnabled(false);
				}
				// Flipped after the branch, so each branch tests the state from before the press.
				isPaly = isPaly ? false : true;
				break;
			case R.id.repeatButton:
				getCmd();
				break;
			case R.id.previousButton:
				// From step 1 this moves to step 0 but leaves previous enabled. Only the next
				// press, finding no lower step, disables it.
				if (isLessOne(nowTypeIndex)) {
					nowTypeIndex--;
					getCmd();
					repeatButton.setText("重发第" + (nowTypeIndex + 1) + "条指令");
				} else {
					previousButton.setEnabled(false);
				}
				nextButton.setEnabled(true);
				break;
			case R.id.nextButton:
				// At the last step the index stays put and next is disabled. For example, with
				// totalType 3 and index 2, 3 < 3 fails.
				if (isAddOne(nowTypeIndex)) {
					nowTypeIndex++;
					getCmd();
				} else {
					nextButton.setEnabled(false);
				}
				// Step 0 has nothing before it, and any step of 0 or more has a code to resend.
				if (nowTypeIndex == 0) {
					previousButton.setEnabled(false);
				} else {
					previousButton.setEnabled(true);
				}
				if (nowTypeIndex >= 0) {
					repeatButton.setEnabled(true);
				}
				break;
			case R.id.backTextView:
				cancel();
				break;
			case R.id.rightTextView:
				showMatchDialog();
				break;
			}
		}
	};

	Timer timer;
	boolean isPaly = false;
	Handler handler = new Handler() {
	};

	/**
	 * 是否加1
	 */
	private boolean isAddOne(int nowIndex) {
		// Indices run from -1 to totalType - 1. With totalType 3, steps go -1→0→1→2 and stop
		// there.
		if (nowIndex + 1 < totalType) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 是否减1
	 */
	private boolean isLessOne(int nowIndex) {
		// The lowest reachable step is 0, so there is no way back to -1 once a code has been sent.
		if (nowIndex - 1 >= 0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes through cancel() and returns false instead of passing the key on.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			cancel();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	/**
	 * 显示匹配提示框
	 */
	private void showMatchDialog() {
		new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("您确定匹配这组指令")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						saveCmd();
						// Result code 77 tells the caller a code was chosen; cancel() returns 79
						// instead. With nothing sent the screen stays open.
						if (nowTypeIndex != -1) {
							setResult(Const.MATCH_SUCCESS);
							finish();
						}
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * 取消
	 */
	private void cancel() {
		setResult(Const.MATCH_CANCLEL);
		finish();
	}

	/**
	 * 保存匹配的指令
	 */
	private void saveCmd() {
		// With nothing sent, only a toast is shown and the dialog leaves the screen open.
		if (nowTypeIndex == -1) {
			Toast.makeText(getApplicationContext(), "没有匹配任何指令，不能保存", Toast.LENGTH_SHORT).show();
		} else {
			// productIndex is the 1-based step and dataIndex the code position. For example,
			// groupArray {3, 12, 40, 7} with nowTypeIndex 1 saves productIndex 2 and dataIndex 40.
			int position = groupArray[nowTypeIndex + 1];
			if (Key == Const.TYPE_AIR) {
				saveCmdSp("arc", index, nowTypeIndex + 1, position);
			} else if (Key == Const.TYPE_TV) {
				saveCmdSp("tv", index, nowTypeIndex + 1, position);
			} else if (Key == Const.TYPE_STB) {
				saveCmdSp("stb", index, nowTypeIndex + 1, position);
			}
		}
	}

	private void saveCmdSp(String key, int brandIndex, int productIndex,
			int dataIndex) {
		try {
			// The per-user key is "sp_cmd" followed by app.userId.
			String cmd = Sp.getSp(this, "sp_cmd" + app.userId);
			System.out.println("cmd = " + cmd);
			// If the stored string does not parse as JSON, the exception is printed and nothing is
			// saved, although the dialog still finishes the screen with success.
			JSONObject jsonObject = new JSONObject(cmd);
			JSONObject childJsonObject = new JSONObject();
			childJsonObject.put("brandIndex", brandIndex);
			childJsonObject.put("productIndex", productIndex);
			childJsonObject.put("dataIndex", dataIndex);
			// put replaces any earlier entry under the same type key, so each device type keeps
			// one saved code and entries for other types are left as they were.
			jsonObject.put(key, childJsonObject);
			Sp.setSp(this, "sp_cmd" + app.userId, jsonObject.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
