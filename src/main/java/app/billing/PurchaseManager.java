/*
 * Keeps the app's purchase state in a process-wide singleton built on BillingHelper. init creates
 * the helper, restores the saved purchase flag and starts the connection. The connection callback,
 * handlePurchases, sets the checking flag. subscribe, purchase, requestPurchaseCheck and
 * queryProducts all need that flag, so they do nothing until the callback has run. Purchase
 * results, restore checks and price queries write values through PrefsHelper, update the shared
 * PurchaseState and then notify registered StateListeners in the order they registered. Formatted
 * prices are cached in fields and loaded from the stored preferences when no price has been set
 * yet.
 */
package app.billing;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.jalralin.instashot.InstashotApplication;
import com.torsavia.slideshow.tools.GPDiscountInfo;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import app.image.GlLog;

import app.util2.AppToast;
import app.util2.EventLogger;

import slideshow.videomaker.music.photoslideshow.R;

import app.ui3.PrefsHelper;

import strings.StringDecoder;

public class PurchaseManager {
    private static PurchaseManager instance;
    private BillingHelper billing;
    /**
     * Read by updateSubscriptionPrices for the discount type and tag. A null value means no
     * discount, which is handled as type -1 with an empty tag.
     */
    public GPDiscountInfo discountInfo;
    private boolean initialized;
    private String lifetimePrice;
    private double monthlyPrice;
    private String monthlyPriceText;
    private String yearlyPriceText;
    private double yearlyPrice;
    private String monthlyDiscountText;
    private String yearlyDiscountText;
    private boolean hasDiscount;
    /**
     * Set by subscribe or purchase and sent with every later discount notification. It stays 0
     * until one of them runs.
     */
    private int sourceId;
    /**
     * Plain LinkedList, so duplicates are allowed and a listener added twice is notified twice.
     * Listeners must not be added or removed from inside a notification, because the fail-fast
     * iterator would throw.
     */
    private LinkedList<StateListener> listeners = new LinkedList<>();
    /**
     * The single state object given to every listener. It is changed in place and never replaced,
     * so listeners holding it see later updates.
     */
    private final PurchaseState state = new PurchaseState();

    /**
     * checking turns true once the billing connection callback has run, and nothing here sets it
     * back to false. purchased follows the persisted flag that is written next to it.
     */
    public static class PurchaseState {
        private boolean checking;
        private boolean purchased;

        public boolean isPurchased() {
            return purchased;
        }
    }

    public interface StateListener {
        void onDiscountChanged(int sourceId, boolean hasDiscount, int discountType);

        void onStateChanged(PurchaseState state);
    }

    public interface ResultCallback {
        void onResult(boolean success);
    }

    /**
     * Creates the singleton lazily on the first call; later calls return the same manager.
     */
    public static PurchaseManager getInstance() {
        if (instance == null) {
            instance = new PurchaseManager();
        }
        return instance;
    }

    /**
     * Called from init right after the helper is created. It publishes the saved purchase flag to
     * listeners before any billing result arrives, then installs the purchase callbacks.
     */
    private void initBillingListener() {
        if (billing == null) {
            return;
        }
        state.purchased = PrefsHelper.getBooleanPref(StringDecoder.decode("", ""), false);
        notifyStateChanged();
        billing.setBillingListener(new BillingHelper.BillingListener() {
            @Override
            public void onPurchased(Purchase purchase) {
                if (billing != null) {
                    // A purchase counts only if it contains one of three product ids. Any other
                    // purchase leaves the flag as it is, but listeners are still notified and the
                    // purchase is still logged.
                    if (purchase.getProducts().contains(StringDecoder.decode("", "")) || purchase.getProducts().contains(StringDecoder.decode("", "")) || purchase.getProducts().contains(StringDecoder.decode("", ""))) {
                        PrefsHelper.putBoolPref(StringDecoder.decode("", ""), true);
                        state.purchased = true;
                    }
                    notifyStateChanged();
                    // Reports success with discount type 0 for every completed purchase, whatever
                    // products it contains.
                    notifyDiscountChanged(true, 0);
                    EventLogger.logPurchase(purchase.getProducts(), purchase.getOrderId(), purchase.getPurchaseToken());
                }
            }

            @Override
            public void onPurchaseFailed(ResponseCode responseCode) {
                // Failures that arrive before the connection callback are dropped. Otherwise the
                // response code is passed on as the discount type.
                if (state.checking && billing != null) {
                    notifyDiscountChanged(false, responseCode.getCode());
                }
            }
        });
    }

