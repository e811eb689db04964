// Stand-in for the Play Store's side of billing v3 (billing is not rebuilt here). Its catalogue and
// the items owned are filled only by a test's or the launcher's own calls, so it answers unpaid:
// nothing is owned until completePurchase.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * apiVersion and packageName are ignored throughout, whereas the Play Store answers an unsupported
 * version or a foreign package with an error code.
 */
public class PlayStoreBilling extends IInAppBillingService.Stub {
    private final Context context;
    private final Map<String, JSONObject> catalogue = new HashMap<String, JSONObject>();
    private final Map<String, JSONObject> owned = new LinkedHashMap<String, JSONObject>(); // by token

    public PlayStoreBilling(Context context) {
        this.context = context;
    }

    public synchronized void addProduct(String sku, String type, String price, String currency, long micros) throws JSONException {
        catalogue.put(sku, new JSONObject().put("productId", sku).put("type", type).put("price", price)
                .put("price_currency_code", currency).put("price_amount_micros", micros));
    }

    // What the purchase screen returns once the user has paid for the item.
    public synchronized Intent completePurchase(String sku) throws JSONException {
        String token = UUID.randomUUID().toString();
        // The purchase data has no developerPayload field, which the Play Store fills from the
        // payload given to getBuyIntent.
        JSONObject purchase = new JSONObject().put("packageName", context.getPackageName()).put("productId", sku)
                .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0).put("purchaseToken", token);
        owned.put(token, purchase);
        return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchase.toString())
                .putExtra("INAPP_DATA_SIGNATURE", sign(purchase.toString()));
    }

    public synchronized boolean isOwned(String sku) {
        for (JSONObject purchase : owned.values()) {
            if (sku.equals(purchase.optString("productId")))
                return true;
        }
        return false;
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (isOfType(sku, type))
                details.add(catalogue.get(sku).toString());
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", 0);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle result = new Bundle();
        if (!isOfType(sku, type)) {
            result.putInt("RESPONSE_CODE", 4);
        } else if (isOwned(sku)) {
            result.putInt("RESPONSE_CODE", 7);
        } else {
            Intent screen = new Intent("com.android.vending.billing.PURCHASE").putExtra("productId", sku);
            result.putInt("RESPONSE_CODE", 0);
            result.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
        }
        return result;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        // continuationToken is ignored and none is returned, so every owned item of the type comes
        // in one reply.
        ArrayList<String> skus = new ArrayList<String>();
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        for (JSONObject purchase : owned.values()) {
            String sku = purchase.optString("productId");
            if (isOfType(sku, type)) {
                skus.add(sku);
                data.add(purchase.toString());
                signatures.add(sign(purchase.toString()));
            }
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", 0);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        result.putStringArrayList("INAPP_DATA_SIGNATURE", signatures);
        return result;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        // Any owned token is consumed whatever its type, whereas the Play Store does not consume
        // subscriptions.
        return (owned.remove(purchaseToken) != null) ? 0 : 8;
    }

    private boolean isOfType(String sku, String type) {
        return catalogue.containsKey(sku) && type.equals(catalogue.get(sku).optString("type"));
    }

    // The store's mark on the purchase data: a digest, as no key is held here.
    private static String sign(String data) {
        try {
            return Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(data.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
