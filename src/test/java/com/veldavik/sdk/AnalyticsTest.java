/*
 * Robolectric tests of the analytics SDK's static entry points, checked through the lines that the
 * Localytics and Adjust libraries log. Each test begins from fresh SDK state set by Host.start and
 * a session resumed on the application. A restart is simulated by Host.forgetSdk followed by
 * onAppCreate and onResume, which clears the in-memory state but keeps the SDK's files, so
 * filters, timed events and the config must come back from storage.
 */
package com.veldavik.sdk;

import static nativegame.Host.await;
import static nativegame.Host.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.provider.Settings;

import com.adjust.sdk.AdjustAttribution;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import nativegame.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private Application app;

    @Before
    public void startApp() throws Exception {
        Host.start(true);
        app = RuntimeEnvironment.getApplication();
        Analytics.onResume(app);
    }

    /**
     * Takes keys and values in alternating order, so params("a", "1") maps a to 1.
     */
    private static Map<String, String> params(String... keysAndValues) {
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < keysAndValues.length; i += 2)
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    @Test
    public void eventReachesBothServicesWithIdentifiersRevenueAndPostback() throws Exception {
        Analytics.setCustomerID("c42");
        // A revenue of 1.25 is tagged with 125, the value scaled by 100, and postBack 2 sends a
        // second Adjust event under its own token alongside the main one.
        Analytics.trackEvent("buy", params("revenue", "1.25", "postBack", "2"));

        String tagged = logged("Localytics", "tagEvent buy");
        assertTrue(tagged, tagged.contains("revenue=1.25") && tagged.endsWith("} 125"));
        String event = await("Adjust", "event_token      evt000");
        assertTrue(event, event.contains("\"customer_id\":\"c42\"") && event.contains("\"event\":\"buy\""));
        assertTrue(event, event.contains("revenue          1.25"));
        String postBack = await("Adjust", "event_token      pb0002");
        assertTrue(postBack, postBack.contains("\"event\":\"buy\""));

        // A revenue that is not a number is passed through as the parameter string free.
        Analytics.trackEvent("tip", params("revenue", "free"));
        assertTrue(await("Adjust", "\"event\":\"tip\"").contains("\"revenue\":\"free\""));
    }

    @Test
    public void appStartCarriesTheSdkVersionAndScreenEventsTagTheScreen() {
        Analytics.trackEvent("app_start");
        // app_start is tagged with the SDK version added, and a Screen event with screenName also
        // tags that screen.
        Analytics.trackEvent("Screen", params("screenName", "lobby"));

        assertNotNull(logged("Localytics", "tagEvent app_start {sdk_v=1.3}"));
        assertNotNull(logged("Localytics", "tagScreen lobby"));
    }

    @Test
    public void filterAllowsOrDeniesAndComesBackAfterResume() throws Exception {
        // As a white list, kept passes because contains gives true, which equals the white flag,
        // and dropped does not; as a black list the same set lets dropped through, since false
        // equals false.
        Analytics.setFilter(Collections.singleton("kept"), true);
        // The filter is set before the restart, so it has to be read back from storage to take
        // effect.
        Host.forgetSdk();
        Analytics.onAppCreate(app);
        Analytics.onResume(app);
        Analytics.trackEvent("kept");
        Analytics.trackEvent("dropped");
        assertNotNull(logged("Localytics", "tagEvent kept"));
        assertNull(logged("Localytics", "tagEvent dropped"));

        Analytics.setFilter(Collections.singleton("kept"), false);
        Analytics.trackEvent("dropped");
        assertNotNull(logged("Localytics", "tagEvent dropped"));
    }

    @Test
    public void identifiersAreKeptAndSentWithEvents() throws Exception {
        // The identifier is expected in Localytics after the resume and in the parameters of later
        // Adjust events.
        Analytics.setIdentifier("guild", "red");
        Analytics.onResume(app);
        Analytics.trackEvent("play");

        assertNotNull(logged("Localytics", "setIdentifier guild=red"));
        assertTrue(await("Adjust", "\"event\":\"play\"").contains("\"guild\":\"red\""));
    }

    @Test
    public void timedEventReportsIntervalAndParametersAcrossARestart() throws Exception {
        // match is begun with false as its last argument and keeps counting through the pause, so
        // the 1100 ms sleep, divided by 1000, gives 1; paused, begun with the short form, stops at
        // the pause and reports 0.
        Analytics.trackTimedEventBegin("match", params("table", "7"), false);
        Analytics.trackTimedEventBegin("paused");
        Analytics.trackTimedEventAppend("match", params("seat", "2"));
        Analytics.onPause(app);
        Thread.sleep(1100);
        // Restarting in the middle means both events must be read back from their files before
        // they end.
        Host.forgetSdk();
        Analytics.onAppCreate(app);
        Analytics.onResume(app);
        Analytics.trackTimedEventEnd("match", params("won", "yes"));
        Analytics.trackTimedEventEnd("paused");

        String match = logged("Localytics", "tagEvent match");
        assertTrue(match, match.contains("table=7") && match.contains("seat=2") && match.contains("won=yes"));
        assertTrue(match, match.contains("intervalSec=1"));
        assertNotNull(logged("Localytics", "tagEvent paused {intervalSec=0}"));

        ShadowLog.clear();
        // Ending an event a second time, or appending to and ending one that was never begun, tags
        // nothing.
        Analytics.trackTimedEventEnd("match");
        Analytics.trackTimedEventAppend("never", params("a", "1"));
        Analytics.trackTimedEventEnd("never");
        assertNull(logged("Localytics", "tagEvent"));
    }

    @Test
    public void olderStoredTimedEventIsConvertedAndUnreadableOnesDropped() throws Exception {
        // The older TimedEventInfo form is stored under the same file prefix and name set and must
        // be converted on load; the two files holding a plain string cannot be read as events, and
        // bad1's file is expected to be deleted.
        write(Constants.FILE_TIMED_EVENT_PREFIX + "old", new TimedEventInfo("old", params("a", "1")));
        write(Constants.FILE_TIMED_EVENT_PREFIX + "bad1", "not an event");
        write(Constants.FILE_TIMED_EVENT_PREFIX + "bad2", "not an event");
        write(Constants.FILE_TIMED_EVENT_NAMES, new HashSet<String>(Arrays.asList("old", "bad1", "bad2")));
        Host.forgetSdk();
        Analytics.onAppCreate(app);
        Analytics.onResume(app);
        Analytics.trackTimedEventEnd("old");

        assertTrue(logged("Localytics", "tagEvent old").contains("a=1"));
        assertFalse(app.getFileStreamPath(Constants.FILE_TIMED_EVENT_PREFIX + "bad1").exists());
    }

    /**
     * Writes obj as one Java serialized object into a private app file, the form in which the
     * SDK's stored timed events are read back.
     */
    private void write(String file, Object obj) throws Exception {
        ObjectOutputStream out = new ObjectOutputStream(app.openFileOutput(file, Context.MODE_PRIVATE));
        out.writeObject(obj);
        out.close();
    }

    @Test
    public void setConfigSwitchesEachServiceAndIsKept() throws Exception {
        // Keeping only the Adjust bit turns Localytics off: it tags sdk_disabled, disables push
        // and drops later events, while Adjust still receives them.
        Analytics.setConfig(Constants.ACTIVATE_BIT_FOR_ADJUST, app);
        Analytics.trackEvent("quiet");
        assertNotNull(logged("Localytics", "tagEvent sdk_disabled"));
        assertNotNull(logged("Localytics", "setPushDisabled true"));
        assertNull(logged("Localytics", "tagEvent quiet"));
        await("Adjust", "\"event\":\"quiet\"");

        // After the restart the stored config still applies, so switching to only the Localytics
        // bit tags sdk_enabled there while Adjust receives an sdk_disabled event.
        Host.forgetSdk();
        Analytics.onAppCreate(app);
        Analytics.setConfig(Constants.ACTIVATE_BIT_FOR_LOCALYTICS, app);
        assertNotNull(logged("Localytics", "tagEvent sdk_enabled"));
        await("Adjust", "\"event\":\"sdk_disabled\"");
    }

    @Test
    public void validateSettingAgreesWithTheManifestEnvironment() {
        assertTrue(Analytics.validate_setting(true));
        assertFalse(Analytics.validate_setting(false));
    }

    @Test
    public void idsAndSoftLaunchAttributionComeFromTheDevice() throws Exception {
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(app).getId(), Analytics.get_PlayAdId());
        assertEquals(Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID), Analytics.get_AndroidId());

        AdjustAttribution attribution = new AdjustAttribution();
        attribution.campaign = "SoftLaunch";
        attribution.adgroup = "poker";
        attribution.creative = "wave2";
        com.adjust.sdk.Util.writeObject(attribution, app, "AdjustAttribution", "Attribution");
        // A SoftLaunch campaign whose adgroup matches the given name apart from case returns the
        // creative, and any other name returns an empty string.
        assertEquals("wave2", Analytics.get_AttributionFromSoftLaunch("Poker"));
        assertEquals("", Analytics.get_AttributionFromSoftLaunch("Other"));
    }

    @Test
    public void openedUrlReachesAdjustAndPushIsRegistered() throws Exception {
        // The campaign in the opened URL must reach Adjust, and registerPush registers with
        // Localytics using the sender id.
        Analytics.appWillOpenUrl(Uri.parse("poker://open?adjust_campaign=spring"));
        Analytics.registerPush();

        await("Adjust", "spring");
        assertNotNull(logged("Localytics", "registerPush gcm-sender-id"));
    }
}
