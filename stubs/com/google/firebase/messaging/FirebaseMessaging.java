package com.google.firebase.messaging;

/**
 * Stand-in for a push-messaging service: there is no service here, so subscribing does nothing.
 */
public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    /** Subscribes to a topic. */
    public void subscribeToTopic(String topic) {
    }
}