    /**
     * Reads the persisted flag directly, so it works without init or getInstance.
     */
    public static boolean isPro() {
        return PrefsHelper.getBooleanPref(StringDecoder.decode("", ""), false);
    }

    /**
     * Connection callback passed in by init. It marks the manager ready before querying prices,
     * because queryProducts does nothing while checking is false. Only a successful result
     * rewrites the purchase flag; after a failure the saved flag stays, but listeners are notified
     * either way.
     */
    private void handlePurchases(boolean success, List list) {
        if (billing == null) {
            return;
        }
        state.checking = true;
        queryProducts();
        if (success) {
            boolean found = false;
            Iterator it = list.iterator();
            // Stops at the first purchase holding one of the three product ids. An empty list
            // leaves found false, so the flag is cleared.
            while (true) {
                if (it.hasNext()) {
                    Purchase purchase = (Purchase) it.next();
                    if (purchase.getProducts().contains(StringDecoder.decode("", "")) || purchase.getProducts().contains(StringDecoder.decode("", "")) || purchase.getProducts().contains(StringDecoder.decode("", ""))) {
                        found = true;
                        break;
                    }
                } else {
                    break;
                }
            }
            PrefsHelper.putBoolPref(StringDecoder.decode("", ""), found);
            state.purchased = found;
        }
        notifyStateChanged();
    }

    /**
     * Expects exactly one product detail and ignores null or any other size. It stores the
     * one-time offer's formatted price, micros and currency, then converts micros to units, so
     * 4,990,000 micros becomes 4.99 in monthlyPrice.
     */
    private void updateLifetimePrice(List list) {
        ProductDetails.OneTimePurchaseOfferDetails offer;
        if (list == null || list.size() != 1) {
            return;
        }
        ProductDetails details = (ProductDetails) list.get(0);
        if (details != null && (offer = details.getOneTimePurchaseOfferDetails()) != null) {
            lifetimePrice = offer.getFormattedPrice();
            PrefsHelper.putStringPref(StringDecoder.decode("", ""), lifetimePrice);
            PrefsHelper.setPrefixedLong(details.getProductId(), offer.getPriceAmountMicros());
            PrefsHelper.setPrefixedText(details.getProductId(), offer.getPriceCurrencyCode());
            monthlyPrice = offer.getPriceAmountMicros() / 1000000.0f;
        }
    }

