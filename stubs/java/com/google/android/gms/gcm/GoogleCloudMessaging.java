/*
 * Stand-in for Play Services' GoogleCloudMessaging (push delivery is a service that is not rebuilt).
 * register() hands out a registration id of this device for the sender and keeps it until
 * unregister(); a push reaches the app as the com.google.android.c2dm.intent.RECEIVE broadcast,
 * whose "message_type" extra, when present, names the type as the real service does.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private static GoogleCloudMessaging instance;
    private static String registrationId;

    /**
     * The context is ignored here, unlike in Play Services.
     */
    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0 || senderIds[0] == null || senderIds[0].length() == 0) {
            throw new IOException("INVALID_SENDER");
        }
        if (registrationId == null) {
            // The id is made up locally from the first sender and a UUID, unlike Play Services,
            // which gets it from Google's servers.
            registrationId = senderIds[0] + ":" + UUID.randomUUID().toString();
        }
        return registrationId;
    }

    public synchronized void unregister() throws IOException {
        if (registrationId == null) {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
        registrationId = null;
    }

    public String getMessageType(Intent intent) {
        if (intent == null || !"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            return null;
        }
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
