/*
 * Keeps one app-wide SoundPool holding the game's fifteen short sound effects, shared through
 * static fields. InitSound releases any previous pool, builds a five-stream pool and loads every
 * sample, storing each returned sample id at a fixed index. playSound maps a raw resource id to
 * that index and plays it. cleanUpIfEnd frees the pool, after which playSound does nothing until
 * InitSound runs again.
 */
package com.garbevan.wordbyword;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

public class CustomSoundPool {
    /**
     * Null before InitSound and after cleanUpIfEnd; playSound uses this as its guard.
     */
    static SoundPool soundPool;
    /**
     * Index i holds the sample id that load returned for the i-th resource below, so this order
     * must match the switch in playSound.
     */
    static int[] soundIds;
    public static void InitSound(Context context) {
        // A pool from an earlier start is released before it is replaced.
        new CustomSoundPool().cleanUpIfEnd();
        // SoundPool.Builder needs API 21; older devices use the constructor with the music stream
        // and the same limit of five simultaneous streams.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            soundPool = new SoundPool.Builder().setMaxStreams(5).build();
        }
        else
        {
            soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC,0);
        }

        soundIds = new int[15];
        soundIds[0] = soundPool.load(context,R.raw.button_click,1);
        soundIds[1] = soundPool.load(context,R.raw.coin,1);
        soundIds[2] = soundPool.load(context,R.raw.correct,1);
        soundIds[3] = soundPool.load(context,R.raw.error,1);
        soundIds[4] = soundPool.load(context,R.raw.letter1,1);
        soundIds[5] = soundPool.load(context,R.raw.letter2,1);
        soundIds[6] = soundPool.load(context,R.raw.letter3,1);
        soundIds[7] = soundPool.load(context,R.raw.letter4,1);
        soundIds[8] = soundPool.load(context,R.raw.letter5,1);
        soundIds[9] = soundPool.load(context,R.raw.letter6,1);
        soundIds[10] = soundPool.load(context,R.raw.letter7,1);
        soundIds[11] = soundPool.load(context,R.raw.letter8,1);
        soundIds[12] = soundPool.load(context,R.raw.letter_back,1);
        soundIds[13] = soundPool.load(context,R.raw.tip_sound,1);
        soundIds[14] = soundPool.load(context,R.raw.dialog,1);
    }

    static void playSound(int id)
    {
        if (soundPool == null)
        {
            return;
        }

        int index = 0;
        // Any resource id not listed keeps index 0 and plays the button click; for example,
        // playSound(R.raw.coin) picks index 1 and plays soundIds[1].
        switch (id)
        {
            case R.raw.button_click:
            {
                index = 0;
                break;
            }
            case R.raw.coin:
            {
                index = 1;
                break;
            }
            case R.raw.correct:
            {
                index = 2;
                break;
            }
            case R.raw.error:
            {
                index = 3;
                break;
            }
            case R.raw.letter1:
            {
                index = 4;
                break;
            }
            case R.raw.letter2:
            {
                index = 5;
                break;
            }
            case R.raw.letter3:
            {
                index = 6;
                break;
            }
            case R.raw.letter4:
            {
                index = 7;
                break;
            }
            case R.raw.letter5:
            {
                index = 8;
                break;
            }
            case R.raw.letter6:
            {
                index = 9;
                break;
            }
            case R.raw.letter7:
            {
                index = 10;
                break;
            }
            case R.raw.letter8:
            {
                index = 11;
                break;
            }
            case R.raw.letter_back:
            {
                index = 12;
                break;
            }
            case R.raw.tip_sound:
            {
                index = 13;
                break;
            }
            case R.raw.dialog:
            {
                index = 14;
                break;
            }
        }

        // Plays at full left and right volume, with priority 1, no loop and normal rate.
        soundPool.play(soundIds[index],1.0f,1.0f,1,0,1.0f);
    }
    /**
     * Works on the static state, so any instance, including the throwaway one in InitSound, clears
     * the shared pool.
     */
    public final void cleanUpIfEnd() {
        soundIds = null;
        if (soundPool != null) {
            soundPool.release();
        }
        soundPool = null;
    }
}
