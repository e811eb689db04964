/*
 * Robolectric tests of what the game activity sends to the native game at launch, across its
 * lifecycle and for incoming intents, and of the URL and companion-app launches it starts. Each
 * test installs a device with Play services, builds the activity and reads the native calls from
 * the log under the game's tag, together with the lines the analytics and Facebook SDKs write.
 */
package com.pelratec.mpsl;

import static nativegame.Host.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.view.ViewGroup;

import java.io.BufferedReader;
import java.io.FileReader;

import nativegame.Host;

import org.cocos2dx.plugin.PluginWrapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class PokerTest {
    private static final String GAME = "PokerNative";

    @Test
    public void launchSendsTheGameItsPathMemoryAndCompanionApp() throws Exception {
        Host.start(true);
        Poker poker = Robolectric.buildActivity(Poker.class).setup().get();

        // With external storage mounted, the game receives the canonical path of the app's
        // external Downloads directory.
        String path = poker.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getCanonicalPath();
        assertNotNull(logged(GAME, "nativeSendFilePath(" + path + ")"));
        BufferedReader meminfo = new BufferedReader(new FileReader("/proc/meminfo"));
        // The first line of /proc/meminfo gives the total memory in kB; dividing by 1024 gives the
        // whole megabytes the game should receive, for example 2097152 kB becomes 2048.
        long kB = Long.parseLong(meminfo.readLine().split("\\s+")[1]);
        meminfo.close();
        assertNotNull(logged(GAME, "nativeSendMemory(" + kB / 1024 + ")"));
        // 0 means the companion app is not installed; the last test installs it and expects 1.
        assertNotNull(logged(GAME, "nativeSendPackageExist(0)"));
        // The game's GL surface view must be the first child of the content view, and a wake lock
        // must be held after launch.
        assertSame(PluginWrapper.getGLSurfaceView(), ((ViewGroup) poker.findViewById(android.R.id.content)).getChildAt(0));
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertNotNull(logged("FacebookSdk", "sdkInitialize"));

        // With external storage in an unknown state, the activity falls back to its internal files
        // directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
        poker = Robolectric.buildActivity(Poker.class).setup().get();
        assertNotNull(logged(GAME, "nativeSendFilePath(" + poker.getFilesDir().getCanonicalPath() + ")"));
    }

    @Test
    public void lifecycleReachesTheGameTheSdkAndFacebook() throws Exception {
        Host.start(true);
        ActivityController<Poker> controller = Robolectric.buildActivity(Poker.class).setup();
        assertNotNull(logged(GAME, "nativeResumeEvent()"));
        assertNotNull(logged("Localytics", "openSession"));
        assertNotNull(logged("FacebookSdk", "activateApp"));

        // Pausing, stopping and destroying must reach the game, close the analytics session,
        // deactivate Facebook and leave exactly one service connection unbound.
        controller.pause().stop().destroy();
        assertNotNull(logged(GAME, "nativeLogStatEvent()"));
        assertNotNull(logged("Localytics", "closeSession"));
        assertNotNull(logged("FacebookSdk", "deactivateApp"));
        assertNotNull(logged(GAME, "nativeDestroyEvent()"));
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }

    @Test
    public void notificationAndCouponReachTheGameAtLaunchAndWhileRunning() throws Exception {
        Host.start(true);
        // The launch extras reach the game as the notification in title, message, serial order and
        // as the coupon.
        Intent launch = new Intent().putExtra("noti_msg", "m1").putExtra("noti_title", "t1")
                .putExtra("noti_serial", "s1").putExtra("mpsl_coupon", "c1");
        ActivityController<Poker> controller = Robolectric.buildActivity(Poker.class, launch).setup();
        assertNotNull(logged(GAME, "nativeSendNotiMsg(t1, m1, s1)"));
        assertNotNull(logged(GAME, "nativeSendTsolCoupon(c1)"));

        // While the activity runs, a coupon from a new intent goes through a different native call
        // than the one used at launch.
        controller.newIntent(new Intent().putExtra("noti_msg", "m2").putExtra("noti_title", "t2")
                .putExtra("noti_serial", "s2").putExtra("mpsl_coupon", "c2"));
        assertNotNull(logged(GAME, "nativeSendNotiMsg(t2, m2, s2)"));
        assertNotNull(logged(GAME, "nativeSendTsolCouponAndSendToTitle(c2)"));

        // A notification that has no serial is not sent to the game.
        controller.newIntent(new Intent().putExtra("noti_msg", "m3").putExtra("noti_title", "t3"));
        assertNull(logged(GAME, "nativeSendNotiMsg(t3"));
    }

    @Test
    public void openUrlViewsIt() throws Exception {
        Host.start(true);
        Poker poker = Robolectric.buildActivity(Poker.class).setup().get();
        // openURL starts a VIEW intent that carries the exact URL as its data.
        Poker.openURL("https://example.com/news");

        Intent view = shadowOf(poker).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/news", view.getDataString());
    }

    @Test
    public void companionAppIsReportedAndLaunchedWithTheCoupon() throws Exception {
        Host.start(true);
        // Registering a launcher activity for the companion package is what makes the activity
        // report the app as installed.
        ComponentName tsol = new ComponentName("com.pelratec.tsol", "com.pelratec.tsol.Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(tsol);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(tsol, launcher);
        Poker poker = Robolectric.buildActivity(Poker.class).setup().get();
        assertNotNull(logged(GAME, "nativeSendPackageExist(1)"));

        // Launching the companion app starts its launcher component with the coupon under
        // mpsl_coupon.
        Poker.staticRequestTsolLaunch("c9");
        Intent started = shadowOf(poker).getNextStartedActivity();
        assertEquals(tsol, started.getComponent());
        assertEquals("c9", started.getStringExtra("mpsl_coupon"));
    }
}
