/*
 * Adapts the paged task to downloads by routing each PagedTask hook to a hook with a download
 * name. prepare runs before the first page, loadItem fetches each page, merge receives the result
 * when paging ends, and onDownloadFailed runs after a failed page. The routers are final, so
 * subclasses can override only the download hooks.
 */
package com.galrilin.orchid.task;

import android.content.Context;

import com.galrilin.orchid.errors.ConnectionException;
import com.galrilin.orchid.errors.ServiceException;

public abstract class DownloadTask<T extends Context> extends PagedTask<T> {
    public DownloadTask(final T context, final boolean finishOnClose, final String key) {
        super(context, finishOnClose, key, "NSDroid is currently downloading the records ...");
    }

    protected void prepare() {
    }

    protected void merge(final TaskResult result) {
    }

    protected void onDownloadFailed() {
    }

    protected ItemResult loadItem(final int page) throws ServiceException, ConnectionException {
        return new ItemResult();
    }

    @Override
    protected final void deliverResult(final TaskResult result) {
        merge(result);
    }

    @Override
    protected final ItemResult fetchItem(final int page) throws ServiceException, ConnectionException {
        return loadItem(page);
    }

    @Override
    protected final void getMessage() {
        prepare();
    }

    @Override
    protected final void onLastRun() {
        onDownloadFailed();
    }
}
