/*
 * Adapts the paged task to searches. searchItem fetches each page, onSearchResult fires when
 * paging ends, and onSearchComplete fires after a failed page. The prepare hook is sealed empty,
 * so nothing runs before the first page. A limit given at construction goes into the paging check.
 */
package com.galrilin.orchid.task;

import android.content.Context;

import com.galrilin.orchid.errors.ConnectionException;
import com.galrilin.orchid.errors.ServiceException;

public abstract class SearchTask<T extends Context> extends PagedTask<T> {
    /**
     * Bound given at construction; it is compared with getLimit only after the parent check
     * reports that all pages have been fetched.
     */
    private int limit;

    public SearchTask(final T context, final boolean finishOnClose, final String key, final int limit) {
        super(context, finishOnClose, key, "NSDroid is currently searching for records ...");

        this.limit = limit;
    }

    protected ItemResult searchItem(final int page) throws ServiceException, ConnectionException {
        return new ItemResult();
    }

    protected void onSearchComplete() {
    }

    @Override
    protected final int checkState(final String taskName, final int i) {
        // The parent returns 0 to continue, 1 when every page is fetched, or 2 when the task's
        // running flag was cleared.
        int result = super.checkState(taskName, i);

        if (result == 1) {
            if (getLimit() < this.limit) {
                return 1;
            } else {
                return result;
            }
        } else {
            return result;
        }
    }

    protected abstract int getLimit();

    protected void onSearchResult() {
    }

    @Override
    protected final void deliverResult(final TaskResult result) {
        // The result itself is not passed on, so subclasses must read their own state when this
        // fires.
        onSearchResult();
    }

    @Override
    protected final ItemResult fetchItem(final int page) throws ServiceException, ConnectionException {
        return searchItem(page);
    }

    @Override
    protected final void getMessage() {
    }

    @Override
    protected final void onLastRun() {
        onSearchComplete();
    }
}
