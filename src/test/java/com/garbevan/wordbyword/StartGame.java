/*
 * Starts the local GameServer, launches InitActivity, then hands the intent it started to a newly
 * built StartActivity. It runs the looper for about two seconds so that work posted from other
 * threads lands, then walks the visible view tree of the menu and of any dialog still on top,
 * printing it. The server is stopped in the finally block even when a step throws.
 */
package com.garbevan.wordbyword;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.startup.InitializationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import gameserver.GameServer;

/**
 * The README's start command, not a test of the suite: launches InitActivity, the manifest's
 * launcher, under Robolectric with the stand-ins going, follows it to the main menu, prints what
 * that screen shows and writes target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartGame {
    @Test
    public void start() throws Exception {
        GameServer server = GameServer.start(18153);
        try {
            // Robolectric does not create the manifest's content providers by itself, so the
            // androidx.startup initializers are run here before any activity is built.
            Robolectric.setupContentProvider(InitializationProvider.class);
            InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
            // Robolectric records the activity InitActivity starts instead of launching it. Its
            // intent is passed on so the menu receives the same extras.
            Intent next = shadowOf(init).getNextStartedActivity();
            StartActivity menu = Robolectric.buildActivity(StartActivity.class, next).setup().get();
            // Twenty steps of 100 ms of real time, each followed by an idle of the main looper, so
            // results posted from background threads are handled on it.
            for (int i = 0; i < 20; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            View root = menu.getWindow().getDecorView();
            System.out.println("== main menu (" + menu.getClass().getSimpleName() + "), server " + Constant.ServerLink);
            print(root);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("== dialog on top of it");
                print(dialog.getWindow().getDecorView());
            }
            // The decor view has a real size only after setup() and layout. The native graphics
            // mode makes the drawn pixels real.
            Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bmp));
            File png = new File("target/start-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== screenshot: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /**
     * Depth-first walk of the tree. isShown() is false when the view or any ancestor is hidden, so
     * a hidden group is skipped with its whole subtree. Views with no id print an empty name, and
     * TextViews are labelled as a button or as text by whether they are clickable.
     */
    private static void print(View v) {
        if (!v.isShown()) {
            return;
        }
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println((v.isClickable() ? "[button] " : "[text] ") + id + ": " + ((TextView) v).getText());
        } else if (v instanceof ImageButton) {
            System.out.println("[button] " + id);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
