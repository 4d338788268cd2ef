/*
 * Runs the game's start screen. onCreate loads the layout and reads the optional showMessage
 * extra, then works through a fixed list of start-up checks: an update bonus, a rating prompt,
 * first-start coins, a stored gift, the daily reward and the ad-consent dialog. Two background
 * threads scan DynamoDB tables for the server address and for a promo list, and store the results
 * in static fields of Constant. Once the address is known, the RestService in restService is
 * rebuilt, and the Retrofit calls for saving progress, restoring progress and sending a message go
 * through it. Shared preferences hold the rating, daily-reward and version state across launches.
 */
package com.garbevan.wordbyword;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ParseException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.garbevan.wordbyword.dbClasses.RestoreProgressInfo;
import com.garbevan.wordbyword.dbClasses.RestoreProgressResult;
import com.garbevan.wordbyword.dbClasses.SaveProgressInfo;
import com.garbevan.wordbyword.dbClasses.SaveProgressResult;
import com.garbevan.wordbyword.dbClasses.SimpleResult;
import com.garbevan.wordbyword.dbClasses.WriteToUsInfo;
import com.amazonaws.auth.CognitoCredentialsProvider;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBScanExpression;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.PaginatedScanList;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.ScanRequest;
import com.amazonaws.services.dynamodbv2.model.ScanResult;
import com.appodeal.ads.Appodeal;
import com.google.firebase.messaging.FirebaseMessaging;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Start menu activity. Most navigation handlers return early once inProgress is set, so taps that
 * arrive after the screen starts leaving are ignored.
 */
public class StartActivity extends Activity {

    /**
     * Set to true by LoadGame and StartBuyActivity just before finish() is called. Nothing resets
     * it, because the activity is then closing.
     */
    private Boolean inProgress = false;
    /**
     * Taken from the launching intent's extras. When it is true, onCreate opens the info dialog.
     */
    private Boolean showMessage = false;

    /**
     * Created in onCreate. The leaderboard and achievement buttons use it, and onActivityResult
     * forwards every result to it.
     */
    CustomPlayService playService;

    /**
     * Volatile because LoadLink's worker thread replaces it while Retrofit calls on the main
     * thread read it. onCreate creates it first, so it is never null even before the server
     * address arrives.
     */
    volatile RestService restService;

    /**
     * Holds the elapsedRealtime value of the last accepted share tap. It starts at 0, so the first
     * tap always passes the 2000 ms check.
     */
    private long mLastClickTime = 0;

    /**
     * One day in milliseconds, 86,400,000, which still fits in an int. CheckDailyReward divides
     * timestamp differences by it.
     */
    int dayInMillConst = 24 * 60 * 60 * 1000;

    /**
     * Coins for each day of the six-day streak, indexed by day minus one. Day 1 pays 3 and day 6
     * pays 20. ShowDailyDialog indexes this array directly, so the index must stay within 0..5.
     */
    int[] coinsRewards = new int[] {3, 5, 7, 10, 15, 20};

    /**
     * True while the daily reward panel is visible; its close button sets it back to false.
     */
    Boolean dailyDialogOpen = false;
    /**
     * Guards the ViewStub. Once inflated, a ViewStub removes itself from the layout, so a second
     * findViewById for its id would return null and inflate() would fail.
     */
    Boolean dailyInflated = false;

    /**
     * The order of the steps matters. restService exists before any callback can need it, and
     * TakeDensity runs before any dialog that scales its text by Constant.startDensity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        restService = new RestService();
        setContentView(R.layout.activity_start);

        // Extras are null when the activity is started without any. showMessage then keeps its
        // default of false.
        Bundle arguments = getIntent().getExtras();
        if (arguments != null) {
            showMessage = arguments.getBoolean("showMessage");
        }

        // The scale factor must be ready before any of the dialogs below size their text.
        TakeDensity();

        // Subscribes to a messaging topic named after the package. This happens only when
        // Constant.isSubscribed returns false.
        if (!Constant.isSubscribed(this)) {
            FirebaseMessaging.getInstance().subscribeToTopic(getPackageName());
        }

        // The play button gets its label and a click handler that starts GameActivity through
        // LoadGame.
        AutoResizeTextView textButton = findViewById(R.id.start_playgame);
        if (textButton != null) {
            textButton.setTextAutoSize("играть");
            textButton.setOnClickListener(this::LoadGame);
        }

        // Both banner positions are hidden on this screen.
        Appodeal.hide(this, Appodeal.BANNER);
        Appodeal.hide(this, Appodeal.BANNER_BOTTOM);

        playService = new CustomPlayService();

        // display information message
        if(showMessage){
            ShowInfoMessage();
        }

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPref.edit();

        // Сбрасываем ключ last_saved_id для устройств, обновившихся до версии 13
        if (Constant.FirstStartVer13(this)) {
            editor.putLong("last_saved_id", 0);
            editor.apply();
            // Runs only when Constant.FirstStartVer13 returns true, after last_saved_id has been
            // reset. Players above level 25 also get the bonus dialog, which credits its 50 coins
            // only when its button is pressed.
            int lvl = Constant.GetLevel(this);
            if (lvl > 25) {
                ShowBonusMessage();
            }
        }

        // Falls back to 20 when the key has never been written. The prompt below needs at least
        // 50, and the Later button in AskRate writes 0, so the count has to climb back up before
        // the prompt returns.
        int rateCount = sharedPref.getInt("rate_count", 20);

        // Because && stops at the first false term, checkPrefer runs only when the first three
        // conditions hold. That matters, since checkPrefer also records the current versionCode.
        // An update that first reaches this line while offline is therefore not recorded until a
        // later online start.
        if(!Constant.isSamsung && isOnline() && Constant.isFromGame  && checkPrefer() &&
                Constant.GetLevel(this) >= 30 && rateCount >= 50)
            AskRate();

        // при первом запуске даём некоторое количество монет
        if(Constant.FirstStart(this)){
            // Runs when Constant.FirstStart returns true and grants 25 coins once.
            int coinsProgress = 25;
            Constant.AddCoinsCount(this, coinsProgress);
        }

        // The promo list is fetched only on API 23 and above, and only when Constant.isSamsung is
        // false.
        if(!Constant.isSamsung && Build.VERSION.SDK_INT > 22)
            LoadAdvert();

        // checking on the server reference
        if(Build.VERSION.SDK_INT > 22){
            // Constant.ServerLoaded is static, so the lookup happens at most once per process
            // after it succeeds. LoadLink returns without setting the flag when offline, so the
            // next onCreate tries again.
            if(!Constant.ServerLoaded)
                LoadLink();
        }
        else{
            // Below API 24 there is no network lookup. The fixed default address is set and
            // RestService is rebuilt right away.
            if(!Constant.ServerLoaded){
                Constant.ServerLink = "http://203.0.113.1:153/";
                ServerLoaded();
            }
        }

        // The coins are credited here as soon as the dialog opens, because ShowInfoCoinsMessage
        // only displays the amount. Setting the gift size back to 0 stops the same gift from being
        // paid again on the next start.
        int coins = Constant.GetGiftSize(this);
        if(coins > 0){
            ShowInfoCoinsMessage(coins);
            Constant.AddCoinsCount(this, coins);
            Constant.SetGiftSize(this,0);
        }

        // When Constant.GetConsentAsked returns false, this start skips the daily reward, and
        // CheckOnLimitAdTracking shows the consent dialog instead.
        if(Constant.GetConsentAsked(this))
            CheckDailyReward();

        // check parameter of limit ad tracking
        CheckOnLimitAdTracking();
    }

    /**
     * Computes a text scale factor from the screen height in pixels divided by 580. For example,
     * 1740 px gives 3.0, so a size of 20 becomes 60 px. The static densityTaked flag keeps the
     * value from the first computation in the process.
     */
    private void TakeDensity(){
        if(!Constant.densityTaked){
            Constant.densityTaked = true;

            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int heightPixels = displaymetrics.heightPixels;
            Constant.startDensity = (float) heightPixels / 580;
        }
    }

