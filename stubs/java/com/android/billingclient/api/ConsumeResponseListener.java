// Stand-in for Play Billing Library 4.x (com.android.billingclient.api): consume callback.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
