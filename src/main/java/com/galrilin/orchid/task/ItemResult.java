/*
 * A successful result that also carries an integer index, which paged tasks use as the page total
 * for paging checks and progress.
 */
package com.galrilin.orchid.task;

public final class ItemResult extends TaskResult {

    private int index = 0;

    public ItemResult() {
        super(true);
        index = 0;
    }

    public ItemResult(final byte unused) {
        super(true);
        index = 0;
    }

    public final int getIndex() {
        return this.index;
    }

    public final void setIndex(final int index) {
        this.index = index;
    }
}
