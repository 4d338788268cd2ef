// Stand-in for Firebase messaging: keeps the subscribed topics in memory (the real client needs the maker's cloud registration).
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    private final Set<String> topics = new HashSet<>();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public synchronized Task<Void> subscribeToTopic(String topic) {
        topics.add(topic);
        return Tasks.forResult(null);
    }

    /** For tests: the topics subscribed to. */
    public synchronized Set<String> getTopics() {
        return new HashSet<>(topics);
    }

    /** For tests: forgets the topics. */
    public synchronized void reset() {
        topics.clear();
    }
}
