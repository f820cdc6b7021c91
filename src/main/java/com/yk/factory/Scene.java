/*
 * Keeps each user's scenes as one JSON object in preferences under Sp.SP_CMD plus the user id,
 * where each scene name maps to an object from device key to integer status. getScene turns a
 * scene into ActionData rows using the MainData list from getAllActionData. deleteSceneAction
 * removes a row by its index, and runScene sends one command per device through
 * MyApplication.SendCmd. Row indexes line up only because getScene and deleteSceneAction walk the
 * same keys() order. The JSON methods print and swallow exceptions instead of throwing.
 */
package com.yk.factory;

import android.content.Context;

import com.yk.activity.MyApplication;
import com.yk.activity.R;
import com.yk.cmd.Cmd;
import com.yk.cmd.Const;
import com.yk.cmd.NativeCmd;
import com.yk.data.MainData;
import com.yk.unit.ActionData;
import com.yk.unit.Sp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class Scene {
	public static List<ActionData> getScene(int userId, Context context,
			String sceneName, List<MainData> mDatas, int arcPosition,
			int tvPosition, int stbPosition) {
		List<ActionData> actionDatas = new ArrayList<ActionData>();
		// With no saved value Sp.getSp returns "{}", which parses to an empty object, so a new
		// user gets an empty list rather than an error.
		String scene = Sp.getSp(context, Sp.SP_CMD + userId);
		System.out.println(scene);
		try {
			JSONObject jsonObject = new JSONObject(scene);
			if (jsonObject.opt(sceneName) != null) {
				JSONObject childJsonObject = jsonObject.getJSONObject(sceneName);
				Iterator it = childJsonObject.keys();
				while (it.hasNext()) {
					String key = it.next().toString();
					ActionData actionData = new ActionData();
					// Linear match of the JSON key against each MainData.sceneName; if nothing
					// matches, the row carries only its status.
					for (int i = 0; i < mDatas.size(); i++) {
						MainData mainData = mDatas.get(i);
						if (mainData.sceneName.equals(key)) {
							actionData.setName(mainData.text);
							actionData.setScenceImage(mainData.scenceImage);
							// Only these three device keys get a position; rows for the other
							// devices have none set here.
							if (key.equals("空调")) {
								actionData.setPosition(arcPosition);
							} else if (key.equals("电视")) {
								actionData.setPosition(tvPosition);
							} else if (key.equals("红外线盒子")) {
								actionData.setPosition(stbPosition);
							}
							break;
						}
					}
					actionData.setStatus(childJsonObject.getInt(key));
					actionDatas.add(actionData);
				}
				return actionDatas;
			}
		} catch (Exception e) {
			// A failure part way through, such as a non-integer status, lands here and the rows
			// collected so far are returned.
			e.printStackTrace();
		}
		return actionDatas;
	}

	public static void deleteSceneAction(int userId, Context context,
			String sceneName, int position) {
		String scene = Sp.getSp(context, Sp.SP_CMD + userId);
		System.out.println(scene);
		try {
			JSONObject jsonObject = new JSONObject(scene);
			if (jsonObject.opt(sceneName) != null) {
				JSONObject childJsonObject = jsonObject.getJSONObject(sceneName);
				Iterator it = childJsonObject.keys();
				// position counts entries in keys() order, so position 2 removes the third key; a
				// position past the end removes nothing, but the preference is still rewritten.
				int index = 0;
				while (it.hasNext()) {
					String key = it.next().toString();
					if (index == position) {
						childJsonObject.remove(key);
						break;
					}
					index++;
				}
				Sp.setSp(context, Sp.SP_CMD + userId, jsonObject.toString());
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void runScene(int userId, Context context, String sceneName,
			MyApplication myApplication, int stbPosition, int tvPosition,
			int arcPosition, NativeCmd nativeCmd) {
		// isReboot records that the scene has a "安防" entry and isIO holds its on/off status; both
		// are used only after the loop, so the security command always goes last, wherever its key
		// falls.
		boolean isReboot = false;
		boolean isIO = true;
		String scene = Sp.getSp(context, Sp.SP_CMD + userId);
		try {
			JSONObject jsonObject = new JSONObject(scene);
			if (jsonObject.opt(sceneName) != null) {
				JSONObject childJsonObject = jsonObject.getJSONObject(sceneName);
				Iterator it = childJsonObject.keys();
				while (it.hasNext()) {
					String key = it.next().toString();
					int status = childJsonObject.getInt(key);
					if (key.equals("智慧灯")) {
						if (status == Const.DEVICE_OFF) {
							myApplication
									.SendCmd("xcmd_req:98:cmd=t24tx,data=2F0000000000,");
						} else {
							myApplication
									.SendCmd("xcmd_req:98:cmd=t24tx,data=1F0000000000,");
						}
						// Waits 100 ms after the light command before the next send; the socket
						// branch does the same.
						Thread.sleep(100);
					} else if (key.equals("红外线盒子")) {
						// -1 means no position is known, so nothing is sent; for the box and the
						// TV the status is not consulted and the same command goes out either way.
						if (stbPosition != -1) {
							String powerResult = Cmd.getTVSTBCmd(Const.TYPE_STB,
									stbPosition, Const.STB_WAIT, nativeCmd);
							myApplication.SendCmd(powerResult);
						}
					} else if (key.equals("电视")) {
						if (tvPosition != -1) {
							String powerResult = Cmd.getTVSTBCmd(Const.TYPE_TV, tvPosition,
									Const.TV_POWER, nativeCmd);
							myApplication.SendCmd(powerResult);
						}
					} else if (key.equals("空调")) {
						if (arcPosition != -1) {
							if (status == Const.DEVICE_OFF) {
								String closeResult = Cmd.getArcCmd(arcPosition,
										Const.ARC_CLOSE, Const.ARC_POWER, Const.ARC_MODE_COLD);
								myApplication.SendCmd(closeResult);
							} else {
								String openResult = Cmd.getArcCmd(arcPosition,
										Const.ARC_OPEN, Const.ARC_POWER, Const.ARC_MODE_COLD);
								myApplication.SendCmd(openResult);
							}
						}
					} else if (key.equals("智能插座")) {
						if (status == Const.DEVICE_OFF) {
							myApplication
									.SendCmd("xcmd_req:98:cmd=t24tx,data=2E0000000000,");
						} else {
							myApplication
									.SendCmd("xcmd_req:98:cmd=t24tx,data=1E0000000000,");
						}
						Thread.sleep(100);
					} else if (key.equals("安防")) {
						isReboot = true;
						if (status == Const.DEVICE_OFF) {
							isIO = false;
						} else {
							isIO = true;
						}
					}
				}
				// Security is switched once: pin 29 mode 4 and stored state 1 when on, mode 1 and
				// state 0 when off.
				if (isReboot) {
					if (isIO) {
						myApplication
								.SendCmd("xcmd_req::cmd=setio,pin=29,mode=4");
						Thread.sleep(100);
						setSecurity(myApplication, context, 1);
					} else {
						myApplication
								.SendCmd("xcmd_req::cmd=setio,pin=29,mode=1");
						Thread.sleep(100);
						setSecurity(myApplication, context, 0);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置安防
	 */
	private static void setSecurity(MyApplication myApplication, Context context,
			int isON) {
		try {
			// Re-reads the stored JSON keyed by myApplication.userId, adds a top-level
			// "securitySCState" of 1 or 0 beside the scene objects, and saves it.
			String cmd = Sp.getSp(context, Sp.SP_CMD + myApplication.userId);
			JSONObject jsonObject = new JSONObject(cmd);
			jsonObject.put("securitySCState", isON);
			System.out.println(jsonObject.toString());
			cmd = jsonObject.toString();
			Sp.setSp(context, Sp.SP_CMD + myApplication.userId, cmd);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a fixed list of six entries. The last argument is the key stored in scene JSON, which
	 * getScene matches and runScene compares as literals, so renaming one breaks scenes that are
	 * already saved.
	 */
	public static List<MainData> getAllActionData(Context context) {
		List<MainData> mDatas = new ArrayList<MainData>();
		mDatas.add(new MainData(R.drawable.light, context.getString(R.string.light),
				context.getResources().getColor(R.color.light), "智慧灯"));
		mDatas.add(new MainData(R.drawable.box, context.getString(R.string.box),
				context.getResources().getColor(R.color.box), "红外线盒子"));
		mDatas.add(new MainData(R.drawable.tv, context.getString(R.string.tv),
				context.getResources().getColor(R.color.tv), "电视"));
		mDatas.add(new MainData(R.drawable.air_conditioning,
				context.getString(R.string.air_conditioning),
				context.getResources().getColor(R.color.air_conditioning), "空调"));
		mDatas.add(new MainData(R.drawable.socket, context.getString(R.string.socket),
				context.getResources().getColor(R.color.socket), "智能插座"));
		mDatas.add(new MainData(R.drawable.security, context.getString(R.string.security),
				context.getResources().getColor(R.color.security), "安防"));
		return mDatas;
	}
}
