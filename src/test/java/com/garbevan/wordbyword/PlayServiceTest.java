/*
 * Drives the menu's leaderboard and achievement buttons through sign-in and checks what the menu
 * submits, read from the per-id lists of scores and increments that the games clients keep. Each
 * test starts from a menu opened by InitActivity's own start intent, signed out and with empty
 * records. The helpers click by visible text and idle the main looper, so posted callbacks have
 * run before any assertion.
 */
package com.garbevan.wordbyword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInActivity;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.LeaderboardsClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayServiceTest {
    private StartActivity menu;

    @Before
    public void reset() {
        // Clears the sign-in and the recorded scores and increments, so earlier tests leave
        // nothing behind.
        GoogleSignIn.signOutForTests();
        AchievementsClient.clearForTests();
        LeaderboardsClient.clearForTests();
        Activity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        menu = Robolectric.buildActivity(StartActivity.class, shadowOf(init).getNextStartedActivity()).setup().get();
    }

    private void click(String text) {
        ArrayList<View> found = new ArrayList<>();
        // Clicks the first view whose label matches, so the label must pick out the intended view
        // first.
        menu.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks while signed out; the sign-in screen answers. */
    private String signInAfter(String button) {
        click(button);
        Intent asked = shadowOf(menu).getNextStartedActivity();
        assertEquals(GoogleSignInActivity.class.getName(), asked.getComponent().getClassName());
        // Signed out, the click must start only the sign-in screen and nothing else yet.
        assertNull(shadowOf(menu).getNextStartedActivity());
        Activity screen = Robolectric.buildActivity(GoogleSignInActivity.class, asked).setup().get();
        // Hands the sign-in screen's result back to the menu as the system would, so the menu goes
        // on to the boards or achievements.
        shadowOf(menu).receiveResult(asked, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(menu).getNextStartedActivity().getAction();
    }

    /** "рекорды" signs in, submits level-1 and money won, opens the boards; signed in, at once. */
    @Test
    public void leaderboards() {
        // After two AddLevel calls the level board expects 2; the coin calls set up the win-sum
        // board's expected 30.
        Constant.AddLevel(menu);
        Constant.AddLevel(menu);
        Constant.AddCoinsCount(menu, 5);
        Constant.DecreaseCoinsCount(menu, 3);
        assertEquals("com.google.android.gms.games.SHOW_LEADERBOARDS", signInAfter("рекорды"));
        String level = menu.getString(R.string.level);
        assertEquals(List.of(2L), LeaderboardsClient.getScores(level));
        assertEquals(List.of(30L), LeaderboardsClient.getScores(menu.getString(R.string.win_sum)));
        // Already signed in, a second click opens the boards at once and submits the level again,
        // so the list grows to two entries.
        click("рекорды");
        assertEquals("com.google.android.gms.games.SHOW_LEADERBOARDS", shadowOf(menu).getNextStartedActivity().getAction());
        assertEquals(List.of(2L, 2L), LeaderboardsClient.getScores(level));
    }

    /** "достижения" signs in, sends the non-zero counts, opens the achievements. */
    @Test
    public void achievements() {
        Constant.AddAchivWithoutLife(menu);
        Constant.AddAchivWithoutLife(menu);
        Constant.AddAchivUse50(menu);
        Constant.AddAchiv1000Words(menu);
        assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", signInAfter("достижения"));
        // Expected increments are 2, 1 and 1 for the three counters raised above; one id expects
        // none, matching the one counter left at zero.
        assertEquals(List.of(2), AchievementsClient.getIncrements("CgkI566PtrwREAIQAw"));
        assertEquals(List.of(), AchievementsClient.getIncrements("CgkI566PtrwREAIQBA"));
        assertEquals(List.of(1), AchievementsClient.getIncrements("CgkI566PtrwREAIQBQ"));
        assertEquals(List.of(1), AchievementsClient.getIncrements("CgkI566PtrwREAIQBw"));
    }

    /** A failed sign-in opens nothing, clears both flags. */
    @Test
    public void signInFailure() {
        click("рекорды");
        shadowOf(menu).receiveResult(shadowOf(menu).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(menu).getNextStartedActivity());
        // Neither pending request, for ratings or achievements, may outlive the failure.
        assertFalse(menu.playService.isRating || menu.playService.isAchiv);
        assertNull(GoogleSignIn.getLastSignedInAccount(menu));
        assertEquals(List.of(), LeaderboardsClient.getScores(menu.getString(R.string.level)));
    }

    /** The counters and rating money rise as the game plays. */
    @Test
    public void countersFollowGame() {
        click("играть");
        GameActivity game = Robolectric.buildActivity(GameActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        // These letters spell "море", the first question in InitActivityTest; each tap idles one
        // second so the handlers delayed after a letter run.
        for (String letter : new String[] {"М", "О", "Р", "Е"}) {
            ArrayList<View> found = new ArrayList<>();
            game.getWindow().getDecorView().findViewsWithText(found, letter, View.FIND_VIEWS_WITH_TEXT);
            // Several views can carry the same letter; only a shown Button whose text is exactly
            // that letter is tapped.
            found.stream().filter(v -> v instanceof Button && v.isShown() && letter.equals(((Button) v).getText())).findFirst().get().performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        View next = game.findViewById(R.id.game_resume_button);
        // The resume button is expected only after five more seconds of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(next.isShown());
        // Order follows counts(): GetAchiv1000Words, GetAchivWithoutLife, GetAchivFirstAss,
        // GetAchivUse50; the last stays 0 because no lifeline was used.
        assertEquals(List.of(1, 1, 1, 0), counts());
        assertEquals(Constant.GetCoinsCount(game), (int) Constant.GetRatingMoney(game));
        next.performClick();
        game = Robolectric.buildActivity(GameActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        // This round uses the open-answer lifeline: the without-life count stays 1, the use-50
        // count rises, and rating money ends 10 above the coins.
        game.findViewById(R.id.openanswer_lifeline).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(List.of(2, 1, 2, 1), counts());
        assertEquals(Constant.GetCoinsCount(game) + 10, (int) Constant.GetRatingMoney(game));
    }

    private List<Integer> counts() {
        return List.of(Constant.GetAchiv1000Words(menu), Constant.GetAchivWithoutLife(menu), Constant.GetAchivFirstAss(menu), Constant.GetAchivUse50(menu));
    }
}
