// Stand-in for Play Games (not rebuilt here): achievements are kept per signed-in account and id,
// and each change is written to the log.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

import java.util.HashMap;
import java.util.Map;

public final class Games {
    public static final Api API = new Api();
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

    /**
     * Achievement state lives only in these two maps for the life of the process, not with the
     * account as in Play Games.
     */
    public static final class Achievements {
        private static final String TAG = "PlayServices";
        private static final Map<String, String> states = new HashMap<String, String>();
        private static final Map<String, Integer> steps = new HashMap<String, Integer>();

        public static Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS")
                    .putExtra("accountName", client.getAccount().name);
        }

        public static void reveal(GoogleApiClient client, String id) {
            String key = key(client, id);
            if (!"unlocked".equals(states.get(key)))
                states.put(key, "revealed");
            Log.d(TAG, "achievement " + key + " " + states.get(key));
        }

        public static void unlock(GoogleApiClient client, String id) {
            String key = key(client, id);
            states.put(key, "unlocked");
            Log.d(TAG, "achievement " + key + " unlocked");
        }

        /**
         * No total step count is known here, so reaching it never unlocks the achievement as it
         * does in Play Games.
         */
        public static void increment(GoogleApiClient client, String id, int numSteps) {
            setSteps(client, id, currentSteps(client, id) + numSteps);
        }

        // Steps never go down.
        public static void setSteps(GoogleApiClient client, String id, int numSteps) {
            String key = key(client, id);
            steps.put(key, Math.max(currentSteps(client, id), numSteps));
            Log.d(TAG, "achievement " + key + " steps " + steps.get(key));
        }

        private static int currentSteps(GoogleApiClient client, String id) {
            Integer current = steps.get(key(client, id));
            return (current == null) ? 0 : current;
        }

        private static String key(GoogleApiClient client, String id) {
            return client.getAccount().name + "/" + id;
        }
    }
}
