/*
 * Checks the promo button of the game screen, filled from advert rows the menu loads. setUp resets
 * the shared Constant state so each test loads the rows again. game() waits for that load before
 * opening a game, and the rows and promoId kept in Constant carry over between games, so
 * successive games show successive rows.
 */
package com.garbevan.wordbyword;

import static com.garbevan.wordbyword.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class PromoTest {
    @Before
    public void setUp() {
        Constant.ServerLoaded = true;
        Constant.adverts = null;
        Constant.promoId = 0;
        SQLhelper.Initialize();
    }

    /** Menu, then the game created (its promo fades out once the looper runs the shown screen). */
    static ActivityController<GameActivity> game() {
        StartActivity menu = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The list existing is not enough: no thread may still be running LoadAdvert, so the rows
        // are complete before the game reads them.
        waitFor(() -> Constant.adverts != null && Thread.getAllStackTraces().values().stream()
                .noneMatch(s -> Arrays.toString(s).contains("LoadAdvert")));
        menu.findViewById(R.id.start_playgame).performClick();
        // Only create() runs, so the promo is still on screen until the test moves the activity
        // further.
        return Robolectric.buildActivity(GameActivity.class, shadowOf(menu).getNextStartedActivity()).create();
    }

    static void waitWidth(ImageButton b, int w) {
        // Polls until the icon is a bitmap of the given width, as the image is set after the
        // button appears.
        waitFor(() -> b.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) b.getDrawable()).getBitmap().getWidth() == w);
    }

    static Dialog tap(GameActivity g, int row) {
        g.findViewById(R.id.game_promo_btn).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(Constant.adverts.get(row).getname(), ((TextView) d.findViewById(R.id.dialog_promo_header)).getText());
        return d;
    }

    /** Matching rows load; the game shows the promo with its icon, fading out; its dialog opens the link; rows cycle. */
    @Test
    public void promoShownAndCycles() {
        ActivityController<GameActivity> c = game();
        ImageButton b = c.get().findViewById(R.id.game_promo_btn);
        Set<String> names = new TreeSet<>();
        for (promoAndroidClass p : Constant.adverts) names.add(p.getname());
        assertEquals("[Найди пару, Слова из букв]", names.toString());
        assertEquals(View.VISIBLE, b.getVisibility());
        waitWidth(b, 64);
        // Running the rest of the lifecycle lets the fade-out finish, after which the button is
        // gone.
        c.start().postCreate(null).resume().visible();
        assertEquals(View.GONE, b.getVisibility());

        GameActivity g = game().get();
        // With two rows, this second game shows row 1 and the third game shows row 0 again.
        Dialog d = tap(g, 1);
        assertEquals(View.GONE, g.findViewById(R.id.game_promo_btn).getVisibility());
        waitWidth(d.findViewById(R.id.dialog_promo_image), 200);
        d.findViewById(R.id.dialog_promo_button).performClick();
        // The dialog's button starts an activity whose data is the row's link.
        assertEquals(Constant.adverts.get(1).getlink(), shadowOf(g).getNextStartedActivity().getDataString());
        tap(game().get(), 0);
    }

    /** No promo data, no promo button. */
    @Test
    public void noRowsNoPromo() {
        // setProperty returns the previous value, which the finally block puts back.
        String data = System.setProperty("aws.stub.data", "none");
        try {
            assertEquals(View.GONE, game().get().findViewById(R.id.game_promo_btn).getVisibility());
        } finally {
            System.setProperty("aws.stub.data", data);
        }
    }
}
