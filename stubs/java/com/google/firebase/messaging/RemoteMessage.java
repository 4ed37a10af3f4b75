// Stand-in for Firebase Cloud Messaging's message; the real SDK cannot be had here.
package com.google.firebase.messaging;

public class RemoteMessage {

    private final String from;

    public RemoteMessage(String from) {
        this.from = from;
    }

    public String getFrom() {
        return from;
    }
}
