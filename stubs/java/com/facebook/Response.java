/*
 * Stand-in for the Facebook SDK 3.x Response (sign-in service, not rebuilt): only the error the
 * app's code checks.
 */
package com.facebook;

public class Response {
    private final Exception error;

    Response(Exception error) {
        this.error = error;
    }

    /**
     * The SDK's getError returns a FacebookRequestError, not an Exception.
     */
    public Exception getError() {
        return error;
    }
}
