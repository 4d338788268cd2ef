/*
 * Static helpers and shared state for the whole game. Progress, achievements and settings are read
 * and written through the default SharedPreferences under the KEY_ constants and literal keys, so
 * SaveGame can copy the same keys into and out of JSON. Other helpers show the single shared
 * progress dialog and info dialogs, fade views, check the network and drive Appodeal ads. The
 * Appodeal consent flag comes from the stored "consent_accept" answer, and SetConsentAccept starts
 * the ads again when it is called with an Activity. The public static fields are plain globals
 * that other screens set and read.
 */
package com.garbevan.wordbyword;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.appodeal.ads.Appodeal;

import java.util.ArrayList;

/**
 * Shared static state and helpers. Progress lives in the default shared preferences.
 */
public class Constant {

    /**
     * These keys name both the preference entries and the JSON fields in SaveGame, so a renamed
     * key stops old saves from restoring.
     */
    static final String KEY_COINS = "coins_count";
    static final String KEY_MONEY = "rating_money";
    static final String KEY_LEVEL = "level";
    static final String KEY_LAST_ID = "last_solved_id";
    static final String KEY_WITHOUT_LIFE = "achiv_without_life";
    static final String KEY_FIRST_ASS = "achiv_first_ass";
    static final String KEY_USE50 = "achiv_use50";
    static final String KEY_1000_WORDS = "achiv_1000_words";

    public static String ServerLink = "http://203.0.113.1:153/";
    public static boolean ServerLoaded = false;
    public static String VKApiVersion = "5.131";
    /**
     * Stays null until the promo rows are loaded; isShowPromo treats null and an empty list alike.
     */
    public static ArrayList<promoAndroidClass> adverts = null;
    public static int promoId = 0;
    public static boolean densityTaked = false;
    /**
     * Density used for info dialogs raised from helpers that get no density of their own, such as
     * CheckOnInet and SaveGame.
     */
    public static float startDensity = 1;
    public static boolean isFromGame = false;
    public static boolean isSamsung = false;
    public static boolean isHuawei = false;
    /**
     * Time in ms of the last granted purchase; 0 lets the next purchase through at once.
     */
    public static long lastAfterBuyTime = 0;

    /**
     * Only one progress dialog exists at a time, shared by all activities.
     */
    private static Dialog progressDialog = null;

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Reads, adds and writes back, then returns the new total. apply writes asynchronously, but
     * the in-memory preferences already hold the new value for the next read.
     */
    private static int addInt(Context context, String key, int def, int count) {
        int value = prefs(context).getInt(key, def) + count;
        prefs(context).edit().putInt(key, value).apply();
        return value;
    }

    // true only the first time a key is asked for; the answer is recorded at once
    private static boolean once(Context context, String key) {
        if (prefs(context).getBoolean(key, false))
            return false;
        prefs(context).edit().putBoolean(key, true).apply();
        return true;
    }

    public static int GetCoinsCount(Context context) {
        return prefs(context).getInt(KEY_COINS, 0);
    }

    // positive amounts also count as money won for the leaderboard
    public static int AddCoinsCount(Context context, int count) {
        // Spending passes a negative count and only lowers the coins; rating money only ever grows
        // here.
        if (count > 0)
            addInt(context, KEY_MONEY, 0, count);
        return addInt(context, KEY_COINS, 0, count);
    }

    public static void DecreaseCoinsCount(Context context, int count) {
        addInt(context, KEY_COINS, 0, -count);
    }

    public static Integer GetRatingMoney(Context context) {
        return prefs(context).getInt(KEY_MONEY, 0);
    }

    public static int GetLevel(Context context) {
        return prefs(context).getInt(KEY_LEVEL, 1);
    }

    // every solved level also brings the rate dialog one step nearer (StartActivity reads rate_count)
    public static void AddLevel(Context context) {
        // With no stored values the first call turns level 1 into 2 and rate_count 20 into 21.
        addInt(context, KEY_LEVEL, 1, 1);
        addInt(context, "rate_count", 20, 1);
    }

