package com.sysalor.googlepay.db.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A purchase the app stores and has verified: one row per product (GooglePayLibDatabase).
 */
@Entity
public class GooglePayVipInfoBean {

    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "product_id")
    private String productId = "";

    /** A ProductType value. */
    @ColumnInfo(name = "product_type")
    private int productType;

    @NonNull
    @ColumnInfo(name = "order_id")
    private String orderId = "";

    /** When the purchase was made, in milliseconds since the epoch. */
    @ColumnInfo(name = "purchase_time")
    private long purchaseTime;

    /** The token that identifies the purchase to the store. */
    @NonNull
    @ColumnInfo(name = "purchase_token")
    private String purchaseToken = "";

    /** The state the verification gave; 2 when the verification request failed. */
    @ColumnInfo(name = "vip_status")
    private int vipStatus;

    @ColumnInfo(name = "has_show_account_hold_tips")
    private boolean hasShowAccountHoldTips;

    /** The store's subscription notification type from the verification; 5 is account hold. */
    @ColumnInfo(name = "notification_type")
    private int notificationType;

    @NonNull
    public String getProductId() {
        return productId;
    }

    public void setProductId(@NonNull String productId) {
        this.productId = productId;
    }

    public int getProductType() {
        return productType;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }

    @NonNull
    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(@NonNull String orderId) {
        this.orderId = orderId;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public void setPurchaseTime(long purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    @NonNull
    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(@NonNull String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public int getVipStatus() {
        return vipStatus;
    }

    public void setVipStatus(int vipStatus) {
        this.vipStatus = vipStatus;
    }

    public boolean getHasShowAccountHoldTips() {
        return hasShowAccountHoldTips;
    }

    public void setHasShowAccountHoldTips(boolean hasShowAccountHoldTips) {
        this.hasShowAccountHoldTips = hasShowAccountHoldTips;
    }

    public int getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(int notificationType) {
        this.notificationType = notificationType;
    }
}
