/*
 * Static helpers that show the app's dialogs, notifications and toasts and read checked list rows.
 * Plain messages go through createDialog, which builds a non-cancelable dialog with a single OK
 * button and catches BadTokenException. Confirmations go through createConfirmDialog, which adds
 * up to three buttons. showMessageInternal shows a dialog only when the context is a Resumable in
 * the foreground; otherwise it posts a notification and runs the follow-up steps straight away.
 * Many entry points return null when the context is null.
 */
package com.galrilin.orchid.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galrilin.orchid.activity.generic.Resumable;
import com.galrilin.orchid.beans.ViewHolder;
import com.galrilin.orchid.dataholder.ApplicationStateData;
import com.talbemex.activity.NotificationRestoreDummyActivity;
import com.talbemex.activity.R;

import java.util.ArrayList;
import java.util.List;

public abstract class DialogHelper {
	/**
	 * Full-screen input dialog built from the full_screen_alert_dialog layout. onCreate copies
	 * title, message and maxLength into the views, so they must be set before the dialog is first
	 * shown.
	 */
	public static final class InputDialog extends Dialog {
		/**
		 * When the dialog is closed by a button or the back key, exactly one of these methods is
		 * called: onConfirm for OK, and onCancel for Cancel or back.
		 */
		public static interface InputCallback {
			void onConfirm(String value);
			void onCancel();
		}

		private String message,title;
		/**
		 * A value of -1 leaves the input unlimited; any other value becomes a LengthFilter on the
		 * field in onCreate.
		 */
		private int maxLength;
		
		private TextView titleView;
		private EditText inputField;
		private Button okButton, cancelButton;
		private InputCallback callback;
		private Context context;
		
