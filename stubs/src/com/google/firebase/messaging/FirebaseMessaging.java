// Stand-in for Firebase Cloud Messaging: there is no push server, so subscribeToTopic only
// records the topic and returns a task that has already succeeded.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final Set<String> topics = new LinkedHashSet<>();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<Void> subscribeToTopic(String topic) {
        // Any name is taken here; FCM rejects topics not matching [a-zA-Z0-9-_.~%]{1,900}.
        topics.add(topic);
        return Tasks.forResult(null);
    }

    /** Not in the real SDK: the topics subscribed so far, for tests. */
    public Set<String> getSubscribedTopics() {
        return Collections.unmodifiableSet(topics);
    }
}
