/*
 * Robolectric tests of the VK help button in GameActivity. A tap disables the button and shows a
 * progress dialog. When not logged in, the login screen is started for a result; after it, a
 * screenshot of the game head is saved in the cache as vk_image.jpg and posted to the wall with a
 * message and a Play link, and a toast reports the outcome. The VK stub records every wall post,
 * BuyActivityTest.login answers the login screen, and TestSupport.waitFor keeps the main looper
 * running until work from background threads lands.
 */
package com.garbevan.wordbyword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.vk.api.sdk.VK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VkHelpTest {
    /**
     * The toast text that marks a successful post.
     */
    private static final String POSTED = "Вопрос размещен на стене";

    /**
     * Resets the VK stub before each test, so the counts of wall posts start from its fresh state.
     */
    @Before
    public void reset() {
        VK.resetForTests();
        SQLhelper.Initialize();
    }

    private static GameActivity game() {
        Intent i = new Intent().putExtra("last_id", 0L).putExtra("level", 6);
        return Robolectric.buildActivity(GameActivity.class, i).setup().get();
    }

    private static View help(Activity g) {
        View v = g.findViewById(R.id.game_vk_help);
        v.performClick();
        return v;
    }

    /**
     * Calling equals on the expected text works even when no toast has been shown yet.
     */
    private static boolean toast(String s) {
        return s.equals(ShadowToast.getTextOfLatestToast());
    }

    /** Not logged in: progress closes, login, then the screenshot goes to the wall; logged in: at once. */
    @Test
    public void postsScreenshot() throws Exception {
        GameActivity g = game();
        View v = help(g);
        // The button turns disabled as soon as it is tapped and stays so after posting.
        assertFalse(v.isEnabled());
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        BuyActivityTest.login(g);
        assertFalse(progress.isShowing());
        TestSupport.waitFor(() -> toast(POSTED));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, VK.getWallPosts().size());
        Map<String, String> p = VK.getWallPosts().get(0);
        assertTrue(p.get("message").startsWith("Помоги мне угадать слово"));
        // The attachments are a Play link, then a photo id made from the poster's owner_id and a
        // number; for owner 7 the second part would read photo7_12.
        assertTrue(p.get("attachments").matches("https://play\\.google\\.com/\\S+,photo" + p.get("owner_id") + "_\\d+"));
        assertFalse(v.isEnabled());
        byte[] jpg = Files.readAllBytes(new File(g.getCacheDir(), "vk_image.jpg").toPath());
        Bitmap shot = BitmapFactory.decodeByteArray(jpg, 0, jpg.length);
        View head = g.findViewById(R.id.game_head);
        // The saved picture has the exact pixel size of the game_head view, which must have been
        // laid out.
        assertTrue(head.getWidth() > 0 && shot.getWidth() == head.getWidth() && shot.getHeight() == head.getHeight());
        ShadowToast.reset();
        // While still logged in, a second game posts at once with no login, bringing the count to
        // 2.
        help(game());
        TestSupport.waitFor(() -> toast(POSTED));
        assertEquals(2, VK.getWallPosts().size());
        assertNull(shadowOf(g).getNextStartedActivityForResult());
    }

    /** Errors: offline -> no login; login cancelled -> no post; screenshot not saved -> error toast. */
    @Test
    public void failures() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm.getActiveNetworkInfo();
        // With no active network, the tap ends in the offline toast and closed dialogs, and no
        // login screen is started.
        shadowOf(cm).setActiveNetworkInfo(null);
        GameActivity g0 = game();
        help(g0);
        TestSupport.waitFor(() -> toast("Интернет не подключен"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(g0).getNextStartedActivityForResult());
        shadowOf(cm).setActiveNetworkInfo(net);
        GameActivity g = game();
        help(g);
        TestSupport.waitFor(() -> shadowOf(g).peekNextStartedActivityForResult() != null);
        // Answers the login screen with RESULT_CANCELED. Running the looper once more then
        // delivers that result, and nothing is posted.
        shadowOf(g).receiveResult(shadowOf(g).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        TestSupport.waitFor(() -> true);
        assertTrue(VK.getWallPosts().isEmpty());
        GameActivity g2 = game();
        // A directory at the image path stops the screenshot being written, which leads to the
        // error toast and no post.
        new File(g2.getCacheDir(), "vk_image.jpg").mkdirs();
        help(g2);
        BuyActivityTest.login(g2);
        TestSupport.waitFor(() -> toast("Произошла ошибка, попробуйте позднее"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(VK.getWallPosts().isEmpty());
    }
}
