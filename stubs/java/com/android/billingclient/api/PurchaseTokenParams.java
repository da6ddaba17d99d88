// Stand-in for Play Billing Library 4.x (com.android.billingclient.api): what the acknowledge and consume
// parameters share, a purchase token that must be set.
package com.android.billingclient.api;

public abstract class PurchaseTokenParams {
    private final String purchaseToken;

    PurchaseTokenParams(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public abstract static class Builder<P extends PurchaseTokenParams> {
        private String purchaseToken;

        Builder() {
        }

        public Builder<P> setPurchaseToken(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        public P build() {
            if (purchaseToken == null) {
                throw new IllegalArgumentException("Purchase token must be set");
            }
            return create(purchaseToken);
        }

        abstract P create(String purchaseToken);
    }
}
