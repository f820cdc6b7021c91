/*
 * Sets up the title bar, with back finishing the screen and the right button hidden. The version
 * text is the app_version label followed by what GetSystem.getVersion gives for this package.
 */
package com.yk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.yk.unit.GetSystem;

/**
 * 关于: shows the app's version.
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		TextView backTextView = (TextView) findViewById(R.id.backTextView);
		backTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.titleTextView)).setText(R.string.about);
		findViewById(R.id.rightTextView).setVisibility(View.GONE);
		TextView versionTextView = (TextView) findViewById(R.id.versionTextView);
		// Label and version are joined with no separator, so any spacing must come from
		// app_version.
		versionTextView.setText(getString(R.string.app_version)
				+ GetSystem.getVersion(this, getPackageName()));
	}
}
