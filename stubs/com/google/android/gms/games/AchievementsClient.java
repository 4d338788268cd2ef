// Stand-in for Play Games: keeps each achievement increment in memory and gives the intent of the achievements screen.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AchievementsClient {
    private static final Map<String, List<Integer>> increments = new HashMap<>();

    AchievementsClient() {
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS"));
    }

    public void increment(String id, int numSteps) {
        synchronized (increments) {
            if (!increments.containsKey(id))
                increments.put(id, new ArrayList<>());
            increments.get(id).add(numSteps);
        }
    }

    /** For tests: the increments sent to this achievement id, in order. */
    public static List<Integer> getIncrements(String id) {
        synchronized (increments) {
            return increments.containsKey(id) ? new ArrayList<>(increments.get(id)) : new ArrayList<>();
        }
    }

    /** For tests only: forget all increments. */
    public static void clearForTests() {
        synchronized (increments) {
            increments.clear();
        }
    }
}