    /**
     * Expects exactly two subscription details and ignores any other count. Each detail is
     * assigned to a slot by product id; an unknown id is skipped, so either slot can stay null.
     */
    private void updateSubscriptionPrices(List list) {
        int type;
        String tag = "";
        if (list == null || list.size() != 2) {
            return;
        }
        Iterator it = list.iterator();
        ProductDetails monthlyDetail = null;
        ProductDetails yearlyDetail = null;
        while (it.hasNext()) {
            ProductDetails detail = (ProductDetails) it.next();
            if (detail != null) {
                // pick each subscription by its product id
                String productId = detail.getProductId();
                // 65535 is the no-match value. The hash only narrows the choice and equals
                // confirms the id, so a hash collision cannot fill the wrong slot.
                char c = 65535;
                switch (productId.hashCode()) {
                    case -866946372:
                        if (productId.equals(StringDecoder.decode("", ""))) {
                            c = 0;
                            break;
                        }
                        break;
                    case -720355199:
                        if (productId.equals(StringDecoder.decode("", ""))) {
                            c = 1;
                            break;
                        }
                        break;
                }
                switch (c) {
                    case 0:
                        monthlyDetail = detail;
                        continue;
                    case 1:
                        yearlyDetail = detail;
                        continue;
                }
            }
        }
        // Without discountInfo the tag stays empty, and type -1 matches neither discount branch,
        // so only the regular prices are stored.
        if (discountInfo != null) {
            type = discountInfo.discountType;
            tag = discountInfo.discountTag;
        } else {
            type = -1;
        }
        if (yearlyDetail != null) {
            ProductBundle bundle = BillingHelper.getProductBundle(yearlyDetail, tag);
            if (bundle.monthlyProduct != null) {
                // Discount type 0 applies to the detail held in yearlyDetail. Its discounted text
                // comes from the bundle's lifetimeProduct phase and sets hasDiscount.
                if (!TextUtils.isEmpty(tag) && type == 0) {
                    monthlyDiscountText = bundle.lifetimeProduct.getFormattedPrice();
                    System.err.println(StringDecoder.decode("", "") + monthlyDiscountText);
                    PrefsHelper.putStringPref(StringDecoder.decode("", ""), monthlyDiscountText);
                    hasDiscount = true;
                }
                // The regular price text, micros, currency and billing period are stored even when
                // no discount applies. The prefixed values are keyed by this detail's product id.
                monthlyPriceText = bundle.monthlyProduct.getFormattedPrice();
                PrefsHelper.putStringPref(StringDecoder.decode("", ""), monthlyPriceText);
                PrefsHelper.putLongPref(StringDecoder.decode("", ""), bundle.monthlyProduct.getPriceAmountMicros());
                PrefsHelper.setPrefixedLong(yearlyDetail.getProductId(), bundle.monthlyProduct.getPriceAmountMicros());
                PrefsHelper.setPrefixedText(yearlyDetail.getProductId(), bundle.monthlyProduct.getPriceCurrencyCode());
                PrefsHelper.setPrefixedString(yearlyDetail.getProductId(), bundle.monthlyProduct.getBillingPeriod());
            }
            // The yearly phase's billing period is saved only when there is no tag; a null phase
            // saves null.
            if (TextUtils.isEmpty(tag)) {
                String offerToken = bundle.yearlyProduct != null ? bundle.yearlyProduct.getBillingPeriod() : null;
                PrefsHelper.putStringPref(StringDecoder.decode("", ""), offerToken);
            }
        }
        if (monthlyDetail != null) {
            ProductBundle bundle2 = BillingHelper.getProductBundle(monthlyDetail, tag);
            if (bundle2.monthlyProduct != null) {
                // Mirrors the branch above: type 1 applies to the detail held in monthlyDetail and
                // fills the yearly fields.
                if (!TextUtils.isEmpty(tag) && type == 1) {
                    yearlyDiscountText = bundle2.lifetimeProduct.getFormattedPrice();
                    System.err.println(StringDecoder.decode("", "") + yearlyDiscountText);
                    PrefsHelper.putStringPref(StringDecoder.decode("", ""), yearlyDiscountText);
                    hasDiscount = true;
                }
                yearlyPriceText = bundle2.monthlyProduct.getFormattedPrice();
                PrefsHelper.putStringPref(StringDecoder.decode("", ""), yearlyPriceText);
                PrefsHelper.setPrefixedLong(monthlyDetail.getProductId(), bundle2.monthlyProduct.getPriceAmountMicros());
                PrefsHelper.setPrefixedText(monthlyDetail.getProductId(), bundle2.monthlyProduct.getPriceCurrencyCode());
                PrefsHelper.setPrefixedString(monthlyDetail.getProductId(), bundle2.monthlyProduct.getBillingPeriod());
                // Converts micros to units, so 9,990,000 becomes 9.99.
                yearlyPrice = bundle2.monthlyProduct.getPriceAmountMicros() / 1000000.0f;
            }
        }
    }

    /**
     * Shows the outcome of a restore check and brings the stored flag in line with it. If billing
     * was never created, it returns without calling the callback. On success the flag is set or
     * cleared to match whether a qualifying product was found, and listeners are notified only
     * when it changes. On failure the flag is left alone. The callback receives the query's
     * success, not whether a product was found.
     */
    private void showPurchaseResult(View view, Context context, ResultCallback callback, boolean success, List purchases) {
        if (billing == null) {
            return;
        }
        if (success) {
            boolean found = false;
            Iterator it = purchases.iterator();
            while (true) {
                if (it.hasNext()) {
                    Purchase purchase = (Purchase) it.next();
                    if (purchase.getProducts().contains(StringDecoder.decode("", "")) || purchase.getProducts().contains(StringDecoder.decode("", "")) || purchase.getProducts().contains(StringDecoder.decode("", ""))) {
                        found = true;
                        break;
                    }
                } else {
                    break;
                }
            }
            if (!found) {
                // The message takes the app name as its argument. Without a view it falls back to
                // a toast on the application context.
                String error = context.getString(R.string.p4, context.getString(com.hjq.toast.R.string.app_name));
                if (view != null) {
                    AppToast.showSnackbar(view, error);
                } else {
                    AppToast.showText(InstashotApplication.getAppContext(), error);
                }
                if (state.isPurchased()) {
                    PrefsHelper.putBoolPref(StringDecoder.decode("", ""), false);
                    state.purchased = false;
                    notifyStateChanged();
                }
            } else {
                if (view != null) {
                    AppToast.showSnackbarRes(view, R.string.qr);
                } else {
                    AppToast.showTextRes(context, R.string.qr);
                }
                if (!state.isPurchased()) {
                    PrefsHelper.putBoolPref(StringDecoder.decode("", ""), true);
                    state.purchased = true;
                    notifyStateChanged();
                }
            }
        } else if (view != null) {
            AppToast.showSnackbarRes(view, R.string.qq);
        } else {
            AppToast.showTextRes(context, R.string.qq);
        }
        if (callback != null) {
            callback.onResult(success);
        }
    }

