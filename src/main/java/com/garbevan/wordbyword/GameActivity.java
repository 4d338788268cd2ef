/*
 * Runs one round of a Russian word-association puzzle. A question is loaded from the local
 * database, up to five association fields are revealed one by one, and the player fills the answer
 * cells by tapping 16 letter buttons that fly into the first free cell. Two sets of parallel
 * arrays hold the shared state: btnEnabler and btnStrings per button, and textEnabler, textStrings
 * and textOpened per answer cell. Placing, undoing, the three paid hints, the win check and the
 * save all read these arrays. SaveState writes progress to default SharedPreferences, and onCreate
 * replays it in a fixed order.
 */
package com.garbevan.wordbyword;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.RewardedVideoCallbacks;
import com.vk.api.sdk.VK;
import com.vk.api.sdk.VKApiCallback;
import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;
import com.vk.api.sdk.auth.VKScope;
import com.vk.api.sdk.exceptions.VKAuthException;
import com.vk.api.sdk.requests.VKRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

/**
 * Activity for a single question. It also listens for the dismissal of the coin-reward dialog, so
 * that onResume stops re-showing that dialog.
 */
public class GameActivity extends Activity implements DialogInterface.OnDismissListener {

    /**
     * Guard set while the screen is leaving (shop, start menu) or after a correct answer. OnClick,
     * LoadBuyActivity and onBackPressed check it, and OnClick also holds it while one association
     * is revealed.
     */
    Boolean inProgress = false;

    /**
     * Database id passed to DbAdapter.getQuestion to fetch this round's question. It and level
     * keep their defaults, 0 and 1, when the launching intent carries no extras.
     */
    long last_id = 0;
    int level = 1;
    /**
     * Number of letter buttons, split into two rows of buttons_count / 2 = 8. It also caps the
     * answer length accepted by GenerateWordLetters.
     */
    int buttons_count = 16;//размер поля букв
    /**
     * Coin prices of the three hints. A price is deducted only when its hint is triggered by a
     * real view tap, not when replayed with a null view.
     */
    private final int openOnePrice = 3;//цена на букву
    private final int deletePrice = 7;//цена на удаление
    private final int skipPrice = 10;//цена на открытие ответа

    /**
     * True from paying for the open-one-letter hint until the player taps an answer cell. While it
     * is true, letter buttons, the other hints, the shop, the association fields and the VK help
     * ignore taps, and the cell rotation animations keep restarting.
     */
    private Boolean openOne = false;//открывается ли сейчас буква
    /**
     * Set once the remove-extra-letters hint has run. It blocks a second use and is saved as
     * isRemoveUsed, so a reopened question removes the same kind of buttons again for free.
     */
    private Boolean deleteUse = false;//использовалась ли подсказка удаления лишних букв
    /**
     * Set by the show-answer hint. It mutes the per-letter button sounds and cancels the one-coin
     * reward for each association revealed after solving.
     */
    private Boolean skipUsed = false;
    /**
     * Set by the open-one-letter hint. CorrectAnswer grants the no-hints achievement only when
     * this flag, deleteUse and skipUsed are all false.
     */
    private Boolean openedOne = false;
    /**
     * Index of the association field being revealed after a win. -1 means CorrectAnswer found no
     * empty field, so it goes straight to the bottom panel.
     */
    int currentAss = -1;
    /**
     * Set when the word is solved. Letter buttons and every hint ignore taps afterwards, and back
     * navigation is allowed even though inProgress is set.
     */
    private Boolean isFinished = false;
    /**
     * True when this round was restored from a save. SaveState then stores an empty typed-letters
     * string.
     */
    private Boolean is_recovered = false;
    private Boolean videoViewed = false;
    /**
     * Minimum gap in milliseconds between two accepted taps on the same letter button.
     */
    private final long minimumInterval = 500;
    /**
     * Time of the last tap on each letter button. Weak keys let an entry go once its button view
     * is no longer referenced.
     */
    private final Map<View, Long> lastClickMap = new WeakHashMap<>();

    /**
     * Indexed by button position 0..15. True while the button still holds its letter and can be
     * placed. AnimateBtn and the remove-extra-letters hint set it false, and undoChar sets it true
     * again.
     */
    private Boolean[] btnEnabler;//массив для хранения состояний клавиш (включены/выключены)
    /**
     * Indexed by answer cell. True while a tap may act on the cell: when it holds a player-placed
     * letter, or while the open-one-letter hint waits for a tap.
     */
    private Boolean[] textEnabler;//массив для хранения состояний текстовых ячеек (включены/выключены)
    /**
     * Letter shown on each button, in the same order as buttonsChars. SaveState concatenates this
     * array into last_buttons.
     */
    private String[] btnStrings;
    /**
     * Letter currently recorded in each answer cell, or "" when empty; space and hyphen cells hold
     * " " or "-" from creation. AnimateBtn writes it before the flight animation ends, so the cell
     * counts as taken at once.
     */
    private String[] textStrings;

    /**
     * Buttons and answer cells in creation order. Their indexes match btnStrings and textStrings,
     * and wordChars indexes match the characters of the answer, separators included.
     */
    ArrayList<Button> buttonsChars = new ArrayList<>();
    ArrayList<TextView> wordChars = new ArrayList<>();

    /**
     * Permissions requested at VK login: wall posting and photo upload, both used by
     * SendCertificateVK.
     */
    private static VKScope[] sMyScope = new VKScope[]{
            VKScope.WALL,
            VKScope.PHOTOS
    };
    /**
     * Pool of filler letters placed around the answer's own letters. GetRandomiseLetters takes
     * only letters not already on the board.
     */
    static final String[] RussianLetters = new String[]{"А", "Б", "В", "Г", "Д", "Е", "Ж", "З", "И", "Й", "К", "Л", "М", "Н", "О", "П", "Р", "С", "Т", "У", "Ч", "Ш", "Ы", "Я"};

    /**
     * Index of the association field that the next tap may reveal. Field 0 is shown at start, so
     * play begins at 1, and 5 means every field is shown.
     */
    int tagNumber = 0;

    /**
     * Click sounds for letter buttons, chosen by button position modulo the array length, so
     * positions 0 and 8 share a sound.
     */
    Integer[] sounds = new Integer[]{
            R.raw.letter1,
            R.raw.letter2,
            R.raw.letter3,
            R.raw.letter4,
            R.raw.letter5,
            R.raw.letter6,
            R.raw.letter7,
            R.raw.letter8
    };

    /**
     * Question for this round. game_id keys the save, question is the answer text, and asss holds
     * the five associations shown in the fields.
     */
    Question quest = null;

    /**
     * Count of finished vertical shake animations after a win; it is compared with the number of
     * answer cells.
     */
    int charCountAnimated = 0;
    /**
     * The five association fields text1..text5, in layout order, so index i shows quest.asss[i].
     */
    ArrayList<AutoResizeTextView> texts = new ArrayList<>();

    /**
     * Advert index captured when the promo button appears, before Constant.promoId moves on. This
     * keeps the dialog and link on the advert that was displayed.
     */
    int currentPromoId = 0;
    Boolean promoShowed = false;

    private CountDownTimer timer;
    /**
     * Coin-reward dialog still on screen. onResume shows it again, and onDismiss clears it.
     */
    private Dialog currentDialog = null;
    Long lastClickForText = 0L;
    Boolean correctAnswer = false;

