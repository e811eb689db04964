package nativegame;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.vending.billing.PlayStoreBilling;
import com.veldavik.sdk.Analytics;
import com.veldavik.sdk.EventFilter;

import java.lang.reflect.Field;
import java.util.HashSet;

import org.robolectric.shadows.ShadowLog;

/** The launcher's device, with the SDK's static state fresh, and waits on what reached the log. */
public final class Host {
    public static PlayStoreBilling start(boolean playServices) throws Exception {
        forgetSdk();
        set(com.adjust.sdk.Adjust.class, "defaultInstance", null);
        return PokerLauncher.installDevice(playServices);
    }

    // The SDK's in-memory state, as a new process has it; its files stay.
    public static void forgetSdk() throws Exception {
        set(Analytics.class, "s_appContext", null);
        set(Analytics.class, "s_activityContext", null);
        set(Analytics.class, "postBackMap", null);
        set(Analytics.class, "s_timedEvent", new HashSet<String>());
        set(Analytics.class, "s_eventFilter", new EventFilter());
        set(Analytics.class, "s_iCfg", 3);
    }

    private static void set(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        // Lets non-public fields be written.
        field.setAccessible(true);
        // A null target, since these fields are static.
        field.set(null, value);
    }

    /** The first message under tag containing text, or null. */
    public static String logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg != null && item.msg.contains(text))
                return item.msg;
        }
        return null;
    }

    /** Runs the main thread until a message under tag contains text; background threads go on. */
    public static String await(String tag, String text) throws InterruptedException {
        // 500 tries 10 ms apart give up after about 5 s plus idle time.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String msg = logged(tag, text);
            if (msg != null)
                return msg;
            Thread.sleep(10);
        }
        fail("no '" + text + "' under " + tag);
        // Never reached, because fail throws.
        return null;
    }
}
