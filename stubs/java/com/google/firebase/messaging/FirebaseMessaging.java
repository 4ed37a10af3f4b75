// Stand-in for Firebase Cloud Messaging's topic subscriptions; the real SDK cannot be had here.
package com.google.firebase.messaging;

import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {

    private static final FirebaseMessaging instance = new FirebaseMessaging();

    /** The topics subscribed to. */
    public final Set<String> topics = new LinkedHashSet<>();

    private FirebaseMessaging() {
    }

    /** The one instance. */
    public static FirebaseMessaging d() {
        return instance;
    }

    /** Subscribes to a topic. */
    public synchronized void j(String topic) {
        topics.add(topic);
    }
}
