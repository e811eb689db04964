// Stand-in for the native game (libPoker, built on cocos2d-x), which can't run here: a Robolectric
// shadow of Poker's native methods that writes each call and its arguments to the log under the
// tag "PokerNative", as the game would have received them.
package nativegame;

import android.text.TextUtils;
import android.util.Log;

import com.pelratec.mpsl.Poker;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(Poker.class)
public class ShadowPoker extends ShadowActivity {
    public static final String TAG = "PokerNative";

    private static void call(String name, Object... args) {
        Log.d(TAG, name + "(" + TextUtils.join(", ", args) + ")");
    }

    @Implementation protected static void nativeInsertNewCurrency(String productID, String currencyCode, String currencyPrice) {
        call("nativeInsertNewCurrency", productID, currencyCode, currencyPrice);
    }
    @Implementation protected static void nativeCallbackLoginByGoogle(int callbackType, String result) {
        call("nativeCallbackLoginByGoogle", callbackType, result);
    }
    @Implementation protected static void nativeSendPurchaseInfo(String purchaseJson, String signatureJson) {
        call("nativeSendPurchaseInfo", purchaseJson, signatureJson);
    }
    @Implementation protected static void nativeSendRegId(String regId) { call("nativeSendRegId", regId); }
    @Implementation protected static void nativeSendNotiMsg(String tittleJson, String contentJson, String serialJson) {
        call("nativeSendNotiMsg", tittleJson, contentJson, serialJson);
    }
    @Implementation protected static void nativeSendTsolCoupon(String couponJson) { call("nativeSendTsolCoupon", couponJson); }
    @Implementation protected static void nativeSendTsolCouponAndSendToTitle(String couponJson) {
        call("nativeSendTsolCouponAndSendToTitle", couponJson);
    }
    @Implementation protected static void nativeSendPackageExist(int exist) { call("nativeSendPackageExist", exist); }
    @Implementation protected static void nativeNotifyPurchaseFailed(int failCode) { call("nativeNotifyPurchaseFailed", failCode); }
    @Implementation protected static void nativeSendFilePath(String path) { call("nativeSendFilePath", path); }
    @Implementation protected static void nativeSendMemory(int totalMemory) { call("nativeSendMemory", totalMemory); }
    @Implementation protected static void nativeRetainJavaObject() { call("nativeRetainJavaObject"); }
    @Implementation protected static void nativeResumeEvent() { call("nativeResumeEvent"); }
    @Implementation protected static void nativeLogStatEvent() { call("nativeLogStatEvent"); }
    @Implementation protected static void nativeDestroyEvent() { call("nativeDestroyEvent"); }
}