    /**
     * Ignores any tap that comes within 2000 ms of the last accepted one. A tap at 10,000 ms
     * followed by one at 11,500 ms is dropped. The share goes through a chooser, and a missing
     * handler or bad argument is swallowed without a message.
     */
    private void ShareFriends(){
        if (SystemClock.elapsedRealtime() - mLastClickTime < 2000){
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        try{
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, "Хочу порекомендовать игру \"Угадай слово - Ассоциации\" на Android или на iOS.\n " +
                    "Google Play: https://play.google.com/store/apps/details?id=com.garbevan.wordbyword\n" +
                    "AppStore: https://apps.apple.com/app/id1147222809");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "EXTRA_SUBJECT");
            startActivity(Intent.createChooser(sendIntent, "Поделиться ссылкой"));
        }
        catch (NullPointerException | ActivityNotFoundException | IllegalArgumentException e){
            return;
        }
    }

    /**
     * If consent has not been asked yet, it shows the consent dialog and does not call
     * Constant.InitAdvert on this path. Otherwise it calls Constant.InitAdvert directly.
     */
    private void CheckOnLimitAdTracking(){
        if (!Constant.GetConsentAsked(this)) {
            ShowAdTrackingDialog(null);
        }
        else {
            Constant.InitAdvert(this);
        }
    }

    /**
     * Tracks a six-day login streak in two preferences: the local-midnight timestamp of the last
     * reward and the current day number. It shows the reward panel at most once per calendar day.
     * On the very first run the stored timestamp is 0, so the day count is huge and the streak
     * starts at day 1.
     */
    private void CheckDailyReward() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPref.edit();
        long timeStamp = sharedPref.getLong("rewardedLastDate", 0);
        long dayNumber = sharedPref.getLong("rewardedDayCount", 0);

        Calendar c = Calendar.getInstance();
        Date todayDate = c.getTime();
        DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        Date date;
        try {
            // Formatting the current time to a dd/MM/yyyy string and parsing it back drops the
            // time of day. The result is today's local midnight, so every reward on the same date
            // stores the same value.
            date = formatter.parse(formatter.format(todayDate));
            if(date == null)
                return;
            // rounded: a day next to a daylight-saving change lasts 23 or 25 hours
            long countOfDays = Math.round((date.getTime() - timeStamp) / (double) dayInMillConst);
            // A difference of 0 means today's reward has already been given.
            if(countOfDays == 0)
                return;

            // The new date is stored before the panel is shown. Opening the screen again on the
            // same day then stops at the check above, even if the panel never appeared.
            editor.putLong("rewardedLastDate", date.getTime());
            editor.apply();
            // Consecutive days advance the streak: after day 3 comes day 4, and after day 6 it
            // wraps to day 1. Any gap of two or more days restarts at 1. A negative count, from a
            // clock moved back, leaves the stored day unchanged.
            if(countOfDays == 1){
                dayNumber++;
                if(dayNumber > 6)
                    dayNumber = 1;
            }
            if(countOfDays > 1)
                dayNumber = 1;

            editor.putLong("rewardedDayCount", dayNumber);
            editor.apply();

            // Stored days run 1..6 and are turned into indices 0..5 for the reward array and the
            // view lists.
            ShowDailyDialog((int)dayNumber - 1);
        }
        catch (ParseException e) {
            e.printStackTrace();
        }
        catch (java.text.ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates the daily panel on first use, credits coinsRewards[dayNumber] and fills in the six
     * day cells. The coins are added as soon as the panel is found, before the cell views are
     * checked, so the reward is paid even if the panel is not animated in.
     */
    private void ShowDailyDialog(int dayNumber){
        if(!dailyInflated){
            dailyInflated = true;
            ViewStub stub = findViewById(R.id.daily_stub);
            stub.inflate();
        }
        LinearLayout dialog = findViewById(R.id.dailyDialog);
        if(dialog == null)
            return;
        playSound(R.raw.coin);
        Constant.AddCoinsCount(this, coinsRewards[dayNumber]);
        // set header
        AutoResizeTextView headerBtn = dialog.findViewById(R.id.dialog_daily_header);
        if(headerBtn != null){
            headerBtn.setTextSizeFull(20, Constant.startDensity);
            headerBtn.setTextAutoSize("Ежедневная награда");
        }

        // close btn
        AutoResizeTextView closeBtn = dialog.findViewById(R.id.dialog_daily_close);
        if(closeBtn != null){
            closeBtn.setTextSizeFull(20, Constant.startDensity);
            closeBtn.setTextAutoSize("закрыть");
            // The close button fades the panel out and clears dailyDialogOpen. The listener is
            // attached again on every call, replacing the previous one.
            closeBtn.setOnClickListener(ee -> {
                playSound(R.raw.button_click);
                Constant.AlphaOutAnimation(dialog);
                dailyDialogOpen = false;
            });
        }

        // set texts
        AutoResizeTextView text1 = dialog.findViewById(R.id.dialog_daily_text1);
        AutoResizeTextView text2 = dialog.findViewById(R.id.dialog_daily_text2);
        AutoResizeTextView text3 = dialog.findViewById(R.id.dialog_daily_text3);
        AutoResizeTextView text4 = dialog.findViewById(R.id.dialog_daily_text4);
        AutoResizeTextView text5 = dialog.findViewById(R.id.dialog_daily_text5);
        AutoResizeTextView text6 = dialog.findViewById(R.id.dialog_daily_text6);
        ArrayList<AutoResizeTextView> textList = new ArrayList<AutoResizeTextView>(){{
            add(text1);
            add(text2);
            add(text3);
            add(text4);
            add(text5);
            add(text6);
        }};

        FrameLayout shadowFrame1 = dialog.findViewById(R.id.dailyShadowFrame1);
        FrameLayout shadowFrame2 = dialog.findViewById(R.id.dailyShadowFrame2);
        FrameLayout shadowFrame3 = dialog.findViewById(R.id.dailyShadowFrame3);
        FrameLayout shadowFrame4 = dialog.findViewById(R.id.dailyShadowFrame4);
        FrameLayout shadowFrame5 = dialog.findViewById(R.id.dailyShadowFrame5);
        FrameLayout shadowFrame6 = dialog.findViewById(R.id.dailyShadowFrame6);
        ArrayList<FrameLayout> shadowList = new ArrayList<FrameLayout>(){{
            add(shadowFrame1);
            add(shadowFrame2);
            add(shadowFrame3);
            add(shadowFrame4);
            add(shadowFrame5);
            add(shadowFrame6);
        }};

        if(text1 != null && text2 != null && text3 != null && text4 != null && text5 != null && text6 != null &&
                shadowFrame1 != null && shadowFrame2 != null && shadowFrame3 != null && shadowFrame4 != null &&
                shadowFrame5 != null && shadowFrame6 != null){
            // Hides the shadow over every day up to and including today. For index 2, frames 0, 1
            // and 2 become invisible and frames 3 to 5 stay shaded.
            for(int i =0; i < shadowList.size(); i++){
                if(i <= dayNumber)
                    shadowList.get(i).setVisibility(View.INVISIBLE);
            }

            // Every cell first gets its numbered day label, then the cell at today's index is
            // overwritten with the today text.
            for (int i = 0; i < textList.size(); i++) {
                textList.get(i).setTextSizeFull(15, Constant.startDensity);
                textList.get(i).setTextAutoSize("День " + (i + 1));
            }
            textList.get(dayNumber).setTextAutoSize("сегодня");
            // The panel is shown and dailyDialogOpen set only when all twelve cell views exist.
            Constant.AlphaComeAnimation(dialog);
            dailyDialogOpen = true;
        }
    }

    // loading server link
    private void LoadLink(){
        // When offline it returns without setting Constant.ServerLoaded, so a later onCreate
        // retries the lookup.
        if(!isOnline())
            return;

        // These credentials let the DynamoDB client below read the server table.
        CognitoCredentialsProvider provider = new CognitoCredentialsProvider(
                "eu-central-1:YOUR_IDENTITY_POOL_ID", // Идентификационный пул
                Regions.EU_CENTRAL_1 // Регион
        );

        final AmazonDynamoDBClient dbClient = new AmazonDynamoDBClient(provider);
        dbClient.setRegion(Region.getRegion(Regions.EU_CENTRAL_1));

        // The scan runs on a worker thread because Android forbids network calls on the main
        // thread.
        final Runnable r = () -> {
            try {
                // Scans the apps_server table and uses the string attribute name from the first
                // item returned. An empty table falls back to the default address.
                ScanResult result = dbClient.scan(new ScanRequest().withTableName("apps_server"));
                if (result.getCount() == 0) {
                    Constant.ServerLink = "http://203.0.113.1:153/";
                    ServerLoaded();
                    return;
                }
                Map<String, AttributeValue> row = result.getItems().get(0);
                // If the first item has no name attribute, the null dereference throws. The catch
                // block below then installs the default address.
                Constant.ServerLink = row.get("name").getS();

                ServerLoaded();

            }
            catch (Exception e) {
                // On any failure the default address is used, and RestService is rebuilt and
                // marked as loaded, the same steps ServerLoaded performs.
                Constant.ServerLink = "http://203.0.113.1:153/";
                restService = new RestService();
                Constant.ServerLoaded = true;
            }
        };

        Thread t = new Thread(r);
        t.start();
    }

    /**
     * Builds a fresh RestService after Constant.ServerLink has been set, and sets the static flag
     * so later onCreate calls skip the lookup. It is called from both the main thread and
     * LoadLink's worker thread.
     */
    private void ServerLoaded(){
        restService = new RestService();
        Constant.ServerLoaded = true;
    }

    /**
     * Uploads a JSON snapshot from SaveGame.createJson together with the package name, then shows
     * the code returned by the server. The package name lets a restore reject codes that were made
     * by another game. It does nothing if a screen change is under way or Constant.CheckOnInet
     * returns false.
     */
    public void SaveProgressClick(View view){
        if(inProgress)
            return;
        if(!Constant.CheckOnInet(this))
            return;
        Constant.createAndShowProgress(this);
        SaveGame saveGame = new SaveGame();
        SaveProgressInfo saveInfo = new SaveProgressInfo();
        saveInfo.package_name = this.getPackageName();
        saveInfo.save_data = saveGame.createJson(this);

        Constant.createAndShowProgress(this);
        // Retrofit 1 delivers these callbacks on the Android main thread, so they can close the
        // progress view and open a dialog directly.
        restService.getService().SaveProgress(saveInfo, new Callback<SaveProgressResult>() {
            @Override
            public void success(SaveProgressResult saveProgressResult, Response response) {
                Constant.closeProgress(StartActivity.this);
                StartActivity.this.ShowSaveProgressDialog(saveProgressResult.uniq_code);
            }

            @Override
            public void failure(RetrofitError error) {
                Constant.closeProgress(StartActivity.this);
                Toast.makeText(StartActivity.this, "ошибка соединения, попробуйте позднее", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows the restore code from the save request in a single line sized to fit. The window is
     * kept non-focusable while it is shown, and the flag is cleared after show() so the window can
     * take focus and input again.
     */
    private void ShowSaveProgressDialog(String uniq_key){
        playSound(R.raw.dialog);
        final Dialog dialog = new Dialog(this, R.style.cust_dialog_promo);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_save_progress);
        final Window window = dialog.getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

        AutoResizeTextView headerBtn = dialog.findViewById(R.id.dialogSaveHeader);
        if(headerBtn != null){
            headerBtn.setTextSizeFull(20, Constant.startDensity);
            headerBtn.setTextAutoSize("Запомните или запишите этот код. Вы можете ввести его в настройках игры и восстановить игровой прогресс на другом устройстве.");
        }

        AutoResizeTextView textUniqBtn = dialog.findViewById(R.id.dialogSaveCode);
        if(textUniqBtn != null){
            textUniqBtn.SetSigleLineAutoResize(true);
            textUniqBtn.setTextSizeFull(25, Constant.startDensity);
            textUniqBtn.setTextAutoSize(uniq_key);
        }

        AutoResizeTextView okBtn = dialog.findViewById(R.id.dialogSaveOk);
        if(okBtn != null){
            okBtn.SetSigleLineAutoResize(true);
            okBtn.setTextSizeFull(20, Constant.startDensity);
            okBtn.setTextAutoSize("ок");
            okBtn.setOnClickListener(a -> {
                playSound(R.raw.button_click);
                dialog.dismiss();
            });
        }

        dialog.show();
        if (window != null)
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Asks for a restore code and sends it. The dialog stays open when the field is empty, and it
     * is dismissed before the request so the progress view can take its place.
     */
    private void ShowRestoreProgressDialog(){
        playSound(R.raw.dialog);
        final Dialog dialog = new Dialog(this, R.style.cust_dialog_promo);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_restore_progress);
        final Window window = dialog.getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

        AutoResizeTextView headerBtn = dialog.findViewById(R.id.dialogRestoreHeader);
        if(headerBtn != null){
            headerBtn.setTextSizeFull(20, Constant.startDensity);
            headerBtn.setTextAutoSize("Введите код в настройках игры, чтобы восстановить прогресс игры.");
        }

        EditText edit = dialog.findViewById(R.id.dialogRestoreEdit);
        if(edit != null)
            edit.setTextSize(TypedValue.COMPLEX_UNIT_PX, 25 * Constant.startDensity);

        AutoResizeTextView okBtn = dialog.findViewById(R.id.dialogRestoreOk);
        if(okBtn != null){
            okBtn.SetSigleLineAutoResize(true);
            okBtn.setTextSizeFull(20, Constant.startDensity);
            okBtn.setTextAutoSize("применить");
            okBtn.setOnClickListener(a -> {
                playSound(R.raw.button_click);
                RestoreProgressInfo restInfo = new RestoreProgressInfo();
                EditText edit2 = dialog.findViewById(R.id.dialogRestoreEdit);
                if(edit2 != null)
                    restInfo.uniq_code = edit2.getText().toString().toUpperCase();
                else
                    restInfo.uniq_code = "";
                if(restInfo.uniq_code.equals("")){
                    Constant.ShowInfoMessage(this, "введите код", Constant.startDensity);
                    return;
                }
                dialog.dismiss();

                Constant.createAndShowProgress(this);
                restService.getService().RestoreProgress(restInfo, new Callback<RestoreProgressResult>() {
                    @Override
                    public void success(RestoreProgressResult restoreProgressResult, Response response) {
                        Constant.closeProgress(StartActivity.this);
                        // A false status, missing save data or a missing package name all give the
                        // same invalid-code message. A code made under another package is rejected
                        // separately, before anything is restored.
                        if(!restoreProgressResult.status || restoreProgressResult.save_data == null ||
                                restoreProgressResult.package_name == null){
                            Constant.ShowInfoMessage(StartActivity.this, "Код восстановления некорректный", Constant.startDensity);
                            return;
                        }
                        if(!restoreProgressResult.package_name.equals(StartActivity.this.getPackageName())){
                            Constant.ShowInfoMessage(StartActivity.this, "Ваш код восстановления не подходит для этой игры", Constant.startDensity);
                            return;
                        }

                        // SaveGame.RecreateLevels receives the saved data and this activity to
                        // rebuild the player's progress.
                        SaveGame saveGame = new SaveGame();
                        saveGame.RecreateLevels(restoreProgressResult.save_data, StartActivity.this);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Constant.closeProgress(StartActivity.this);
                        Toast.makeText(StartActivity.this, "Ошибка соединения, попробуйте позднее", Toast.LENGTH_SHORT).show();
                    }
                });
            });
        }

        AutoResizeTextView cancelBtn = dialog.findViewById(R.id.dialogRestoreCancel);
        if(cancelBtn != null){
            cancelBtn.SetSigleLineAutoResize(true);
            cancelBtn.setTextSizeFull(20, Constant.startDensity);
            cancelBtn.setTextAutoSize("отмена");
            cancelBtn.setOnClickListener(a -> {
                playSound(R.raw.button_click);
                dialog.dismiss();
            });
        }

        dialog.show();
        if (window != null)
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Blocked once a screen change has started; otherwise it opens the restore dialog.
     */
    public void RestoreProgressClick(View view){
        if(inProgress) return;
        ShowRestoreProgressDialog();
    }

    /**
     * Only displays the gift amount, with a space before it; onCreate credits the coins itself.
     * The dialog cannot be cancelled, so the button is the only way to close it.
     */
    public void ShowInfoCoinsMessage(int coins){
        final Dialog dialog = new Dialog(this, R.style.cust_dialog_promo);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.winner_dialog);
        dialog.setCancelable(false);
        final Window window = dialog.getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

        TextView textCoin = dialog.findViewById(R.id.WinnerCount);
        if(textCoin != null){
            textCoin.setText(" " + coins);
        }

        AutoResizeTextView headerBtn = dialog.findViewById(R.id.WinnerTextView);
        if(headerBtn != null)
            headerBtn.setTextAutoSize("Ваш бонус:");

        TextView headerText = dialog.findViewById(R.id.WinnerTextView2);
        if(headerText != null)
            headerText.setText("Спасибо за возвращение в игру и примите бонус в качестве небольшого подарочка!");

        ImageView imageCoin = dialog.findViewById(R.id.WinnerImage);
        imageCoin.setImageResource(R.drawable.coin);

        ImageButton infoBtn = dialog.findViewById(R.id.WinnerButtonInfo);
        infoBtn.setOnClickListener(view -> {
            dialog.dismiss();
            playSound(R.raw.coin);
        });

        dialog.show();
        if (window != null)
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Shows a fixed bonus of 50 coins. Unlike ShowInfoCoinsMessage, the coins are credited only
     * when the button is pressed. Because the dialog cannot be cancelled, back and outside taps
     * cannot skip the credit.
     */
    public void ShowBonusMessage(){
        final Dialog dialog = new Dialog(this, R.style.cust_dialog_promo);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.winner_dialog);
        dialog.setCancelable(false);
        final Window window = dialog.getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

        TextView textCoin = dialog.findViewById(R.id.WinnerCount);
        if(textCoin != null){
            textCoin.setText(" " + String.valueOf(50));
        }

        AutoResizeTextView headerBtn = dialog.findViewById(R.id.WinnerTextView);
        if(headerBtn != null)
            headerBtn.setTextAutoSize("Ваш бонус:");

        TextView headerText = dialog.findViewById(R.id.WinnerTextView2);
        if(headerText != null)
            headerText.setText("Спасибо за возвращение в игру и примите бонус в качестве небольшого подарочка!");

        ImageView imageCoin = dialog.findViewById(R.id.WinnerImage);
        imageCoin.setImageResource(R.drawable.coin);

        ImageButton infoBtn = dialog.findViewById(R.id.WinnerButtonInfo);
        infoBtn.setOnClickListener(view -> {
            dialog.dismiss();
            playSound(R.raw.coin);
            Constant.AddCoinsCount(this, 50);
        });

        dialog.show();
        if (window != null)
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Opens a web page in any app that handles ACTION_VIEW. If no app can open it, the exception
     * is ignored and nothing happens.
     */
    public void GoToGroup(View view){
        try{
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://vk.com/public00000000")));
        }
        catch (Exception ignored){

        }
    }

    // shows the info message dialog
    public void ShowInfoMessage(){
        // The dialog is shown with no title. Its one button plays the click sound and dismisses
        // it.
        final Dialog dialog = new Dialog(this, R.style.cust_dialog_promo);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.info_dialog);
        final Window window = dialog.getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

        ImageButton infoBtn = dialog.findViewById(R.id.dialogButtonInfo);
        infoBtn.setOnClickListener(view -> {
            playSound(R.raw.button_click);
            dialog.dismiss();
        });

        dialog.show();
        if (window != null)
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Opens the settings dialog and wires each button only if its view exists. Save, restore and
     * write-to-us cancel this dialog first, so only one dialog stays on screen.
     */
    public void SettingsClick(View view){
        playSound(R.raw.dialog);
        final Dialog dialog = new Dialog(this, R.style.cust_dialog_promo);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_settings);
        final Window window = dialog.getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

        ImageButton closeBtn = dialog.findViewById(R.id.dialog_settings_closebtn);
        if(closeBtn != null){
            closeBtn.setOnClickListener((view2) -> {
                playSound(R.raw.button_click);
                dialog.cancel();
            });
        }

        final ImageButton soundBtn = dialog.findViewById(R.id.dialog_settings_sound);
        if(soundBtn != null){
            if(Constant.GetSounded(this))
                soundBtn.setImageResource(R.drawable.set_sound_on_btn);
            else
                soundBtn.setImageResource(R.drawable.set_sound_off_btn);

            // Flips the stored preference before playing the click. Turning sound on plays the
            // click, and turning it off is silent, because playSound reads the new value.
            soundBtn.setOnClickListener((view3) -> {
                boolean isSound = !Constant.GetSounded(this);
                Constant.SetSoundPreference(this, isSound);
                playSound(R.raw.button_click);
                if(isSound)
                    soundBtn.setImageResource(R.drawable.set_sound_on_btn);
                else
                    soundBtn.setImageResource(R.drawable.set_sound_off_btn);
            });
        }

        ImageButton policyBtn = dialog.findViewById(R.id.dialog_settings_police);
        if(policyBtn != null){
            policyBtn.setOnClickListener((view4) -> {
                playSound(R.raw.button_click);
                Uri uri = Uri.parse("http://studio.example/Content/policy2.html");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                }
                catch (ActivityNotFoundException e){
                    return;
                }
            });
        }

        ImageButton adTrackingBtn = dialog.findViewById(R.id.dialog_settings_ad_tracking);
        if(adTrackingBtn != null){
            adTrackingBtn.setOnClickListener((view5) -> {
                playSound(R.raw.button_click);
                ShowAdTrackingDialog(null);
            });
        }

        ImageButton writeUsBtn = dialog.findViewById(R.id.dialog_settings_writeus);
        if(writeUsBtn != null){
            // The dialog sound is played here, and ShowWriteDialog receives null so it does not
            // play the sound again.
            writeUsBtn.setOnClickListener((view4) -> {
                playSound(R.raw.dialog);
                dialog.cancel();
                ShowWriteDialog(null);
            });
        }

        ImageButton shareBtn = dialog.findViewById(R.id.dialog_settings_share);
        if(shareBtn != null){
            // When Constant.isSamsung is true the share button is removed from the layout, and no
            // listener is attached.
            if(Constant.isSamsung)
                shareBtn.setVisibility(View.GONE);
            else
                shareBtn.setOnClickListener((view5) -> {
                    playSound(R.raw.button_click);
                    ShareFriends();
                });
        }

        ImageButton saveBtn = dialog.findViewById(R.id.dialog_settings_saveprogress);
        if(saveBtn != null){
            saveBtn.setOnClickListener((view5) -> {
                dialog.cancel();
                // Passing null is harmless because SaveProgressClick never reads its view
                // argument.
                SaveProgressClick(null);
            });
        }

        ImageButton restoreBtn = dialog.findViewById(R.id.dialog_settings_restoreprogress);
        if(restoreBtn != null){
            restoreBtn.setOnClickListener((view5) -> {
                dialog.cancel();
                RestoreProgressClick(null);
            });
        }

        dialog.show();
        if (window != null)
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Plays the dialog sound only when called from a view click; callers that pass null have
     * already played it. Both text fields are sized from Constant.startDensity at 18 units.
     */
    public void ShowWriteDialog(View view){
        if(view != null)
            playSound(R.raw.dialog);
        final Dialog dialog = new Dialog(this, R.style.cust_dialog_promo);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_writetous);
        dialog.setCancelable(true);
        final Window window = dialog.getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

        AutoResizeTextView headerBtn = dialog.findViewById(R.id.writeUsHeader);
        if(headerBtn != null){
            headerBtn.setTextSizeFull(20, Constant.startDensity);
            headerBtn.setTextAutoSize("напишите ваше сообщение");
        }

        AutoResizeTextView mailHeaderBtn = dialog.findViewById(R.id.writeUsMailHeader);
        if(mailHeaderBtn != null){
            mailHeaderBtn.SetSigleLineAutoResize(true);
            mailHeaderBtn.setTextSizeFull(20, Constant.startDensity);
            mailHeaderBtn.setTextAutoSize("e-mail:");
        }

        AutoResizeTextView sendBtn = dialog.findViewById(R.id.writeUsSend);
        if(sendBtn != null){
            sendBtn.SetSigleLineAutoResize(true);
            sendBtn.setTextSizeFull(20, Constant.startDensity);
            sendBtn.setTextAutoSize("отправить");
            // Reads both fields at tap time. A missing field counts as empty text, which
            // WriteToUsClick then rejects.
            sendBtn.setOnClickListener((view2) -> {
                playSound(R.raw.button_click);
                EditText text = dialog.findViewById(R.id.writeus_message_edit);
                EditText mail = dialog.findViewById(R.id.writeus_mail_edit);
                String content;
                String mailStr;
                if(text != null)
                    content = text.getText().toString();
                else
                    content = "";
                if(mail != null)
                    mailStr = mail.getText().toString();
                else
                    mailStr = "";
                WriteToUsClick(content, mailStr, dialog);
            });
        }

        AutoResizeTextView cancelBtn = dialog.findViewById(R.id.writeUsCancel);
        if(cancelBtn != null){
            cancelBtn.SetSigleLineAutoResize(true);
            cancelBtn.setTextSizeFull(20, Constant.startDensity);
            cancelBtn.setTextAutoSize("закрыть");
            cancelBtn.setOnClickListener((view3) -> {
                playSound(R.raw.button_click);
                dialog.cancel();
            });
        }

        EditText text = dialog.findViewById(R.id.writeus_message_edit);
        if(text != null)
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18 * Constant.startDensity);

        EditText mail = dialog.findViewById(R.id.writeus_mail_edit);
        if(mail != null)
            mail.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18 * Constant.startDensity);

        dialog.show();
        if (window != null)
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Checks the connection first and returns with no message here if Constant.CheckOnInet fails.
     * It then hides the keyboard for both fields, so the info messages are not covered, and
     * requires both a message and an address.
     */
    public void WriteToUsClick(String content, String mail, final Dialog dialog){
        if(!Constant.CheckOnInet(this))
            return;
        // hide keyboard
        EditText write_edit = dialog.findViewById(R.id.writeus_message_edit);
        if(write_edit != null){
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            if(imm != null)
                imm.hideSoftInputFromWindow(write_edit.getWindowToken(), 0);
        }
        EditText mail_edit = dialog.findViewById(R.id.writeus_mail_edit);
        if(mail_edit != null){
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            if(imm != null)
                imm.hideSoftInputFromWindow(mail_edit.getWindowToken(), 0);
        }

        if(content == null || content.isEmpty()){
            Constant.ShowInfoMessage(this, "введите ваше сообщение", Constant.startDensity);
            return;
        }
        if(mail == null || mail.isEmpty()){
            Constant.ShowInfoMessage(this, "введите адрес почты", Constant.startDensity);
            return;
        }
        Constant.createAndShowProgress(this);
        WriteToUsInfo writeInfo = new WriteToUsInfo();
        writeInfo.package_name = this.getPackageName();
        writeInfo.mail = mail;
        writeInfo.message = content;
        // user_id is always sent as 0 from this screen.
        writeInfo.user_id = 0;

        // On success the dialog is closed. On failure it stays open, so the typed text is not lost
        // and can be sent again.
        restService.getService().WriteToUs(writeInfo, new Callback<SimpleResult>() {
            @Override
            public void success(SimpleResult saveProgressResult, Response response) {
                Constant.closeProgress(StartActivity.this);
                dialog.dismiss();
                Toast.makeText(StartActivity.this, "сообщение отправлено", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void failure(RetrofitError error) {
                Constant.closeProgress(StartActivity.this);
                Toast.makeText(StartActivity.this, "ошибка соединения, попробуйте позднее", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Asks for ad-personalisation consent and stores the choice through Constant.SetConsentAccept.
     * The dialog cannot be cancelled, so one of the two buttons must be pressed. It opens on a
     * start where consent has not yet been asked, and from settings.
     */
    public void ShowAdTrackingDialog(View view){
        final Dialog dialog = new Dialog(this, R.style.cust_dialog_promo);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_limitadtracking);
        dialog.setCancelable(false);
        final Window window = dialog.getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

        ImageButton acceptBtn = dialog.findViewById(R.id.dialog_tracking_accept);
        if(acceptBtn != null){
            acceptBtn.setOnClickListener((view2) -> {
                playSound(R.raw.button_click);
                Constant.SetConsentAccept(this, true);
                dialog.cancel();
            });
        }

        ImageButton notAcceptBtn = dialog.findViewById(R.id.dialog_tracking_notaccept);
        if(notAcceptBtn != null){
            notAcceptBtn.setOnClickListener((view3) -> {
                playSound(R.raw.button_click);
                Constant.SetConsentAccept(this, false);
                dialog.cancel();
            });
        }

        AutoResizeTextView textBtn = dialog.findViewById(R.id.dialog_adtracking_text);
        if(textBtn != null) {
            String text = "\"Слово по подсказке: Ассоциации\" подбирает рекламу для вас, используя Appodeal. " +
                    "Appodeal и его партнеры могут собирать и обрабатывать персональные данные, такие как, " +
                    "идентификатор  устройства, информация о местонахождении или другие демографические данные " +
                    "или данные об интересах, чтобы подобрать рекламу, которая заинтересует именно вас. " +
                    "Соглашаясь на это, вы увидите рекламу, которую Appodeal и его партнеры считают более " +
                    "релевантной для вас.\n\nСогласившись, вы подтверждаете, что вам больше 13-ти лет и вы " +
                    "хотите видеть персонализированную рекламу.\n\nЕсли вы откажетесь, то вы все равно " +
                    "будете видеть рекламу, но Appodeal не будет собирать ваши данные для показа " +
                    "персонализированной рекламы в этом приложении. Вы всегда можете изменить своё " +
                    "решение в настройках игры";
            textBtn.setTextAutoSize(text);
        }

        dialog.show();
        if (window != null)
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    // loading advertisements from the database
    private void LoadAdvert(){

        // Constant.adverts is static, so a list already built in this process stops another fetch.
        if(Constant.adverts != null)
            return;

        CognitoCredentialsProvider provider = new CognitoCredentialsProvider(
                "eu-central-1:YOUR_IDENTITY_POOL_ID", // Идентификационный пул
                Regions.EU_CENTRAL_1 // Регион
        );

        final AmazonDynamoDBClient dbClient = new AmazonDynamoDBClient(provider);
        final DynamoDBMapper mapper = DynamoDBMapper.builder()
                .dynamoDBClient(dbClient)
                .build();
        dbClient.setRegion(Region.getRegion(Regions.EU_CENTRAL_1));

        final Runnable r = () -> {
            try{
                // выбираем новые объявления
                int lastPromoId = 0;
                // The list is replaced with an empty one at the start of the worker run.
                Constant.adverts = new ArrayList<>();
                if (!isOnline()) {
                    // not loaded: the next start tries again
                    Constant.adverts = null;
                    return;
                }
                Map<String, AttributeValue> expressionAttributeValues =
                        new HashMap<>();
                // The filter matches items whose lang equals lastPromoId (0), whose priority is
                // above 0, and whose forPackage equals this package name.
                expressionAttributeValues.put(":val1", new AttributeValue().withN(String.valueOf(lastPromoId)));
                expressionAttributeValues.put(":val2", new AttributeValue().withN("0"));
                expressionAttributeValues.put(":val3", new AttributeValue().withS(this.getPackageName()));

                DynamoDBScanExpression scanExpression = new DynamoDBScanExpression()
                        .withFilterExpression("lang = :val1 and priority > :val2 and forPackage = :val3")
                        .withExpressionAttributeValues(expressionAttributeValues);

                // A PaginatedScanList fetches further pages on demand. The addAll below walks the
                // whole list, so every page is loaded on this worker thread.
                final PaginatedScanList<promoAndroidClass> result =
                        mapper.scan(promoAndroidClass.class, scanExpression);
                // An empty result leaves Constant.adverts as an empty list instead of null, so the
                // scan is not repeated in this process.
                if (result.size() == 0)
                    return;
                Constant.promoId = lastPromoId;
                Constant.adverts.addAll(result);
                // The list is shuffled so the promos come out in random order.
                Collections.shuffle(Constant.adverts);
            }
            catch (Exception ignored){
            }
        };

        Thread t = new Thread(r);
        t.start();
    }

    /**
     * The rating prompt has three outcomes. Rate and No both store isAsked as true, and Rate also
     * opens the store page. Later stores rate_count as 0 and leaves isAsked unchanged. Cancelling
     * with back writes nothing, so the same conditions can show the prompt again on the next
     * start.
     */
    public void AskRate(){
        final Dialog dialog = new Dialog(this, R.style.cust_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.ask_rate);
        final Window window = dialog.getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            window.setBackgroundDrawableResource(R.drawable.dialog);
        }

        final ImageButton rateBtn = dialog.findViewById(R.id.dialogButtonRate);
        rateBtn.setOnClickListener(v -> {
            playSound(R.raw.button_click);
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean("isAsked", true);
            editor.apply();
            dialog.dismiss();
            // Tries the market: URI first. If no app handles it, the catch opens the same listing
            // on the web instead.
            Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            try{
                startActivity(goToMarket);
            }
            catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + this.getPackageName())));
            }
        });

        final ImageButton CancelRateBtn = dialog.findViewById(R.id.dialogButtonCancelRate);
        CancelRateBtn.setOnClickListener(v -> {
            playSound(R.raw.button_click);
            dialog.cancel();
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean("isAsked", true);
            editor.apply();
        });

        final ImageButton LaterBtn = dialog.findViewById(R.id.dialogButtonLater);
        LaterBtn.setOnClickListener(v -> {
            playSound(R.raw.button_click);
            dialog.cancel();
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt("rate_count", 0);
            editor.apply();
        });

        dialog.show();
        if (window != null)
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    // returning a boolean depending on whether the "Ask Review" dialog should be shown or not
    private Boolean checkPrefer(){
        // Returns true when the player has never answered the prompt, or when this is the first
        // check after the versionCode changed. For example, the stored value 0 and an installed
        // code of 40 store 40 and return true. A later call with isAsked set returns false. If the
        // package info cannot be read, it returns false.
        int versionCode;
        Boolean codeChanged = false;
        PackageInfo pInfo;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = pInfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException e) {
            return false;
        }

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        Boolean isAsked = sharedPref.getBoolean("isAsked", false);
        int codeVersion = sharedPref.getInt("codeVersion", 0);
        if(codeVersion != versionCode){
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt("codeVersion", versionCode);
            editor.apply();
            codeChanged = true;
        }
        return !isAsked || codeChanged;
    }

    /**
     * getActiveNetworkInfo returns null when no network is active, which counts as offline. A
     * network that is still connecting counts as online.
     */
    private boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Sets inProgress so repeated taps are ignored, then finishes this activity and starts
     * GameActivity with the last saved id and level. finish() only schedules the close, so the
     * startActivity call after it still runs.
     */
    public void LoadGame(View v){
        if(inProgress)
            return;
        playSound(R.raw.button_click);
        inProgress = true;
        StartActivity.this.finish();
        long last_saved_id = Constant.GetLastId(this);
        int lvl = Constant.GetLevel(this);
        Intent iGame = new Intent(this, GameActivity.class);
        iGame.putExtra("last_id", last_saved_id);
        iGame.putExtra("level", lvl);
        StartActivity.this.startActivity(iGame);
        StartActivity.this.overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);
    }

    /**
     * Follows the same leave sequence as LoadGame, passing 0 as from_activity to BuyActivity.
     */
    public void StartBuyActivity(View view){
        if(inProgress) return;
        playSound(R.raw.button_click);
        inProgress = true;
        this.finish();
        Intent iIntent = new Intent(this, BuyActivity.class);
        iIntent.putExtra("from_activity", 0);
        this.startActivity(iIntent);
        this.overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);
    }

    /**
     * Every sound on this screen goes through this method, so turning the preference off silences
     * all of them.
     */
    private void playSound(Integer soundId){
        if(!Constant.GetSounded(this))
            return;
        CustomSoundPool.playSound(soundId);
    }

    /**
     * OK finishes the activity and Cancel only dismisses. The cancel listener runs on back or
     * outside taps but not on dismiss(), so pressing back while this dialog is open also finishes
     * the activity.
     */
    public void AskExit(){
        if(inProgress) return;
        playSound(R.raw.button_click);
        final Dialog dialog = new Dialog(this, R.style.cust_dialog_promo);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog);
        final Window window = dialog.getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

        TextView text = dialog.findViewById(R.id.CustomTextView);
        text.setText("Вы действительно хотите\nвыйти из игры?");

        final ImageButton OKBtn = dialog.findViewById(R.id.dialogButtonCustom);
        OKBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSound(R.raw.button_click);
                dialog.dismiss();
                StartActivity.this.finish();
            }
        });

        final ImageButton CancelBtn = dialog.findViewById(R.id.dialogButtonCancelCustom);
        CancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSound(R.raw.button_click);
                dialog.dismiss();
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                StartActivity.this.finish();
            }
        });

        dialog.show();
        if (window != null)
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Does not call super, so back never closes the screen directly; it always goes through
     * AskExit.
     */
    public void onBackPressed(){
        if(inProgress) return;
        AskExit();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Sets the two flags on playService to the opposite values GoToAchievments uses, and does so
     * before opening the leaderboard.
     */
    public void GoToLeaders(View view){
        if(inProgress) return;
        playSound(R.raw.button_click);
        playService.isRating = true;
        playService.isAchiv = false;
        playService.showLeaderboard(this);
    }

    /**
     * Every result is passed to playService together with this activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        playService.activityResult(requestCode, resultCode, data, this);
    }

    public void GoToAchievments(View view){
        if(inProgress) return;
        playSound(R.raw.button_click);
        playService.isRating = false;
        playService.isAchiv = true;
        playService.showAchievements(this);
    }

    /**
     * Frees the header image's background through App and runs Constant.onDestroy. Exceptions are
     * ignored, so destruction is never interrupted.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try{
            View image = findViewById(R.id.start_head);
            ((App)getApplication()).unloadBackground(image);
            Constant.onDestroy(this);
        }
        catch (Exception ignored){

        }
    }
}
