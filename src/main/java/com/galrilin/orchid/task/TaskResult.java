/*
 * Outcome of a task: a success flag, an optional message, a Bundle of serializable values, and a
 * separate flag that paged tasks set when another task stopped them. The string constructor always
 * builds a failure, and that message is the text of BaseTask's error dialog.
 */
package com.galrilin.orchid.task;

import android.os.Bundle;

import java.io.Serializable;

public class TaskResult implements Serializable {

    private boolean flag = false;
    private boolean success;
    private String message;
    private Bundle data;

    public TaskResult() {
        this(true, null, new Bundle());
    }

    public TaskResult(final boolean success) {
        this(success, null, new Bundle());
    }

    public TaskResult(final String message) {
        this(false, message, new Bundle());
    }

    public TaskResult(final boolean success, final String message, final Bundle bundle) {
        this.flag = false;
        this.success = success;
        this.message = message;
        this.data = bundle;
    }

    /**
     * Bundle.getSerializable returns null when the key is absent, so callers must handle null.
     */
    public final Serializable getValue(final String key) {
        return this.data.getSerializable(key);
    }

    public final boolean isFlag() {
        return flag;
    }

    public final void setFlag(final boolean flag) {
        this.flag = flag;
    }

    public final boolean isSuccess() {
        return success;
    }

    public final void setSuccess(final boolean success) {
        this.success = success;
    }

    public final String getMessage() {
        return message;
    }

    public final void setMessage(final String message) {
        this.message = message;
    }

    /**
     * Bundle.putAll copies every entry of r into this bundle, so for a key present in both, r's
     * value replaces this one.
     */
    public final void merge(final TaskResult r) {
        this.data.putAll(r.data);
    }

    public final void putValue(final String key, final Serializable value) {
        this.data.putSerializable(key, value);
    }
}
