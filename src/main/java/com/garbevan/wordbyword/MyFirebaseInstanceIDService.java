/*
 * Extends the Firebase instance-ID service with a log tag constant and a private method that takes
 * a registration token string.
 */
package com.garbevan.wordbyword;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    private static final String TAG = "MyFirebaseIIDService";

    private void sendRegistrationToServer(String token) {
        // Add custom implementation, as needed.
    }
}
