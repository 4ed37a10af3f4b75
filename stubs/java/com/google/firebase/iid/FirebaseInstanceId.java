// Stand-in for Firebase Instance ID; the real SDK cannot be had here.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString();

    private FirebaseInstanceId() {
    }

    /** The one instance. */
    public static FirebaseInstanceId j() {
        return instance;
    }

    /** The push token, made once. */
    public String o() {
        return token;
    }
}
