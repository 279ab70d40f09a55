/*
 * Click handler for the Hide choice of the cancel dialog; it does nothing itself, so the task runs
 * on without its progress dialog.
 */
package com.galrilin.orchid.task;

import android.content.DialogInterface;

final class HideDialogListener implements DialogInterface.OnClickListener {

    final CancelListener listener;

    HideDialogListener(final CancelListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int i) {
    }
}
