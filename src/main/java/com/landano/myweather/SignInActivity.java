/*
 * Shows a sign-in screen that starts the sign-in client at once. Its callback picks the signed-in
 * or not-signed-in message, logs the outcome as an action, shows the message on screen and in a
 * Toast, then ends the activity with result code 7.
 */
package com.landano.myweather;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;

/**
 * Signs in through the sign-in client, says its answer and finishes with result 7.
 */
public class SignInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_in);
        AGTools.logd("MyApp", "SignInActivity onCreate()");

        final TextView signInTextView = (TextView) findViewById(R.id.signInTextView);
        signInTextView.setText(R.string.sign_in_in_progress);
        // The label keeps the in-progress text until this listener runs, and the activity finishes
        // only inside the listener.
        new GoogleSignInClient(this).signIn(new GoogleSignInClient.SignInListener() {
            @Override
            public void onSignInResult(boolean signedIn) {
                int message = signedIn ? R.string.sign_in_signed_in : R.string.sign_in_not_signed_in;
                AGTools.trackAction("SignInActivity", "signIn", String.valueOf(signedIn), 0);
                signInTextView.setText(message);
                Toast.makeText(SignInActivity.this, message, Toast.LENGTH_SHORT).show();
                setResult(7);
                finish();
            }
        });
    }
}
