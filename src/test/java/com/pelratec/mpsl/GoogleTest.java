/*
 * Robolectric tests of Google sign-in, Play Games achievements and GCM registration in the game
 * activity. Each test launches on a device with or without Play services, adds an account and
 * token through the shadow AccountManager when it needs them, calls the static entry points and
 * waits for the game callbacks in the log. A login callback carries a status and either the token
 * or a message: 0 with the token on success, 2 after a cancelled consent or resolution, and 3
 * after a forced disconnect.
 */
package com.pelratec.mpsl;

import static nativegame.Host.await;
import static nativegame.Host.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.android.gms.games.GamesActivityResultCodes;

import nativegame.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GoogleTest {
    private static final String GAME = "PokerNative";
    private static final String SCOPE = "oauth2:https://www.googleapis.com/auth/plus.login";
    private final Account account = new Account("player@example.com", "com.google");
    private Poker poker;

    /**
     * playServices decides whether the fake device has Play services; the last test passes false
     * to reach the error dialog path.
     */
    private void launch(boolean playServices) throws Exception {
        Host.start(playServices);
        poker = Robolectric.buildActivity(Poker.class).setup().get();
    }

    /**
     * Storing a token for the plus.login scope before connecting lets the fetch succeed at once,
     * so the status 0 callback carries exactly that token.
     */
    private void signIn(String token) throws Exception {
        shadowOf(AccountManager.get(poker)).addAccount(account);
        AccountManager.get(poker).setAuthToken(account, SCOPE, token);
        Poker.staticConnectGoogle();
        await(GAME, "nativeCallbackLoginByGoogle(0, " + token + ")");
    }

    @Test
    public void signInSendsTheTokenAndSignOutDisconnects() throws Exception {
        launch(true);
        signIn("tok1");

        Poker.staticRealDisconnectGoogle();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(poker.mGoogleApiClient.isConnected());
    }

    @Test
    public void signInWithoutTokenAsksForConsent() throws Exception {
        launch(true);
        shadowOf(AccountManager.get(poker)).addAccount(account);
        // With an account but no stored token the fetch needs consent, so an activity is started
        // for result under 3599; a cancel reports status 2, and an OK after a token has been
        // stored retries the fetch and sends tok2.
        Poker.staticConnectGoogle();
        await("phyllion", "ID token");
        assertEquals(3599, shadowOf(poker).getNextStartedActivityForResult().requestCode);

        poker.onActivityResult(3599, Activity.RESULT_CANCELED, null);
        assertNotNull(logged(GAME, "nativeCallbackLoginByGoogle(2, Code : 0)"));
        AccountManager.get(poker).setAuthToken(account, SCOPE, "tok2");
        poker.onActivityResult(3599, Activity.RESULT_OK, null);
        await(GAME, "nativeCallbackLoginByGoogle(0, tok2)");
    }

    @Test
    public void tokenFetchWithoutPlayServicesShowsTheErrorAndFails() throws Exception {
        launch(true);
        shadowOf(AccountManager.get(poker)).addAccount(account);
        // Removing the Play services package makes the token fetch fail, which logs the failed
        // post-execute step and shows an error dialog.
        shadowOf(poker.getPackageManager()).removePackage("com.google.android.gms");
        Poker.staticConnectGoogle();
        await(GAME, "Post Execute Failed");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void signInWithoutAccountStartsTheResolution() throws Exception {
        launch(true);
        // With no account at all, connecting starts a resolution through an intent sender under
        // 5969.
        Poker.staticConnectGoogle();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5969, shadowOf(poker).getLastIntentSenderRequest().requestCode);

        poker.onActivityResult(5969, Activity.RESULT_CANCELED, null);
        assertNotNull(logged(GAME, "nativeCallbackLoginByGoogle(2, Code : 0)"));
    }

    @Test
    public void achievementsReachPlayGamesWhileConnected() throws Exception {
        launch(true);
        // Achievement calls made before sign-in are not forwarded to Play Games.
        Poker.staticUnlockAchievement("first_win");
        assertNull(logged("PlayServices", "first_win"));
        signIn("tok3");

        Poker.staticRequestAchievementLists();
        assertEquals(10000, shadowOf(poker).getNextStartedActivityForResult().requestCode);
        Poker.staticRevealAchievement("royal");
        Poker.staticUnlockAchievement("first_win");
        // Incrementing by 3 from no steps gives 3, and setting the steps then gives 10; each Play
        // Games line is prefixed with the signed-in account name.
        Poker.staticIncrementAchievement("hands", 3);
        Poker.staticSetStepsAchievement("hands", 10);
        assertNotNull(logged("PlayServices", "player@example.com/royal revealed"));
        assertNotNull(logged("PlayServices", "player@example.com/first_win unlocked"));
        assertNotNull(logged("PlayServices", "player@example.com/hands steps 3"));
        assertNotNull(logged("PlayServices", "player@example.com/hands steps 10"));

        // A reconnect-required result from the achievements screen disconnects the client and
        // reports status 3 to the game.
        poker.onActivityResult(10000, GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null);
        assertFalse(poker.mGoogleApiClient.isConnected());
        assertNotNull(logged(GAME, "nativeCallbackLoginByGoogle(3, disconnected By code)"));
    }

    @Test
    public void gcmRegistersOnceAndSendsTheStoredIdAfter() throws Exception {
        launch(true);
        // await returns the whole message, so sent holds the call with the id the game received.
        String sent = await(GAME, "nativeSendRegId(");
        SharedPreferences prefs = poker.getSharedPreferences("Poker", Activity.MODE_PRIVATE);
        // Waiting for the registration log before reading the preferences ensures the id has been
        // stored there.
        await("phyllion", "Device registered");
        assertEquals(sent, "nativeSendRegId(" + prefs.getString(Poker.PROPERTY_REG_ID, "") + ")");

        // Clearing the log leaves only the second launch's lines, which must send the stored id
        // again without registering anew.
        org.robolectric.shadows.ShadowLog.clear();
        Robolectric.buildActivity(Poker.class).setup();
        assertNotNull(logged(GAME, sent));
        assertNull(logged("PlayServices", "gcm register"));
    }

    @Test
    public void withoutPlayServicesTheErrorShowsAndNoGcmCallIsMade() throws Exception {
        launch(false);
        // Without Play services, launching shows the error dialog and makes no GCM call.
        assertNotNull(ShadowDialog.getLatestDialog());
        assertNull(logged(GAME, "nativeSendRegId"));
        assertNull(logged("PlayServices", "gcm register"));
    }
}
