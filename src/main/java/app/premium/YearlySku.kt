/*
 * Forwards purchase state changes to the tracking plugin under a decoded key, flagged with whether
 * the state is purchased. registerListener must run to attach the listener, and discount changes
 * are ignored.
 */
package app.premium

import app.billing.PurchaseManager
import app.bridge.TrackingPlugin
import strings.StringDecoder

object YearlySku {

    /**
     * Decoded again on every read.
     */
    val key: String get() = StringDecoder.decode("", "")

    fun registerListener() {
        PurchaseManager.getInstance().registerListener(YearlyListener())
    }

    class YearlyListener : PurchaseManager.StateListener {
        override fun onStateChanged(state: PurchaseManager.PurchaseState) {
            TrackingPlugin.tracker?.logFlaggedEventAsync(key, state.isPurchased) {}
        }
        override fun onDiscountChanged(sourceId: Int, hasDiscount: Boolean, discountType: Int) {
            // a purchase's outcome reaches this listener through onStateChanged
        }
    }
}
