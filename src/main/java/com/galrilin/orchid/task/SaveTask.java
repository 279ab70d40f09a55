/*
 * Network task preset for saving: error and progress dialogs are on, and the activity stays open
 * after an error.
 */
package com.galrilin.orchid.task;

import android.content.Context;

public abstract class SaveTask<T extends Context> extends NetworkTask<T> {

    public SaveTask(final T context) {
        super(context, false, "NSDroid is saving the record ...");
    }

}
