/*
 * Stand-in for the Facebook SDK 3.x Session (sign-in service, not rebuilt). openForRead opens the
 * session at once on the main thread, as if the user had accepted the login dialog, with the
 * access token that facebook-standin.properties names; the status callbacks are told as in the SDK.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private static Session activeSession;

    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private SessionState state = SessionState.CREATED;
    private String accessToken;

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    /**
     * Saves only the state's name; the SDK's saveSession stores the whole session, token included.
     */
    public static void saveSession(Session session, Bundle bundle) {
        if (session != null && bundle != null) {
            bundle.putString("com.facebook.standin.state", session.state.name());
        }
    }

    public void addCallback(StatusCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    /**
     * Ignores its arguments and only reports whether opening is under way; the SDK matches the
     * request code and completes the login from the data.
     */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return state == SessionState.OPENING;
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public String getAccessToken() {
        return accessToken;
    }

    public SessionState getState() {
        return state;
    }

    public void openForRead(OpenRequest request) {
        if (request.callback != null) {
            addCallback(request.callback);
        }
        state = SessionState.OPENING;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String token = StandInAccount.get("access_token");
                if (token == null || token.length() == 0) {
                    state = SessionState.CLOSED_LOGIN_FAILED;
                } else {
                    accessToken = token;
                    state = SessionState.OPENED;
                }
                for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
                    callback.call(Session.this, state, null);
                }
            }
        });
    }

    public static class OpenRequest {
        private StatusCallback callback;
        private List<String> permissions;

        public OpenRequest(android.support.v4.app.Fragment fragment) {
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }

        public OpenRequest setPermissions(List<String> permissions) {
            this.permissions = permissions;
            return this;
        }
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Session build() {
            return new Session();
        }
    }
}
