// Stand-in for the VK SDK: the login screen, which logs a new user in at once and returns the user's id in its result.
package com.vk.api.sdk.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Random;

public class VKAuthActivity extends Activity {
    public static final String EXTRA_USER_ID = "user_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_USER_ID, 1 + new Random().nextInt(Integer.MAX_VALUE - 1)));
        finish();
    }
}
