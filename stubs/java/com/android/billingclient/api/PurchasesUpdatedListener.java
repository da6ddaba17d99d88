// Stand-in for Play Billing Library 4.x (com.android.billingclient.api): purchase-flow result callback.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
