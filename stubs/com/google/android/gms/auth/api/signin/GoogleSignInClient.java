// Stand-in for Google sign-in: gives the intent of the sign-in screen (GoogleSignInActivity).
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

public class GoogleSignInClient {
    private final Context context;

    GoogleSignInClient(Context context) {
        this.context = context;
    }

    public Intent getSignInIntent() {
        return new Intent(context, GoogleSignInActivity.class);
    }
}
