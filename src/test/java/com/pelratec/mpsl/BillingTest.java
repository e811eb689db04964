/*
 * Robolectric tests of the game activity's Play Store billing against the fake store that
 * Host.start installs. Each test begins with two in-app products and one subscription in the store
 * and the activity already created. It then calls the static entry points the native side uses,
 * feeds results to onActivityResult and reads the game callbacks from the log under the game's
 * tag.
 */
package com.pelratec.mpsl;

import static nativegame.Host.await;
import static nativegame.Host.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.PlayStoreBilling;

import nativegame.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private static final String GAME = "PokerNative";
    private PlayStoreBilling store;
    private Poker poker;

    @Before
    public void launchWithTheStore() throws Exception {
        store = Host.start(true);
        // Prices are in micro units, a million per currency unit: $0.99 is 990000 and $2,500.00 is
        // 2500000000, which is beyond the int range, and the list test checks that this value is
        // logged whole.
        store.addProduct("diamond_1", "inapp", "$0.99", "USD", 990000L);
        store.addProduct("max_cost_pack", "inapp", "$2,500.00", "USD", 2500000000L);
        store.addProduct("vip", "subs", "$4.99", "USD", 4990000L);
        poker = Robolectric.buildActivity(Poker.class).setup().get();
        // Idling runs the work the activity posted to the main thread during setup, so every test
        // starts after it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pricesReachTheGameForEveryProduct() {
        Poker.staticRequestPurchaseList();
        assertNotNull(logged(GAME, "nativeInsertNewCurrency(diamond_1, USD, $0.99)"));
        assertNotNull(logged(GAME, "nativeInsertNewCurrency(max_cost_pack, USD, $2,500.00)"));
        assertNotNull(logged("phyllion", "amount micro is 2500000000"));

        // Clearing the log makes the next asserts prove that the single-product request logs the
        // price itself, not lines left over from the full list.
        ShadowLog.clear();
        Poker.staticRequestCustomGoodPrice("max_cost_pack");
        assertNotNull(logged(GAME, "nativeInsertNewCurrency(max_cost_pack, USD, $2,500.00)"));
        assertNotNull(logged("phyllion", "amount micro is 2500000000"));
    }

    @Test
    public void purchaseIsSentToTheGameAndConsumed() throws Exception {
        Poker.staticBuy("diamond_1");
        // The purchase flow starts through an intent sender under 1001, and the result has to come
        // back under that same request code.
        assertEquals(1001, shadowOf(poker).getLastIntentSenderRequest().requestCode);

        Intent paid = store.completePurchase("diamond_1");
        poker.onActivityResult(1001, Activity.RESULT_OK, paid);
        assertNotNull(logged(GAME, "nativeSendPurchaseInfo(" + paid.getStringExtra("INAPP_PURCHASE_DATA")));
        // Consumption is reported asynchronously, so the test waits for it; a consumed in-app
        // product is no longer owned and can be bought again.
        await("phyllion", "Consuming success!");
        assertFalse(store.isOwned("diamond_1"));
    }

    @Test
    public void subscriptionsOwnedAreRead() throws Exception {
        store.completePurchase("vip");
        Poker.staticQuerySubs("vip");
        // Subscriptions are only queried, never consumed, so vip stays owned.
        assertTrue(store.isOwned("vip"));
    }

    @Test
    public void purchaseFailuresReportTheirCodes() throws Exception {
        // A cancel reports -3, a RESPONSE_CODE extra is passed on unchanged, purchase data of {}
        // with a signature reports 0, and a result under any other request code goes to the
        // Facebook SDK and reports -4.
        poker.onActivityResult(1001, Activity.RESULT_CANCELED, new Intent());
        assertNotNull(logged(GAME, "nativeNotifyPurchaseFailed(-3)"));
        poker.onActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 6));
        assertNotNull(logged(GAME, "nativeNotifyPurchaseFailed(6)"));
        poker.onActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", "{}")
                .putExtra("INAPP_DATA_SIGNATURE", "sig"));
        assertNotNull(logged(GAME, "nativeNotifyPurchaseFailed(0)"));
        poker.onActivityResult(77, Activity.RESULT_OK, null);
        assertNotNull(logged("FacebookSdk", "onActivityResult 77"));
        assertNotNull(logged(GAME, "nativeNotifyPurchaseFailed(-4)"));

        // Buying a product the store already owns reports -1 and then consumes the owned purchase.
        store.completePurchase("diamond_1");
        Poker.staticBuy("diamond_1");
        assertNotNull(logged(GAME, "nativeNotifyPurchaseFailed(-1)"));
        await("phyllion", "Consuming success!");
        assertFalse(store.isOwned("diamond_1"));

        // With no billing service bound, a buy reports -2 instead of starting a flow.
        poker.mService = null;
        Poker.staticBuy("diamond_1");
        assertNotNull(logged(GAME, "nativeNotifyPurchaseFailed(-2)"));
    }
}
