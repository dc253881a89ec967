// Stand-in for the app's Google Play Billing client (billing service, not rebuilt). No store is
// reached: the connection and every purchase query answer that nothing is owned, no product
// details come back, and a purchase flow fails at once, so the app stays unpaid.
package app.billing;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.ProductDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingHelper {
    /** The store's answer when billing is not available on the device. */
    private static final int BILLING_UNAVAILABLE = 3;

    private BillingListener billingListener;

    public interface BillingListener {
        void onPurchased(com.android.billingclient.api.Purchase purchase);

        void onPurchaseFailed(ResponseCode responseCode);
    }

    public interface BillingObserver {
        void onCheckResult(boolean success, List purchases);
    }

    public interface ProductDetailsListener {
        void onProductDetails(List<ProductDetails> details);
    }

    public void setBillingListener(BillingListener listener) {
        this.billingListener = listener;
    }

    public void startConnection(Context context, BillingObserver observer) {
        observer.onCheckResult(false, Collections.emptyList());
    }

    public void queryPurchases(BillingObserver observer) {
        observer.onCheckResult(false, Collections.emptyList());
    }

    public void queryProductDetails(List<String> productIds, String productType, ProductDetailsListener listener) {
        listener.onProductDetails(new ArrayList<>());
    }

    public void launchBillingFlow(Activity activity, String productId, String productType) {
        if (billingListener != null) {
            billingListener.onPurchaseFailed(new ResponseCode(BILLING_UNAVAILABLE, "billing unavailable"));
        }
    }

    /**
     * Prices of a subscription: the base plan's recurring (last) and first phases, and the first
     * phase of the offer tagged with discountTag.
     */
    public static ProductBundle getProductBundle(ProductDetails details, String discountTag) {
        ProductDetails.PricingPhase regular = null;
        ProductDetails.PricingPhase first = null;
        ProductDetails.PricingPhase discounted = null;
        List<ProductDetails.SubscriptionOfferDetails> offers = details.getSubscriptionOfferDetails();
        if (offers != null) {
            for (ProductDetails.SubscriptionOfferDetails offer : offers) {
                List<ProductDetails.PricingPhase> phases = offer.getPricingPhases().getPricingPhaseList();
                if (phases.isEmpty()) {
                    continue;
                }
                if (offer.getOfferId() == null) {
                    regular = phases.get(phases.size() - 1);
                    first = phases.get(0);
                } else if (discountTag != null && !discountTag.isEmpty() && offer.getOfferTags().contains(discountTag)) {
                    discounted = phases.get(0);
                }
            }
        }
        return new ProductBundle(details.getProductId(), regular, first, discounted, discountTag);
    }
}
