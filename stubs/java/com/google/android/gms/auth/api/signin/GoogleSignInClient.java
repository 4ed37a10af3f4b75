// Stand-in for the Google Sign-In client, which cannot be had here. A sign-in answers
// "not signed in", posted on the main looper.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class GoogleSignInClient {

    public interface SignInListener {
        void onSignInResult(boolean signedIn);
    }

    public GoogleSignInClient(Context context) {
    }

    public void signIn(final SignInListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSignInResult(false);
            }
        });
    }
}
