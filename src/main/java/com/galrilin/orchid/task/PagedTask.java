package com.galrilin.orchid.task;

import android.content.Context;

import com.galrilin.orchid.dataholder.ApplicationStateData;
import com.galrilin.orchid.errors.ConnectionException;
import com.galrilin.orchid.errors.ServiceException;

import java.util.Map;

/**
 * <code>PagedTask</code> provides an easy way to perform a computation on a background thread and publish the
 * results on the main thread.
 * <p/>
 * PagedTask registers its running state in the application state so that running tasks can be tracked
 * and stopped.
 * <p/>
 * It is meant to be used in tasks where paging is required both in background and front-end. Each extending
 * class should override {@linkplain #fetchItem(int)} and {@linkplain #isSuccess()} to properly initialize
 * the task.
 *
 * @param <T> the parent Context to be used in AsyncTask Implementations
 */
public abstract class PagedTask<T extends Context> extends NetworkTask<T> {

    /**
     * Identification key specific to each task <code>PagedTask</code> is performing
     */
    private String key;

    /**
     * Never written, so onDelivered always dismisses the first page's dialog.
     */
    private boolean showProgress = true;
    private boolean continuePaging = true;

    /**
     * Each page runs as a new task instance; onDelivered sets page on the successor before
     * starting it.
     */
    private int page = 1;
    private int count = 0;

    private Map<String, Object> params = null;

    public PagedTask(final T context, final boolean finishOnClose, final String key, final String progressMessage) {
        super(context, finishOnClose, progressMessage);
        this.key = key;
    }

    /**
     * Performs necessary state operations to cleanly finish paged background task
     */
    private void clearState() {
        // Reverses every registration made on the first page; it must run exactly once per paged
        // run, on either the finish path or the failure path.
        ApplicationStateData.getInstance().decrementRunningProcesses();
        ApplicationStateData.getInstance().clearOneTimeFlag(key);
        ApplicationStateData.getInstance().setFlagFalse(key);
        ApplicationStateData.getInstance().removeTempString(key);
        ApplicationStateData.getInstance().removeCachedString(key);
    }

    /**
     * Performs necessary state assertions and checks to decide if paging is needed and finish the
     * task without clearing state
     *
     * @param taskName Name of the task to be performed
     * @param i        number of the page to be fetched next
     * @return 0 if paging should continue, 1 if all pages have been fetched, 2 if the task has been stopped
     */
    protected int checkState(final String taskName, final int i) {
        // isFlag() is the total page count; when the next page number passes it, paging is done.
        // With a total of 0, any next page returns 1.
        if (isFlag() < i) {
            /** we are done fetching all pages */
            return 1;
        } else {
            // Another component can set this flag false to stop the chain between pages.
            boolean isTaskRunning = ApplicationStateData.getInstance().getFlag(taskName);
            if (!isTaskRunning) {
                /** something stopped this task, don't execute further */
                return 2;
            }
            return 0;
        }
    }

    @Override
    protected final void onBeforeExecute() {

        // add this task to application state
        ApplicationStateData.getInstance().putDialogProvider(key, this);

        // only do if first page is to be fetched
        if (page == 1) {

            // increment running processes counter
            ApplicationStateData.getInstance().incrementRunningProcesses();

            // set the one time flag for this task
            ApplicationStateData.getInstance().setOneTimeFlag(key);

            // set the task running status to true
            ApplicationStateData.getInstance().setFlagTrue(key);

            getMessage();
        }
    }

    @Override
    protected final TaskResult runInBackground(final Map<String, Object> params) throws ServiceException, ConnectionException {
        this.params = params;
        final ItemResult result = fetchItem(page);
        // Stored in temp state so that successor instances, whose count starts at 0, can read the
        // total through isFlag.
        this.count = result.getIndex(); // total number of records reported by the fetched page

        // put temp value
        ApplicationStateData.getInstance().putTempString(key, "" + result.getIndex());

        return result;
    }

    @Override
    protected final void onDelivered(final TaskResult result) {
        if (page == 1) {
            if (showProgress) {
                dismissProgress();
            }
        }

        int checkResult = 0;
        // Paging also stops when no login is present, and the normal finish path then runs.
        if (continuePaging && hasNextPage(page) && ApplicationStateData.getInstance().getLogin() != null) {
            /** check task state before calling new thread */
            checkResult = checkState(key, page + 1);

            if (checkResult == 0) {
                // Percent of pages done, e.g. page 2 of 5 gives 40. isFlag() is nonzero here,
                // because checkState returned 1 when the total was 0.
                publishProgressValue(page * 100 / isFlag());
                final int newPage = page + 1;

                // Subclasses return a fresh instance here, because an AsyncTask can execute only
                // once.
                final PagedTask<?> newTask = isSuccess();
                if (newTask != null) {
                    // start a new task of same type

                    newTask.page = newPage;
                    // The successor gets no dialog of its own and never finishes the activity on
                    // error.
                    newTask.hideProgress();
                    newTask.resetFinishOnClose();
                    newTask.startWithParams(params);
                    newTask.publishProgressValue(newPage * 100 / isFlag());
                }
                // This instance neither clears state nor delivers; only the last page in the chain
                // does.
                return;
            }
        }

        /** task is finished ... now clear state */
        clearState();

        // update result flag if some task(i.e. the super task) had set this task's running flag to false
        result.setFlag(checkResult == 2 ? true : false);

        /** now deliver the processed result to users */
        deliverResult(result);
    }

    @Override
    protected final void setMessage(String message) {
        clearState();
        onLastRun();
    }

    /**
     * Decides whether paging should continue after the given page, should be re-implemented to signal paging
     *
     * @param currentPageNumber number of currently requested page
     * @return true if paging should continue, otherwise false
     */
    protected boolean hasNextPage(int currentPageNumber) {
        return true;
    }

    /**
     * Total page count: this instance's fetched count, or else the value stored in temp state by
     * an earlier page. Returns 0 when the value is absent, empty or not numeric.
     */
    protected int isFlag() {
        int result = 0;

        if (count == 0) {
            String flag = ApplicationStateData.getInstance().getTempString(key);
            if (flag != null) {
                try {
                    if (flag.length() > 0) {
                        result = new Integer(flag);
                    }
                } catch (NumberFormatException ex) {
                    result = 0;
                }
            }
        } else {
            result = count;
        }

        return result;
    }

    protected ItemResult fetchItem(int i) throws ServiceException, ConnectionException {
        return new ItemResult();
    }

    protected void deliverResult(TaskResult result) {
    }


    /**
     * Must return a new task of the same type that continues paging; returning null stops the
     * chain silently without clearing state or delivering.
     */
    protected abstract PagedTask<?> isSuccess();

    /**
     * Returns key of <code>PagedTask</code>
     *
     * @return <code>PagedTask</code> key used to bind with application state data
     */
    public final String getKey() {
        return key;
    }

    protected void getMessage() {
    }

    protected void onLastRun() {
    }

    /**
     * Same lookup as the temp-state branch of isFlag, without the local count.
     */
    protected final int getStoredCount() {
        int result = 0;
        final String cached = ApplicationStateData.getInstance().getTempString(key);

        if (cached != null) {
            try {
                if (cached.length() > 0) {
                    result = new Integer(cached);
                }
            } catch (final NumberFormatException ex) {
                result = 0;
            }
        }

        return result;
    }

    @Override
    protected final void onCleanup() {
        // Runs after every page's completion, not only after the last page.
        ApplicationStateData.getInstance().removeDialogProvider(key);
    }
}
