// Stand-in for Play Billing Library 4.x (com.android.billingclient.api): consume parameters.
package com.android.billingclient.api;

/**
 * Here setPurchaseToken returns the base builder; the library's returns this Builder.
 */
public final class ConsumeParams extends PurchaseTokenParams {
    private ConsumeParams(String purchaseToken) {
        super(purchaseToken);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder extends PurchaseTokenParams.Builder<ConsumeParams> {
        private Builder() {
        }

        @Override
        ConsumeParams create(String purchaseToken) {
            return new ConsumeParams(purchaseToken);
        }
    }
}
