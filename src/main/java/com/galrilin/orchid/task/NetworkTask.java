/*
 * Adds network handling to BaseTask. doTask first checks connectivity, then calls runInBackground
 * and turns a ConnectionException into a failed result; a ServiceException goes on to BaseTask's
 * handler. The UI-thread hooks are sealed and renamed: a success goes to onDelivered, the message
 * of a failure goes to setMessage, and every finished run goes to onCleanup.
 */
package com.galrilin.orchid.task;

import android.content.Context;

import com.galrilin.orchid.errors.ConnectionException;
import com.galrilin.orchid.errors.ServiceException;
import com.galrilin.orchid.utilities.AppLog;
import com.galrilin.orchid.utilities.ConnectivityChecker;

import java.util.Map;

public abstract class NetworkTask<T extends Context> extends BaseTask<T> {

    public NetworkTask(T context) {
        super(context);
    }

    public NetworkTask(final T context, final boolean finishOnClose, final String progressMessage) {
        super(context, finishOnClose, progressMessage);
    }

    public NetworkTask(final T context, final boolean showError, final boolean showProgress, final String progressTitle, final String progressMessage) {
        super(context, showError, showProgress, false, progressTitle, progressMessage);
    }

    public NetworkTask(final T context, final boolean showError, final boolean showProgress, final boolean finishOnClose) {
        super(context, showError, showProgress, finishOnClose);
    }

    @Override
    protected final TaskResult doTask(final Map<String, Object> params) throws ServiceException {
        final T context = getContext();
        TaskResult result;

        // Only a live context is checked; if the activity is gone, the check is skipped and the
        // request is still attempted.
        if (context != null && !ConnectivityChecker.getInstance().isNetworkAvailable(context)) {
            result = new TaskResult("No Network Available. Please Try Later.");
        } else {
            try {
                result = runInBackground(params);
            } catch (final ConnectionException e) {
                AppLog.errorWithError(this.getClass().toString(), "Error occured while performing server task", e);
                // This message becomes the text of the error dialog that BaseTask shows when
                // showError is set.
                result = new TaskResult("Connection with Server Dropped. Please try again later.");
            }
        }

        return result;
    }

    /**
     * performs server task on background thread
     *
     * @param params parameters used by the task
     * @return the result of background execution
     * @throws ServiceException    If the service call cannot be invoked correctly
     * @throws ConnectionException If connection to server was broken, failed or timed out
     */
    protected abstract TaskResult runInBackground(Map<String, Object> params) throws ServiceException, ConnectionException;

    /**
     * Called on failure after any error dialog has been requested, with the failed result's
     * message.
     */
    @Override
    protected final void getValue(final String message) {
        setMessage(message);
    }

    @Override
    protected final void onSuccess(final TaskResult taskResult) {
        onDelivered(taskResult);
    }

    /**
     * BaseTask calls onComplete before the success or failure hook, so onCleanup runs first on
     * every finished run.
     */
    @Override
    protected final void onComplete(TaskResult result) {
        onCleanup();
    }

    protected void onDelivered(TaskResult result) {
    }

    protected void setMessage(final String message) {
    }

    /**
     * Clears the state associated with this task
     */
    protected void onCleanup() {
    }

}
