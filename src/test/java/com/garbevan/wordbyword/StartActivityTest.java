/*
 * Robolectric tests of the main menu activity, StartActivity. Each test seeds the default shared
 * preferences, launches the activity one or more times through start(), and checks the coin count,
 * the stored preferences, the dialog on top and the intents the activity started. setUp puts
 * Constant's static fields, the consent recorded on Appodeal and the topics of FirebaseMessaging
 * back to fixed values, because static state would otherwise carry from one test into the next.
 * Within one test the preferences carry over between launches, which is how the tests check that a
 * bonus is paid only once.
 */
package com.garbevan.wordbyword;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.appodeal.ads.Appodeal;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    /**
     * Milliseconds in 24 hours; daily() moves the stored reward date back by whole days from
     * today's midnight.
     */
    static final long DAY = 86400000;
    Application app;
    SharedPreferences prefs;

    /**
     * A fresh application and preferences come with each test, but static fields do not.
     * Appodeal.consent starts as null so a test can tell whether the activity passed any answer at
     * all.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        Constant.ServerLoaded = true;
        Constant.adverts = new ArrayList<>();
        Constant.isFromGame = false;
        Constant.isSamsung = false;
        Appodeal.consent = null;
        FirebaseMessaging.getInstance().reset();
    }

    /**
     * setup() runs create, start and resume, so any dialog the activity opens at launch is already
     * showing when this returns.
     */
    StartActivity start() {
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    /**
     * Gives the most recent dialog only if it is still showing and holds the given view, otherwise
     * null. For example, latest(R.id.dialogButtonRate) is null when the consent dialog is the one
     * on top, which is how noRate() tells the dialogs apart.
     */
    static Dialog latest(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && d.findViewById(id) != null ? d : null;
    }

    /**
     * Takes either a Dialog or a View, since both have findViewById but share no type. The view
     * found must be a TextView, or the cast throws.
     */
    static String text(Object p, int id) {
        View v = p instanceof Dialog ? ((Dialog) p).findViewById(id) : ((View) p).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
    }

    /**
     * Searches only the activity's own window, not dialog windows, and clicks the first view whose
     * text matches. It throws if nothing shows that text.
     */
    static void clickText(StartActivity a, String text) {
        ArrayList<View> v = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(v, text, View.FIND_VIEWS_WITH_TEXT);
        v.get(0).performClick();
    }

    /**
     * Moves the paused main looper's clock forward by s seconds and runs whatever was posted with
     * a delay in that span, such as the delayed close of the daily panel.
     */
    static void idle(int s) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s));
    }

    void noRate() {
        start();
        assertNull(latest(R.id.dialogButtonRate));
    }

    int coins() {
        return Constant.GetCoinsCount(app);
    }

    /**
     * Local midnight of the current day in milliseconds. dailyReward expects the activity to store
     * exactly this as rewardedLastDate.
     */
    static long today() {
        Calendar c = Calendar.getInstance();
        for (int f : new int[] {Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND})
            c.set(f, 0);
        return c.getTimeInMillis();
    }

    /**
     * Marks consent as answered, so the consent dialog stays off screen, and records that day
     * `day` was claimed `daysAgo` days ago. daily(0, 1) says day 1 was already taken today, so no
     * reward is paid. daily(1, 2) says day 2 was taken yesterday, so today pays day 3.
     */
    void daily(long daysAgo, long day) {
        prefs.edit().putBoolean("consent_accept", true).putLong("rewardedLastDate", today() - daysAgo * DAY)
                .putLong("rewardedDayCount", day).apply();
    }

    /** First start: 25 coins once, topic, consent asked until answered, the answer handed to the ads. */
    @Test
    public void firstStart() {
        // First launch: subscribes to the package-name topic, grants 25 coins and asks for
        // consent, with no daily panel yet.
        StartActivity a = start();
        FirebaseMessaging fm = FirebaseMessaging.getInstance();
        assertTrue(fm.getTopics().contains(app.getPackageName()));
        assertEquals(25, coins());
        assertNotNull(latest(R.id.dialog_tracking_accept));
        assertNull(a.findViewById(R.id.dailyDialog));

        // With the topics cleared, a second launch subscribes to nothing and adds no coins.
        // Consent is asked again because it is still unanswered.
        fm.reset();
        start();
        assertTrue(fm.getTopics().isEmpty());
        assertEquals(25, coins());
        Dialog d = latest(R.id.dialog_tracking_notaccept);
        click(d, R.id.dialog_tracking_notaccept);
        assertFalse(d.isShowing());
        assertFalse(prefs.getBoolean("consent_accept", true));
        assertEquals(false, Appodeal.consent);

        // Clearing the recorded consent shows that the third launch passes the stored answer to
        // the ads without asking again.
        Appodeal.consent = null;
        a = start();
        assertNull(latest(R.id.dialog_tracking_accept));
        assertEquals(false, Appodeal.consent);
        // Once consent is answered the daily panel appears. With no stored date this is day 1, so
        // 28 = 25 + 3.
        assertEquals(View.VISIBLE, a.findViewById(R.id.dailyDialog).getVisibility());
        assertEquals(28, coins());
    }

    /** Above level 25 the version-13 bonus gives 50 coins on OK, once. */
    @Test
    public void version13Bonus() {
        daily(0, 1);
        // Level 26 is above the bonus threshold.
        prefs.edit().putInt("level", 26).apply();
        start();
        Dialog d = latest(R.id.WinnerButtonInfo);
        // The count is shown with a leading space.
        assertEquals(" 50", text(d, R.id.WinnerCount));
        click(d, R.id.WinnerButtonInfo);
        // 75 = 25 from the first start + 50, paid only when OK is clicked.
        assertEquals(75, coins());
        start();
        assertNull(latest(R.id.WinnerButtonInfo));
        assertEquals(75, coins());

        // commit() clears the preferences at once. At exactly level 25 no bonus appears, so the
        // threshold is strictly above 25.
        prefs.edit().clear().commit();
        daily(0, 1);
        prefs.edit().putInt("level", 25).apply();
        start();
        assertNull(latest(R.id.WinnerButtonInfo));
    }

    /** Day n of 3,5,7,10,15,20 once a day, days up to today unshaded, closes. */
    @Test
    public void dailyReward() {
        // Day 2 was claimed yesterday, so this launch pays day 3.
        daily(1, 2);
        StartActivity a = start();
        View d = a.findViewById(R.id.dailyDialog);
        assertEquals(View.VISIBLE, d.getVisibility());
        // 25 from the first start + 7, the reward for day 3.
        assertEquals(25 + 7, coins());
        assertEquals(3, prefs.getLong("rewardedDayCount", 0));
        assertEquals(today(), prefs.getLong("rewardedLastDate", 0));
        // The current day's label reads as today, and the following day keeps its number.
        assertEquals("сегодня", text(d, R.id.dialog_daily_text3));
        assertEquals("День 4", text(d, R.id.dialog_daily_text4));
        // Days 1 and 3, claimed up to today, lose their shade, while days 4 and 6 keep it.
        int[] shades = {R.id.dailyShadowFrame1, R.id.dailyShadowFrame3, R.id.dailyShadowFrame4, R.id.dailyShadowFrame6};
        int[] seen = {View.INVISIBLE, View.INVISIBLE, View.VISIBLE, View.VISIBLE};
        for (int i = 0; i < shades.length; i++)
            assertEquals(seen[i], d.findViewById(shades[i]).getVisibility());
        assertEquals("закрыть", text(d, R.id.dialog_daily_close));
        d.findViewById(R.id.dialog_daily_close).performClick();
        // The panel closes after a delay, so the looper must run before it turns GONE.
        idle(1);
        assertEquals(View.GONE, d.getVisibility());

        // A second launch on the same day shows no panel and leaves the coins at 32.
        assertNull(start().findViewById(R.id.dailyDialog));
        assertEquals(32, coins());
    }

    /** Day 6 and a missed day go on to day 1. */
    @Test
    public void dailyCycle() {
        // After day 6 the count wraps to day 1: 28 = 25 + 3.
        daily(1, 6);
        start();
        assertEquals(1, prefs.getLong("rewardedDayCount", 0));
        assertEquals(28, coins());
        // A gap of two days also restarts at day 1, adding 3 more to reach 31.
        daily(2, 3);
        start();
        assertEquals(1, prefs.getLong("rewardedDayCount", 0));
        assertEquals(31, coins());
    }

    /** A stored gift shows its coins, adds them and is cleared. */
    @Test
    public void giftCoins() {
        daily(0, 1);
        // The gift is stored before launch.
        Constant.SetGiftSize(app, 15);
        start();
        Dialog d = latest(R.id.WinnerButtonInfo);
        assertEquals(" 15", text(d, R.id.WinnerCount));
        // 40 = 25 + 15. The coins are added and the gift cleared when the dialog shows, before OK
        // is clicked.
        assertEquals(40, coins());
        assertEquals(0, Constant.GetGiftSize(app));
        click(d, R.id.WinnerButtonInfo);
        assertFalse(d.isShowing());
    }

    /** Settings: sound, policy, share, ad tracking, write to us, restore. */
    @Test
    public void settings() {
        daily(0, 1);
        StartActivity a = start();
        clickText(a, "настройки");
        Dialog s = latest(R.id.dialog_settings_sound);
        ImageButton sound = s.findViewById(R.id.dialog_settings_sound);
        // Each tap flips the stored sound flag and switches the icon to the matching drawable.
        sound.performClick();
        assertFalse(Constant.GetSounded(a));
        assertEquals(R.drawable.set_sound_off_btn, shadowOf(sound.getDrawable()).getCreatedFromResId());
        sound.performClick();
        assertTrue(Constant.GetSounded(a));
        assertEquals(R.drawable.set_sound_on_btn, shadowOf(sound.getDrawable()).getCreatedFromResId());

        click(s, R.id.dialog_settings_police);
        assertEquals("http://studio.example/Content/policy2.html", shadowOf(a).getNextStartedActivity().getDataString());
        idle(2);
        click(s, R.id.dialog_settings_share);
        // Sharing goes through a chooser that wraps an ACTION_SEND intent.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());

        // Ad tracking reopens the consent dialog. Accepting stores true and passes true to
        // Appodeal.
        click(s, R.id.dialog_settings_ad_tracking);
        click(latest(R.id.dialog_tracking_accept), R.id.dialog_tracking_accept);
        assertTrue(prefs.getBoolean("consent_accept", false));
        assertEquals(true, Appodeal.consent);

        // Write-us closes settings and opens its own dialog, so settings is opened again by its
        // text before restore can be tested.
        click(s, R.id.dialog_settings_writeus);
        assertFalse(s.isShowing());
        assertNotNull(latest(R.id.writeUsSend));
        clickText(a, "настройки");
        s = latest(R.id.dialog_settings_restoreprogress);
        click(s, R.id.dialog_settings_restoreprogress);
        assertFalse(s.isShowing());
        assertNotNull(latest(R.id.dialogRestoreOk));
    }

    /** Rate opens the market, else the web page; asked again after an update. */
    @Test
    public void rate() {
        daily(0, 1);
        // Level 30, rate_count 50 and coming from a game together meet every condition for the
        // rate dialog.
        prefs.edit().putInt("level", 30).putInt("rate_count", 50).apply();
        Constant.isFromGame = true;
        StartActivity a = start();
        click(latest(R.id.dialogButtonRate), R.id.dialogButtonRate);
        assertEquals("market://details?id=com.garbevan.wordbyword", shadowOf(a).getNextStartedActivity().getDataString());
        assertTrue(prefs.getBoolean("isAsked", false));

        String web = "http://play.google.com/store/apps/details?id=com.garbevan.wordbyword";
        // With checkActivities(true), Robolectric fails any start for which no activity resolves.
        // Only the web URL is registered, so the market intent fails and the activity falls back
        // to the web page.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), new ResolveInfo());
        shadowOf(app).checkActivities(true);
        // A stored code version of 12 makes the activity ask again even though isAsked is already
        // true.
        prefs.edit().putInt("codeVersion", 12).apply();
        a = start();
        click(latest(R.id.dialogButtonRate), R.id.dialogButtonRate);
        assertEquals(web, shadowOf(a).getNextStartedActivity().getDataString());
    }

    /** The rate dialog's conditions, each; later zeroes rate_count, cancel records it. */
    @Test
    public void rateConditions() {
        // Each noRate() below breaks exactly one condition: level 29, rate_count 49, not coming
        // from a game, a Samsung build, and no network.
        daily(0, 1);
        prefs.edit().putInt("level", 29).putInt("rate_count", 50).apply();
        Constant.isFromGame = true;
        noRate();
        prefs.edit().putInt("level", 30).putInt("rate_count", 49).apply();
        noRate();
        prefs.edit().putInt("rate_count", 50).apply();
        Constant.isFromGame = false;
        noRate();
        Constant.isFromGame = Constant.isSamsung = true;
        noRate();
        Constant.isSamsung = false;
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo on = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        noRate();
        shadowOf(cm).setActiveNetworkInfo(on);
        start();
        // Later zeroes rate_count and leaves isAsked false, so the question can come back.
        click(latest(R.id.dialogButtonLater), R.id.dialogButtonLater);
        assertEquals(0, prefs.getInt("rate_count", -1));
        assertFalse(prefs.getBoolean("isAsked", false));
        prefs.edit().putInt("rate_count", 50).apply();
        start();
        // Cancel sets isAsked, after which the dialog stays away even with every condition met.
        click(latest(R.id.dialogButtonCancelRate), R.id.dialogButtonCancelRate);
        assertTrue(prefs.getBoolean("isAsked", false));
        noRate();
    }

    /** Back asks to exit: cancel stays, OK closes; the group page opens. */
    @Test
    public void exitAndGroup() {
        daily(0, 1);
        StartActivity a = start();
        // The VK group button opens the group page.
        clickText(a, "группа VK");
        assertEquals("https://vk.com/public00000000", shadowOf(a).getNextStartedActivity().getDataString());
        // Back opens an exit confirmation. Cancel closes it and leaves the activity running, while
        // OK finishes the activity.
        a.onBackPressed();
        Dialog d = latest(R.id.dialogButtonCustom);
        assertEquals("Вы действительно хотите\nвыйти из игры?", text(d, R.id.CustomTextView));
        click(d, R.id.dialogButtonCancelCustom);
        assertFalse(d.isShowing());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        click(latest(R.id.dialogButtonCustom), R.id.dialogButtonCustom);
        assertTrue(a.isFinishing());
    }
}
