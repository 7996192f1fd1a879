/*
 * Plain stand-in for Firebase Cloud Messaging's RemoteMessage: one push message, made from the
 * message bundle as Google delivers it (data as string extras; "google.message_id" the id;
 * "gcm.notification.body" / "gcm.n.body" the notification body; "google.*", "gcm.*", "from",
 * "collapse_key" and "message_type" are not data), or by a host from a data map.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class RemoteMessage {

    private final String messageId;
    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;

    /** A notification part of a message. */
    public static class Notification {
        /**
         * Only the body is kept; Firebase's notification also carries a title, icon and more.
         */
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }

    public RemoteMessage(Bundle bundle) {
        String id = bundle.getString("google.message_id");
        if (id == null) id = bundle.getString("message_id");
        messageId = id;
        String body = bundle.getString("gcm.notification.body");
        if (body == null) body = bundle.getString("gcm.n.body");
        notification = body == null ? null : new Notification(body);
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !isReserved(key)) {
                data.put(key, (String) value);
            }
        }
    }

    /** A data message (no notification part) with a new message id. */
    public RemoteMessage(Map<String, String> data) {
        this.messageId = "0:" + UUID.randomUUID();
        this.data.putAll(data);
        this.notification = null;
    }

    private static boolean isReserved(String key) {
        return key.startsWith("google.") || key.startsWith("gcm.") || key.equals("from")
                || key.equals("collapse_key") || key.equals("message_type")
                || key.equals("message_id");
    }

    public String getMessageId() {
        return messageId;
    }

    public Map<String, String> getData() {
        return Collections.unmodifiableMap(data);
    }

    /** The notification part, null for a data-only message. */
    public Notification getNotification() {
        return notification;
    }
}