    /**
     * Notifies listeners in registration order, passing the live state object.
     */
    private void notifyStateChanged() {
        Iterator<StateListener> it = listeners.iterator();
        while (it.hasNext()) {
            it.next().onStateChanged(state);
        }
    }

    /**
     * sourceId is the value from the most recent subscribe or purchase call.
     */
    private void notifyDiscountChanged(boolean hasDiscount, int discountType) {
        Iterator<StateListener> it = listeners.iterator();
        while (it.hasNext()) {
            it.next().onDiscountChanged(sourceId, hasDiscount, discountType);
        }
    }

    /**
     * Sends two queries: one for a single one-time product, handled by updateLifetimePrice, and
     * one for two subscriptions, handled by updateSubscriptionPrices. Each handler ignores a
     * result list of the wrong size.
     */
    private void queryProducts() {
        if (discountInfo != null) {
            GlLog.logError(StringDecoder.decode("", "") + discountInfo.toString());
        }
        if (billing != null && state.checking) {
            PurchaseManager manager = this;
            billing.queryProductDetails(Collections.singletonList(StringDecoder.decode("", "")), StringDecoder.decode("", ""), list -> manager.updateLifetimePrice(list));
            billing.queryProductDetails(Arrays.asList(StringDecoder.decode("", ""), StringDecoder.decode("", "")), StringDecoder.decode("", ""), list -> manager.updateSubscriptionPrices(list));
        }
    }

    /**
     * Returns the shared state so a new listener can read current values straight away, since
     * registering sends no notification.
     */
    public PurchaseState registerListener(StateListener listener) {
        listeners.add(listener);
        return state;
    }

    /**
     * Loads the cached preference on the first call. Once the field is non-null it is returned as
     * is until updateSubscriptionPrices overwrites it.
     */
    public String getYearlyPrice() {
        if (yearlyPriceText == null) {
            yearlyPriceText = PrefsHelper.getStringPref(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        }
        return yearlyPriceText;
    }

    public String getMonthlyPrice() {
        if (monthlyPriceText == null) {
            monthlyPriceText = PrefsHelper.getStringPref(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        }
        return monthlyPriceText;
    }

    /**
     * Like purchase, it does nothing before the connection callback, and it differs from purchase
     * only in the last argument passed to launchBillingFlow. sourceId is recorded first so the
     * resulting discount notification carries it.
     */
    public void subscribe(Activity activity, int sourceId, String productId) {
        if (billing != null && state.checking) {
            this.sourceId = sourceId;
            billing.launchBillingFlow(activity, productId, StringDecoder.decode("", ""));
        }
    }

    public void purchase(Activity activity, int sourceId, String productId) {
        if (billing != null && state.checking) {
            this.sourceId = sourceId;
            billing.launchBillingFlow(activity, productId, StringDecoder.decode("", ""));
        }
    }

    private PurchaseManager() {
    }

    /**
     * Only the first call has any effect. The purchase callbacks are installed before
     * startConnection, so they already exist when the connection starts.
     */
    public void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        billing = new BillingHelper();
        initBillingListener();
        if (billing != null) {
            Context context = InstashotApplication.getAppContext();
            PurchaseManager manager = this;
            billing.startConnection(context, (success,purchaseList) -> manager.handlePurchases(success,purchaseList));
        }
    }

    /**
     * Removes one occurrence, so a listener registered twice stays registered once.
     */
    public void removeListener(StateListener listener) {
        listeners.remove(listener);
    }

    /**
     * Before the connection callback has run, it only shows a failure message. Otherwise the
     * result goes through PurchaseListener to showPurchaseResult.
     */
    public void requestPurchaseCheck(Context context, ResultCallback callback, View view) {
        if (billing != null && state.checking) {
            billing.queryPurchases(new PurchaseListener(this, view, context, callback));
            return;
        }
        AppToast.showTextRes(context, R.string.qq);
    }

    /**
     * Static entry point that lets PurchaseListener reach the private showPurchaseResult.
     */
    public static void dispatchResult(PurchaseManager manager, View view, Context context, ResultCallback callback, boolean success, List purchases) {
        manager.showPurchaseResult(view, context, callback, success, purchases);
    }
}
