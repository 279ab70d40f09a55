/*
 * Runs when the task's progress dialog is cancelled and asks the user what to do. If the bound
 * context is an Activity, it builds a confirm dialog wired to cancel, resume and hide listeners
 * and stores it on the task, so onPostExecute can dismiss it if it is still showing.
 */
package com.galrilin.orchid.task;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.galrilin.orchid.utilities.DialogHelper;

final class CancelListener implements DialogInterface.OnCancelListener {

    final BaseTask task;
    final boolean useConfirm;
    final boolean showHideButton;
    final String message;

    /**
     * Both flags are set to true, so onCancel takes the confirm path and adds the Hide choice.
     */
    CancelListener(final BaseTask task, final String confirm_message) {
        this.task = task;
        this.useConfirm = true;
        this.showHideButton = true;
        this.message = confirm_message;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        if (useConfirm) {
            final Context context = task.getContext();

            // instanceof is false for null, so if the activity is gone no dialog is built and the
            // task keeps running.
            if (context instanceof Activity) {
                final CancelConfirmListener confirm = new CancelConfirmListener(this);
                final ResumeProgressListener resume = new ResumeProgressListener(this);
                final HideDialogListener hide = showHideButton ? new HideDialogListener(this) : null;
                final String hideMessage = showHideButton ? "Hide" : null;

                task.confirmDialog = DialogHelper.createConfirmDialog((Activity) context, message, "Yes", "No", hideMessage, confirm, resume, hide);
            }
        } else {
            task.cancel(false);
        }

    }
}
