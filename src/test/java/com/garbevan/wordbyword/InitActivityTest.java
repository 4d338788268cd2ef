/*
 * Checks that the launcher entry starts InitActivity, which must hand over to StartActivity only
 * after the question database is filled and the sounds are loaded into CustomSoundPool's static
 * fields. The test reads the database and the pool directly, so both must be ready when setup()
 * returns.
 */
package com.garbevan.wordbyword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InitActivityTest {
    /** The manifest's launcher copies the words, loads the sounds and opens the menu. */
    @Test
    public void launcherPreparesGameAndOpensMenu() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.garbevan.wordbyword");
        // The package's launch intent must resolve to InitActivity itself, not to the menu.
        assertEquals(InitActivity.class.getName(), launch.getComponent().getClassName());

        InitActivity init = Robolectric.buildActivity(InitActivity.class, launch).setup().get();
        Intent next = shadowOf(init).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());

        DbAdapter db = new DbAdapter(init).open();
        Question first = db.getQuestion(0);
        // getQuestion is given the previous question's game_id, so the second row is reached by
        // following the chain from 0.
        Question second = db.getQuestion(first.game_id);
        db.close();
        assertEquals("море", first.question);
        assertEquals("песок", first.ass1);
        assertEquals("Карлсон", second.question);

        assertNotNull(CustomSoundPool.soundPool);
        for (int id : CustomSoundPool.soundIds) {
            assertTrue(id > 0);
        }
        // The shared pool is expected to be null after these two calls, not before.
        new CustomSoundPool().cleanUpIfEnd();
        new CustomSoundPool().cleanUpIfEnd();
        assertNull(CustomSoundPool.soundPool);
    }
}
