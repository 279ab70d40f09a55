/*
 * Carries a code and a message in package-private fields; success means exactly 0, and every other
 * code, negative ones included, is a failure.
 */
package com.galrilin.orchid.billing.sku;

/**
 * Outcome of a billing operation: the billing service's response code (0 is success; negative
 * codes are raised on the app side, e.g. -1005 when the user cancels) and a message.
 */
public final class IabResult {

    int response;
    String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public final String toString() {
        // E.g. "Owned items listed [code 0]".
        return message + " [code " + response + "]";
    }
}