    /**
     * Builds the round. The order matters: the question must be loaded before the fields and
     * buttons are made, and the buttons must exist before saved letters are replayed onto them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
        // Extras come from LoadNextGame or other screens. Without them the defaults last_id 0 and
        // level 1 stay.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            last_id = extras.getLong("last_id");
            level = extras.getInt("level");
        }
        Constant.isFromGame = true;
        TakeDensity();
        PrepareBottomAdvert();
        // Rewarded-video events: a loaded video reveals the video button, and a finished video
        // leads to the 10-coin dialog. All other events are ignored.
        Appodeal.setRewardedVideoCallbacks(new RewardedVideoCallbacks() {
            @Override
            public void onRewardedVideoLoaded(boolean isPrecache) {
                ShowVideoButton();
            }

            @Override
            public void onRewardedVideoFailedToLoad() {}

            @Override
            public void onRewardedVideoShown() {}

            @Override
            public void onRewardedVideoFinished(double amount, String name) {
                giveLifeline();
            }

            @Override
            public void onRewardedVideoClosed(boolean finished) {}

            @Override
            public void onRewardedVideoExpired() {}

            @Override
            public void onRewardedVideoClicked() {}

            @Override
            public void onRewardedVideoShowFailed() {}
        });
        boolean isSound = Constant.GetSounded(this);
        ImageButton soundBtn = findViewById(R.id.game_sound);
        if (isSound) {
            soundBtn.setImageResource(R.drawable.states_sound_on_btn);
        } else {
            soundBtn.setImageResource(R.drawable.states_sound_off_btn);
        }

        DbAdapter db = new DbAdapter(this);
        db.open();
        //----получаем вопрос
        quest = db.getQuestion(last_id);
        db.close();
        // When the loaded question has no text, the screen leaves for the start menu with
        // showMessage set and skips the rest of setup.
        if (quest.question == null) {
            LoadStartActivity(true);
            return;
        }

        // The first association is shown at once and made unclickable, so reveals start at field
        // 1.
        texts.add(findViewById(R.id.text1));
        texts.add(findViewById(R.id.text2));
        texts.add(findViewById(R.id.text3));
        texts.add(findViewById(R.id.text4));
        texts.add(findViewById(R.id.text5));
        texts.get(0).setTextAutoSize(quest.ass1);
        PrepareInterface();
        texts.get(0).setClickable(false);
        AutoResizeTextView t1 = findViewById(R.id.game_level);
        if (t1 != null) {
            t1.setTextAutoSize("уровень " + level);
        }
        //Проверка сохранен ли вопрос
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // A save is reused only when its last_saved_id equals this question's game_id. Otherwise
        // all four restore strings stay "" and ass_open stays 0, so the round starts fresh.
        long last_game_id = prefs.getLong("last_saved_id", 0L);
        //----генерируем символы
        String buttons_string = "";//по умолчанию
        String text_string = "";//по умолчанию
        String button_enabled_string = "";//по умолчанию
        int ass_open = 0;
        boolean deleteButtons = false;
        if (quest.game_id == last_game_id) {
            is_recovered = true;
            deleteButtons = prefs.getBoolean("isRemoveUsed", false);
            buttons_string = prefs.getString("last_buttons", "");
            text_string = prefs.getString("last_answer", "");
            button_enabled_string = prefs.getString("openOneString", "");
            ass_open = prefs.getInt("openedAssCount", 0);
        }
        // Field 0 is already shown, so reveals start at 1; a restored association count overrides
        // this below.
        tagNumber = 1;
        startTimer();
        // Builds cells and buttons from the uppercased answer; a non-empty saved buttons string
        // puts the same letters back in the same positions. This call must run before the restore
        // loops, since they index the lists and arrays it creates.
        GenerateWordLetters(quest.question.toUpperCase(), R.id.game_frame_letters, buttons_string);
        // Replays the remove-extra-letters hint with a null view, so no coins are charged and no
        // hint achievement is counted.
        if (deleteButtons) {
            DeleteUnusedClick(null);
        }
        //открытые подсказкой буквы
        if (!button_enabled_string.equals("")) {
            for (int q = 0; q < button_enabled_string.length(); q++) {
                String butString = String.valueOf(button_enabled_string.charAt(q));
                if (!butString.equals("*")) {
                    String str = wordChars.get(q).getTag(R.id.tag_id).toString();

                    for (int j = 0; j < buttonsChars.size(); j++) {
                        if (btnEnabler[j] && btnStrings[j].equals(str)) {
                            textOpened[q] = true;
                            wordChars.get(q).setTextColor(ContextCompat.getColor(this, R.color.green_opened));
                            AnimateBtn(j, q, 0);
                            break;
                        }
                    }
                }
            }
        }
        //набранные буквы
        if (!text_string.equals("")) {
            for (int i = 0; i < text_string.length(); i++) {
                String butString = String.valueOf(text_string.charAt(i));
                if (!butString.equals("*")) {
                    if (!textOpened[i]) {

                        for (int j = 0; j < btnStrings.length; j++) {
                            if (btnStrings[j].equals(butString) && btnEnabler[j]) {
                                AnimateBtn(j, i, 0);
                                break;
                            }
                        }
                    }
                }
            }
        }
        // Shows the first ass_open associations again. Example: ass_open 3 fills fields 0, 1 and
        // 2, makes field 3 the next clickable one and sets tagNumber to 3. With 0 or 5 there is no
        // next field to enable.
        for (int j = 0; j < ass_open; j++) {
            texts.get(j).setTextAutoSize(quest.asss[j]);
            texts.get(j).setClickable(false);
        }
        if (ass_open != 5 && ass_open != 0) {
            texts.get(ass_open).setClickable(true);
        }

        if (ass_open != 0) {
            tagNumber = ass_open;
        }
        //получим промо
        boolean isShow = Constant.isShowPromo(this);
        if (isShow && Constant.promoId != -1) {
            PromoLoading();
        }
        if (Constant.RewardedIsLoaded()) {
            ShowVideoButton();
        }

        // Levels 1 to 5 are tutorial rounds, each with a hint dialog. Features not yet explained
        // stay hidden: the lives through level 2, the shop through level 3 and the VK help through
        // level 4.
        if (level < 6) {
            LinearLayout life1 = findViewById(R.id.life1);
            LinearLayout life2 = findViewById(R.id.life2);
            LinearLayout life3 = findViewById(R.id.life3);
            ImageButton game_vk_help = findViewById(R.id.game_vk_help);
            ImageButton game_shop_btn = findViewById(R.id.game_shop_btn);

            if (level == 1) {
                ShowInfoMessage("ваша задача угадать то, что ассоциируется с заданными словами. нажмите на желтое поле под словом \"песок\", чтобы открылась следующая ассоциация");
                if (life1 != null) {
                    life1.setVisibility(View.INVISIBLE);
                }
                if (life2 != null) {
                    life2.setVisibility(View.INVISIBLE);
                }
                if (life3 != null) {
                    life3.setVisibility(View.INVISIBLE);
                }
                if (game_vk_help != null) {
                    game_vk_help.setVisibility(View.INVISIBLE);
                }
                if (game_shop_btn != null) {
                    game_shop_btn.setVisibility(View.INVISIBLE);
                }
            }
            if (level == 2) {
                if (life1 != null) {
                    life1.setVisibility(View.INVISIBLE);
                }
                if (life2 != null) {
                    life2.setVisibility(View.INVISIBLE);
                }
                if (life3 != null) {
                    life3.setVisibility(View.INVISIBLE);
                }
                if (game_vk_help != null) {
                    game_vk_help.setVisibility(View.INVISIBLE);
                }
                if (game_shop_btn != null) {
                    game_shop_btn.setVisibility(View.INVISIBLE);
                }
                ShowInfoMessage("за каждое угаданное слово вам дается одна монета. за каждую неоткрытую ассоциацию дается еще по одной монете");
            }
            if (level == 3) {
                if (game_vk_help != null) {
                    game_vk_help.setVisibility(View.INVISIBLE);
                }
                if (game_shop_btn != null) {
                    game_shop_btn.setVisibility(View.INVISIBLE);
                }
                ShowInfoMessage("есть три подсказки:\n1) Открыть букву\n2) Удалить ненужные буквы\n3) Показать ответ");
            }
            if (level == 4) {
                if (game_vk_help != null) {
                    game_vk_help.setVisibility(View.INVISIBLE);
                }
                ShowInfoMessage("Каждая подсказка имеет свою цену. Дополнительно монеты можно получить в магазине. Чтобы перейти в него, нажмите на монеты в верхней части или на корзину с правой стороны");
            }
            if (level == 5) {
                ShowInfoMessage("Вы можете попросить помощи у друзей VK, нажав на кнопку с правой стороны");
            }
        }
    }

    /**
     * Computes the text scale once per process; the static flag stops later rounds from
     * recomputing it. startDensity is the screen height in pixels over 580, so a 1160-pixel-tall
     * display gives 2.0, and a 24-unit text then becomes 48 pixels.
     */
    private void TakeDensity() {
        if (!Constant.densityTaked) {
            Constant.densityTaked = true;
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            Constant.startDensity = (float) metrics.heightPixels / 580;
        }
    }

