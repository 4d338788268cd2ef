package com.garbevan.wordbyword;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher: places the words database, loads the sounds and opens the menu.
 */
public class InitActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SQLhelper.Initialize();
        CustomSoundPool.InitSound(this);
        startActivity(new Intent(this, StartActivity.class));
        finish();
    }
}
