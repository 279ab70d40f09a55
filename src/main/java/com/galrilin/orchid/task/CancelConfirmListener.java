/*
 * Click handler used as the confirm action of the cancel dialog; it cancels the owning task.
 */
package com.galrilin.orchid.task;

import android.content.DialogInterface;

final class CancelConfirmListener implements DialogInterface.OnClickListener {
    final CancelListener listener;

    CancelConfirmListener(final CancelListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int i) {
        // With false the background thread is not interrupted; AsyncTask then calls onCancelled
        // instead of onPostExecute.
        listener.task.cancel(false);
    }
}
