/*
 * Stand-in for the Facebook SDK 3.x (not served by any registry reachable here): the states of a
 * Session that the app's code compares with. Facebook is a sign-in service; it is not rebuilt.
 */
package com.facebook;

public enum SessionState {
    CREATED, OPENING, OPENED, CLOSED_LOGIN_FAILED, CLOSED;

    /**
     * The SDK's isOpened also counts OPENED_TOKEN_UPDATED, which this stub lacks.
     */
    public boolean isOpened() {
        return this == OPENED;
    }
}
