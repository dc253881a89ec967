/*
 * Adapts a purchase-query result for PurchaseManager. onCheckResult passes the success flag and
 * purchase list, along with the stored manager, view and context, to
 * PurchaseManager.dispatchResult, which shows the outcome and updates the saved purchase state.
 */
package app.billing;

import android.content.Context;
import android.view.View;

import java.util.List;

public final class PurchaseListener implements BillingHelper.BillingObserver {
    public final PurchaseManager activity;
    public final View view;
    public final Context context;

    public PurchaseListener(PurchaseManager activity, View view, Context context, PurchaseManager.ResultCallback resultCallback) {
        this.activity = activity;
        this.view = view;
        this.context = context;
    }

    @Override // app.billing.BillingHelper.BillingObserver
    public final void onCheckResult(boolean success, List list) {
        PurchaseManager.dispatchResult(this.activity, this.view, this.context, null, success, list);
    }
}
