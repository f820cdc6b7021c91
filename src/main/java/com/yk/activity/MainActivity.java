/*
 * Hosts the signed-in screen. Three tabs swap fragments inside ll_content, creating each one on
 * first use and afterwards only hiding and showing it, so each keeps its state while another tab
 * is shown. onCreate also starts the push service, installs a custom notification layout, tags the
 * install with the user id and opens device set-up when no mac is saved for that user. Logging out
 * from the settings fragment clears the saved session id and returns to the main login screen.
 */
package com.yk.activity;

import android.app.Notification;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.yk.unit.Sp;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity
{
	TextView tv_device, tv_scene, tv_personal_center;
	/**
	 * These stay null until their tab is first opened; hideFragments and the click methods take
	 * null to mean the fragment has not been added yet.
	 */
	FragmentHome fragmentHome;
	FragmentScene fragmentScene;
	FragmentSet fragmentSet;
	MyApplication app;

	View.OnClickListener onClickListener = new View.OnClickListener()
	{

		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.tv_device:
				clickDevice();
				break;
			case R.id.tv_scene:
				clickScene();
				break;
			case R.id.tv_personal_center:
				clickSet();
				break;
			}
		}
	};

	// Loads the native 'Cmd' library.
	static
	{
		System.loadLibrary("Cmd");
	}

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		app = (MyApplication) this.getApplication();
		init();

		// Home is added at once so the screen opens on the device tab; the other two fragments
		// wait for their first click.
		fragmentHome = new FragmentHome();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// Fragments restored after a recreation are dropped, so the screen starts again on its home tab.
		for (String tag : new String[] { "home", "scene", "set" })
			if (getSupportFragmentManager().findFragmentByTag(tag) != null)
				transaction.remove(getSupportFragmentManager().findFragmentByTag(tag));
		transaction.add(R.id.ll_content, fragmentHome, "home");
		transaction.commit();

		// 初始化推送相关
		PushManager.startWork(getApplicationContext(), 0, "YOUR_BAIDU_PUSH_API_KEY");

		Resources resource = this.getResources();
		String pkgName = this.getPackageName();

		// Layout and view ids are looked up by name at run time; getIdentifier returns 0 for a
		// name the package does not have.
		CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(getApplicationContext(), resource.getIdentifier("notification_custom_builder", "layout", pkgName), resource.getIdentifier("notification_icon", "id", pkgName),
				resource.getIdentifier("notification_title", "id", pkgName), resource.getIdentifier("notification_text", "id", pkgName));
		// Auto-cancel removes the notification when it is tapped; sound and vibration come from
		// the system defaults.
		cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);

		cBuilder.setNotificationDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);

		cBuilder.setStatusbarIcon(this.getApplicationInfo().icon);

		cBuilder.setLayoutDrawable(resource.getIdentifier("simple_notification_icon", "drawable", pkgName));

		PushManager.setNotificationBuilder(this, 1, cBuilder);
		List<String> tags = new ArrayList<String>();
		// The single tag is the user id the login screen stored in MyApplication, so userId 42
		// gives the tag "42".
		tags.add(String.valueOf(app.userId));
		PushManager.setTags(getApplicationContext(), tags);

		judgeDeviceIsSetUp();// 添加设备
		PushManager.listTags(getApplicationContext());
	}

	private void init()
	{
		tv_device = (TextView) findViewById(R.id.tv_device);
		tv_device.setOnClickListener(onClickListener);
		tv_scene = (TextView) findViewById(R.id.tv_scene);
		tv_scene.setOnClickListener(onClickListener);
		tv_personal_center = (TextView) findViewById(R.id.tv_personal_center);
		tv_personal_center.setOnClickListener(onClickListener);
	}

	private void clickDevice()
	{
		// Hiding every created fragment and then showing or adding the chosen one in a single
		// transaction leaves only that tab's fragment visible after commit.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		hideFragments(transaction);
		if (fragmentHome == null)
		{
			fragmentHome = new FragmentHome();
			transaction.add(R.id.ll_content, fragmentHome, "home");
			transaction.commit();
		} else
		{
			transaction.show(fragmentHome);
			transaction.commit();
		}

		setBackgroundNull();
		tv_device.setBackgroundResource(R.drawable.check);
	}

	private void clickScene()
	{
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		hideFragments(transaction);
		if (fragmentScene == null)
		{
			fragmentScene = new FragmentScene();
			transaction.add(R.id.ll_content, fragmentScene, "scene");
			transaction.commit();
		} else
		{
			transaction.show(fragmentScene);
			transaction.commit();
		}

		setBackgroundNull();
		tv_scene.setBackgroundResource(R.drawable.check);
	}

	private void clickSet()
	{
		
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		hideFragments(transaction);
		if (fragmentSet == null)
		{
			fragmentSet = new FragmentSet();
			// The logout listener is attached only when the settings fragment is first created,
			// because this activity then keeps that one instance.
			fragmentSet.setOnLogoutListener(new FragmentSet.OnLogoutListener()
			{
				
				@Override
				public void Logout()
				{
					startActivity(new Intent(MainActivity.this, LoginMasterActivity.class));
					// sp_userid -1 and sp_is_child false mark that no session is saved. sp_phone
					// and a remembered sp_pwd are kept, so the login form is still prefilled.
					Sp.setSp(MainActivity.this, "sp_userid", -1);
					Sp.setSp(MainActivity.this, "sp_is_child", false);
					finish();
				}
			});
			transaction.add(R.id.ll_content, fragmentSet, "set");
			transaction.commit();
		} else
		{
			transaction.show(fragmentSet);
			transaction.commit();
		}

		setBackgroundNull();
		tv_personal_center.setBackgroundResource(R.drawable.check);
	}

	/**
	 * Resource id 0 clears the background; each click method then sets the check drawable on its
	 * own label only.
	 */
	private void setBackgroundNull()
	{
		tv_device.setBackgroundResource(0);
		tv_scene.setBackgroundResource(0);
		tv_personal_center.setBackgroundResource(0);
	}

	/**
	 * Each null check skips a fragment that has not been created yet, since hide needs a fragment
	 * that was added.
	 */
	private void hideFragments(FragmentTransaction transaction)
	{
		if (fragmentHome != null)
		{
			transaction.hide(fragmentHome);
		}

		if (fragmentScene != null)
		{
			transaction.hide(fragmentScene);
		}

		if (fragmentSet != null)
		{
			transaction.hide(fragmentSet);
		}
	}

	private void judgeDeviceIsSetUp()
	{
		// Reads the mac the login screens saved under sp_mac plus the user id. Only the mac
		// decides the branch: null or empty opens SetXlwDeviceActivity above this screen.
		String mac = Sp.getStringSp(MainActivity.this, "sp_mac" + app.userId);
		String ip = Sp.getStringSp(MainActivity.this, "sp_ip" + app.userId);
		System.out.println("mac = " + mac);
		if (mac == null || mac.equals(""))
		{
			startActivity(new Intent(this, SetXlwDeviceActivity.class));
		}
	}
}
