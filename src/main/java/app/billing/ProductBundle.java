package app.billing;

public class ProductBundle {
    public final com.android.billingclient.api.i_2.b_2 lifetimeProduct;
    public final String monthlyDiscountTag;
    public final com.android.billingclient.api.i_2.b_2 monthlyProduct;
    public final String productId;
    public final com.android.billingclient.api.i_2.b_2 yearlyProduct;

    public ProductBundle(String productId, com.android.billingclient.api.i_2.b_2 monthly, com.android.billingclient.api.i_2.b_2 yearly,
            com.android.billingclient.api.i_2.b_2 lifetime, String discountTag) {
        this.lifetimeProduct = lifetime;
        this.yearlyProduct = yearly;
        this.monthlyProduct = monthly;
        this.monthlyDiscountTag = discountTag;
        this.productId = productId;
    }
}
