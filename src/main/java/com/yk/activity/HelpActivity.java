/*
 * Sets up the title bar, with back finishing the screen, the right button hidden and the help
 * title; all content comes from activity_help.
 */
package com.yk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * 帮助: the help text is in the layout.
 */
public class HelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		TextView backTextView = (TextView) findViewById(R.id.backTextView);
		backTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.titleTextView)).setText(R.string.help);
		findViewById(R.id.rightTextView).setVisibility(View.GONE);
	}
}
