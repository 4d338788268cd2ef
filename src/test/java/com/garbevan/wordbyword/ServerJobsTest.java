/*
 * Runs the menu's settings dialogs against a local GameServer on port 18153: sending a message,
 * saving progress to a code and restoring it. Each test starts a new server and a menu that has
 * finished loading from it, and stops the server afterwards. Helpers click through the settings
 * dialog and poll the latest dialog or toast, since replies arrive asynchronously.
 */
package com.garbevan.wordbyword;

import static com.garbevan.wordbyword.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    GameServer server;
    StartActivity menu;

    @Before
    public void setUp() throws Exception {
        // The port may still be held by the previous test's server, so binding is retried every
        // 100 ms and the BindException rethrown after about 300 retries, roughly 30 seconds.
        for (int i = 0; server == null; i++) {
            try {
                server = GameServer.start(18153);
            } catch (BindException e) {
                if (i > 300) throw e;
                Thread.sleep(100);
            }
        }
        SQLhelper.Initialize();
        menu = startMenu();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static StartActivity startMenu() {
        Constant.ServerLoaded = false;
        StartActivity menu = Robolectric.buildActivity(StartActivity.class).setup().get();
        // ServerLoaded is cleared first so the wait ends only once this menu has loaded.
        waitFor(() -> Constant.ServerLoaded);
        return menu;
    }

    static Dialog settings(StartActivity menu, int button) {
        ArrayList<View> found = new ArrayList<>();
        menu.getWindow().getDecorView().findViewsWithText(found, "настройки", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        // The settings dialog is the latest when the button is clicked; the dialog it opens is the
        // latest afterwards.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        return ShadowDialog.getLatestDialog();
    }

    static String shown(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    static void waitInfo(String text) {
        // The info view may not exist yet, hence the null check before reading its text.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.InfoTextView) != null && text.equals(shown(R.id.InfoTextView)));
    }

    static void waitToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    void write(String message, String mail) {
        Dialog d = settings(menu, R.id.dialog_settings_writeus);
        ((EditText) d.findViewById(R.id.writeus_message_edit)).setText(message);
        ((EditText) d.findViewById(R.id.writeus_mail_edit)).setText(mail);
        d.findViewById(R.id.writeUsSend).performClick();
    }

    void restore(String code) {
        Dialog d = settings(menu, R.id.dialog_settings_restoreprogress);
        ((EditText) d.findViewById(R.id.dialogRestoreEdit)).setText(code);
        d.findViewById(R.id.dialogRestoreOk).performClick();
    }

    /** Write to us from the settings; an empty message or mail sends nothing. */
    @Test
    public void writeToUs() {
        // ServerLink must point at the local server for the requests to reach it.
        assertEquals("http://127.0.0.1:18153/", Constant.ServerLink);
        write("", "a@b.c");
        waitInfo("введите ваше сообщение");
        write("привет", "");
        waitInfo("введите адрес почты");
        // Neither incomplete form may reach the server.
        assertTrue(server.getMessages().isEmpty());
        write("привет", "a@b.c");
        waitToast("сообщение отправлено");
        GameServer.Body m = server.getMessages().get(0);
        // Fields are joined with spaces so one comparison checks all three.
        assertEquals("привет a@b.c com.garbevan.wordbyword", m.message + " " + m.mail + " " + m.package_name);
    }

    /** The saved code restores level, last question and coins on a fresh install; the next game goes on. */
    @Test
    public void saveAndRestore() {
        DbAdapter db = new DbAdapter(menu).open();
        Question first = db.getQuestion(0);
        Question second = db.getQuestion(first.game_id);
        db.close();
        Constant.AddLevel(menu);
        Constant.SetLastId(menu, first.game_id);
        // Coins are now 25 + 17 = 42, the total the restore must bring back; a fresh menu after
        // clearing shows 25.
        Constant.AddCoinsCount(menu, 17);
        settings(menu, R.id.dialog_settings_saveprogress);
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialogSaveCode) != null);
        String code = shown(R.id.dialogSaveCode);
        // The code is eight uppercase letters; it is restored below in lower case, so the restore
        // must accept either case.
        assertTrue(code, code.matches("[A-Z]{8}"));

        // Clearing the default preferences wipes level, coins and last id as on a fresh install.
        PreferenceManager.getDefaultSharedPreferences(menu).edit().clear().commit();
        menu = startMenu();
        assertEquals(25, Constant.GetCoinsCount(menu));
        restore(code.toLowerCase());
        waitInfo("прогресс восстановлен");
        assertEquals(2, Constant.GetLevel(menu));
        assertEquals(first.game_id, Constant.GetLastId(menu));
        assertEquals(42, Constant.GetCoinsCount(menu));

        menu.findViewById(R.id.start_playgame).performClick();
        GameActivity game = Robolectric.buildActivity(GameActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        assertEquals("уровень 2", ((TextView) game.findViewById(R.id.game_level)).getText());
        // With the last id at the first question, the next game opens the second, showing
        // second.ass1 in text1 at level 2.
        assertEquals(second.ass1, ((TextView) game.findViewById(R.id.text1)).getText());
    }

    /** Empty, unknown and other-package codes give their messages; the server down gives the connection toast. */
    @Test
    public void restoreErrorsAndServerDown() throws Exception {
        restore("");
        waitInfo("введите код");
        restore("NOSUCHCODE");
        waitInfo("Код восстановления некорректный");
        // A save posted directly under another package name yields a valid code that belongs to a
        // different game.
        HttpURLConnection c = (HttpURLConnection) new URL(Constant.ServerLink + "saveprogress/").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write("{\"package_name\":\"com.example.other\",\"save_data\":\"{}\"}".getBytes());
        restore(new JSONObject(new String(c.getInputStream().readAllBytes())).getString("uniq_code"));
        waitInfo("Ваш код восстановления не подходит для этой игры");

        // With the server stopped, saving and restoring each show their own connection toast; the
        // two texts differ only in their first letter.
        server.stop();
        settings(menu, R.id.dialog_settings_saveprogress);
        waitToast("ошибка соединения, попробуйте позднее");
        restore("ABC");
        waitToast("Ошибка соединения, попробуйте позднее");
    }
}
