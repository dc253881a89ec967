// Stand-in for Google Play Billing's Purchase (com.android.billingclient, served by Google's
// Maven only, not Maven Central): the products, order id and token of one purchase.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    private final List<String> products;
    private final String orderId;
    private final String purchaseToken;

    public Purchase(List<String> products, String orderId, String purchaseToken) {
        this.products = products;
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
    }

    public List<String> getProducts() {
        return products;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
