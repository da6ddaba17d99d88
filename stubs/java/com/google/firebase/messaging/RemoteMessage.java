// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging): a push message read from a Bundle of its fields.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Built from the message Bundle: keys "gcm.n.title" / "gcm.n.body" (or "gcm.notification.title" /
 * "gcm.notification.body") make the notification; every other key that does not start with
 * "google." or "gcm." and is not "from", "message_type" or "collapse_key" is a data entry.
 */
public class RemoteMessage {
    private final Bundle bundle;
    private Map<String, String> data;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle == null ? new Bundle() : bundle;
    }

    public synchronized Map<String, String> getData() {
        if (data == null) {
            Map<String, String> map = new HashMap<>();
            for (String key : bundle.keySet()) {
                if (key.startsWith("google.") || key.startsWith("gcm.")
                        || key.equals("from") || key.equals("message_type") || key.equals("collapse_key")) {
                    continue;
                }
                Object v = bundle.get(key);
                if (v instanceof String) {
                    map.put(key, (String) v);
                }
            }
            data = Collections.unmodifiableMap(map);
        }
        return data;
    }

    /** The notification part, or null if the message has none. */
    public Notification getNotification() {
        String title = field("title");
        String body = field("body");
        if (title == null && body == null) {
            return null;
        }
        return new Notification(title, body);
    }

    private String field(String name) {
        String v = bundle.getString("gcm.n." + name);
        return v != null ? v : bundle.getString("gcm.notification." + name);
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
