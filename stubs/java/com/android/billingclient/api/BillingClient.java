// Stand-in for Play Billing Library 4.x (com.android.billingclient.api): a client with no store behind it; nothing is ever bought here.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers "not purchased": connecting succeeds, product queries return each id's details from
 * {@link #PRODUCTS} (an id not listed there gets price "$0.00" and no period), owned-purchase
 * queries return an empty list, and the purchase flow ends as USER_CANCELED with no purchases. Only a test may make purchases exist, through
 * {@link #setTestPurchases(String, List)}.
 *
 * Threads: setup and purchase-flow callbacks are posted to the main looper; query, acknowledge
 * and consume listeners are called on the calling thread before the method returns.
 */
public class BillingClient {

    @Retention(RetentionPolicy.SOURCE)
    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int DEVELOPER_ERROR = 5;
        int ITEM_NOT_OWNED = 8;
    }

    /** The store's product list: details per product id, as the store's JSON gives them. */
    private static final String PRODUCTS = "stubs/billing/products.json";
    private static final Object LOCK = new Object();
    /** Purchases per SKU type; empty unless a test put some in. */
    private static final Map<String, List<Purchase>> OWNED = new HashMap<>();

    /**
     * FOR TESTS ONLY — app code must never call this. Sets the purchases the account owns for
     * {@code skuType} ({@link SkuType#SUBS} or {@link SkuType#INAPP}); null or empty clears them.
     * Owned purchases are returned by {@link #queryPurchasesAsync}, and a purchase flow for a SKU
     * among them ends OK with that purchase. The state is static: clear it after each test.
     */
    public static void setTestPurchases(String skuType, List<Purchase> purchases) {
        synchronized (LOCK) {
            if (purchases == null || purchases.isEmpty()) {
                OWNED.remove(skuType);
            } else {
                OWNED.put(skuType, new ArrayList<>(purchases));
            }
        }
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private volatile boolean ready;

    BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Client is not connected; call startConnection() first.");
    }

    private static void postToMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener listener) {
        // Marks the client ready at once and always reports OK, with no Play service bound, unlike
        // the library, where isReady turns true only after setup succeeds.
        ready = true;
        postToMain(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            final BillingResult r = disconnected();
            notifyPurchases(r, null);
            return r;
        }
        // No purchase screen is shown, unlike the library. The result returned here is already the
        // final outcome, and the same result is posted to the listener; the library returns only
        // whether the flow could be launched.
        SkuDetails sku = params.skuDetails();
        Purchase owned = null;
        synchronized (LOCK) {
            List<Purchase> list = OWNED.get(sku.getType());
            if (list != null) {
                for (Purchase p : list) {
                    if (p.getSkus().contains(sku.getSku())) {
                        owned = p;
                        break;
                    }
                }
            }
        }
        if (owned != null) {
            BillingResult ok = result(BillingResponseCode.OK, "");
            notifyPurchases(ok, Collections.singletonList(owned));
            return ok;
        }
        BillingResult canceled = result(BillingResponseCode.USER_CANCELED,
                "No billing service here; the purchase of " + sku.getSku() + " was not made.");
        notifyPurchases(canceled, null);
        return canceled;
    }

    private void notifyPurchases(final BillingResult r, final List<Purchase> purchases) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                purchasesUpdatedListener.onPurchasesUpdated(r, purchases == null ? null : new ArrayList<>(purchases));
            }
        });
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        if (!ready) {
            listener.onQueryPurchasesResponse(disconnected(), new ArrayList<Purchase>());
            return;
        }
        List<Purchase> out = new ArrayList<>();
        synchronized (LOCK) {
            List<Purchase> list = OWNED.get(skuType);
            if (list != null) {
                out.addAll(list);
            }
        }
        listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), out);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        if (!ready) {
            listener.onSkuDetailsResponse(disconnected(), null);
            return;
        }
        List<SkuDetails> out = new ArrayList<>();
        try {
            // Product data comes from a local file, not from Google Play, and a missing or
            // unreadable file answers DEVELOPER_ERROR. The library leaves unknown ids out of its
            // list instead of making entries for them.
            JSONObject products = new JSONObject(new String(Files.readAllBytes(Paths.get(PRODUCTS)), StandardCharsets.UTF_8));
            for (String id : params.getSkusList()) {
                JSONObject json = products.has(id) ? products.getJSONObject(id) : new JSONObject()
                        .put("title", id)
                        .put("description", "")
                        .put("price", "$0.00")
                        .put("price_amount_micros", 0L)
                        .put("price_currency_code", "USD");
                json.put("productId", id).put("type", params.getSkuType());
                out.add(new SkuDetails(json.toString()));
            }
        } catch (IOException | JSONException | IllegalArgumentException e) {
            listener.onSkuDetailsResponse(result(BillingResponseCode.DEVELOPER_ERROR, String.valueOf(e.getMessage())), null);
            return;
        }
        listener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), out);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        if (!ready) {
            listener.onAcknowledgePurchaseResponse(disconnected());
            return;
        }
        String token = params.getPurchaseToken();
        boolean found = false;
        synchronized (LOCK) {
            for (List<Purchase> list : OWNED.values()) {
                for (int i = 0; i < list.size(); i++) {
                    Purchase p = list.get(i);
                    if (token.equals(p.getPurchaseToken())) {
                        found = true;
                        if (!p.isAcknowledged()) {
                            try {
                                // Acknowledging only rewrites the test purchase held in memory,
                                // and no store is contacted.
                                JSONObject json = new JSONObject(p.getOriginalJson()).put("acknowledged", true);
                                list.set(i, new Purchase(json.toString(), p.getSignature()));
                            } catch (JSONException e) {
                                throw new IllegalStateException(e);
                            }
                        }
                    }
                }
            }
        }
        listener.onAcknowledgePurchaseResponse(found
                ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.ITEM_NOT_OWNED, "No purchase with this token."));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        String token = params.getPurchaseToken();
        if (!ready) {
            listener.onConsumeResponse(disconnected(), token);
            return;
        }
        boolean found = false;
        synchronized (LOCK) {
            // Only in-app purchases that a test has set up can be consumed, and consuming just
            // removes them from the static list.
            List<Purchase> list = OWNED.get(SkuType.INAPP);
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    if (token.equals(list.get(i).getPurchaseToken())) {
                        list.remove(i);
                        found = true;
                        break;
                    }
                }
            }
        }
        listener.onConsumeResponse(found
                ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.ITEM_NOT_OWNED, "No consumable purchase with this token."), token);
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchasesEnabled;

        private Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            this.pendingPurchasesEnabled = true;
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            if (!pendingPurchasesEnabled) {
                throw new IllegalArgumentException("Support for pending purchases must be enabled.");
            }
            return new BillingClient(listener);
        }
    }
}
