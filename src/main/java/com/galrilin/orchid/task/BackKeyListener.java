/*
 * Key listener for the progress dialog that consumes the first press of the search key and leaves
 * every other key to normal dialog handling.
 */
package com.galrilin.orchid.task;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyListener implements DialogInterface.OnKeyListener {

    final BaseTask task;

    BackKeyListener(final BaseTask task) {
        this.task = task;
    }

    @Override
    public final boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
    }
}
