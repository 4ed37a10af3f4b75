// Stand-in for Firebase Cloud Messaging's message; the real SDK works only inside a Firebase project,
// with Google's servers, which cannot be had here.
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
