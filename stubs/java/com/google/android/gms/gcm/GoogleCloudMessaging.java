// Stand-in for Google Play services' GoogleCloudMessaging, written for this project: register()
// hands out a random registration id that is kept in the SharedPreferences file "gcm_standin",
// and getMessageType() reads the "message_type" extra of a GCM message broadcast.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private static final String PREFS = "gcm_standin";
    private static final String KEY_REG_ID = "registration_id";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    /** Keeps the application context. */
    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    /**
     * Returns this installation's registration id, creating and storing a random one on first use.
     * The sender ids are only checked for presence.
     */
    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) throw new IllegalArgumentException("No senderIds");
        synchronized (GoogleCloudMessaging.class) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String id = prefs.getString(KEY_REG_ID, null);
            if (id == null) {
                id = "standin-" + UUID.randomUUID();
                prefs.edit().putString(KEY_REG_ID, id).commit();
            }
            return id;
        }
    }

    /** The "message_type" extra, MESSAGE_TYPE_MESSAGE when absent, null for a null intent. */
    public String getMessageType(Intent intent) {
        if (intent == null) return null;
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