		@Override
	    public void onBackPressed() {
			super.onBackPressed();
			if (callback != null) 
			{
				inputField.getText().toString();
				callback.onCancel();
			}
		}
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.full_screen_alert_dialog);
			okButton = (Button) this.findViewById(R.id.buttonOK);
			cancelButton =(Button) this.findViewById(R.id.buttonCancel);
			inputField = (EditText) this.findViewById(R.id.dialogEditTextArea);			
			titleView = (TextView) this.findViewById(R.id.alertTitle);			
			titleView.setText(title);
			inputField.setText(message);
			// For example, maxLength 140 stops typing or pasting beyond 140 characters, while -1
			// skips the filter.
			if (maxLength!=-1){
				inputField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
			}
			okButton.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					// The text is read and the soft keyboard hidden before dismiss(), and the
					// saved value is then passed to the callback.
					String value = inputField.getText().toString();
					InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
					dismiss();
					if (callback!=null){
						callback.onConfirm(value);	
					}
				}
			});
			
			cancelButton.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					// This mirrors the OK handler, but the callback gets onCancel and the typed
					// text is dropped.
					String value = inputField.getText().toString();
					InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
					dismiss();
					if (callback!=null){
						callback.onCancel();	
					}
				}
			});
		}

		
		protected InputDialog(Context context) {
			// The buttons hide the keyboard through this context.
			super(context);
			this.context = context;
		}
		
		
		
			
	}
	/**
	 * Class.toString gives "class " followed by the fully qualified name, and that string is used
	 * as the log tag.
	 */
	private static final String logTag = DialogHelper.class
			.toString();

	/**
	 * The Yes button finishes the activity. The No listener is a no-op, so No only closes the
	 * dialog.
	 */
	public static AlertDialog showFinishDialog(final Activity activity,
			String message) {
		AlertDialog alertDialog = showDialogWithButtons(
				activity,
				message,
				TextHelper
						.getString2(activity,R.string.textYes),
				TextHelper
						.getString2(activity,R.string.textNo),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				}, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		return alertDialog;
	}

	/**
	 * Only Yes runs the given action. No gets an empty listener, because createConfirmDialog would
	 * drop a button whose listener is null.
	 */
	public static AlertDialog showConfirmDialog(Activity activity,
			String message, DialogInterface.OnClickListener onYesAction) {
		AlertDialog alertDialog = showDialogWithButtons(
				activity,
				message,
				TextHelper
						.getString2(activity,R.string.textYes),
				TextHelper
						.getString2(activity,R.string.textNo),
				onYesAction, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		return alertDialog;
	}

	/**
	 * This passes null for the neutral button name and listener, so the dialog has at most two
	 * buttons.
	 */
	private static AlertDialog showDialogWithButtons(Activity activity,
			String message, String positiveButtonName,
			String negativeButtonName,
			DialogInterface.OnClickListener onPositiveButtonClickAction,
			DialogInterface.OnClickListener onNegativeButtonClickAction) {
		AlertDialog alertDialog = createConfirmDialog(activity, message,
				positiveButtonName, negativeButtonName, null,
				onPositiveButtonClickAction, onNegativeButtonClickAction, null);
		return alertDialog;
	}

	/**
	 * A button is added only when both its label and its listener are non-null. For example, a
	 * null neutral listener gives a two-button dialog. There is no BadTokenException handling
	 * here, unlike createDialog.
	 */
	public static AlertDialog createConfirmDialog(Activity activity,
			String message, String positiveButtonName,
			String negativeButtonName, String neutralButtonName,
			DialogInterface.OnClickListener onPositiveButtonClickAction,
			DialogInterface.OnClickListener onNegativeButtonClickAction,
			DialogInterface.OnClickListener onNeutralButtonClickAction) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity)
				.setTitle(R.string.textConfirmationTitle)
				.setMessage(message);

		// Each button gets the listener given for it, and the fixed confirmation title is set
		// above.
		if (positiveButtonName != null && onPositiveButtonClickAction != null)
			alertDialog.setPositiveButton(positiveButtonName,
					onPositiveButtonClickAction);
		if (negativeButtonName != null && onNegativeButtonClickAction != null)
			alertDialog.setNegativeButton(negativeButtonName,
					onNegativeButtonClickAction);
		if (neutralButtonName != null && onNeutralButtonClickAction != null)
			alertDialog.setNeutralButton(neutralButtonName,
					onNeutralButtonClickAction);

		// Builder.show() creates the dialog and shows it in one step, and that dialog is returned.
		return alertDialog.show();
	}

	/**
	 * Shows a dialog with only an OK button and a no-op action; it returns null if the context is
	 * null or the dialog cannot be shown.
	 */
	public static AlertDialog showAlert(Context context, String message) {
		return createDialog(context, null, message, null);
	}

	/**
	 * Tapping OK finishes the activity, because showDialogThenFinish is called with no extra
	 * listener.
	 */
	public static AlertDialog showErrorDialog(Activity activity,
			String errorMessage) {
		return showDialogThenFinish(activity, errorMessage, null);
	}

	public static AlertDialog showDialog(Context context, String message,
			DialogInterface.OnClickListener onOKClick) {
		return createDialog(context, null, message, onOKClick);
	}

	/**
	 * Builds a multi-line input dialog with the Builder, setting no extra cancel handling. A null
	 * maxLength means no length limit. callback must be non-null, because both button handlers
	 * call it directly. Closing the dialog with back or an outside touch calls neither callback
	 * method. Returns null when the context is null.
	 */
	public static AlertDialog showInputDialog(final Context context, String title, String text, final InputDialog.InputCallback callback,Integer maxLength){
		AlertDialog alertDialog= null;
		if (context !=null) {
			AlertDialog.Builder alert = new AlertDialog.Builder(context);
	
			alert.setTitle(title);
			
			final EditText input = new EditText(context);
			if (maxLength!=null)
				input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
			input.setMinLines(3);
			// The multi-line flag lets Enter insert a newline rather than submit, and
			// setMinLines(3) keeps the field at least three lines tall.
			input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			input.setText(text);
			input.setGravity(Gravity.TOP);
			input.setScrollbarFadingEnabled(true);
			alert.setView(input);
	
			alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					String value = input.getText().toString();
					callback.onConfirm(value);
				}
			});
	
			alert.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							String value = input.getText().toString();
							callback.onCancel();
						}
					});
	
			// Swallow the search key so it does not dismiss the dialog.
			alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// Only the first press of the search key is consumed. Repeat events return
					// false and go on to the default handling.
					if (keyCode == KeyEvent.KEYCODE_SEARCH
							&& event.getRepeatCount() == 0) {
						return true;
					}
					return false;
				}
			});
	
			alertDialog = alert.show();
		}
		return alertDialog;
	}
	
	/**
	 * OK first finishes the context if it is an Activity and then forwards the click to onOKClick.
	 * For a non-Activity context, the click is only forwarded.
	 */
	private static AlertDialog showDialogThenFinish(final Context context,
			String message, final DialogInterface.OnClickListener onOKClick) {
		AlertDialog alertDialog = null;
		if (context != null) {
			alertDialog = createDialog(context, null, message,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (context instanceof Activity)
								((Activity) context).finish();
							if (onOKClick != null)
								onOKClick.onClick(dialog, which);
						}
					});
		}
		return alertDialog;
	}

	/**
	 * The dialog is non-cancelable, so OK is the only way to close it. A null or empty title
	 * leaves it untitled, and a null onOkClick is replaced by a no-op. If the context's window can
	 * no longer host a dialog, BadTokenException is logged and null is returned.
	 */
	private static AlertDialog createDialog(Context context, String title,
			String message, DialogInterface.OnClickListener onOkClick) {
		AlertDialog alertDialog = null;
		try {
			if (context != null) {
				AlertDialog.Builder alertDialogBuilder = (new AlertDialog.Builder(
						context));
				alertDialog = alertDialogBuilder.create();
				alertDialog.setCancelable(false);
	
				if (title != null && title.length() > 0)
					alertDialog.setTitle(title);
	
				alertDialog.setMessage(message);
	
				// The two-argument setButton places this as the dialog's single positive button.
				alertDialog.setButton("OK",
						onOkClick == null ? new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
	
							}
						} : onOkClick);
	
				// Swallow the search key so it does not dismiss the dialog.
				alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_SEARCH
								&& event.getRepeatCount() == 0) {
	
							return true;
						}
						return false;
					}
				});
	
				alertDialog.show();
			}
		} catch (WindowManager.BadTokenException e) {
			AppLog.errorWithError(logTag, "Error showing dialog", e);
			alertDialog = null;
		}

		return alertDialog;
	}

	/**
	 * Tapping the notification opens NotificationRestoreDummyActivity without setting an action on
	 * the intent.
	 */
	public static Notification notifyMessage(Context context, String title,
			String message) {
		Intent intent = new Intent(context.getApplicationContext(),
				NotificationRestoreDummyActivity.class);
		return showNotification(context, title, message, false, intent);
	}

	/**
	 * This is the same as notifyMessage except that the intent gets ACTION_MAIN.
	 */
	public static Notification notifyMainMessage(Context context, String title,
			String message) {
		Intent intent = new Intent(context.getApplicationContext(),
				NotificationRestoreDummyActivity.class);
		return showNotification(context, title, message, true, intent);
	}

	/**
	 * Posts a notification whose title serves as both ticker and content title. Because the
	 * notification id is fixed at 1, each call replaces the previous notification. Returns null
	 * when the context is null.
	 */
	public static Notification showNotification(Context context, String title,
			String message, boolean isMainActivity, Intent intent) {
		Notification notification = null;
		if (context != null) {
			String ns = Context.NOTIFICATION_SERVICE;
			NotificationManager mNotificationManager = (NotificationManager) context
					.getSystemService(ns);

			int icon = R.drawable.nsdroid;
			CharSequence tickerText = title;
			long when = System.currentTimeMillis();

			CharSequence contentTitle = title;
			CharSequence contentText = message;

			// The intent passed in by the caller is changed in place.
			if (isMainActivity)
				intent.setAction(Intent.ACTION_MAIN);

			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and updates it with
			// this intent's extras. FLAG_ONE_SHOT lets it be sent only once.
			int flags = PendingIntent.FLAG_UPDATE_CURRENT
					| PendingIntent.FLAG_ONE_SHOT;

			PendingIntent contentIntent = PendingIntent.getActivity(
					context, 0, intent, flags);

			notification = new Notification.Builder(context).setSmallIcon(icon).setTicker(tickerText)
					.setWhen(when).setContentTitle(contentTitle).setContentText(contentText)
					.setContentIntent(contentIntent).build();
			// FLAG_AUTO_CANCEL removes the notification when it is tapped, and DEFAULT_LIGHTS uses
			// the system's default light pattern.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;

			notification.defaults |= Notification.DEFAULT_LIGHTS;
			mNotificationManager.notify(1, notification);
		}
		return notification;
	}

	public static Toast showToast(Context context, String message) {
		return makeToast(context, message, Toast.LENGTH_SHORT);
	}
	
	public static Toast showLongToast(Context context, String message) {
		return makeToast(context, message, Toast.LENGTH_LONG);
	}
	
	/**
	 * The toast is created and shown at once. A null context shows nothing and returns null.
	 */
	private static Toast makeToast(Context context, String message, int length) {
		Toast toast = null;

		if (context != null) {
			toast = Toast.makeText(context, message, length);
			toast.show();
		}

		return toast;
	}

	/**
	 * The container's tag must be a ViewHolder whose list holds only CheckBoxes, or the cast
	 * fails. The tags of the checked boxes are collected in list order. A missing ViewHolder gives
	 * an empty list. The cast to T is unchecked, so a wrong T fails only where the caller uses an
	 * element.
	 */
	public static <T> List<T> getCheckedTags(ViewGroup listView) {
		List<T> checkedTags = new ArrayList<T>();
		ViewHolder data = (ViewHolder) listView.getTag();
		if (data != null) {
			for (int p = 0; p < data.getList().size(); p++) {
				CheckBox ch = (CheckBox) data.getList().get(p);
				if (ch.isChecked()) {
					checkedTags.add((T) ch.getTag());
				}
			}
		}
		return checkedTags;
	}

	public static void showRateDialog(final Activity context) {
		AppLog.debug("RateApp", "show rate the app popup");
		// The prompt is shown in two cases: for NEVER_ASKED after at least 5 runs, or for
		// REMIND_ME_LATER once enough runs have passed since the stored count. The required gap is
		// 15 up to run 20, 20 up to run 40, and 30 after that. For example, run 18 with a stored
		// count of 2 gives a difference of 16, so the prompt shows. Run 30 with the same
		// difference of 16 falls short of 20, so it does not.
		ApplicationStateData.RateAppState rateAppState = ApplicationStateData.getInstance()
				.getRateAppState();
		long appRunCount = ApplicationStateData.getInstance().getPrefLong(
				"appRunCount");
		long shownLasttime = ApplicationStateData.getInstance().getPrefLong(
				"");
		long difference = appRunCount - shownLasttime;
		// ALREADY_RATED and DONT_ASK_AGAIN match neither branch, so these states never show the
		// prompt again.
		if ((rateAppState == ApplicationStateData.RateAppState.NEVER_ASKED && appRunCount >= 5)
				|| (rateAppState == ApplicationStateData.RateAppState.REMIND_ME_LATER && ((appRunCount <= 20 && difference >= 15)
						|| (appRunCount <= 40 && difference >= 20) || (appRunCount > 40 && difference >= 30)))) {
			final Dialog dialog = new Dialog(context);
			dialog.setTitle("Rate NSDroid");
			LayoutInflater inflater = context.getLayoutInflater();
			View rateView = inflater.inflate(R.layout.rate_the_app, null);

			Button rateApp = (Button) rateView.findViewById(R.id.btnRate);
			Button remindMeLater = (Button) rateView
					.findViewById(R.id.btnRemindMeLater);
			Button dontAskAgain = (Button) rateView
					.findViewById(R.id.btnDontAskAgain);

			rateApp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The state is set to ALREADY_RATED after rateApp, so this dialog is not
					// offered again.
					ApplicationStateData.getInstance().rateApp(context);
					ApplicationStateData.getInstance().setRateAppState(
							ApplicationStateData.RateAppState.ALREADY_RATED);
					dialog.dismiss();
				}
			});

			remindMeLater.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					ApplicationStateData.getInstance().setRateAppState(
							ApplicationStateData.RateAppState.REMIND_ME_LATER);
					dialog.dismiss();
				}
			});

			dontAskAgain.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ApplicationStateData.getInstance().setRateAppState(
							ApplicationStateData.RateAppState.DONT_ASK_AGAIN);
					dialog.dismiss();
				}
			});
			// The "don't ask again" button is hidden, so only Rate and Remind me later can be
			// pressed, although its listener stays attached.
			dontAskAgain.setVisibility(View.GONE);
			dialog.setContentView(rateView);
			// The dialog is non-cancelable, so back does not close it and one of the buttons must
			// be chosen.
			dialog.setCancelable(false);
			dialog.show();
		}
	}

	public static void showMessage(final Context context, String title,
			String message) {
		// Passes failed as false, so the activity is never finished by this path.
		showMessageInternal(context, title, message, false, null);
	}

	public static void showMessageWithListener(final Context context,
			String title, String message,
			DialogInterface.OnClickListener listener) {
		showMessageInternal(context, title, message, false, listener);
	}

	public static void showMessageWithFinish(final Context context,
			String title, String message, boolean failed) {
		// When failed is true, the activity is finished either after OK in the foreground or at
		// once in the background.
		showMessageInternal(context, title, message, failed, null);
	}

	// Shows a dialog when the screen is in the foreground, otherwise posts a notification.
	private static void showMessageInternal(final Context context,
			String title, String message, boolean failed,
			DialogInterface.OnClickListener listener) {
		// A null context does nothing. If the context is a Resumable in the foreground, a dialog
		// is shown. Otherwise a notification is posted, the Activity is finished at once if
		// failed, and the listener is invoked immediately with a null dialog and BUTTON_POSITIVE,
		// so listeners must accept a null dialog.
		if (context != null) {
			if (context instanceof Resumable) {
				Resumable resumable = (Resumable) context;
				if (resumable.isInForeground()) {
					if (failed)
						showDialogThenFinish(context, message, listener);
					else
						createDialog(context, null, message, listener);
				} else {
					notifyMessage(context, title, message);
					if (failed && context instanceof Activity)
						((Activity) context).finish();

					if (listener != null)
						listener.onClick(null, DialogInterface.BUTTON_POSITIVE);
				}
			} else {
				notifyMessage(context, title, message);
				if (failed && context instanceof Activity)
					((Activity) context).finish();

				if (listener != null)
					listener.onClick(null, DialogInterface.BUTTON_POSITIVE);
			}
		}
	}

	/**
	 * The same OK-only dialog as showAlert, but with a title; an empty title is skipped.
	 */
	public static AlertDialog showOkDialog(final Context context,
			String title, String message) {
		return createDialog(context, title, message, null);
	}
}
