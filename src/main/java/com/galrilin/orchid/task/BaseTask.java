package com.galrilin.orchid.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.galrilin.orchid.errors.IllegalJoinException;
import com.galrilin.orchid.errors.ServiceException;
import com.galrilin.orchid.utilities.AppLog;
import com.galrilin.orchid.utilities.DialogHelper;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * AsyncTask wrapper that runs doTask in the background and manages the progress dialog, the error
 * dialog, the listener and one chained task. Each instance can be started only once.
 */
public abstract class BaseTask<T extends Context> extends AsyncTask {

    private Map<String, Object> params;

    private TaskListener<? super T> listener;
    private BaseTask<T> chained;
    private TaskResult result;

    private boolean finished;

    private boolean cancelable;
    private String message;
    private String title;

    private DialogInterface.OnCancelListener cancelListener;
    ProgressDialog progressDialog;
    AlertDialog confirmDialog;
    private boolean running;
    /**
     * Weak, so a destroyed activity is not retained; every use must handle a null context.
     */
    private WeakReference<T> contextRef;

    private boolean showProgress;

    private boolean finishOnClose;
    private boolean showError;

    public BaseTask(final T context) {
        this(context, true, true, false, null, null);
    }

    public BaseTask(final T context, final boolean finishOnClose, final String progressMessage) {
        this(context, true, true, finishOnClose, null, progressMessage);
    }

    public BaseTask(final T context, final boolean showError, final boolean showProgress) {
        this(context, showError, showProgress, false, null, null);
    }

    public BaseTask(final T context, final boolean showError, final boolean showProgress, final boolean finishOnClose) {
        this(context, showError, showProgress, finishOnClose, null, null);
    }

    /**
     * Initiates a new task with provided activity and dialog.
     *
     * @param context         the activity object this task is bound
     * @param showError       value indicating if an error dialog should be shown when the task fails
     * @param showProgress    value indicating if progress dialog should be displayed during task
     * @param finishOnClose   value indicating if the error dialog should finish the activity
     * @param progressTitle   title to show on progress dialog
     * @param progressMessage message to show on progress dialog
     */
    public BaseTask(final T context, final boolean showError, final boolean showProgress, final boolean finishOnClose, final String progressTitle, final String progressMessage) {
        this.contextRef = new WeakReference<T>(context);
        this.showError = showError;
        this.showProgress = showProgress;
        this.finishOnClose = finishOnClose;
        // A null title becomes empty and a null message gets the default text, so the dialog never
        // receives null text.
        this.title = progressTitle == null ? "" : progressTitle;
        this.message = progressMessage == null ? "Please wait ..." : progressMessage;
    }

    @Override
    protected Object doInBackground(final Object... objects) {
        // Callers always pass Map arrays: start passes an empty one, and startWithParams and
        // startWithId pass one map.
        return executeTask((Map[]) objects);
    }

    private TaskResult executeTask(final Map<String, Object>... params) {
        TaskResult result;

        try {
            running = true;
            // With no params an empty map is passed, so doTask never gets null from here.
            result = doTask(params != null && params.length > 0 ? params[0] : new HashMap<String, Object>());
        } catch (final ServiceException e) {
            AppLog.errorWithError(this.getClass().toString(), "Error executing async task", e);
            result = new TaskResult(e.getMessage());
        } catch (final Exception e) {
            AppLog.errorWithError(this.getClass().toString(), "Error executing async task", e);
            result = new TaskResult("An Error Occured : " + e.getMessage());
        } finally {
            running = false;
            // Set even on failure, so joinTask is refused after any completed run.
            finished = true;
        }

        return result;
    }

    protected TaskResult doTask(final Map<String, Object> params) throws ServiceException {
        return new TaskResult(true);
    }

    /**
     * Sets the context for this <code>BaseTask</code>
     *
     * @param context the activity object to set
     */
    public final void setContext(final Context context) {
        // Unchecked cast: a context of the wrong type fails only where it is later used as T.
        this.contextRef = new WeakReference<T>((T) context);
    }

    /**
     * Sets the TaskListener for this <code>BaseTask</code>.
     * listener is invoked when task completes execution
     *
     * @param listener the listener to set
     * @see TaskListener
     */
    public final void setListener(final TaskListener<? super T> listener) {
        this.listener = listener;
    }

    /**
     * Chains a task with another. The chained task executes after this
     * task has been finished.
     *
     * <b>NOTE: BOTH TASKS ARE REQUIRED TO BE BOUND TO THE SAME CONTEXT TYPE</b>
     *
     * @param successTask the chained task
     */
    public final void joinTask(final BaseTask<T> successTask) {
        // onPostExecute reads chained, so a join after completion would never run.
        if (this.finished) {
            throw new IllegalJoinException("Joining can not be done after background process completion");
        }

        this.chained = successTask;
        // Always clears params, so the chained task starts with start() and no params.
        this.params = null;
    }

    protected void getValue(final String message) {
    }

    protected void onBeforeExecute() {
    }

    protected void onSuccess(TaskResult result) {
    }

    /**
     * Provides means to publish progress message from the server side
     */
    protected final void publishMessage(final String message) {
        super.publishProgress(new TaskProgress[]{new TaskProgress(message)});
    }

    public final void startWithParams(Map<String, Object> params) {
        super.execute(new Map[]{params});
    }

