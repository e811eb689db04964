/*
 * Robolectric tests of the Cocos2d-x analytics plugin, created on the application as the engine
 * creates it and with a session started. The plugin's JSON forms read their arguments from the
 * keys Param1, Param2 and Param3. The tests check that each form reaches the analytics SDK by
 * reading the SDK's log lines.
 */
package org.cocos2dx.plugin;

import static nativegame.Host.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import nativegame.Host;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SwayAnalyticsPluginTest {
    private SwayAnalyticsPlugin plugin;

    @Before
    public void createAsTheEngineDoes() throws Exception {
        Host.start(true);
        plugin = new SwayAnalyticsPlugin(RuntimeEnvironment.getApplication());
        // No test checks the value passed to startSession.
        plugin.startSession("unused");
    }

    @Test
    public void logEventFormsCarryVersionsForAppStart() {
        assertEquals("1.3", plugin.getPluginVersion());
        assertEquals("1.3", plugin.getSDKVersion());
        // AppStart gets both the SDK and the plugin version added, while other events keep only
        // their own parameters, as the exact win line shows.
        plugin.logEvent("AppStart");
        Hashtable<String, String> table = new Hashtable<String, String>();
        table.put("chips", "100");
        plugin.logEvent("win", table);

        String appStart = logged("Localytics", "tagEvent AppStart");
        assertTrue(appStart, appStart.contains("sdk_v=1.3") && appStart.contains("plugin_v=1.3"));
        assertNotNull(logged("Localytics", "tagEvent win {chips=100}"));
    }

    @Test
    public void jsonTimedEventBeginsAppendsAndEnds() throws Exception {
        // Param1 names the event, Param2 is a boolean and Param3 holds its parameters; the append
        // adds bet, and ending at once gives an interval of 0 seconds.
        plugin.logTimedEventBegin(new JSONObject("{Param1:'hand',Param2:true,Param3:{pot:'5'}}"));
        plugin.logTimedEventAppend(new JSONObject("{Param1:'hand',Param2:{bet:'2'}}"));
        plugin.logTimedEventEnd(new JSONObject("{Param1:'hand',Param2:{}}"));

        String hand = logged("Localytics", "tagEvent hand");
        assertTrue(hand, hand.contains("pot=5") && hand.contains("bet=2") && hand.contains("intervalSec=0"));
    }

    @Test
    public void jsonFormsMissingAParamStartNothing() throws Exception {
        // A JSON form that lacks one of its params is expected to do nothing, so neither event is
        // begun, ending them tags nothing, and no identifier is set.
        plugin.logTimedEventBeginWithoutMap(new JSONObject("{Param1:'fold'}"));
        plugin.logTimedEventEnd(new JSONObject("{Param1:'fold',Param2:{}}"));
        plugin.logTimedEventBegin(new JSONObject("{Param1:'call',Param2:false}"));
        plugin.logTimedEventEnd("call");
        plugin.setIdentifier(new JSONObject("{Param1:'k'}"));

        assertNull(logged("Localytics", "tagEvent fold"));
        assertNull(logged("Localytics", "tagEvent call"));
        assertNull(logged("Localytics", "setIdentifier"));
    }

    @Test
    public void filterIdentifiersCustomerAndSessionReachTheSdk() throws Exception {
        // The keys of Param1 are the filtered names and Param2 false makes a black list, so spam
        // is held back.
        plugin.setFilter(new JSONObject("{Param1:{spam:1},Param2:false}"));
        plugin.logEvent("spam");
        plugin.setIdentifier(new JSONObject("{Param1:'tier',Param2:'gold'}"));
        plugin.setCustomerID("c7");
        plugin.stopSession();

        assertNull(logged("Localytics", "tagEvent spam"));
        assertNotNull(logged("Localytics", "setIdentifier tier=gold"));
        assertNotNull(logged("Localytics", "setCustomerId c7"));
        assertNotNull(logged("Localytics", "closeSession"));
    }
}