    public static long GetLastId(Context context) {
        return prefs(context).getLong(KEY_LAST_ID, 0);
    }

    public static void SetLastId(Context context, long id) {
        prefs(context).edit().putLong(KEY_LAST_ID, id).apply();
    }

    public static boolean GetSounded(Context context) {
        return prefs(context).getBoolean("sounded", true);
    }

    public static void SetSoundPreference(Context context, boolean sounded) {
        prefs(context).edit().putBoolean("sounded", sounded).apply();
    }

    public static int GetGiftSize(Context context) {
        return prefs(context).getInt("gift_size", 0);
    }

    public static void SetGiftSize(Context context, int size) {
        prefs(context).edit().putInt("gift_size", size).apply();
    }

    public static long GetPushTime(Context context) {
        return prefs(context).getLong("push_time", 0);
    }

    public static void SetPushTime(Context context, long time) {
        prefs(context).edit().putLong("push_time", time).apply();
    }

    public static boolean GetJoinGroup(Context context) {
        return prefs(context).getBoolean("join_group", false);
    }

    public static void SetJoinGroup(Context context) {
        prefs(context).edit().putBoolean("join_group", true).apply();
    }

    public static boolean GetConsentAsked(Context context) {
        // Stores nothing on read: either answer, true or false, counts as asked.
        return prefs(context).contains("consent_accept");
    }

    // the answer is stored and the ads start (again) with it
    public static void SetConsentAccept(Context context, boolean accept) {
        prefs(context).edit().putBoolean("consent_accept", accept).apply();
        // An Application context is stored without starting the ads.
        if (context instanceof Activity)
            InitAdvert((Activity) context);
    }

    public static boolean GetFirstUsingOpenOne(Context context) {
        return !prefs(context).getBoolean("open_one_used", false);
    }

    public static void SetFirstUsingOpenOne(Context context) {
        prefs(context).edit().putBoolean("open_one_used", true).apply();
    }

    public static boolean FirstStart(Context context) {
        return once(context, "first_start");
    }

    public static boolean FirstStartVer13(Context context) {
        return once(context, "first_start_ver13");
    }

    public static boolean FisrtBuyShow(Context context) {
        return once(context, "first_buy_show");
    }

    // false the first time (the caller then subscribes), true afterwards
    public static boolean isSubscribed(Context context) {
        // The first call records "subscribed" and returns false; later calls return true.
        return !once(context, "subscribed");
    }

    public static int GetAchivWithoutLife(Context context) {
        return prefs(context).getInt(KEY_WITHOUT_LIFE, 0);
    }

    public static void AddAchivWithoutLife(Context context) {
        addInt(context, KEY_WITHOUT_LIFE, 0, 1);
    }

    public static int GetAchivFirstAss(Context context) {
        return prefs(context).getInt(KEY_FIRST_ASS, 0);
    }

    public static void AddAchivFirstAss(Context context) {
        addInt(context, KEY_FIRST_ASS, 0, 1);
    }

    public static int GetAchivUse50(Context context) {
        return prefs(context).getInt(KEY_USE50, 0);
    }

    public static void AddAchivUse50(Context context) {
        addInt(context, KEY_USE50, 0, 1);
    }

    public static int GetAchiv1000Words(Context context) {
        return prefs(context).getInt(KEY_1000_WORDS, 0);
    }

    public static void AddAchiv1000Words(Context context) {
        addInt(context, KEY_1000_WORDS, 0, 1);
    }

    public static long GetNowTime() {
        return System.currentTimeMillis();
    }

    // keeps one purchase from being granted twice within 2 seconds
    public static boolean LastBuyTimeOk() {
        // Example: with lastAfterBuyTime at 10000, a call at 11500 is 1500 ms later and returns
        // false, while one at 12001 returns true.
        return GetNowTime() - lastAfterBuyTime > 2000;
    }

