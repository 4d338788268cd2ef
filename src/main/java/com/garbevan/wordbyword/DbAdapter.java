/*
 * Reads puzzle rows from the words table of the bundled SQLite database and turns them into
 * Question objects. open must be called before getQuestion, and close after. Each stored text
 * field is unscrambled by reordering its characters in blocks of ten before use.
 */
package com.garbevan.wordbyword;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class DbAdapter {
    private Context context;
    private SQLiteDatabase databaseGame;
    private SQLhelper dbHelperGame;

    public static final String KEY_QUEST_ROWID = "_id";
    public static final String KEY_QUEST_QUESTION = "question";
    public static final String KEY_QUEST_ASS1 = "ass1";
    public static final String KEY_QUEST_ASS2 = "ass2";
    public static final String KEY_QUEST_ASS3 = "ass3";
    public static final String KEY_QUEST_ASS4 = "ass4";
    public static final String KEY_QUEST_ASS5 = "ass5";

    public DbAdapter(Context context) {
        this.context = context;
    }


    public DbAdapter open() throws SQLException {
        dbHelperGame = new SQLhelper(context);
        databaseGame = dbHelperGame.getWritableDatabase();
        return this;
    }
    public void close() {
        dbHelperGame.close();
    }

    /**
     * Returns the row with the smallest _id greater than id, so passing the last id seen fetches
     * the next puzzle. With no such row, an empty Question comes back with game_id 0 and all
     * strings null.
     */
    public Question getQuestion(long id)
    {
        Cursor c = databaseGame.query("words", new String[] {KEY_QUEST_ROWID, KEY_QUEST_QUESTION, KEY_QUEST_ASS1, KEY_QUEST_ASS2, KEY_QUEST_ASS3, KEY_QUEST_ASS4, KEY_QUEST_ASS5,}, KEY_QUEST_ROWID+">"+id, null, null, null, KEY_QUEST_ROWID);

        Question res = new Question();

        if (c.moveToFirst()) {
            res.game_id = c.getLong(0);
            res.question = UpdateString(c.getString(1));
            res.ass1 = UpdateString(c.getString(2));
            res.ass2 = UpdateString(c.getString(3));
            res.ass3 = UpdateString(c.getString(4));
            res.ass4 = UpdateString(c.getString(5));
            res.ass5 = UpdateString(c.getString(6));
            // asss mirrors ass1 to ass5 so callers can index the answers.
            res.asss[0] = res.ass1;
            res.asss[1] = res.ass2;
            res.asss[2] = res.ass3;
            res.asss[3] = res.ass4;
            res.asss[4] = res.ass5;
        }
        c.close();

        return res;
    }

    private String UpdateString(String s)
    {
        int[] symb = {6,2,5,1,7,10,9,3,8,4};
        String res = GetString(s, symb);
        return res.trim();
    }

    private String GetString(String s, int[] symb)
    {
        // Integer division: a 25-character input gives 2 blocks and its last 5 characters are
        // dropped, and an input shorter than ten gives an empty string.
        int iterCount = s.length()/symb.length;
        String res = "";
        for (int i =0;i<iterCount;i++)
        {
            for (int j = 0; j<symb.length; j++)
            {
                // symb holds 1-based positions within a block, so block i, entry j reads index
                // symb[j] - 1 + 10 * i; for example, block 1, entry 0 reads index 15.
                res += s.charAt(symb[j] - 1+symb.length*i);
            }
        }
        return  res;
    }
}
