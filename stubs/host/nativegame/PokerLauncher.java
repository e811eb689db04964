// The start: runs the app as Android starts it, with Robolectric standing for the device. Robolectric
// creates SwayApplication from the manifest once this has granted the app's permissions; this then
// makes the Play Store's billing stand-in bindable and Play services present, and takes Poker
// through create, start, resume, pause and destroy.
// Run it with the README's start command; every call that reached the game is logged.
package nativegame;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.android.vending.billing.PlayStoreBilling;
import com.pelratec.mpsl.Poker;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.manifest.AndroidManifest;

@RunWith(RobolectricTestRunner.class)
public class PokerLauncher {
    // The device's part: the permissions the manifest asks for are granted at install, before the
    // app starts; the Play Store answers the billing intent, and Play services are installed or not.
    public static PlayStoreBilling installDevice(boolean playServices) throws Exception {
        Instrumentation device = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
        for (String permission : new AndroidManifest(Paths.get("src/main/AndroidManifest.xml"), null, null).getUsedPermissions())
            device.getUiAutomation().grantRuntimePermission("com.pelratec.mpsl", permission);
        Application app = RuntimeEnvironment.getApplication(); // starts SwayApplication
        PlayStoreBilling store = new PlayStoreBilling(app);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), store);
        if (playServices) {
            PackageInfo gms = new PackageInfo();
            gms.packageName = "com.google.android.gms";
            shadowOf(app.getPackageManager()).installPackage(gms);
        }
        return store;
    }

    @Test
    public void start() throws Exception {
        installDevice(true);
        ActivityController<Poker> poker = Robolectric.buildActivity(Poker.class).setup();
        Thread.sleep(500); // lets the GCM registration and Adjust's threads finish
        shadowOf(Looper.getMainLooper()).idle();
        poker.pause().stop().destroy();
    }
}
