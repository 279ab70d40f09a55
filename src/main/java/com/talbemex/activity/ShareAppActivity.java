/*
 * Composes and sends a mail recommending the app. onSessionReady inflates the layout, prefills the
 * message with a store link built from the package name, and wires three buttons to this activity.
 * onClick tells the buttons apart by identity: one opens the recipient picker, one checks the
 * recipients and starts ShareAppMailTask, and one closes the screen. onActivityResult merges the
 * picked addresses into the recipients field, and onItemPicked is the task's success callback.
 */
package com.talbemex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.galrilin.orchid.activity.generic.ItemPickListener;
import com.galrilin.orchid.activity.generic.MasterActivity;
import com.galrilin.orchid.googlecalendar.ShareAppMailTask;
import com.galrilin.orchid.task.TaskResult;
import com.galrilin.orchid.utilities.AppLog;
import com.galrilin.orchid.utilities.DialogHelper;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Share-app screen: the recipients are typed or picked through AddRecepientsActivity (phone
 * contacts or company employees), then the mail is sent through ShareAppMailTask.
 */
public class ShareAppActivity extends MasterActivity implements View.OnClickListener, ItemPickListener {

	/**
	 * Request code for the picker. onActivityResult accepts only results carrying this code.
	 */
	private static final int PICK_RECIPIENTS = 1;

	private EditText recipientsText;
	private EditText subjectText;
	private EditText messageText;
	private Button addRecipientsButton;
	private Button sendButton;
	private Button cancelButton;

	public ShareAppActivity() {
		super(false);
	}

	@Override
	public final void onSessionReady(Bundle savedInstanceState) {
		setContentView(R.layout.share_app_layout);

		this.recipientsText = (EditText) findViewById(R.id.recipientsText);
		this.subjectText = (EditText) findViewById(R.id.subjectText);
		this.messageText = (EditText) findViewById(R.id.messageText);
		// The link ends with getPackageName(), so it always points at the installed app's own
		// store page.
		this.messageText.setText("I use this CRM app on my Android phone, have a look: https://play.google.com/store/apps/details?id="
				+ getPackageName());

		this.addRecipientsButton = (Button) findViewById(R.id.addRecipientsBtn);
		this.addRecipientsButton.setOnClickListener(this);
		this.sendButton = (Button) findViewById(R.id.sendBtn);
		this.sendButton.setOnClickListener(this);
		this.cancelButton = (Button) findViewById(R.id.cancelBtn);
		this.cancelButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view == this.addRecipientsButton) {
			// The addresses already entered are ticked in the picker.
			Intent intent = new Intent(this, AddRecepientsActivity.class);
			intent.putExtra("selectedContacts", this.recipientsText.getText().toString());
			startActivityForResult(intent, PICK_RECIPIENTS);
		}
		else if (view == this.sendButton) {
			String recipients = this.recipientsText.getText().toString().trim();
			// The text is trimmed first, so a field holding only spaces counts as empty. Subject
			// and message are not checked.
			if (recipients.equals("")) {
				DialogHelper.showAlert(this, "Please add at least one recipient.");
			}
			else {
				AppLog.info("ShareApp", "Sending mail to " + recipients);
				// This activity is passed twice: once as the context, and once as the
				// ItemPickListener whose onItemPicked runs after the mail goes out.
				new ShareAppMailTask<ShareAppActivity>(this, this, "Sending Mail ...", this.messageText.getText().toString(),
						this.subjectText.getText().toString(), recipients).start();
			}
		}
		else if (view == this.cancelButton) {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picker returns the ticked addresses as one comma-separated string; typed ones stay beside them.
		if (requestCode == PICK_RECIPIENTS && resultCode == RESULT_OK && data != null) {
			Set<String> recipients = new LinkedHashSet<String>();
			for (String address : (this.recipientsText.getText() + "," + data.getStringExtra("selectedContactsList")).split(",")) {
				// Blank pieces, from an empty field or stray commas, are dropped.
				if (address.trim().length() > 0) {
					recipients.add(address.trim());
				}
			}
			this.recipientsText.setText(TextUtils.join(", ", recipients));
		}
	}

	/**
	 * Reached only when the mail was sent; failures are shown by the task's error dialog.
	 */
	@Override
	public void onItemPicked(TaskResult result) {
		Toast.makeText(getApplicationContext(), "Mail sent", Toast.LENGTH_LONG).show();
		finish();
	}

	@Override
	public void onTextPicked(String value) { }
}