    public static boolean CheckOnInet(Activity activity) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // An offline check also tells the user, so callers only need to stop on false.
        if (netInfo != null && netInfo.isConnectedOrConnecting())
            return true;
        ShowInfoMessage(activity, "Нет доступа к интернету", startDensity);
        return false;
    }

    public static void createAndShowProgress(Activity activity) {
        // A second call while the dialog is up keeps the first dialog and ignores the new
        // activity.
        if (progressDialog != null && progressDialog.isShowing())
            return;
        progressDialog = new Dialog(activity);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(new ProgressBar(activity));
        progressDialog.setCancelable(false);
        progressDialog.setOwnerActivity(activity);
        progressDialog.show();
    }

    public static void closeProgress(Activity activity) {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        // Cleared even when the dialog was not showing, so the next call builds a fresh one.
        progressDialog = null;
    }

    public static void ShowInfoMessage(Activity activity, String message, float density) {
        final Dialog dialog = new Dialog(activity, R.style.cust_dialog_promo);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.info_dialog);

        AutoResizeTextView text = dialog.findViewById(R.id.InfoTextView);
        if (text != null) {
            // Message text starts at 20 × density pixels and shrinks to fit the dialog.
            text.setTextSizeFull(20, density);
            text.setTextAutoSize(message);
        }

        dialog.findViewById(R.id.dialogButtonInfo).setOnClickListener(v -> {
            if (GetSounded(activity))
                CustomSoundPool.playSound(R.raw.button_click);
            dialog.dismiss();
        });

        dialog.show();
    }

    // id of a colour or of a drawable
    public static void setBack(Context context, View view, int id) {
        // The id's resource type decides which call applies it: a colour id is set as a colour,
        // any other id is loaded as a drawable.
        if (context.getResources().getResourceTypeName(id).equals("color"))
            view.setBackgroundColor(ContextCompat.getColor(context, id));
        else
            view.setBackground(ContextCompat.getDrawable(context, id));
    }

    public static void AlphaComeAnimation(View view) {
        // Starts transparent and visible, so the fade runs from 0 even for a view that was GONE.
        view.setAlpha(0);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1).setDuration(300);
    }

    public static void AlphaOutAnimation(View view) {
        // The view goes GONE only once the 300 ms fade ends, so it stays clickable while fading.
        view.animate().alpha(0).setDuration(300).withEndAction(() -> view.setVisibility(View.GONE));
    }

    public static void onDestroy(Activity activity) {
        // A progress dialog owned by another activity is left alone.
        if (progressDialog != null && progressDialog.getOwnerActivity() == activity)
            closeProgress(activity);
    }

    public static void InitAdvert(Activity activity) {
        // Consent defaults to false when the player has not answered yet.
        Appodeal.initialize(activity, "YOUR_APPODEAL_APP_KEY",
                Appodeal.INTERSTITIAL | Appodeal.BANNER | Appodeal.REWARDED_VIDEO,
                prefs(activity).getBoolean("consent_accept", false));
    }

    public static void ShowAdvert(Activity activity) {
        // Once DisableAdvert has run, interstitials never show; rewarded videos still do.
        if (!prefs(activity).getBoolean("advert_disabled", false))
            Appodeal.show(activity, Appodeal.INTERSTITIAL);
    }

    public static void ShowRewardedAdvert(Activity activity) {
        Appodeal.show(activity, Appodeal.REWARDED_VIDEO);
    }

    public static boolean RewardedIsLoaded() {
        return Appodeal.isLoaded(Appodeal.REWARDED_VIDEO);
    }

    public static void DisableAdvert(Context context) {
        prefs(context).edit().putBoolean("advert_disabled", true).apply();
    }

    public static boolean isShowPromo(Context context) {
        // The context is not used; only the loaded promo list counts.
        return adverts != null && !adverts.isEmpty();
    }
}
