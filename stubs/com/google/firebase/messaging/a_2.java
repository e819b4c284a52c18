package com.google.firebase.messaging;

/**
 * Stand-in for a push-messaging service: there is no service here, so subscribing does nothing.
 */
public class a_2 {
    private static final a_2 instance = new a_2();

    public static a_2 a() {
        return instance;
    }

    /** Subscribes to a topic. */
    public void a(String topic) {
    }
}
