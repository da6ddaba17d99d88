// Stand-in for Play Billing Library 4.x (com.android.billingclient.api): acknowledge parameters.
package com.android.billingclient.api;

/**
 * Here setPurchaseToken returns the base builder; the library's returns this Builder.
 */
public final class AcknowledgePurchaseParams extends PurchaseTokenParams {
    private AcknowledgePurchaseParams(String purchaseToken) {
        super(purchaseToken);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder extends PurchaseTokenParams.Builder<AcknowledgePurchaseParams> {
        private Builder() {
        }

        @Override
        AcknowledgePurchaseParams create(String purchaseToken) {
            return new AcknowledgePurchaseParams(purchaseToken);
        }
    }
}
