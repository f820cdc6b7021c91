/*
 * Reads a new name from one text field. The title bar's back text closes the screen with no result
 * set. The save text trims the input, refuses an empty value with a toast, and otherwise ends the
 * screen with the name.
 */
package com.yk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 重命名: returns result 10 with extra "name" to MatchActivity.
 */
public class RenameActivity extends Activity {
	EditText nameEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_socket_rename);
		TextView backTextView = (TextView) findViewById(R.id.backTextView);
		backTextView.setOnClickListener(onClickListener);
		((TextView) findViewById(R.id.titleTextView)).setText(R.string.rename);
		TextView rightTextView = (TextView) findViewById(R.id.rightTextView);
		rightTextView.setText(R.string.save);
		rightTextView.setOnClickListener(onClickListener);
		nameEditText = (EditText) findViewById(R.id.nameEditText);
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backTextView:
				finish();
				break;
			case R.id.rightTextView:
				// Trimming makes input of only spaces count as empty, so "   " is refused just
				// like "".
				String name = nameEditText.getText().toString().trim();
				if (name.equals("")) {
					Toast.makeText(RenameActivity.this, R.string.rename_null,
							Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent();
					intent.putExtra("name", name);
					// Only this branch sets a result. Finishing through back leaves the platform's
					// default cancelled code, so the caller can tell the two outcomes apart by the
					// code.
					setResult(10, intent);
					finish();
				}
				break;
			default:
				break;
			}
		}
	};
}
