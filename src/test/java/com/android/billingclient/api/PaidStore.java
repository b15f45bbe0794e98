// Test-only: a Robolectric shadow of the billing stand-in that answers as a store which sells pro
// and remembers the purchase once it is acknowledged. The stand-in itself keeps answering unpaid.
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Implements(BillingClient.class)
public class PaidStore {
    public static final String PRICE = "$2.99";
    /**
     * A result built once and reused for every reply.
     */
    private static final BillingResult OK = new BillingResult(BillingClient.BillingResponseCode.OK);
    private static final List<String> PRO = Collections.singletonList("sellarel_pro");
    /**
     * Static because BuilderShadow stores the listener before any client exists, and a later
     * client shadow must reach it.
     */
    private static PurchasesUpdatedListener listener;
    /**
     * Static, so the purchase outlives the client that bought it; no code here sets it back to
     * false.
     */
    private static boolean owned;
    /**
     * Replies are posted instead of called inline, so a caller sees them only after the main
     * looper is idled, as with asynchronous callbacks.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Implementation
    protected void queryPurchasesAsync(String skuType, PurchasesResponseListener l) {
        List<Purchase> purchases = new ArrayList<>();
        // Reported only after acknowledgePurchase has run. Its last flag is true, while the fresh
        // purchase from launchBillingFlow passes false.
        if (owned) purchases.add(new Purchase(PRO, "token", Purchase.PurchaseState.PURCHASED, true));
        handler.post(() -> l.onQueryPurchasesResponse(OK, purchases));
    }

    @Implementation
    protected void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener l) {
        // The product and the price do not depend on what params ask for.
        handler.post(() -> l.onSkuDetailsResponse(OK,
                Collections.singletonList(new SkuDetails("sellarel_pro", PRICE))));
    }

    @Implementation
    protected BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Delivers the purchase through the listener that the builder captured, as a store would
        // after payment.
        handler.post(() -> listener.onPurchasesUpdated(OK,
                Collections.singletonList(new Purchase(PRO, "token", Purchase.PurchaseState.PURCHASED, false))));
        // OK only means the flow started; the purchase itself arrives later through the posted
        // call.
        return OK;
    }

    @Implementation
    protected void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
        // Set before the reply is posted, so any purchase query made afterwards returns the
        // purchase.
        owned = true;
        handler.post(() -> l.onAcknowledgePurchaseResponse(OK));
    }

    /** Keeps the purchase listener that the app hands to the builder. */
    @Implements(BillingClient.Builder.class)
    public static class BuilderShadow {
        /**
         * The builder being shadowed; it is returned so that chained builder calls keep working.
         */
        @RealObject private BillingClient.Builder real;

        /**
         * Replaces the real setListener, whose body never runs; the listener lives only in the
         * static field.
         */
        @Implementation
        protected BillingClient.Builder setListener(PurchasesUpdatedListener l) {
            listener = l;
            return real;
        }
    }
}