    protected final void publishProgressValue(final int value) {
        // Pairs the value with the dialog's current message, which onProgressUpdate sets again.
        super.publishProgress(new TaskProgress[]{new TaskProgress(value, message)});
    }

    protected void onComplete(TaskResult result) {
    }

    protected final void enableCancel(final String confirm_message) {
        cancelable = true;
        // Only the dialog created later in onPreExecute gets this listener, unless a dialog
        // already exists.
        cancelListener = new CancelListener(this, confirm_message);

        if (progressDialog != null) {
            progressDialog.setCancelable(cancelable);
            progressDialog.setOnCancelListener(cancelListener);
        }
    }

    public final void startWithId(final String id) {
        final HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("id", id);

        super.execute(new Map[]{map});
    }

    /**
     * Disables the progress dialog for this task
     */
    public final void hideProgress() {
        showProgress = false;
    }

    /**
     * Returns whether the error dialog finishes the bound activity
     */
    public final boolean isFinishOnClose() {
        return finishOnClose;
    }

    /**
     * Stops the error dialog from finishing the bound activity
     */
    public final void resetFinishOnClose() {
        this.finishOnClose = false;
    }

    /**
     * Gets the context <code>BaseTask</code> is running on
     *
     * @return the context <code>BaseTask</code> is currently running on
     */
    public final T getContext() {
        T context = null;

        if (contextRef != null) {
            context = contextRef.get();

            if (context == null) {
                AppLog.info(this.getClass().toString(),
                        "Activity bound to async task has been destroyed, returning <null> reference");
            }
        }

        return context;
    }

    @Override
    protected final void onCancelled() {
        onCancel();
    }

    protected void onCancel() {
    }

    @Override
    protected final void onPreExecute() {
        if (showProgress) {
            final T context = getContext();

            if (context != null) {
                if (progressDialog == null) {
                    // The dialog is reused when a chained predecessor handed over its own.
                    progressDialog = ProgressDialog.show(context, title, message, true, cancelable, cancelListener);
                    progressDialog.setOnKeyListener(new BackKeyListener(this));
                } else {
                    progressDialog.show();
                }

                ProgressDialog dialog = progressDialog;
            }
        }

        // Runs whether or not a dialog was shown.
        onBeforeExecute();
    }

    @Override
    protected void onProgressUpdate(final Object[] values) {
        final TaskProgress[] progressArray = (TaskProgress[]) values;

        for (final TaskProgress progress : progressArray) {
            if (progressDialog != null) {
                // Ignores the -1 sentinel, so message-only updates keep the current progress
                // value.
                if (progress.getProgress() != -1) {
                    progressDialog.setProgress(progress.getProgress());
                }

                if (progress.getMessage() != null) {
                    progressDialog.setMessage(progress.getMessage());
                }
            }
        }
    }

    @Override
    protected void onPostExecute(final Object o) {
        final TaskResult taskResult = (TaskResult) o;
        final T context = getContext();

        boolean dismissDialog = true;

        // The chained task starts before this task's listeners and its success or failure
        // handling.
        if (chained != null) {
            final boolean chainedShowsProgress = chained.showProgress;

            // When this task has a dialog, the chained task is kept from creating its own at
            // start; it takes this dialog over below if it wanted one.
            chained.showProgress = this.showProgress ? false : chainedShowsProgress;

            ((BaseTask) chained).result = taskResult;

            if (params != null) {
                chained.startWithParams(params);
            } else {
                chained.start();
            }

            // The still-open dialog is passed on and retitled, so the user sees one dialog across
            // the chain.
            if (this.showProgress && chainedShowsProgress && progressDialog != null) {
                chained.progressDialog = progressDialog;
                chained.showProgress = true;
                progressDialog.setMessage(chained.message);

                dismissDialog = false;
            }
        }

        // Runs on both success and failure.
        this.onComplete(taskResult);

        if (this.listener != null) {
            this.listener.onTaskFinished(taskResult);
        }

        if (this.confirmDialog != null) {
            if (this.confirmDialog.isShowing()) {
                this.confirmDialog.dismiss();
            }
        }

        if (taskResult.isSuccess()) {
            onSuccess(taskResult);
        } else {
            if (showError) {
                final String errorMessage = taskResult.getMessage();
                final boolean finishOnClose = this.finishOnClose;

                // The error dialog needs an Activity, so no error is shown for other contexts or
                // when the activity is gone.
                if (context != null && context instanceof Activity) {
                    DialogHelper.showMessageWithFinish((Activity) context, "Error", errorMessage, finishOnClose);
                }
            }

            // Failure hook, called whether or not the dialog was shown.
            getValue(taskResult.getMessage());
        }

        if (this.showProgress) {
            // Leaves the dialog open when a chained task took it over.
            if (dismissDialog && context != null) {
                dismissProgress();
            }
        }
    }

    /**
     * Clears the reference so a later dialog is made fresh.
     */
    public final void dismissProgress() {
        // dismiss the progress's dialogs
        if (progressDialog != null) {
            progressDialog.dismiss();

            progressDialog = null;
        }
    }

    public final void start() {
        super.execute(new Map[0]);
    }

    /**
     * Provides an interface to associate events on {@link com.galrilin.orchid.task.BaseTask} termination
     */
    public interface TaskListener<T extends Context> {
        /**
         * invoked on the UI thread when an {@link com.galrilin.orchid.task.BaseTask} has finished
         *
         * @param taskResult the result produced by background thread processing
         */
        void onTaskFinished(final TaskResult taskResult);
    }
}
