/*
 * Immutable progress update sent through publishProgress. In onProgressUpdate, a progress of -1
 * leaves the bar unchanged and a null message leaves the text unchanged.
 */
package com.galrilin.orchid.task;

public final class TaskProgress {

    private int progress = -1;
    private String message = null;

    public TaskProgress(final int progress, final String message) {
        this.progress = progress;
        this.message = message;
    }

    public TaskProgress(final String message) {
        this(-1, message);
    }

    public final int getProgress() {
        return progress;
    }

    public final String getMessage() {
        return message;
    }
}
