/*
 * Robolectric tests of a question screen driven as a player would. Each test sets the player's
 * progress through Constant, starts at InitActivity so the database and sounds are ready, taps
 * play in the menu and then clicks cells, letters and hints. Animations run by moving the main
 * looper clock with idle. Results are read from the word cells, the letter buttons, the stored
 * preferences and the latest info dialog. The helpers turn the screen into short strings: word
 * shows each empty cell as "*", and shown sorts the letters so the order of the buttons does not
 * matter.
 */
package com.garbevan.wordbyword;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.appodeal.ads.Appodeal;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;

/** Robolectric's choreographer moves the clock itself while views animate: no idle while the open-one cells spin. */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    Context app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        // An empty promo list makes Constant.isShowPromo false, so no promo appears in the game.
        Constant.adverts = new ArrayList<>();
        Constant.ServerLoaded = true;
        Appodeal.setRewardedVideoCallbacks(null);
        // Passing the Application stores the consent without starting the ads, because
        // SetConsentAccept only starts them for an Activity.
        Constant.SetConsentAccept(app, true);
    }

    /**
     * Moves the main looper clock forward, running whatever animations and posted tasks fall due
     * in that time.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Fails unless the last started activity is of class c, then builds that activity from the
     * same intent.
     */
    static <T extends Activity> T next(Activity from, Class<T> c) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    static GameActivity play(StartActivity m) {
        m.findViewById(R.id.start_playgame).performClick();
        GameActivity g = next(m, GameActivity.class);
        // 600 ms lets the screen's opening animations finish before the test clicks anything.
        idle(600);
        return g;
    }

    /** A player who solved the first n questions taps play in the menu. */
    GameActivity play(int solved) {
        // Example: solved = 6 stores last id 6 and raises the level from 1 to 7, so the seventh
        // question opens.
        Constant.SetLastId(app, solved);
        while (Constant.GetLevel(app) <= solved) {
            Constant.AddLevel(app);
        }
        return play(next(Robolectric.buildActivity(InitActivity.class).setup().get(), StartActivity.class));
    }

    static void tap(GameActivity g, String letters) {
        for (char c : letters.toCharArray()) {
            // Takes the first visible button showing the letter, so a used (hidden) button is
            // never clicked twice.
            Button b = g.buttonsChars.stream().filter(x -> x.getVisibility() == View.VISIBLE
                    && x.getText().charAt(0) == c).findFirst().get();
            b.performClick();
            // Each letter waits 300 ms for its move into the word to finish.
            idle(300);
        }
    }

    static String word(GameActivity g) {
        StringBuilder s = new StringBuilder();
        g.wordChars.forEach(t -> s.append(t.length() == 0 ? "*" : t.getText()));
        return s.toString();
    }

    static String shown(GameActivity g, boolean all) {
        StringBuilder s = new StringBuilder();
        g.buttonsChars.forEach(b -> s.append(all || b.getVisibility() == View.VISIBLE ? b.getText() : ""));
        char[] c = s.toString().toCharArray();
        Arrays.sort(c);
        return new String(c);
    }

    static String info() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView t = d.findViewById(R.id.InfoTextView);
        // Returns null when the latest dialog is not an info dialog or is already closed.
        return t == null || !d.isShowing() ? null : t.getText().toString();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle(600);
    }

    int coins() {
        return Constant.GetCoinsCount(app);
    }

    /** A question from the menu's play button through the right word to "дальше". */
    @Test
    public void playQuestion() {
        GameActivity g = play(0);
        assertEquals("уровень 1", ((TextView) g.findViewById(R.id.game_level)).getText());
        assertEquals("песок", g.texts.get(0).getText());
        assertEquals(16, g.buttonsChars.size());
        // 28 coins at the first question, before any hint is paid.
        assertEquals(28, coins());
        g.texts.get(2).performClick();
        g.texts.get(1).performClick();
        g.texts.get(3).performClick();
        assertEquals("волна", g.texts.get(1).getText());
        // tagNumber counts the associations opened: the second click opened one, and the third on
        // an unopened slot opened nothing.
        assertEquals("", "" + g.texts.get(2).getText() + g.texts.get(3).getText());
        assertEquals(2, g.tagNumber);
        String all = shown(g, true);
        tap(g, "М");
        assertEquals("М***", word(g));
        g.wordChars.get(0).performClick();
        idle(300);
        assertEquals("****", word(g));
        // Clicking a filled cell puts its letter back, so every button is visible again.
        assertEquals(all, shown(g, false));
        // wrong is the first letter, in sorted order, that is not one of М, О, Р, Е.
        String wrong = all.replaceAll("[МОРЕ]", "").substring(0, 1);
        ShadowSoundPool sp = shadowOf(CustomSoundPool.soundPool);
        tap(g, "МОР" + wrong);
        assertTrue(sp.wasResourcePlayed(R.raw.error));
        // A full but wrong word plays the error sound and stays in the cells.
        assertEquals("МОР" + wrong, word(g));
        assertEquals(1, Constant.GetLevel(app));
        g.wordChars.get(3).performClick();
        tap(g, "Е");
        assertEquals(2, Constant.GetLevel(app));
        assertEquals(1, Constant.GetLastId(app));
        // The solved question raised rate_count from its default 20 to 21.
        assertEquals(21, PreferenceManager.getDefaultSharedPreferences(app).getInt("rate_count", 0));
        idle(2000);
        assertEquals("чайка", g.texts.get(2).getText());
        // The solved question paid 4 coins: 28 to 32.
        assertEquals(32, coins());
        TextView more = g.findViewById(R.id.game_resume_button);
        assertEquals("дальше", more.getText());
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        GameActivity n = next(g, GameActivity.class);
        assertEquals("уровень 2", ((TextView) n.findViewById(R.id.game_level)).getText());
        // The second question's word has seven cells.
        assertEquals(7, n.wordChars.size());
    }

    /** Open one letter (3), remove extras (7), show the answer (10), each paid once. */
    @Test
    public void hints() {
        GameActivity g = play(6);
        assertEquals("*****-*********", word(g));
        g.findViewById(R.id.openone_lifeline).performClick();
        // Open one letter costs 3: 28 to 25, charged when the hint is chosen.
        assertEquals(25, coins());
        assertTrue(info().startsWith("Нажмите на одну из ячеек"));
        g.wordChars.get(2).performClick();
        idle(600);
        // A second click on the already opened cell changes nothing.
        g.wordChars.get(2).performClick();
        idle(600);
        assertEquals("**Н**-*********", word(g));
        click(g, R.id.deleteUnused_lifeline);
        click(g, R.id.deleteUnused_lifeline);
        // The second delete-unused click is free: 25 − 7 = 18.
        assertEquals(18, coins());
        assertEquals("АБГЕЕКПРРСТТУ", shown(g, false));
        click(g, R.id.openanswer_lifeline);
        assertEquals("САНКТ-ПЕТЕРБУРГ", word(g));
        assertEquals(8, Constant.GetLevel(app));
        // 9 coins after the answer hint and the question it solves.
        assertEquals(9, coins());
        idle(2000);
        click(g, R.id.openone_lifeline);
        // Once the question is solved, open one takes no coins.
        assertEquals(9, coins());
        assertEquals(View.VISIBLE, g.findViewById(R.id.game_resume_button).getVisibility());
    }

    /** Open one letter on a typed twin of an opened letter leaves the opened cell alone. */
    @Test
    public void openOneOnTypedTwin() {
        GameActivity g = play(4);
        g.findViewById(R.id.openone_lifeline).performClick();
        g.wordChars.get(2).performClick();
        idle(600);
        tap(g, "ЧЕНОЕМОР");
        // Cell 9 holds a typed Р, the same letter as the opened cell 2.
        assertEquals("ЧЕРНОЕ МОР*", word(g));
        g.findViewById(R.id.openone_lifeline).performClick();
        g.wordChars.get(9).performClick();
        idle(600);
        tap(g, "Е");
        // The opened cell 2 kept its letter and only Е was left to type.
        assertEquals("ЧЕРНОЕ МОРЕ", word(g));
        assertEquals(6, Constant.GetLevel(app));
    }

    /** Shop and back (also with too few coins for a hint), menu and back keep the question's state. */
    @Test
    public void resume() {
        GameActivity g = play(0);
        g.texts.get(1).performClick();
        g.findViewById(R.id.openone_lifeline).performClick();
        g.wordChars.get(1).performClick();
        idle(600);
        click(g, R.id.deleteUnused_lifeline);
        tap(g, "М");
        String all = shown(g, true);
        Constant.DecreaseCoinsCount(app, 10);
        click(g, R.id.openanswer_lifeline);
        // 28 − 3 − 7 − 10 = 8 coins, fewer than the 10 the answer hint needs, so it shows the
        // no-coins dialog.
        assertEquals(8, coins());
        ShadowDialog.getLatestDialog().findViewById(R.id.lifeline_shop).performClick();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(app);
        // Before leaving, the game stores its state: typed cells in last_answer, the opened cell
        // as "+" in openOneString, the used delete hint, and 2 opened associations.
        assertEquals("МО**|*+**|true|2", p.getString("last_answer", "") + "|" + p.getString("openOneString", "")
                + "|" + p.getBoolean("isRemoveUsed", false) + "|" + p.getInt("openedAssCount", 0));
        BuyActivity b = next(g, BuyActivity.class);
        b.onBackPressed();
        g = next(b, GameActivity.class);
        idle(600);
        assertEquals(all, shown(g, true));
        assertEquals("МО**", word(g));
        // The returning game shows the same word, letters, associations and the opened cell's
        // green colour.
        assertEquals("ЕР", shown(g, false));
        assertEquals("волна", g.texts.get(1).getText());
        assertEquals("", g.texts.get(2).getText());
        assertEquals(ContextCompat.getColor(app, R.color.green_opened), g.wordChars.get(1).getCurrentTextColor());
        g.onBackPressed();
        g = play(next(g, StartActivity.class));
        // After the menu the typed М is gone, while the opened О and the used delete hint remain.
        assertEquals("*О**", word(g));
        assertEquals("ЕМР", shown(g, false));
        tap(g, "МРЕ");
        assertEquals(2, Constant.GetLevel(app));
    }

    /** The coins counter opens the shop; the closed game's association nudge stops with it. */
    @Test
    public void shopStopsNudge() {
        StartActivity m = next(Robolectric.buildActivity(InitActivity.class).setup().get(), StartActivity.class);
        m.findViewById(R.id.start_playgame).performClick();
        ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class,
                shadowOf(m).getNextStartedActivity()).setup();
        GameActivity g = c.get();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonInfo).performClick();
        click(g, R.id.game_coinscount);
        // The coins counter finishes the game and opens the shop.
        assertTrue(g.isFinishing());
        c.pause().stop().destroy();
        idle(12000);
        // Twelve seconds after the game is destroyed nothing is left scheduled on the main looper.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    /** Levels 1 to 5 show their messages and hide the controls not yet introduced. */
    @Test
    public void tutorial() {
        String[] msg = {"ваша задача", "за каждое", "есть три", "Каждая подсказка", "Вы можете", null};
        // Each string gives life1, game_vk_help and game_shop_btn in that order, with "1" for not
        // visible; level 6 has no message.
        String[] hidden = {"111", "111", "011", "010", "000", "000"};
        for (int lvl = 1; lvl <= 6; lvl++) {
            GameActivity g = play(lvl - 1);
            String h = "";
            for (int id : new int[] {R.id.life1, R.id.game_vk_help, R.id.game_shop_btn}) {
                h += g.findViewById(id).getVisibility() == View.VISIBLE ? "0" : "1";
            }
            assertEquals(hidden[lvl - 1], h);
            assertTrue(msg[lvl - 1] == null ? info() == null : info().startsWith(msg[lvl - 1]));
            if (lvl == 1) {
                g.texts.get(1).performClick();
                assertEquals("наберите слово \"море\" - это правильный ответ", info());
            }
            if (lvl == 2) {
                for (int i = 1; i < 5; i++) {
                    g.texts.get(i).performClick();
                }
                assertTrue(info().contains("Карлсон"));
            }
            // The info dialog is closed before the next level is played.
            ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonInfo).performClick();
        }
    }

    /** After the last question the game returns to the menu, which says none are left. */
    @Test
    public void noQuestionsLeft() {
        GameActivity g = play(8);
        // With 8 questions solved there is no next one, so the game finishes itself at once.
        assertTrue(g.isFinishing());
        next(g, StartActivity.class);
        assertEquals("Новых вопросов пока нет. Скоро они появятся!", info());
    }

    /** The game_sound button switches the stored preference and the icon; sounds follow it. */
    @Test
    public void sound() {
        GameActivity g = play(0);
        ImageButton s = g.findViewById(R.id.game_sound);
        ShadowSoundPool sp = shadowOf(CustomSoundPool.soundPool);
        s.performClick();
        assertFalse(Constant.GetSounded(app));
        assertEquals(R.drawable.states_sound_off_btn, shadowOf(s.getDrawable()).getCreatedFromResId());
        sp.clearPlayed();
        g.texts.get(1).performClick();
        // With sound off a click plays nothing; turning sound back on plays the click at once.
        assertFalse(sp.wasResourcePlayed(R.raw.button_click));
        s.performClick();
        assertTrue(Constant.GetSounded(app));
        assertTrue(sp.wasResourcePlayed(R.raw.button_click));
        assertEquals(R.drawable.states_sound_on_btn, shadowOf(s.getDrawable()).getCreatedFromResId());
    }

    /** A loaded rewarded video shows video_button; watched, the winner dialog adds 10 coins. */
    @Test
    public void rewardedVideo() {
        GameActivity g = play(0);
        View v = g.findViewById(R.id.video_button);
        assertEquals(View.VISIBLE, v.getVisibility());
        v.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_video_watch).performClick();
        // The video button is hidden while the video plays and comes back once the reward is
        // taken.
        assertEquals(View.INVISIBLE, v.getVisibility());
        idle(100);
        Dialog w = ShadowDialog.getLatestDialog();
        assertEquals(" 10", ((TextView) w.findViewById(R.id.WinnerCount)).getText().toString());
        // The 10 coins are added only when the winner dialog's button is clicked.
        assertEquals(28, coins());
        w.findViewById(R.id.WinnerButtonInfo).performClick();
        assertEquals(38, coins());
        assertEquals(View.VISIBLE, v.getVisibility());
    }

    /** Letters are the word's own plus distinct fillers; separators need no typing. */
    @Test
    public void separatorWord() {
        GameActivity g = play(4);
        assertEquals("****** ****", word(g));
        String fill = shown(g, true);
        for (char c : "ЧЕРНОЕМОРЕ".toCharArray()) {
            // Removing one occurrence of each letter of the word leaves only the filler letters.
            fill = fill.replaceFirst("" + c, "");
        }
        // Exactly six fillers, all different and none of them a letter of the word.
        assertTrue(fill.matches("[^ЧЕРНОМ]{6}") && fill.chars().distinct().count() == 6);
        tap(g, "ЧЕРНОЕМОРЕ");
        assertEquals("ЧЕРНОЕ МОРЕ", word(g));
        assertEquals(6, Constant.GetLevel(app));
    }
}