    /**
     * Reserves room at the bottom for the banner: 52 times the real display density in pixels, or
     * 92 times on a tablet, rounded up. At density 3.0 that is 156 pixels, or 276 on a tablet.
     */
    private void PrepareBottomAdvert() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        float density = metrics.density;
        LinearLayout frameForAdvert = findViewById(R.id.bottomFrameForAdvert);
        if (frameForAdvert != null) {
            frameForAdvert.getLayoutParams().height = (int) Math.ceil(52 * density);
            if (isTablet()) {
                frameForAdvert.getLayoutParams().height = (int) Math.ceil(92 * density);
            }
        }
        Appodeal.show(this, Appodeal.BANNER_BOTTOM);
    }

    /**
     * Treats a display with a diagonal of at least 6.5 inches as a tablet, from pixel sizes over
     * densityDpi. Example: 1080x1920 at 480 dpi gives 2.25 by 4.0 inches, about 4.59 diagonal, so
     * false.
     */
    private boolean isTablet() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float yInches = (float) metrics.heightPixels / metrics.densityDpi;
        float xInches = (float) metrics.widthPixels / metrics.densityDpi;
        double diagonalInches = Math.sqrt(xInches * xInches + yInches * yInches);
        return diagonalInches >= 6.5;
    }

    /**
     * Connects the three hint buttons, the five association fields and the coin counter to their
     * handlers, and shows the stored coin total.
     */
    private void PrepareInterface() {
        AutoResizeTextView openone_lifeline = findViewById(R.id.openone_lifeline);
        if (openone_lifeline != null) {
            openone_lifeline.setOnClickListener(this::OpenOneLetterBtn);
        }
        AutoResizeTextView deleteUnused_lifeline = findViewById(R.id.deleteUnused_lifeline);
        if (deleteUnused_lifeline != null) {
            deleteUnused_lifeline.setOnClickListener(this::DeleteUnusedClick);
        }
        AutoResizeTextView openanswer_lifeline = findViewById(R.id.openanswer_lifeline);
        if (openanswer_lifeline != null) {
            openanswer_lifeline.setOnClickListener(this::OpenAnswerClick);
        }

        AutoResizeTextView text1 = findViewById(R.id.text1);
        if (text1 != null) {
            text1.setOnClickListener(this::OnClick);
        }
        AutoResizeTextView text2 = findViewById(R.id.text2);
        if (text2 != null) {
            text2.setOnClickListener(this::OnClick);
        }
        AutoResizeTextView text3 = findViewById(R.id.text3);
        if (text3 != null) {
            text3.setOnClickListener(this::OnClick);
        }
        AutoResizeTextView text4 = findViewById(R.id.text4);
        if (text4 != null) {
            text4.setOnClickListener(this::OnClick);
        }
        AutoResizeTextView text5 = findViewById(R.id.text5);
        if (text5 != null) {
            text5.setOnClickListener(this::OnClick);
        }

        AutoResizeTextView coins_count = findViewById(R.id.game_coinscount);
        if (coins_count != null) {
            coins_count.setTextAutoSize(String.valueOf(Constant.GetCoinsCount(this)));
            coins_count.setOnClickListener(this::LoadBuyActivity);
        }
    }

    /**
     * Shows the promo icon for the current advert, runs the promo2 animation on it, and hides the
     * icon when that animation ends or when it is tapped. AddPromoId then moves the shared index
     * forward, so the next round shows the next advert.
     */
    private void PromoLoading() {
        ImageButton promo_button = findViewById(R.id.game_promo_btn);
        if (promo_button != null) {
            currentPromoId = Constant.promoId;
            promoShowed = true;
            promo_button.setVisibility(View.VISIBLE);
            promo_button.setOnClickListener(v -> {
                playSound(R.raw.button_click);
                ShowPromoDialog();
                HideGamePromo();
            });
            ImageLoader imageLoader = new ImageLoader(getApplicationContext());
            imageLoader.DisplayImage(Constant.adverts.get(currentPromoId).getIconImage(), 0, promo_button);
            Animation myFadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.promo2);
            myFadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    HideGamePromo();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            promo_button.startAnimation(myFadeInAnimation);
            AddPromoId();
        }
    }

    /**
     * Advances the shared advert index round robin. Example: with 3 adverts, 2 becomes 3 and wraps
     * to 0. With no advert list the index becomes -1, which stops onCreate from calling
     * PromoLoading.
     */
    private void AddPromoId() {
        if (Constant.adverts == null) {
            Constant.promoId = -1;
            return;
        }
        Constant.promoId++;
        if (Constant.promoId >= Constant.adverts.size()) {
            Constant.promoId = 0;
        }
    }

    private void HideGamePromo() {
        ImageButton promo_button = findViewById(R.id.game_promo_btn);
        if (promo_button != null) {
            promo_button.clearAnimation();
            promo_button.setVisibility(View.GONE);
            promoShowed = false;
        }
    }

    /**
     * Builds the promo dialog for currentPromoId with its name, image and action button. It
     * returns early when the index is outside the advert list.
     */
    private void ShowPromoDialog() {
        if (Constant.adverts == null || currentPromoId <= -1 || currentPromoId >= Constant.adverts.size()) {
            return;
        }

        final Dialog dialog = new Dialog(this, R.style.cust_dialog_promo);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dialog_promo);

        Window wind = dialog.getWindow();
        if (wind != null) {
            // FLAG_NOT_FOCUSABLE is set only while show() runs and cleared right after,
            // so the dialog still takes taps.
            wind.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        ImageButton promo_dialog_closeBtn = dialog.findViewById(R.id.dialog_promo_closebtn);

        if (promo_dialog_closeBtn != null) {
            promo_dialog_closeBtn.setOnClickListener(v -> {
                playSound(R.raw.button_click);
                dialog.cancel();
            });
        }
        AutoResizeTextView promo_dialog_header = dialog.findViewById(R.id.dialog_promo_header);
        if (promo_dialog_header != null) {
            promo_dialog_header.setTextAutoSize(Constant.adverts.get(currentPromoId).getname());
        }
        ImageButton promo_dialog_image = dialog.findViewById(R.id.dialog_promo_image);
        if (promo_dialog_image != null) {
            ImageLoader imageLoader = new ImageLoader(getApplicationContext());
            imageLoader.DisplayImage(Constant.adverts.get(currentPromoId).getimage(), R.drawable.progress_big, promo_dialog_image);
        }

        ImageButton promo_dialog_btn = dialog.findViewById(R.id.dialog_promo_button);

        if (promo_dialog_btn != null) {
            promo_dialog_btn.setOnClickListener(v -> PromoClick(currentPromoId));
        }

        dialog.show();
        if (wind != null) {
            wind.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    /**
     * Opens the advert's link with ACTION_VIEW. If no app can handle the link, the exception is
     * swallowed and nothing happens.
     */
    private void PromoClick(int promoId) {
        playSound(R.raw.button_click);
        if (Constant.adverts == null || currentPromoId <= -1 || currentPromoId >= Constant.adverts.size()) {
            return;
        }
        Uri uri = Uri.parse(Constant.adverts.get(promoId).getlink());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            //Ссылка не открылась
        }
    }

    /**
     * One-button message dialog used for the tutorial and hint texts. It has the same focus-flag
     * handling as the promo dialog.
     */
    public void ShowInfoMessage(String message) {
        final Dialog dialog = new Dialog(this, R.style.cust_dialog_promo);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.info_dialog);
        Window wind = dialog.getWindow();
        if (wind != null) {
            wind.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

        AutoResizeTextView title = dialog.findViewById(R.id.InfoTextView);
        if (title != null) {
            title.setTextAutoSize(message);
        }

        ImageButton ok_button = dialog.findViewById(R.id.dialogButtonInfo);

        ok_button.setOnClickListener(v -> {
            playSound(R.raw.button_click);
            dialog.dismiss();
        });

        dialog.show();
        if (wind != null) {
            wind.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    /**
     * runOnUiThread builds the reward dialog on the main thread, whichever thread delivered the ad
     * callback.
     */
    private void giveLifeline() {
        runOnUiThread(this::ShowInfoCoins);
    }

    /**
     * Clears currentDialog only when the dismissed dialog is the tracked reward dialog.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dialog == currentDialog) {
            currentDialog = null;
        }
    }

    /**
     * Reward dialog for a watched video. It cannot be cancelled, so the coins come only through
     * its button, which adds 10 coins with the coin sound. It is registered as currentDialog so
     * onResume can bring it back.
     */
    public void ShowInfoCoins() {
        final Dialog dialog = new Dialog(this, R.style.cust_dialog_promo);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.winner_dialog);
        dialog.setCancelable(false);
        Window wind = dialog.getWindow();
        if (wind != null) {
            wind.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

        dialog.setOnDismissListener(this);
        currentDialog = dialog;

        TextView title = dialog.findViewById(R.id.WinnerCount);
        if (title != null) {
            title.setText(" " + String.valueOf(10));
        }

        ImageButton ok_button = dialog.findViewById(R.id.WinnerButtonInfo);

        ok_button.setOnClickListener(v -> {
            dialog.dismiss();
            UpdateCoinsCount(10, true);
        });

        dialog.show();
        if (wind != null) {
            wind.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    /**
     * Shown when a hint costs more coins than the player holds. Its shop button leaves for
     * BuyActivity through LoadBuyActivity.
     */
    public void ShowNoLifelineMessage() {
        final Dialog dialog = new Dialog(this, R.style.cust_dialog_promo);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.no_lifeline_dialog);
        Window wind = dialog.getWindow();
        if (wind != null) {
            wind.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

        ImageButton close_button = dialog.findViewById(R.id.lifeline_close);

        close_button.setOnClickListener(v -> {
            playSound(R.raw.button_click);
            dialog.dismiss();
        });

        ImageButton shop_button = dialog.findViewById(R.id.lifeline_shop);

        shop_button.setOnClickListener(v -> {
            dialog.dismiss();
            LoadBuyActivity(null);
        });

        dialog.show();
        if (wind != null) {
            wind.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    /**
     * Offers 10 coins for a rewarded video; offline, the dialog just closes. After the ad is
     * requested, the video button stays hidden until the next loaded callback calls
     * ShowVideoButton.
     */
    public void ShowVideoDialog(View view) {
        final Dialog dialog = new Dialog(this, R.style.cust_dialog_promo);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dialog_video);
        Window wind = dialog.getWindow();
        if (wind != null) {
            wind.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

        AutoResizeTextView title = dialog.findViewById(R.id.dialog_video_text);
        if (title != null) {
            title.setTextSizeFull(20, Constant.startDensity);
            title.setTextAutoSize("вы можете бесплатно получить 10 монет, посмотрев рекламное видео");
        }

        ImageButton close_button = dialog.findViewById(R.id.dialog_video_close);

        close_button.setOnClickListener(v -> {
            playSound(R.raw.button_click);
            dialog.dismiss();
        });

        ImageButton video_button = dialog.findViewById(R.id.dialog_video_watch);

        video_button.setOnClickListener(v -> {
            playSound(R.raw.button_click);
            dialog.dismiss();
            if (!isOnline()) {
                return;
            }
            Constant.ShowRewardedAdvert(this);
            ImageButton videoBtn = findViewById(R.id.video_button);
            if (videoBtn != null) {
                videoBtn.setVisibility(View.INVISIBLE);
            }
        });

        dialog.show();
        if (wind != null) {
            wind.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    /**
     * Returns buttons_count letters in three steps: the answer's letters except spaces and
     * hyphens, in order; then random pool letters not yet present; then a shuffle. For МОРЕ that
     * is 4 word letters plus 12 distinct fillers. The answer must have at most buttons_count such
     * letters to fit the array.
     */
    private String[] GetRandomiseLetters(String str, String[] letters) {
        Random rand = new Random();
        String[] outputForResult = new String[buttons_count];
        int letterCount = 0;
        //буквы самого слова
        for (int q = 0; q < str.length(); q++) {
            String s = String.valueOf(str.charAt(q));
            char strC = str.charAt(q);
            if (strC != ' ' && strC != '-') {
                outputForResult[letterCount] = s;
                letterCount++;
            }
        }
        //дополняем до buttons_count букв
        for (int i = letterCount; i < buttons_count; i++) {
            int k = rand.nextInt(letters.length);
            if (!Arrays.asList(outputForResult).contains(letters[k])) {
                outputForResult[i] = letters[k];
            } else {
                i--;
            }
        }

        // Shuffles by drawing random source indexes until each has been used once;
        // randomiseArray[d] takes the d-th distinct draw.
        String[] randomiseArray = new String[buttons_count];
        ArrayList<Integer> ints = new ArrayList<>();
        int d = 0;
        while (ints.size() < buttons_count) {
            int k = rand.nextInt(buttons_count);
            if (!ints.contains(k)) {
                ints.add(k);
                randomiseArray[d] = outputForResult[k];
                d++;
            }
        }//рандомизируем
        return randomiseArray;
    }

    /**
     * VK.onActivityResult returns true when the result belongs to its login. In that case the
     * default handling is skipped, and a successful login starts the wall post right away.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (videoViewed) {
            videoViewed = false;
            giveLifeline();
        }
        if (VK.onActivityResult(requestCode, resultCode, data, new VKAuthCallback() {
            @Override
            public void onLogin(VKAccessToken token) {
                SendCertificateVK();
            }

            @Override
            public void onLoginFailed(VKAuthException errorCode) {
            }
        })) return;
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Marker image shown at the end of the first answer row when a long word without a usable
     * separator wraps to a second row.
     */
    private ImageView GenerateImage() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        params.setMargins(5, 5, 5, 5);

        ImageView tw = new ImageView(this);

        tw.setLayoutParams(params);
        tw.setScaleType(ImageView.ScaleType.FIT_CENTER);
        tw.setImageResource(R.drawable.enter);
        Constant.setBack(this, tw, R.color.trans);
        return tw;
    }

    /**
     * Handler for the VK help button. The button is disabled here, and nothing in this class
     * enables it again, so the post can be started once per screen.
     */
    public void SendCertificate(View view) {
        playSound(R.raw.button_click);
        if (openOne) {
            return;
        }
        if (isFinished) {
            return;
        }
        ImageButton btn = findViewById(R.id.game_vk_help);
        if (btn != null) {
            btn.setEnabled(false);
        }
        SendCertificateVK();
    }

    /**
     * Saves the round and switches to the shop, passing from_activity set to 1. It is blocked
     * while the screen is leaving or while the open-one-letter hint waits for a tap.
     */
    public void LoadBuyActivity(View view) {
        if (inProgress)//если открыта куда-то другая форма
        {
            return;
        }
        if (openOne) {
            return;
        }
        SaveState();
        playSound(R.raw.button_click);
        inProgress = true;
        finish();
        Intent myIntent = new Intent(this, BuyActivity.class);
        myIntent.putExtra("from_activity", 1);
        startActivity(myIntent);
        overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);
    }

    /**
     * Starts VK login with the wall and photo scopes when a network is present. A successful login
     * returns through onActivityResult.
     */
    private void TryConnectVK() {
        if (isOnline()) {
            VK.login(this, Arrays.asList(sMyScope));
        } else {
            Toast toast = Toast.makeText(getApplicationContext(),
                    "Интернет не подключен", Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    private void VKSomeErrorOccured() {
        Constant.closeProgress(this);
        Toast toast = Toast.makeText(this,
                "Произошла ошибка, попробуйте позднее", Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Wraps the snapshot JPEG as a multipart file for the upload. It reports an error and returns
     * null when the file could not be written.
     */
    private TypedFile GetMultipartPhoto(Bitmap bmp, String fileName) {
        File photoFile = bitmapToFile(GameActivity.this, bmp, fileName);
        if (photoFile == null) {
            VKSomeErrorOccured();
            return null;
        }
        return new TypedFile("multipart/form-data", photoFile);
    }

    /**
     * Compresses the bitmap as JPEG at quality 100 into a cache file of the given name, replacing
     * any earlier file. Any exception yields null.
     */
    public File bitmapToFile(Context context, Bitmap bmp, String fileName) {
        try {
            File file = new File(context.getCacheDir(), fileName);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] bitmapData = bos.toByteArray();
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(bitmapData);
            fos.flush();
            fos.close();
            return file;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Posts the game screen to the VK wall in chained steps, each started from the previous step's
     * success callback. It captures game_head from its drawing cache, gets an upload URL from
     * photos.getWallUploadServer, uploads the JPEG, registers it with photos.saveWallPhoto, then
     * calls wall.post with the photo attached. A failed VK call closes the progress and tries
     * login again; JSON or file errors show an error toast.
     */
    public void SendCertificateVK() {
        final View rootView = findViewById(R.id.game_head);
        rootView.getRootView();
        rootView.setDrawingCacheEnabled(true);
        rootView.buildDrawingCache(true);
        Constant.createAndShowProgress(this);
        final Bitmap photo = rootView.getDrawingCache();
        VK.execute(new VKRequest<JSONObject>("photos.getWallUploadServer", Constant.VKApiVersion), new VKApiCallback() {
            @Override
            public void success(Object results) {
                try {
                    // The response holds upload_url, the server address the photo file is sent to.
                    JSONObject json = (JSONObject) ((JSONObject) results).get("response");
                    TypedFile typedFile = GetMultipartPhoto(photo, "vk_image.jpg");
                    if (typedFile == null) {
                        VKSomeErrorOccured();
                        return;
                    }

                    VKRestService restService = new VKRestService(json.getString("upload_url"));
                    restService.getService().UploadFile(typedFile,
                            new Callback<VKPhotoResult>() {
                                @Override
                                public void success(VKPhotoResult photoResult, Response response) {
                                    // The server, photo and hash values from the upload reply are
                                    // passed unchanged to photos.saveWallPhoto.
                                    if (photoResult == null) {
                                        VKSomeErrorOccured();
                                        return;
                                    }
                                    VK.execute(new VKRequest<>("photos.saveWallPhoto", Constant.VKApiVersion)
                                                    .addParam("server", photoResult.server)
                                                    .addParam("photo", photoResult.photo)
                                                    .addParam("hash", photoResult.hash)
                                                    .addParam("v", Constant.VKApiVersion),
                                            new VKApiCallback() {
                                                @Override
                                                public void success(Object results) {
                                                    try {
                                                        // The first saved photo supplies owner_id and id.
                                                        // These form the photo reference that follows the
                                                        // store link in the attachments list.
                                                        JSONObject json = (JSONObject) ((JSONObject) results).getJSONArray("response").get(0);
                                                        String attachments = "https://play.google.com/store/apps/details?id=com.garbevan.wordbyword&referrer=utm_source%3Dvkhelp,photo" + json.getInt("owner_id") + "_" + json.getInt("id");
                                                        VK.execute(new VKRequest<JSONObject>("wall.post", Constant.VKApiVersion)
                                                                        .addParam("friends_only", 0)
                                                                        .addParam("message", "Помоги мне угадать слово из игры \"Слово по подсказке - Ассоциации\" \nGoogle Play: https://play.google.com/store/apps/details?id=com.garbevan.wordbyword&referrer=utm_source%3Dvkhelp \nApp Store: https://itunes.apple.com/app/idAPP_STORE_ID")
                                                                        .addParam("attachments", attachments)
                                                                        .addParam("v", Constant.VKApiVersion),
                                                                new VKApiCallback() {
                                                                    @Override
                                                                    public void success(Object results) {
                                                                        Constant.closeProgress(GameActivity.this);
                                                                        Toast toast = Toast.makeText(getApplicationContext(),
                                                                                "Вопрос размещен на стене", Toast.LENGTH_SHORT);
                                                                        toast.show();
                                                                    }

                                                                    @Override
                                                                    public void fail(Exception e) {
                                                                        VKSomeErrorOccured();
                                                                    }
                                                                });
                                                    } catch (JSONException a) {
                                                        VKSomeErrorOccured();
                                                    }
                                                }

                                                @Override
                                                public void fail(Exception e) {
                                                    Constant.closeProgress(GameActivity.this);
                                                    TryConnectVK();
                                                }
                                            });
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    Constant.closeProgress(GameActivity.this);
                                    TryConnectVK();
                                }
                            });
                } catch (JSONException e) {
                    VKSomeErrorOccured();
                }
            }

            @Override
            public void fail(Exception e) {
                Constant.closeProgress(GameActivity.this);
                TryConnectVK();
            }
        });
    }

    /**
     * Builds the answer cells and the two button rows under parent_layout, and creates the state
     * arrays. A 17-character answer is accepted only with its space at index 8; any other answer
     * longer than 16 returns before anything is built. Buttons come from GetRandomiseLetters when
     * buttons is "", or one per saved character otherwise.
     */
    private void GenerateWordLetters(String str, int parent_layout, String buttons) {
        if (str.length() == buttons_count + 1) {
            if (str.indexOf(' ') != (buttons_count / 2)) // длина на 1 больше: пробел должен стоять посередине
            {
                return;
            }
        } else if (str.length() > buttons_count) {
            return;
        }

        // Every button starts enabled and every cell empty and untouchable. Space and hyphen cells
        // get their textStrings entries inside GenerateTextView.
        btnEnabler = new Boolean[buttons_count];
        btnStrings = new String[buttons_count];
        Arrays.fill(btnEnabler, true);
        textEnabler = new Boolean[str.length()];
        Arrays.fill(textEnabler, false);

        textOpened = new Boolean[str.length()];
        Arrays.fill(textOpened, false);

        textStrings = new String[str.length()];
        Arrays.fill(textStrings, "");

        LinearLayout.LayoutParams params_btn = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.5f);
        LinearLayout.LayoutParams params_btn2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.5f);
        params_btn2.height = 0;
        LinearLayout.LayoutParams father_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
        params_btn2.height = 0;
        LinearLayout.LayoutParams child_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.1f);
        child_params.height = 0;
        LinearLayout.LayoutParams btn_params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        btn_params.setMargins(1, 1, 1, 1);
        btn_params.width = 0;
        LinearLayout line = new LinearLayout(this);
        line.setLayoutParams(child_params);
        line.setWeightSum(2f);
        line.setGravity(Gravity.CENTER_VERTICAL);
        line.setOrientation(LinearLayout.VERTICAL);
        line.setBackgroundColor(ContextCompat.getColor(GameActivity.this, R.color.header_panel_dark2));
        line.setClipChildren(false);
        /* первый ряд кнопок */
        LinearLayout btnparent = new LinearLayout(this);
        btnparent.setLayoutParams(params_btn);
        btnparent.setClipChildren(false);
        btnparent.setId(R.id.game_btn_layout);
        btnparent.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        // A weight sum of 8.3 for eight weight-1 buttons leaves a small spare margin across each
        // row.
        btnparent.setWeightSum((buttons_count / 2) + 0.3f);
        btnparent.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout btnparent2 = new LinearLayout(this);
        btnparent2.setLayoutParams(params_btn);
        btnparent2.setClipChildren(false);
        btnparent2.setId(R.id.game_btn_layout2);
        btnparent2.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        btnparent2.setWeightSum((buttons_count / 2) + 0.3f);
        btnparent2.setOrientation(LinearLayout.HORIZONTAL);
        String[] randomLetters = new String[buttons_count];
        // The saved string has one character per button, as written by SaveState from btnStrings.
        if (buttons.equals("")) {
            randomLetters = GetRandomiseLetters(str, RussianLetters);//генерируем буквы
        } else {
            for (int i = 0; i < buttons.length(); i++) {
                randomLetters[i] = String.valueOf(buttons.charAt(i));
            }
        }

        // Buttons 0..7 go in the first row and 8..15 in the second. The string tag is the index,
        // which the click handler parses back to pick a sound.
        for (int i = 0; i < buttons_count; i++) {
            Button b = GenerateLetterBtn(randomLetters[i], String.valueOf(i), i);
            if (i < (buttons_count / 2)) {
                btnparent.addView(b);
            } else {
                btnparent2.addView(b);
            }
            btnStrings[i] = randomLetters[i];
        }

        //проверка, нужно ли перенести слово или оно состоит из двух слов
        int spaceType;
        if (str.contains(" ")) {
            spaceType = 0x20;
        } else {
            spaceType = 0x30;
        }
        if (str.contains("-")) {
            spaceType = 0x2D;
        }
        boolean properSize = false;
        // Splits at the first separator. Example: "ЧЕРНОЕ МОРЕ" gives beforeSeparator = "ЧЕРНОЕ"
        // (6 ≤ 8) and afterSeparator = "МОРЕ" (4 ≤ 15), so properSize is true and the word wraps at
        // the space.
        if (spaceType != 0x30) {
            int index = str.indexOf(spaceType);
            String afterSeparator = str.substring(index + 1);
            String beforeSeparator = str.substring(0, index);
            // The part after the separator may use at most 15 cells and the part before at most 8.
            // Otherwise the answer is not split at the separator and wraps by position instead.
            if (afterSeparator.length() > (buttons_count - 1)) {
                properSize = false;
            } else if (beforeSeparator.length() > (buttons_count / 2)) {
                properSize = false;
            } else {
                properSize = true;
            }
        }
        LinearLayout word_parent = new LinearLayout(this);
        word_parent.setLayoutParams(params_btn2);
        word_parent.setClipChildren(false);
        word_parent.setWeightSum((buttons_count / 2) + 1);
        word_parent.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
        word_parent.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout word_parent2 = new LinearLayout(this);
        word_parent2.setLayoutParams(params_btn2);
        word_parent2.setClipChildren(false);
        word_parent2.setWeightSum((buttons_count / 2) + 1);
        word_parent2.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
        word_parent2.setOrientation(LinearLayout.HORIZONTAL);
        // Index of the last cell allowed in the first row: 16 / 2 - 1 = 7.
        int firstRowLast = (buttons_count / 2) - 1;
        Boolean inFirstRow = true;
        int spaceInsert = 0;
        // Places cells into two rows. The first row holds indices 0..7 (firstRowLast) unless properSize
        // ends it early at the separator. The first space met in split mode only counts and never
        // gets a cell. Every cell, shown or not, is still in wordChars, so the indexes stay
        // aligned with str.
        for (int i = 0; i < str.length(); i++) {
            TextView tv = GenerateTextView(Character.toString(str.charAt(i)), i);
            // Without a split, a word longer than 8 wraps at index 8, and the enter image closes
            // row one unless the character there is a space. Example: a 12-letter word gives cells
            // 0..7, the image, then cells 8..11 in row two.
            if (inFirstRow && i > firstRowLast) {
                if (str.charAt(i) != ' ') {
                    word_parent.addView(GenerateImage());
                }
                inFirstRow = false;
            }
            if (inFirstRow) {
                if (str.charAt(i) != ' ' && str.charAt(i) != '-' && i <= firstRowLast) {
                    word_parent.addView(tv);
                } else if (properSize) {
                    if (str.charAt(i) != ' ') {
                        word_parent.addView(tv);
                    } else {
                        if (spaceInsert > 0) {
                            Constant.setBack(this, tv, R.color.trans);
                            word_parent.addView(tv);
                        } else {
                            spaceInsert++;
                        }
                    }
                    inFirstRow = false;
                } else {
                    word_parent.addView(tv);
                }
            } else {
                if (str.charAt(i) != ' ') {
                    word_parent2.addView(tv);
                } else {
                    // The space at index 8 of a 17-character answer gets no visible cell, since
                    // the rows already break there. Other spaces in row two show as transparent
                    // cells.
                    if (i != (buttons_count / 2)) {
                        Constant.setBack(this, tv, R.color.trans);
                        word_parent2.addView(tv);
                    }
                }
            }
        }
        LinearLayout parenter = findViewById(parent_layout);
        if (parenter == null) {
            return;
        }
        LinearLayout parenter2 = new LinearLayout(this);
        parenter2.setLayoutParams(father_params);
        parenter2.setWeightSum(1);
        parenter2.setClipChildren(false);
        parenter2.setGravity(Gravity.CENTER_VERTICAL);
        parenter2.setOrientation(LinearLayout.VERTICAL);
        // Two rows are added only when the answer is longer than 8 or splits at its separator; a
        // short word uses one row.
        if (str.length() > (buttons_count / 2) || properSize) {
            parenter2.addView(word_parent);
            parenter2.addView(word_parent2);
        } else {
            parenter2.addView(word_parent);
        }
        // Order inside the parent: answer rows, the dark divider line, then the two button rows.
        parenter.addView(parenter2);
        parenter.addView(line);
        parenter.addView(btnparent);
        parenter.addView(btnparent2);
    }

    //Возврат буквы из текстовой ячейки на кнопку
    private void undoChar(int index) {
        // Gives the letter back to the first disabled button with the same letter; only the letter
        // is compared, so any such button may take it. The cell is then cleared and made
        // untouchable.
        for (int i = 0; i < buttonsChars.size(); i++) {
            if (btnStrings[i].equals(textStrings[index]) && !btnEnabler[i]) {
                buttonsChars.get(i).setVisibility(View.VISIBLE);
                btnEnabler[i] = true;
                break;
            }
        }
        wordChars.get(index).setText("");
        textStrings[index] = "";
        textEnabler[index] = false;
        TextOutAnimation(wordChars.get(index));
    }

    //Анимация ухода буквы из текстового места
    private void TextOutAnimation(TextView view) {
        Animation textOut = AnimationUtils.loadAnimation(GameActivity.this, R.anim.shake_textout);
        view.startAnimation(textOut);
    }

    //создаем текстовое поле
    private TextView GenerateTextView(String txt, int index) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        params.setMargins(5, 5, 5, 5);

        TextView tw = new TextView(this);
        Constant.setBack(this, tw, R.drawable.letter_back);
        // Hyphen and space cells start with their character shown and recorded, so checkResult
        // counts them as filled and correct.
        if (txt.equals("-")) {
            tw.setText(txt);
            textStrings[index] = "-";
        }

        if (txt.equals(" ")) {
            tw.setBackgroundColor(Color.TRANSPARENT);
            tw.setText(txt);
            textStrings[index] = " ";
        }
        tw.setTextColor(ContextCompat.getColor(this, R.color.header_panel_dark2));
        tw.setShadowLayer(1.5f, -1, 1, Color.TRANSPARENT);
        tw.setPadding(0, 0, 0, 0);
        tw.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24.0f * Constant.startDensity);
        // The tag stores this cell's correct character. checkResult, the hints and the restore
        // code compare against it.
        tw.setTag(R.id.tag_id, txt);
        tw.setLayoutParams(params);
        // Tap handler for a cell. It ignores untouchable and separator cells. During the
        // open-one-letter hint it reveals the correct letter here; otherwise a placed letter goes
        // back to its button.
        tw.setOnClickListener(v ->
        {
            long clTime = SystemClock.uptimeMillis();
            if (clTime - lastClickForText < minimumInterval) {
                return;
            }
            if (!textEnabler[index]) {
                return;
            }
            if (textStrings[index].equals("-") || textStrings[index].equals(" ")) {
                return;
            }
            // The correct letter must come from an enabled button. If none holds it, it is first
            // pulled back from another non-opened cell. Then any letter in this cell is returned,
            // and a matching button flies in with the cell marked opened in green. Example: in ЛЕС
            // with Е typed in cell 2, opening cell 1 frees that Е and moves it to cell 1.
            if (openOne)//если нужно открыть одну букву
            {
                // Cleared first so the spinning cells stop and play their end animation.
                openOne = false;
                String buttonString = v.getTag(R.id.tag_id).toString();
                boolean isFounded = false;
                for (int i = 0; i < buttonsChars.size(); i++) {
                    if (btnEnabler[i] && btnStrings[i].equals(buttonString)) {
                        isFounded = true;
                        break;
                    }
                }
                //если такой буквы больше нет на поле символов
                if (!isFounded) {
                    //то снимаем её с другой текстовой ячейки
                    for (int i = 0; i < textStrings.length; i++) {
                        if (textStrings[i].equals(buttonString) && !textOpened[i]) {
                            undoChar(i);
                            break;
                        }
                    }

                }

                //если в текущей ячейке уже стоит буква, убираем её
                if (!textStrings[index].equals("") && !textOpened[index] && textEnabler[index]) {
                    undoChar(index);
                }
                //найдем такую букву на нашем поле и перенесем сюда
                for (int i = 0; i < buttonsChars.size(); i++) {
                    if (btnEnabler[i] && btnStrings[i].equals(buttonString)) {
                        textOpened[index] = true;
                        tw.setTextColor(ContextCompat.getColor(this, R.color.green_opened));
                        AnimateBtn(i, index, 0);
                        break;
                    }
                }
            }
            // This check also runs after the hint, but a cell just opened by it has textOpened
            // set. So only a plain tap on a typed letter returns it, with the back sound.
            if (!textStrings[index].equals("") && !textOpened[index] && textEnabler[index]) {
                undoChar(index);
                playSound(R.raw.letter_back);
            }
        });
        wordChars.add(tw);
        return tw;
    }

    /**
     * Moves button btnIndex into cell textIndex. State changes at once: the button is disabled,
     * and the cell records the letter and stays touchable unless hint-opened. The view changes
     * only when the 250 ms flight ends: the button hides, the cell shows its letter, and
     * checkResult runs. The fade runs from 150 to 300 ms.
     */
    private void AnimateBtn(int btnIndex, int textIndex, int offset) {

        btnEnabler[btnIndex] = false;
        if (textOpened[textIndex]) {
            textEnabler[textIndex] = false;
        } else {
            textEnabler[textIndex] = true;
        }
        final Button btn = buttonsChars.get(btnIndex);
        final TextView textView = wordChars.get(textIndex);
        textStrings[textIndex] = btnStrings[btnIndex];
        // Location of view1 on screen
        int[] viewLoc1 = new int[2];
        btn.getLocationInWindow(viewLoc1);
        // Location of view2 on screen
        int[] viewLoc2 = new int[2];
        textView.getLocationInWindow(viewLoc2);
        AnimationSet set = new AnimationSet(false);
        set.setStartOffset(offset);
        // Offsets are the window-coordinate difference between cell and button, so the button
        // lands on the cell's top-left corner.
        TranslateAnimation transl = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.ABSOLUTE, viewLoc2[0] - viewLoc1[0],
                Animation.RELATIVE_TO_SELF, 0,
                Animation.ABSOLUTE, viewLoc2[1] - viewLoc1[1]);
        transl.setDuration(250);
        transl.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                btn.setVisibility(View.INVISIBLE);
                textView.setText(btn.getText());
                TextInAnimation(textView);
                checkResult();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        set.addAnimation(transl);
        AlphaAnimation fade = new AlphaAnimation(1.0f, 0.2f);
        fade.setStartOffset(150);
        fade.setDuration(150);
        set.addAnimation(fade);

        btn.startAnimation(set);
    }

    //проверка на валидность слова, если буквы в нем на своих местах
    private void checkResult() {

        // Reads the cells' displayed text, so it sees only letters whose flight has ended;
        // separator cells match their tags from creation. An empty cell stops the check with no
        // feedback. A full board is either shaken as wrong or accepted.
        boolean isAnswerCorrect = true;
        boolean isAllLettersFilled = true;
        for (int i = 0; i < wordChars.size(); i++) {
            TextView tx = wordChars.get(i);
            String str = tx.getText().toString();
            String correct = (String) tx.getTag(R.id.tag_id);
            //если собрали не все буквы
            if (str.equals("")) {
                isAnswerCorrect = false;
                isAllLettersFilled = false;
                break;//до конца нет смысла продолжать
            }
            if (!str.equals(correct)) {
                isAnswerCorrect = false;
            }
        }
        //если есть незаполненные места, то нечего продолжать
        if (!isAllLettersFilled) {
            return;
        }
        if (!isAnswerCorrect)//если ответ не правильный
        {
            IncorrectAnswer();
        } else//если верно
        {
            CorrectAnswer();
        }
    }

    /**
     * Shakes every cell with the error sound. The letters stay in place so the player can swap
     * them.
     */
    private void IncorrectAnswer() {
        playSound(R.raw.error);
        for (int i = 0; i < wordChars.size(); i++) {
            TextView tx = wordChars.get(i);
            Animation myAnim = AnimationUtils.loadAnimation(GameActivity.this, R.anim.shake);
            tx.startAnimation(myAnim);
        }
    }

    /**
     * Ends the round. It blocks further input, stores the next level and this question's id for
     * LoadNextGame, counts achievements and pays one coin for the word. Then it runs vertical
     * shakes over the cells in 50 ms steps; an 8-cell word starts them at 0, 50 … 350 ms. The
     * first empty association field starts the reveal chain.
     */
    private void CorrectAnswer() {
        inProgress = true;
        isFinished = true;
        stopTimer();
        playSound(R.raw.correct);
        correctAnswer = true;//более не активируем
        Constant.AddLevel(this);
        Constant.SetLastId(this, quest.game_id);
        Constant.AddAchiv1000Words(this);
        if (!openedOne && !deleteUse && !skipUsed) {
            Constant.AddAchivWithoutLife(this);
        }
        UpdateCoinsCount(1, false);
        for (int i = 0; i < buttonsChars.size(); i++) {
            Button button = buttonsChars.get(i);
            button.setEnabled(false);
        }

        int countW = 0;
        for (int i = 0; i < wordChars.size(); i++) {
            TextView tx = wordChars.get(i);
            tx.setEnabled(false);
            StartShakeVertical(tx, 50 * countW);
            countW++;
        }
        // Finds the first unrevealed field. i == 1 means only the first association was used,
        // which earns its own achievement.
        for (int i = 0; i < texts.size(); i++) {

            AutoResizeTextView tv = texts.get(i);
            String txt = tv.getText().toString();
            if (!txt.equals("")) {
                continue;
            }
            AnimateAss(tv);
            currentAss = i;
            if (i == 1) {
                Constant.AddAchivFirstAss(this);
            }
            break;
        }

        if (currentAss == -1)//если нет больше ассоциаций (то есть уже анимировались)
        {
            AnimateBottomPanel();
        }

    }

    /**
     * Replaces both button rows with a "дальше" button that slides in from the right and loads the
     * next question.
     */
    private void AnimateBottomPanel() {
        LinearLayout btn1 = findViewById(R.id.game_btn_layout);
        if (btn1 != null) {
            btn1.setVisibility(View.INVISIBLE);
        }
        LinearLayout btn2 = findViewById(R.id.game_btn_layout2);
        if (btn2 != null) {
            btn2.setVisibility(View.INVISIBLE);
        }
        AutoResizeTextView resume = findViewById(R.id.game_resume_button);
        if (resume != null) {
            resume.setTextSizeFull(30.0f, Constant.startDensity);
            resume.setTextAutoSize("дальше");
            resume.setOnClickListener(this::LoadNextGame);
            resume.setVisibility(View.VISIBLE);
            TranslateAnimateFromRight(resume, 700, 0);
        }
    }

    /**
     * Button handler with the same steps as the video dialog's watch button, without the dialog.
     */
    public void onRewardedViewDisplayButton(View view) {
        playSound(R.raw.button_click);
        if (!isOnline()) {
            return;
        }
        Constant.ShowRewardedAdvert(this);
        ImageButton videoBtn = findViewById(R.id.video_button);
        if (videoBtn != null) {
            videoBtn.setVisibility(View.INVISIBLE);
        }
    }

    private void ShowVideoButton() {
        ImageButton videoBtn = findViewById(R.id.video_button);
        if (videoBtn != null) {
            videoBtn.setVisibility(View.VISIBLE);
            TranslateAnimateFromRight(videoBtn, 500, 0);
        }
    }

    /**
     * Switches the field background to a frame animation, starts it, and polls for its last frame.
     */
    private void AnimateAss(AutoResizeTextView view) {
        Constant.setBack(GameActivity.this, view, R.drawable.ass_animation);
        AnimationDrawable frameAnimation =
                (AnimationDrawable) view.getBackground();
        frameAnimation.start();
        checkIfAnimationDone(frameAnimation);
    }

    /**
     * Polls every 100 ms until the last frame is current. It then shows quest.asss[currentAss],
     * pays one coin unless the answer hint was used, and moves on to the next field. Example:
     * solved after 2 associations, fields 2, 3 and 4 each pay a coin, and field 4 leads to the
     * bottom panel.
     */
    private void checkIfAnimationDone(final AnimationDrawable a) {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Drawable currentFrame = a.getCurrent();
                if (currentFrame == a.getFrame(a.getNumberOfFrames() - 1)) {
                    AutoResizeTextView text = texts.get(currentAss);
                    text.setTextAutoSize(quest.asss[currentAss]);
                    text.setClickable(false);
                    if (!skipUsed) {
                        UpdateCoinsCount(1, true);
                    }
                    if (currentAss == 4)//если ассоциации все открыты
                    {
                        AnimateBottomPanel();
                    } else {
                        currentAss++;
                        AnimateAss(texts.get(currentAss));
                    }
                } else {
                    checkIfAnimationDone(a);
                }
            }
        }, 100);
    }

    /**
     * Nudge timer: after 5 seconds if field 1 is still clickable, else 10, it shakes the first
     * clickable association field and restarts. Once no field is clickable it stops. Each call
     * cancels the previous timer first.
     */
    private void startTimer() {
        stopTimer();
        int delaySeconds = 10;
        AutoResizeTextView text2 = texts.get(1);
        if (text2.isClickable()) {
            delaySeconds = 5;
        }
        if (timer != null) {
            timer.cancel();
        }
        timer = new CountDownTimer(1000 * delaySeconds, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                for (int q = 0; q < texts.size(); q++) {
                    AutoResizeTextView text = texts.get(q);
                    if (text.isClickable()) {
                        StartShake(texts.get(q), 0);
                        startTimer();
                        break;
                    }
                }
            }
        }.start();
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Starts a fresh GameActivity with the question id and level that CorrectAnswer stored, then
     * calls Constant.ShowAdvert.
     */
    public void LoadNextGame(View view) {
        playSound(R.raw.button_click);
        finish();
        Intent myIntent = new Intent(this, GameActivity.class);
        myIntent.putExtra("last_id", Constant.GetLastId(this));
        myIntent.putExtra("level", Constant.GetLevel(this));
        overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);
        startActivity(myIntent);
        Constant.ShowAdvert(this);
    }


    /**
     * Slides a view in from two of its own widths to the right; fillAfter keeps it at its final
     * place.
     */
    private void TranslateAnimateFromRight(View view, int durationMillis, int offset) {
        TranslateAnimation animate = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 2.0f
                , TranslateAnimation.RELATIVE_TO_SELF, 0.0f
                , TranslateAnimation.RELATIVE_TO_SELF, 0.0f
                , TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        animate.setDuration(durationMillis);
        animate.setFillAfter(true);
        animate.setStartOffset(offset);
        animate.setInterpolator(new AccelerateInterpolator());
        view.startAnimation(animate);
    }

    /**
     * Adds count coins and shows the new total. Hint code calls it with 0 after DecreaseCoinsCount
     * just to refresh the counter.
     */
    private void UpdateCoinsCount(int count, Boolean sound) {
        if (sound) {
            playSound(R.raw.coin);
        }
        int coinscount = Constant.AddCoinsCount(this, count);
        AutoResizeTextView coins_count = findViewById(R.id.game_coinscount);
        if (coins_count != null) {
            coins_count.setTextAutoSize(String.valueOf(coinscount));
        }
    }

    private void StartShake(View view, long dur) {
        Animation shake = AnimationUtils.loadAnimation(GameActivity.this, R.anim.shake);
        shake.setStartOffset(dur);
        view.startAnimation(shake);
    }

    /**
     * Each finished shake bumps charCountAnimated; when it reaches the cell count, FinishIt runs.
     */
    private void StartShakeVertical(View view, long dur) {
        Animation shake = AnimationUtils.loadAnimation(GameActivity.this, R.anim.shake_vertical);
        shake.setStartOffset(dur);
        shake.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                charCountAnimated++;
                if (charCountAnimated == wordChars.size()) {
                    FinishIt();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(shake);
    }

    private void FinishIt() {
    }

    private void TextInAnimation(TextView view) {
        Animation go = AnimationUtils.loadAnimation(GameActivity.this, R.anim.shake_textin);
        view.startAnimation(go);
    }

    //Генерация кнопок с буквой
    private Button GenerateLetterBtn(String txt, String id, int index) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        params.setMargins(3, 3, 3, 3);
        Button b = new Button(this);
        b.setTextColor(ContextCompat.getColor(GameActivity.this, R.color.header_panel_dark2));
        b.setShadowLayer(0, 0, 0, Color.BLACK);
        b.setTag(id);
        b.setTypeface(b.getTypeface(), Typeface.NORMAL);
        b.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24.0f * Constant.startDensity);
        Constant.setBack(this, b, R.drawable.states_btn);
        b.setText(txt);
        b.setLayoutParams(params);
        // The tap time is stored before the checks, so a second tap within 500 ms is dropped even
        // if the first was refused for another reason. A valid tap flies the button into the first
        // cell that is empty and not hint-opened; with no such cell nothing happens.
        b.setOnClickListener(v ->
        {
            Long lastClick = lastClickMap.get(v);
            long currTime = SystemClock.uptimeMillis();
            lastClickMap.put(v, currTime);
            // Защита от слишком частых нажатий
            if (lastClick != null && currTime - lastClick < minimumInterval) {
                return;
            }
            if (openOne)//если нужно открыть одну букву
            {
                return;
            }
            if (isFinished) {
                return;
            }
            if (!btnEnabler[index]) {
                return;
            }
            // Position parsed from the string tag set in GenerateWordLetters; it equals index.
            int btnPosition = Integer.parseInt((String) v.getTag());
            if (!skipUsed) {
                playSound(sounds[btnPosition % sounds.length]);
            }
            for (int i = 0; i < wordChars.size(); i++) {
                String str = textStrings[i];
                //Находим пустое место
                if (str.equals("") && !textOpened[i]) {
                    AnimateBtn(index, i, 0);
                    break;
                }
            }
        });
        buttonsChars.add(b);
        return b;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Association field tap. Only the field whose string tag parses to tagNumber reveals anything,
     * and only while empty. Example: with tagNumber 1, tapping field 1 shows quest.asss[1],
     * tagNumber becomes 2, field 2 turns clickable, and the nudge timer restarts. A revealed field
     * pays no coin after the win.
     */
    public void OnClick(View view) {
        if (inProgress) {
            return;
        }
        playSound(R.raw.button_click);
        if (openOne) {
            return;
        }
        inProgress = true;
        int tag = Integer.valueOf((String) view.getTag());
        if (tag == tagNumber) {
            AutoResizeTextView text = texts.get(tag);
            if (text.getText().equals("")) {
                tagNumber++;
                text.setTextAutoSize(quest.asss[tag]);
                text.setClickable(false);
                if (tagNumber != 5) {
                    startTimer();
                    AutoResizeTextView text2 = texts.get(tagNumber);
                    text2.setClickable(true);
                }
            }
        }
        inProgress = false;
        // Tutorial prompts tied to progress: level 1 after the second association, level 2 after
        // all five.
        if (level == 1 && tagNumber == 2) {
            ShowInfoMessage("наберите слово \"море\" - это правильный ответ");
        }
        if (level == 2 && tagNumber == 5) {
            ShowInfoMessage("Еще не догадались? Это герой сказки - Карлсон. Красивый, в меру упитанный мужчина в самом расцвете сил!");
        }
    }

    //Подключен ли интернет
    private boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    /**
     * Back is ignored while the screen is leaving or a reveal is running, except after a win.
     * Otherwise the round is saved and the start menu opens.
     */
    @Override
    public void onBackPressed() {
        if (!isFinished && inProgress)//если открыта куда-то другая форма
        {
            return;
        }
        SaveState();
        /* go to previous forms */
        LoadStartActivity(false);
    }

    //сброс всех набранных букв
    private void ResetChars() {
        // Returns placed letters by tapping their cells in code. Hint-opened and separator cells
        // refuse the tap in their handler, so only typed letters go back to the buttons.
        for (int i = 0; i < wordChars.size(); i++) {
            TextView tx = wordChars.get(i);
            String str = tx.getText().toString();
            if (str.equals("")) {
                continue;
            }
            if (!tx.isClickable()) {
                continue;
            }
            tx.performClick();
        }
    }

    /**
     * Remove-extra-letters hint, usable once per question. For each answer cell it keeps the first
     * not-yet-kept button with that letter, so a letter appearing twice keeps two buttons. Every
     * other button is disabled, shrunk and hidden. Example: for МОРЕ, 4 buttons stay and 12 go. A
     * null view means a restore replay with no charge.
     */
    public void DeleteUnusedClick(View view) {
        if (openOne) {
            return;
        }
        if (isFinished) {
            return;
        }
        if (deleteUse) {
            return;
        }
        playSound(R.raw.button_click);
        if (view != null) {
            if (Constant.GetCoinsCount(this) < deletePrice) {
                ShowNoLifelineMessage();
                return;
            }

            Constant.DecreaseCoinsCount(this, deletePrice);
            UpdateCoinsCount(0, false);
            Constant.AddAchivUse50(this);
        }
        deleteUse = true;
        // Typed letters go back first, so the buttons to keep are chosen from the full set,
        // including letters that were sitting in cells.
        ResetChars();
        ArrayList<Integer> stayButtons = new ArrayList<>();

        for (int i = 0; i < wordChars.size(); i++) {
            TextView tx = wordChars.get(i);
            String str = tx.getTag(R.id.tag_id).toString();

            for (int j = 0; j < buttonsChars.size(); j++) {
                if (str.equals(btnStrings[j])) {
                    if (!stayButtons.contains(j)) {
                        stayButtons.add(j);
                        break;
                    }
                }
            }
        }

        // One animation object runs on all removed buttons. Its end callback calls InviseBtn,
        // which hides the same set each time it runs.
        Animation reduce = AnimationUtils.loadAnimation(GameActivity.this, R.anim.reducebtn);
        reduce.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                InviseBtn(stayButtons);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        for (int i = 0; i < buttonsChars.size(); i++) {
            if (!stayButtons.contains(i)) {
                btnEnabler[i] = false;
                buttonsChars.get(i).startAnimation(reduce);
            }
        }

    }

    private void InviseBtn(ArrayList<Integer> stayButtons) {
        for (int i = 0; i < buttonsChars.size(); i++) {
            if (!stayButtons.contains(i)) {
                buttonsChars.get(i).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Show-answer hint. It charges skipPrice, sets skipUsed and returns typed letters. Then, for
     * each cell not opened by a hint, it taps the first unused enabled button with that cell's
     * letter. Each tap goes through the button handler into the first free cell, and cells are
     * handled in order, so the board fills with the answer.
     */
    public void OpenAnswerClick(View view) {
        if (openOne) {
            return;
        }
        if (isFinished) {
            return;
        }
        playSound(R.raw.button_click);
        if (view != null) {
            if (Constant.GetCoinsCount(this) < skipPrice) {
                ShowNoLifelineMessage();
                return;
            }
            Constant.DecreaseCoinsCount(this, skipPrice);
            UpdateCoinsCount(0, false);
        }
        Constant.AddAchivUse50(this);
        skipUsed = true;
        ArrayList<Integer> buttonPushed = new ArrayList<>();
        ResetChars();
        for (int i = 0; i < wordChars.size(); i++) {
            TextView tx = wordChars.get(i);
            if (textOpened[i]) {
                continue;
            }
            for (int j = 0; j < buttonsChars.size(); j++) {
                String str = tx.getTag(R.id.tag_id).toString();

                if (str.equals(btnStrings[j])) {
                    if (!buttonPushed.contains(j)) {
                        if (btnEnabler[j]) {
                            buttonPushed.add(j);
                            Button btn = buttonsChars.get(j);
                            btn.performClick();
                            break;
                        }
                    }
                }
            }
        }
    }

    //Сохранение состояния текущего вопроса
    private void SaveState() {
        // Writes the keys onCreate reads back: last_saved_id, last_answer with "*" for empty
        // cells, openOneString with "+" for hint-opened cells, last_buttons, isRemoveUsed, and the
        // count of non-empty association fields. Example: МОРЕ with М typed and О opened gives
        // "МО**" and "*+**".
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();

        if (quest == null || quest.game_id == -1) {
            return;
        }
        editor.putLong("last_saved_id", quest.game_id);

        String answer = "";
        for (int i = 0; i < wordChars.size(); i++) {
            String s = textStrings[i];
            if (s.equals("")) {
                answer += "*";
            } else {
                answer += s;
            }
        }
        // A round that was itself restored stores an empty typed string. Reopening it again brings
        // back buttons, opened letters and associations, but no typed letters.
        if (is_recovered) {
            editor.putString("last_answer", "");
        } else {
            editor.putString("last_answer", answer);
        }

        String enabler = "";

        for (int i = 0; i < wordChars.size(); i++) {
            if (textOpened[i]) {
                enabler += "+";
            } else {
                enabler += "*";
            }
        }

        editor.putString("openOneString", enabler);

        String buttonsVisible = "";

        for (int i = 0; i < buttonsChars.size(); i++) {
            buttonsVisible += btnStrings[i];
        }

        int openedAssCount = 0;
        for (int j = 0; j < texts.size(); j++) {
            AutoResizeTextView text = texts.get(j);
            if (!text.getText().equals("")) {
                openedAssCount++;
            }
        }

        editor.putString("last_buttons", buttonsVisible);
        editor.putBoolean("isRemoveUsed", deleteUse);
        editor.putInt("openedAssCount", openedAssCount);
        editor.apply();
    }

    /**
     * Per answer cell, true when the open-one-letter hint placed its letter. Such cells are green
     * and locked, and both the typed-letter restore and the answer hint skip them.
     */
    private Boolean[] textOpened;


    /**
     * Open-one-letter hint. It charges openOnePrice, sets openOne, and makes each cell that is
     * neither opened nor a hyphen touchable and spinning. The rotate animation restarts itself
     * while openOne is true. Once a cell tap clears openOne, each spinning cell plays the end
     * animation, and empty or opened cells become untouchable again. The hint text shows only on
     * first use.
     */
    public void OpenOneLetterBtn(View view) {
        if (openOne) {
            return;
        }
        if (isFinished) {
            return;
        }
        playSound(R.raw.button_click);
        if (view != null) {
            if (Constant.GetCoinsCount(this) < openOnePrice) {
                ShowNoLifelineMessage();
                return;
            }

            Constant.DecreaseCoinsCount(this, openOnePrice);
            UpdateCoinsCount(0, false);
        }
        openedOne = true;
        openOne = true;
        Constant.AddAchivUse50(this);
        for (int i = 0; i < wordChars.size(); i++) {
            TextView tx = wordChars.get(i);

            if (textOpened[i]) {
                continue;
            }
            if (textStrings[i].equals("-")) {
                continue;
            }

            textEnabler[i] = true;
            Animation rotate = AnimationUtils.loadAnimation(GameActivity.this, R.anim.rotate);
            final int finalI = i;
            rotate.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (openOne) {
                        tx.startAnimation(animation);
                    } else {
                        Animation endOfRotate = AnimationUtils.loadAnimation(GameActivity.this, R.anim.rotate_end);
                        tx.startAnimation(endOfRotate);
                        if (textOpened[finalI]) {
                            textEnabler[finalI] = false;
                        } else {
                            if (textStrings[finalI].equals("")) {
                                textEnabler[finalI] = false;
                            }
                        }
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            tx.startAnimation(rotate);
        }
        if (Constant.GetFirstUsingOpenOne(this)) {
            Constant.SetFirstUsingOpenOne(this);
            ShowInfoMessage("Нажмите на одну из ячеек, чтобы узнать правильную букву");
        }
    }

    /**
     * Leaves for the start menu. showMessage is true when the question could not be loaded; that
     * path skips the click sound and passes the flag on.
     */
    public void LoadStartActivity(Boolean showMessage)//выйти в стартовое меню
    {
        stopTimer();
        if (!showMessage) {
            playSound(R.raw.button_click);
        }
        inProgress = true;
        finish();
        Intent myIntent = new Intent(this, StartActivity.class);
        if (showMessage) {
            myIntent.putExtra("showMessage", true);
        }
        startActivity(myIntent);
        overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);

    }

    //Воспроизведение звука, если он включен
    private void playSound(Integer id) {
        if (!Constant.GetSounded(this)) {
            return;
        }
        CustomSoundPool.playSound(id);
    }


    /**
     * The click plays after the toggle, so turning sound on is heard and turning it off is silent.
     */
    public void SoundClick(View view)//Нажатие на кнопку со звуком
    {
        boolean isSound = Constant.GetSounded(this);
        isSound = !isSound;
        Constant.SetSoundPreference(this, isSound);
        playSound(R.raw.button_click);
        ImageButton soundBtn = findViewById(R.id.game_sound);
        if (isSound) {
            soundBtn.setImageResource(R.drawable.states_sound_on_btn);
        } else {
            soundBtn.setImageResource(R.drawable.states_sound_off_btn);
        }
    }

    //Старт
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        // Hiding and showing a pending reward dialog brings it back in front when the screen
        // returns.
        if (currentDialog != null) {
            currentDialog.hide();
            currentDialog.show();
        }
        super.onResume();
    }

    //Стоп
    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Stops the nudge timer so it cannot shake views or restart after the screen is destroyed.
        // Exceptions during cleanup are ignored.
        super.onDestroy();
        stopTimer();
        try {
            ((App) getApplication()).unloadBackground(findViewById(R.id.game_head));
            Constant.onDestroy(this);
        } catch (Exception ignore) {
        }
    }

}
