/*
 * Holds an immutable code and message; isSuccess tests the code alone, so any nonzero code, from
 * the store or the helper, is a failure.
 */
package com.teltavan.tronlightbikegame.donations.billing;

/**
 * The outcome of an in-app billing operation: the store's response code (0 is success, negative
 * codes are the helper's own) and a message.
 */
public class IabResult {
    private final int response;
    private final String message;

    IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    @Override
    public String toString() {
        // The message and the code together, for logs.
        return "IabResult: " + message + " (response: " + response + ")";
    }
}
