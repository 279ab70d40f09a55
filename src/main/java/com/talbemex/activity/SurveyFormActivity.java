/*
 * Shows a survey made of checkbox questions, taken from a string array resource, plus a free-text
 * field, and posts the answers to a survey server in the background. Submit turns the checked
 * boxes into a comma-separated list of 1-based question numbers. If that list and the text are
 * both empty it shows an alert; otherwise it starts SurveySubmitTask. The task sends the login
 * credentials, role, app version, device, the answer list and the text as form pairs, then shows a
 * toast and closes the screen once the result is delivered.
 */
package com.talbemex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrilin.orchid.activity.generic.MasterActivity;
import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.dataholder.ApplicationStateData;
import com.galrilin.orchid.errors.ConnectionException;
import com.galrilin.orchid.network.ServerConnector;
import com.galrilin.orchid.task.NetworkTask;
import com.galrilin.orchid.task.TaskResult;
import com.galrilin.orchid.utilities.AppLog;
import com.galrilin.orchid.utilities.DialogHelper;

import java.util.ArrayList;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SurveyFormActivity extends MasterActivity implements View.OnClickListener {

	private Button submitButton;
	private ArrayList<CheckBox> checkBoxes;
	private EditText otherText;
	private Button cancelButton;
	private String[] questions;


	/**
	 * An inner class, so it can read the enclosing activity's otherText and appState and call its
	 * finish.
	 */
	public final class SurveySubmitTask extends NetworkTask<Activity> {
		String result3 = "";

		public SurveySubmitTask(Activity context1, String value) {
			super(context1);
			this.result3 = value;
		}

		@Override
		protected final TaskResult runInBackground(Map<String, Object> param) {
			TaskResult t;
			ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
			Login login1 = ApplicationStateData.getInstance().getLogin();
			list.add(new BasicNameValuePair("email", login1.getUserName()));
			list.add(new BasicNameValuePair("password", login1.getPassword()));
			list.add(new BasicNameValuePair("account", login1.getAccount()));
			list.add(new BasicNameValuePair("action", "submitSurveyForm"));
			list.add(new BasicNameValuePair("role", login1.getUserRoleInternalId()));
			list.add(new BasicNameValuePair("version", SurveyFormActivity.this.appState.getVersionName()));
			list.add(new BasicNameValuePair("device", "Android"));
			list.add(new BasicNameValuePair("result", this.result3));
			list.add(new BasicNameValuePair("other", SurveyFormActivity.this.otherText.getText().toString()));
			String server = "https://survey.example/live_3_4/index.php?";
			try {

				String response = ServerConnector.getInstance().post(server, list);
				if (response != null) {
					t = new TaskResult(true, null, null);
					AppLog.debug("SurveyFormActivity", "server response received");
				}
				else {
					t = null;
				}
			}
			catch (ConnectionException e) {
				t = new TaskResult("Connection with Server Dropped. Please try again later.");
				AppLog.debug("SurveyFormActivity", "ServerException:" + e.getMessage());

			}
			return t;

		}

		@Override
		protected final void onDelivered(TaskResult localPayload) {
			// Runs on delivery of the result and closes the form after the toast.
			super.onDelivered(localPayload);
			AppLog.debug("SurveyFormActivity", "OnServerSuccess");
			Toast.makeText(SurveyFormActivity.this.getApplicationContext(), "submitted", Toast.LENGTH_LONG).show();

			SurveyFormActivity.this.finish();

		}

		@Override
		protected final void setMessage(String string) {
			super.setMessage(string);
		}

	}

	public SurveyFormActivity() {
		super(false);
	}

	@Override
	public final void onSessionReady(Bundle savedInstanceState) {
		setContentView(R.layout.survey_form_layout);
		LinearLayout view = (LinearLayout) findViewById(R.id.innerSurveyCheckboxLayout);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(2, 5, 2, 5);
		this.checkBoxes = new ArrayList<CheckBox>();
		this.questions = this.getResources().getStringArray(R.array.survey_questions);
		// One row per question, in resource order, so index i of checkBoxes matches question i.
		for (int i = 0; i < this.questions.length; i++) {
			View tmpLayout = getLayoutInflater().inflate(R.layout.check_textview, null);
			TextView tmpView = (TextView) tmpLayout.findViewById(R.id.textview);
			CheckBox tmpCheckBox = (CheckBox) tmpLayout.findViewById(R.id.checkbox);
			tmpView.setText(this.questions[i]);
			tmpCheckBox.setChecked(false);

			tmpLayout.setLayoutParams(params);
			// onClick reacts only to the two buttons, so clicking a checkbox just toggles it.
			tmpCheckBox.setOnClickListener(this);
			view.addView(tmpLayout);
			this.checkBoxes.add(tmpCheckBox);

		}
		this.otherText = (EditText) findViewById(R.id.otherText);
		this.submitButton = (Button) findViewById(R.id.submitBtn);
		this.submitButton.setOnClickListener(this);

		this.cancelButton = (Button) findViewById(R.id.cancelBtn);
		this.cancelButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view == this.submitButton) {
			String result = "";
			for (int i = 0; i < this.checkBoxes.size(); i++) {
				if (this.checkBoxes.get(i).isChecked()) {
					// For example, with boxes 1 and 3 checked this builds "1,3,", and the trailing
					// comma is then cut to give "1,3".
					result += (i + 1) + ",";
				}
			}
			if (result.endsWith(",")) {
				int len = result.length();

				result = result.substring(0, len - 1);
			}
			AppLog.info("Survey Form", "Result = " + result);
			// The form is submitted when at least one box is checked or the text field is not
			// empty.
			if (result.equals("") && this.otherText.getText().toString().equals("")) {
				DialogHelper.showAlert(this, "Please fill the form before submitting.");
			}
			else {
				new SurveySubmitTask(this, result).start();
			}
		}
		else if (view == this.cancelButton) {
			SurveyFormActivity.this.finish();
		}

	}

}
