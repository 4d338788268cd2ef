// Stand-in for Play Games: keeps each submitted score in memory and gives the intent of the leaderboards screen.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LeaderboardsClient {
    private static final Map<String, List<Long>> scores = new HashMap<>();

    LeaderboardsClient() {
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS"));
    }

    public void submitScore(String leaderboardId, long score) {
        synchronized (scores) {
            if (!scores.containsKey(leaderboardId))
                scores.put(leaderboardId, new ArrayList<>());
            scores.get(leaderboardId).add(score);
        }
    }

    /** For tests: the scores submitted to this leaderboard id, in order. */
    public static List<Long> getScores(String leaderboardId) {
        synchronized (scores) {
            return scores.containsKey(leaderboardId) ? new ArrayList<>(scores.get(leaderboardId)) : new ArrayList<>();
        }
    }

    /** For tests only: forget all scores. */
    public static void clearForTests() {
        synchronized (scores) {
            scores.clear();
        }
    }
}
