package com.galrilin.orchid.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

public class PhoneCallBroadcastReceiver extends BroadcastReceiver {

	private Intent intent;
	private Context context;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		this.context = context;
		this.intent = intent;
		// The listener reports the call state, with the number, from here on.
		((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener,
				PhoneStateListener.LISTEN_CALL_STATE);
	}
	
	private final PhoneStateListener phoneStateListener = new PhoneStateListener() {
		@Override
		public final void onCallStateChanged(int state, String incomingNumber) {
			String status = "UNKNOWN";
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				status = "IDLE";
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				if (incomingNumber != null) {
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
