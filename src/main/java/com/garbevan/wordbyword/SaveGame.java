/*
 * Turns the player's stored progress into a JSON string and back. createJson reads level, last
 * solved id, coins, rating money and the four achievement counters through Constant and writes
 * them under the same keys Constant uses in the preferences. RecreateLevels parses such a string
 * into one preferences editor and applies it only when parsing succeeded, then tells the player
 * the result in an info dialog.
 */
package com.garbevan.wordbyword;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The player's progress as a JSON string, kept by the game's server under a restore code.
 */
public class SaveGame {

    public String createJson(Context context) {
        JSONObject json = new JSONObject();
        try {
            json.put(Constant.KEY_LEVEL, Constant.GetLevel(context));
            json.put(Constant.KEY_LAST_ID, Constant.GetLastId(context));
            json.put(Constant.KEY_COINS, Constant.GetCoinsCount(context));
            // GetRatingMoney returns an Integer, so it is unboxed before being written.
            json.put(Constant.KEY_MONEY, Constant.GetRatingMoney(context).intValue());
            json.put(Constant.KEY_WITHOUT_LIFE, Constant.GetAchivWithoutLife(context));
            json.put(Constant.KEY_FIRST_ASS, Constant.GetAchivFirstAss(context));
            json.put(Constant.KEY_USE50, Constant.GetAchivUse50(context));
            json.put(Constant.KEY_1000_WORDS, Constant.GetAchiv1000Words(context));
        } catch (JSONException ignored) {
        }
        // A JSONException leaves the fields put before it, so the string can be partial but is
        // always valid JSON.
        return json.toString();
    }

    // applies a string made by createJson; the saved question of the game is dropped
    public void RecreateLevels(String data, Activity activity) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        try {
            JSONObject json = new JSONObject(data);
            // Level, last id and coins are required: a missing or non-numeric one throws and stops
            // the restore. The other fields fall back to 0 through optInt.
            editor.putInt(Constant.KEY_LEVEL, json.getInt(Constant.KEY_LEVEL));
            editor.putLong(Constant.KEY_LAST_ID, json.getLong(Constant.KEY_LAST_ID));
            editor.putInt(Constant.KEY_COINS, json.getInt(Constant.KEY_COINS));
            editor.putInt(Constant.KEY_MONEY, json.optInt(Constant.KEY_MONEY));
            editor.putInt(Constant.KEY_WITHOUT_LIFE, json.optInt(Constant.KEY_WITHOUT_LIFE));
            editor.putInt(Constant.KEY_FIRST_ASS, json.optInt(Constant.KEY_FIRST_ASS));
            editor.putInt(Constant.KEY_USE50, json.optInt(Constant.KEY_USE50));
            editor.putInt(Constant.KEY_1000_WORDS, json.optInt(Constant.KEY_1000_WORDS));
        } catch (JSONException e) {
            // On a parse error nothing is applied, since the editor is dropped without apply.
            Constant.ShowInfoMessage(activity, "Код восстановления некорректный", Constant.startDensity);
            return;
        }
        // Reset together with the restored values, so all of them are written by one apply.
        editor.putLong("last_saved_id", 0);
        editor.apply();
        Constant.ShowInfoMessage(activity, "прогресс восстановлен", Constant.startDensity);
    }
}
