// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging): a locally generated token and a local set of topics; nothing is sent.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public final class FirebaseMessaging {
    private static FirebaseMessaging instance;

    private final String token = UUID.randomUUID().toString().replace("-", "")
            + UUID.randomUUID().toString().replace("-", "");
    private final Set<String> topics = new HashSet<>();

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /** Completes with a token generated locally for this process. */
    public Task<String> getToken() {
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        source.setResult(token);
        return source.getTask();
    }

    /**
     * Completes before returning, unlike FCM, whose subscription tasks finish only after a server
     * round trip.
     */
    public Task<Void> subscribeToTopic(String topic) {
        return topicChange(topic, true);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        return topicChange(topic, false);
    }

    private Task<Void> topicChange(String topic, boolean add) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        // Unlike FCM, which strips a leading "/topics/" before this check, such a name fails here.
        if (topic == null || !topic.matches("[a-zA-Z0-9-_.~%]{1,900}")) {
            source.setException(new IllegalArgumentException("Invalid topic name: " + topic));
            return source.getTask();
        }
        synchronized (topics) {
            if (add) {
                topics.add(topic);
            } else {
                topics.remove(topic);
            }
        }
        source.setResult(null);
        return source.getTask();
    }
}
