/*
 * Screen where the user types a reason for reporting a contact and sends it.
 */
package com.syvenia.wedate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.syvenia.common.util.Constants;

/** Reports the contact "friendid" to the server, with the reason that the user writes. */
public class ReportDetil extends Activity {
	private EditText reason;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_detil);
		reason = (EditText) findViewById(R.id.reason);
	}

	/**
	 * Handles the send button. The report is only queued on HttpConnService's worker, the screen
	 * closes at once, and a failed request is just logged.
	 */
	public void send(View v) {
		Intent intent = new Intent();
		intent.putExtra("userid", MyProfile.getInstance().user.getUserId());
		intent.putExtra("friendid", getIntent().getStringExtra("friendid"));
		intent.putExtra("reason", reason.getText().toString());
		HttpConnService.getInstance().startCommand(Constants.ReportAbuse, intent);
		finish();
	}
}
