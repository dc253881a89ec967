/*
 * Holds, in final fields, a product id, three Play Billing pricing phases and a discount tag. The
 * constructor only stores its arguments, so any phase can be null if it was passed as null.
 */
package app.billing;

import com.android.billingclient.api.ProductDetails;

public class ProductBundle {
    public final ProductDetails.PricingPhase lifetimeProduct;
    public final String monthlyDiscountTag;
    public final ProductDetails.PricingPhase monthlyProduct;
    public final String productId;
    public final ProductDetails.PricingPhase yearlyProduct;

    public ProductBundle(String productId, ProductDetails.PricingPhase monthly, ProductDetails.PricingPhase yearly,
            ProductDetails.PricingPhase lifetime, String discountTag) {
        this.lifetimeProduct = lifetime;
        this.yearlyProduct = yearly;
        this.monthlyProduct = monthly;
        this.monthlyDiscountTag = discountTag;
        this.productId = productId;
    }
}
