/*
 * Click handler for the resume choice of the cancel dialog; it shows the progress dialog again,
 * because cancelling a dialog also dismisses it.
 */
package com.galrilin.orchid.task;

import android.content.DialogInterface;

final class ResumeProgressListener implements DialogInterface.OnClickListener {
    final CancelListener listener;

    ResumeProgressListener(final CancelListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int i) {
        listener.task.progressDialog.show();
    }
}
