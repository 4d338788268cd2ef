/*
 * Robolectric tests of the coins shop. Each test resets the purchase timer, the VK state and the
 * words database, opens BuyActivity or the screen that leads to it, clicks its buttons, and checks
 * coins both on screen (buy_coinscount) and in the preferences. Billing, VK and network answers
 * are set up before the click they affect. Work that finishes off the main thread is awaited with
 * TestSupport.waitFor, and messages are read from the latest toast or dialog.
 */
package com.garbevan.wordbyword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.vk.api.sdk.VK;
import com.vk.api.sdk.auth.VKAuthActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class BuyActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        // 0 makes Constant.LastBuyTimeOk true, so each test's first purchase is granted.
        Constant.lastAfterBuyTime = 0;
        VK.resetForTests();
        SQLhelper.Initialize();
    }

    private static <T extends Activity> T open(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /**
     * Clicks the first view whose text matches, so the text must identify one button on the
     * screen.
     */
    private static void click(Activity a, String text) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    private static String coins(Activity a) {
        return ((TextView) a.findViewById(R.id.buy_coinscount)).getText().toString();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Menu -> shop: coins, first-visit info, unpaid pack cancelled, back to the menu. */
    @Test
    public void shopFromMenu() {
        // The menu runs first here, and the shop then shows 25 coins; a shop opened directly in
        // the other tests starts from 0.
        StartActivity menu = open(StartActivity.class, null);
        click(menu, "магазин");
        Intent i = shadowOf(menu).getNextStartedActivity();
        // from_activity 0 marks the menu as the shop's caller, which decides where back leads.
        assertEquals(0, i.getIntExtra("from_activity", -1));
        BuyActivity buy = open(BuyActivity.class, i);
        assertEquals("25", coins(buy));
        Dialog info = ShadowDialog.getLatestDialog();
        // The shop's first visit shows this info dialog; reopening it below must not show another.
        assertTrue(((TextView) info.findViewById(R.id.InfoTextView)).getText().toString().startsWith("монеты можно купить"));
        buy.findViewById(R.id.buy1btn).performClick();
        TestSupport.waitFor(() -> "Пользователь отменил процесс покупки".equals(toast()));
        assertEquals(25, Constant.GetCoinsCount(buy));
        buy.onBackPressed();
        assertEquals(StartActivity.class.getName(), shadowOf(buy).getNextStartedActivity().getComponent().getClassName());
        open(BuyActivity.class, i);
        // The same dialog object is still the latest, so the second visit opened no new one.
        assertSame(info, ShadowDialog.getLatestDialog());
    }

    /** Paid packs add 250/1000/3000/5000, switch ads off, are consumed; a second answer within 2 s waits for the next connection. */
    @Test
    public void paidPacksAndLostPurchase() {
        BuyActivity buy = open(BuyActivity.class, null);
        int[] ids = {R.id.buy1btn, R.id.buy2btn, R.id.buy3btn, R.id.buy4btn};
        String[] skus = {"word_coins_250", "word_coins_1000", "word_coins_3000", "word_coins_5000"};
        // Running totals after each pack: 250, 250 + 1000 = 1250, 1250 + 3000 = 4250, 4250 + 5000
        // = 9250.
        int[] sums = {250, 1250, 4250, 9250};
        for (int k = 0; k < 4; k++) {
            // Cleared before each pack so that no purchase falls inside the 2-second window of the
            // one before.
            Constant.lastAfterBuyTime = 0;
            BillingClient.handInPurchase(skus[k]);
            buy.findViewById(ids[k]).performClick();
            int want = sums[k];
            TestSupport.waitFor(() -> Constant.GetCoinsCount(buy) == want);
        }
        assertEquals("9250", coins(buy));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("advert_disabled", false));
        // This second 3000 pack comes within 2 s of the last grant, because the timer is not
        // cleared, so it is not counted now.
        BillingClient.handInPurchase("word_coins_3000");
        buy.findViewById(R.id.buy3btn).performClick();
        TestSupport.waitFor(() -> true);
        // The coins stay at 9250 while the purchase waits.
        assertEquals(9250, Constant.GetCoinsCount(app));
        // A new shop grants the waiting pack: 9250 + 3000 = 12250. Opening the shop again keeps
        // 12250, so it is granted only once.
        assertEquals("12250", coins(open(BuyActivity.class, null)));
        assertEquals("12250", coins(open(BuyActivity.class, null)));
    }

    /** The rewarded video's winner dialog adds 10 coins. */
    @Test
    public void rewardedVideo() {
        BuyActivity buy = open(BuyActivity.class, null);
        // Ads are started by hand because the test opens the shop without the menu.
        Constant.InitAdvert(buy);
        click(buy, "видео: +10 монет");
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.WinnerCount) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        // The count is shown with a leading space; the coins are added only when the winner
        // dialog's button is clicked.
        assertEquals(" 10", ((TextView) d.findViewById(R.id.WinnerCount)).getText().toString());
        d.findViewById(R.id.WinnerButtonInfo).performClick();
        assertEquals("10", coins(buy));
    }

    /** Offline: the video says there is no internet; the join (not logged in) says so too, no login. */
    @Test
    public void offline() {
        BuyActivity buy = open(BuyActivity.class, null);
        // Without an active network CheckOnInet fails and shows its info dialog.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(buy, "видео: +10 монет");
        assertEquals("Нет доступа к интернету", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.InfoTextView)).getText().toString());
        buy.findViewById(R.id.btnJoinGroup).performClick();
        TestSupport.waitFor(() -> "Интернет не подключен".equals(toast()));
        // No VK login activity is started while offline.
        assertNull(shadowOf(buy).getNextStartedActivityForResult());
        assertEquals("0", coins(buy));
    }

    /**
     * Waits for the VK login screen the activity requests, runs VKAuthActivity with that intent
     * and feeds its result back, as if the user had logged in.
     */
    static void login(Activity a) {
        TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
        Activity auth = Robolectric.buildActivity(VKAuthActivity.class, i).setup().get();
        shadowOf(a).receiveResult(i, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
    }

    /** Join the VK group: login first, then +30 and the button hides for good; already a member: message, no coins. */
    @Test
    public void joinGroup() {
        BuyActivity buy = open(BuyActivity.class, null);
        buy.findViewById(R.id.btnJoinGroup).performClick();
        login(buy);
        // Joining pays 30 coins once the login result has come back.
        TestSupport.waitFor(() -> Constant.GetCoinsCount(app) == 30);
        assertEquals("Вы успешно вступили в группу Example Games", toast());
        assertEquals("30", coins(buy));
        assertEquals(View.GONE, buy.findViewById(R.id.btnJoinGroup).getVisibility());
        assertEquals(View.GONE, open(BuyActivity.class, null).findViewById(R.id.btnJoinGroup).getVisibility());
        // Clearing the preferences resets the coins and the stored join flag, so a new shop shows
        // the join button again.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        BuyActivity again = open(BuyActivity.class, null);
        again.findViewById(R.id.btnJoinGroup).performClick();
        // The VK state from the first join is kept, so this attempt needs no login and pays
        // nothing.
        TestSupport.waitFor(() -> "Вы уже участник группы".equals(toast()));
        assertNull(shadowOf(again).getNextStartedActivityForResult());
        assertEquals(0, Constant.GetCoinsCount(app));
    }

    /** Game (no coins for a hint) -> no_lifeline_dialog -> shop with from_activity 1 -> back to the game. */
    @Test
    public void shopFromGameAndBack() {
        // The game opens with fewer coins than the open-answer hint costs, so the hint shows the
        // no-coins dialog with its shop button.
        GameActivity game = open(GameActivity.class, null);
        game.findViewById(R.id.openanswer_lifeline).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.lifeline_shop).performClick();
        Intent i = shadowOf(game).getNextStartedActivity();
        assertEquals(1, i.getIntExtra("from_activity", -1));
        BuyActivity buy = open(BuyActivity.class, i);
        buy.onBackPressed();
        Intent back = shadowOf(buy).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), back.getComponent().getClassName());
        // Back from the shop restarts the game with level 1 in the intent, rather than returning
        // to the menu.
        assertEquals(1, back.getIntExtra("level", 0));
    }
}
