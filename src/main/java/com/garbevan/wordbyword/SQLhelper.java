/*
 * Supplies the game database by copying a prebuilt file from the app assets rather than creating
 * tables. Initialize resolves the database path and copies the asset when no file there opens with
 * version 3. The SQLiteOpenHelper subclass then opens that file, and because its version already
 * matches, neither onCreate nor onUpgrade runs. Initialize therefore has to run before
 * DbAdapter.open.
 */
package com.garbevan.wordbyword;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SQLhelper extends SQLiteOpenHelper {
    private final static String LOG_TAG = "com.garbevan.wordbyword.SQLhelper";
    private final static int DB_VERSION_GAME = 3;
    private static final String DB_NAME_GAME = "com.facebook.katana.jar";
    private static final String DB_ASSETS_PATH_GAME="com.facebook.katana.jar";
    /**
     * Empty until Initialize runs; both the copy and the version check depend on it.
     */
    private static String DB_PATH_GAME="";
    private static String DB_FOLDER="";

    private static final int DB_FILES_COPY_BUFFER_SIZE = 8192;

    public SQLhelper(Context context) {
        super(context, DB_NAME_GAME, null, DB_VERSION_GAME);
    }

    public static void Initialize()
    {
        // Any failure here is swallowed; the helper then meets a missing or wrong-version file and
        // throws from onCreate or onUpgrade.
        try {
            Context context = App.getInstance().getApplicationContext();
            File database = context.getDatabasePath(DB_NAME_GAME);
            DB_FOLDER = database.getParent();
            DB_PATH_GAME=DB_FOLDER+"/"+DB_NAME_GAME;

            // A missing, unreadable or older-version file fails this check, and the copy
            // overwrites whatever file is there.
            if(!isInitialized())
                copyInialDBfromAssets();
        }
        catch (Exception ex)
        {
        }
    }
    private static void copyInialDBfromAssets()
    {
        Context context = App.getInstance().getApplicationContext();
        AssetManager assManager = context.getAssets();

        InputStream is = null;
        OutputStream os = null;

        try
        {
            is = new BufferedInputStream(assManager.open(DB_ASSETS_PATH_GAME),DB_FILES_COPY_BUFFER_SIZE);
            File f = new File(DB_FOLDER);

            // mkdir creates only the last folder, so its parent must already exist.
            if(!f.exists())
                f.mkdir();

            os = new BufferedOutputStream(new FileOutputStream(DB_PATH_GAME),DB_FILES_COPY_BUFFER_SIZE);

            byte [] buffer = new byte[DB_FILES_COPY_BUFFER_SIZE];
            int length;

            // read returns -1 at end of stream, which ends the loop.
            while((length=is.read(buffer))>0)
            {
                os.write(buffer,0,length);
            }

            os.flush();
            os.close();
            is.close();
        }
        catch(IOException e)
        {
            // A partial copy would pass isInitialized on the next start, so it is removed.
            Log.w(LOG_TAG, e.getMessage());
            closeQuietly(os);
            closeQuietly(is);
            new File(DB_PATH_GAME).delete();
        }
    }

    private static void closeQuietly(Closeable stream)
    {
        try {
            if (stream != null)
                stream.close();
        }
        catch (IOException ignored)
        {
        }
    }

    private static boolean isInitialized() {
        boolean res = false;
        SQLiteDatabase db = null;
        try{
            db = SQLiteDatabase.openDatabase(DB_PATH_GAME,null, SQLiteDatabase.OPEN_READONLY);
            // Compares the file's user_version with DB_VERSION_GAME, so the asset must carry
            // version 3 or it is copied again on every start.
            res = db.getVersion()==DB_VERSION_GAME;
        } catch (SQLiteException e) {
            Log.w(LOG_TAG, e.getMessage());
        }
        finally {
            if(db!=null) db.close();
        }
        if(db!=null&&res)
            return true;
        else
            return false;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Reaching this means no usable file was copied: the helper found no file, or one with
        // version 0, and would otherwise create an empty database.
        throw new SQLiteException("This method should never be called.");
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        throw new SQLiteException("This method should never be called.");
    }
}
