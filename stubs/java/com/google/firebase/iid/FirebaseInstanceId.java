// Stand-in for Firebase Instance ID; the real SDK works only inside a Firebase project,
// with Google's servers, which cannot be had here.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    /** The push token, made once. */
    public String getToken() {
        return token;
    }
}
