/*
 * Toasts and logs each call-state change: ringing shows the caller's number, and going off-hook
 * shows the dialled number from the latest broadcast. Each broadcast stores its context and intent
 * in static fields and registers one static listener. The listener reads those fields when the
 * telephony service calls it back, and it drops repeats of the last state it saw.
 */
package com.galrilin.orchid.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

public class PhoneCallBroadcastReceiver extends BroadcastReceiver {

	private static Intent intent;
	private static Context context;
	/**
	 * Starts at -1, which matches none of the TelephonyManager call states, so the first callback
	 * is never dropped.
	 */
	private static int lastState = -1;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// These are stored before registering because the listener reads them whenever it is
		// called back.
		PhoneCallBroadcastReceiver.context = context;
		PhoneCallBroadcastReceiver.intent = intent;
		// One listener serves every broadcast: registering it again replaces its registration. It
		// reports each change of call state once, with the number.
		((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener,
				PhoneStateListener.LISTEN_CALL_STATE);
	}
	
	private static final PhoneStateListener phoneStateListener = new PhoneStateListener() {
		@Override
		public final void onCallStateChanged(int state, String incomingNumber) {
			// Registering again reports the current state again; only a change is told.
			if (state == lastState) {
				return;
			}
			lastState = state;
			// Stays UNKNOWN for other states and when the number is null; in that case nothing is
			// toasted and the state is only logged.
			String status = "UNKNOWN";
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				status = "IDLE";
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				if (incomingNumber != null) {
					// A leading 00 or + counts as international, so +4412 and 004412 give an
					// International toast and 012345 gives a Local one.
					if (incomingNumber.startsWith("00")
							|| incomingNumber.startsWith("+")) {
						status = "International Call - Ringing ("
								+ incomingNumber + ")";
						Toast.makeText(context, status, Toast.LENGTH_LONG)
								.show();
					} else {
						status = "Local Call - Ringing (" + incomingNumber
								+ ")";
						Toast.makeText(context, status, Toast.LENGTH_LONG)
								.show();
					}
				}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				// The listener's own number argument is not used here; the number comes from the
				// intent of the most recent broadcast and is null when that broadcast had no such
				// extra.
				String outgoingNumber= intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
				if (outgoingNumber != null) {
					if (outgoingNumber.startsWith("00")
							|| outgoingNumber.startsWith("+")) {
						status = "International Call - Dialing ("
								+ outgoingNumber + ")";
						Toast.makeText(context, status, Toast.LENGTH_LONG)
								.show();
					} else {
						status = "Local Call - Dialing (" + outgoingNumber
								+ ")";
						Toast.makeText(context, status, Toast.LENGTH_LONG)
								.show();
					}
				}
				
				break;
			}

			Log.i(">>>Broadcast", "onCallStateChanged " + status);
			Log.i(">>>Broadcast", "onCallStateChanged " + state);

			super.onCallStateChanged(state, incomingNumber);
		}
	};
}
