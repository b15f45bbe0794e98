/*
 * Sells one in-app product, "sellarel_pro", through the Play Billing client, with this activity
 * acting as both the purchase listener and the acknowledgement listener. onCreate builds the
 * client, starts a connection that queries the product details and fills in the price, and wires
 * the buy button to purchasePro, which launches the billing flow or first queries the details and
 * then launches it. Results arrive in onPurchasesUpdated, which acknowledges completed purchases.
 * A successful acknowledgement or an already-owned result reaches end(), which marks the user pro
 * and then continues or closes. The "intent-type" extra chooses the message text and which
 * navigation buttons show.
 */
package com.sellarel.sellarel.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.google.android.material.snackbar.Snackbar;
import com.sellarel.sellarel.Sellarel;
import com.sellarel.sellarel.R;
import com.sellarel.sellarel.utils.Logger;
import com.sellarel.sellarel.views.CustomTextView;

import java.util.ArrayList;
import java.util.List;

public class BuyProActivity extends AppCompatActivity implements PurchasesUpdatedListener, AcknowledgePurchaseResponseListener {

    private CustomTextView priceTv;
    private BillingClient billingClient;
    /**
     * Product details matched by loadSkus; null until a query returns "sellarel_pro", and
     * purchasePro uses that null to decide whether to query before launching.
     */
    private SkuDetails sku;
    /**
     * Counts billing disconnections; with MAX_RETRY_COUNT at 3, startConnection runs at counts 0,
     * 1 and 2, so at most three times, and the fourth attempt only shows a message.
     */
    private int retryCount;
    private int MAX_RETRY_COUNT = 3;
    /**
     * The activity itself, kept so callbacks inside listeners can pass it to launchBillingFlow.
     */
    private BuyProActivity context;
    /**
     * Set only for "purchase-check"; end() reads it to choose between moving on to onboarding and
     * simply finishing.
     */
    private boolean isFromSplashScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_buypro);
        // The billing client needs pending purchases enabled before build; the listener set here
        // receives every purchase result for this screen.
        billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
        String intentType = getIntent().getStringExtra("intent-type");
        ImageButton backBtn = findViewById(R.id.back);
        CustomTextView buyProBtn = findViewById(R.id.buy_pro);
        final CustomTextView skipBtn = findViewById(R.id.skip);
        priceTv = findViewById(R.id.price);
        // Shows a stored price until loadSkus replaces it with the store's localized price.
        priceTv.setText(Sellarel.proPrice);

        CustomTextView proMessage = findViewById(R.id.pro_message);
        final CustomTextView skipTopBtn = findViewById(R.id.skip_top);
        // Starting the connection before the buttons are wired lets the details load early; a tap
        // before they arrive still works because purchasePro falls back to loadSkus(true).
        establishBillingConnection();
        skipTopBtn.setOnClickListener(view -> gotoNextActivity());
        skipBtn.setOnClickListener(view -> gotoNextActivity());

        backBtn.setOnClickListener(view -> onBackPressed());

        buyProBtn.setOnClickListener(view -> purchasePro());
        isFromSplashScreen = false;
        // A missing extra or an unmatched value keeps the default layout: back button visible,
        // skip buttons as the layout defines them, default message.
        if (intentType != null) {
            switch (intentType) {
                case "add-sellarel":
                    proMessage.setText(R.string.add_sellarel_pro_message);
                    break;

                case "wish-list":
                    proMessage.setText(R.string.wishlist_pro_message);
                    break;

                // Hides back and shows both skip buttons, which lead to onboarding, and flags
                // end() to do the same after a purchase.
                case "purchase-check":
                    backBtn.setVisibility(View.INVISIBLE);
                    skipBtn.setVisibility(View.VISIBLE);
                    skipTopBtn.setVisibility(View.VISIBLE);
                    isFromSplashScreen = true;
                    break;

                case "challenge":
                    proMessage.setText(R.string.challenges_pro_message);
                    break;

                case "backup-page":
                    proMessage.setText(R.string.backup_pro_message);
                    CustomTextView mainTitle = findViewById(R.id.main_title);
                    mainTitle.setText(R.string.backup);
                    break;

                // The skip button's earlier gotoNextActivity listener is replaced, so here skip
                // only returns to the previous screen.
                case "ad-display":
                    backBtn.setVisibility(View.INVISIBLE);
                    skipBtn.setVisibility(View.VISIBLE);
                    skipBtn.setOnClickListener(view -> onBackPressed());
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger logger = new Logger(this);
        logger.logScreen("Buy Pro Screen");
    }

    /**
     * Ends the billing connection and finishes, so this screen doesn't stay beneath onboarding in
     * the back stack.
     */
    private void gotoNextActivity() {
        Intent intent = new Intent(this, OnBoardActivity.class);
        startActivity(intent);
        billingClient.endConnection();
        this.finish();
    }

    void handlePurchase(Purchase purchase) {
        // Only unacknowledged purchases are sent, so a purchase reported as already acknowledged
        // does nothing here and doesn't reach end().
        if (!purchase.isAcknowledged()) {
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();

            billingClient.acknowledgePurchase(acknowledgePurchaseParams, this);
        }
    }

    @Override
    public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingResponseCode.OK) {
            end();
        } else {
            Snackbar.make(findViewById(android.R.id.content), "Something went wrong while acknowledging (" + billingResult.getResponseCode() + ")", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        }
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingResponseCode.OK && purchases != null) {
            // Each purchase in the list is handled on its own, so several states can each raise
            // their own snackbar.
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    handlePurchase(purchase);
                } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                    Snackbar.make(findViewById(android.R.id.content), "Processing purchase, please wait", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                } else {
                    Snackbar.make(findViewById(android.R.id.content), "Something went wrong, please contact developer", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }
            }
        } else if (billingResult.getResponseCode() == BillingResponseCode.USER_CANCELED) {
            Snackbar.make(findViewById(android.R.id.content), "Purchase cancelled", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        } else if (billingResult.getResponseCode() == BillingResponseCode.ITEM_ALREADY_OWNED) {
            end();
        } else {
            Snackbar.make(findViewById(android.R.id.content), "Something went wrong while purchase (" + billingResult.getResponseCode() + ")", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        }
    }

    public void establishBillingConnection() {
        if (this.retryCount < MAX_RETRY_COUNT) {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                        // Skips the query after a reconnection if the details are already loaded.
                        if (sku == null) {
                            loadSkus(false);
                        }
                    } else {
                        Snackbar.make(findViewById(android.R.id.content), "Failed to establish connection with billing service", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    Snackbar.make(findViewById(android.R.id.content), "Disconnected from billing service, retrying", Snackbar.LENGTH_SHORT).setAction("Action", null).show();
                    retryCount++;
                    establishBillingConnection();
                }
            });
        } else {
            Snackbar.make(findViewById(android.R.id.content), "Can't establish stable connection to billing service, please try after sometime", Snackbar.LENGTH_SHORT).setAction("Action", null).show();
        }
    }

    /**
     * isForPurchase tells the query callback whether to go on to launch the billing flow once the
     * details are stored.
     */
    public void loadSkus(boolean isForPurchase) {
        final List<String> skuCodelist = new ArrayList<>();
        skuCodelist.add("sellarel_pro");
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuCodelist).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(), (billingResult, listSkuDetails) -> {
            // Process the result.
            if (listSkuDetails == null || listSkuDetails.size() <= 0) {
                Snackbar.make(findViewById(android.R.id.content), "Product unavailable for purchase", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            } else {
                for (SkuDetails skuDetails : listSkuDetails) {
                    // Only an exact id match is stored, so a result without "sellarel_pro" leaves
                    // sku null and doesn't call purchasePro, which would otherwise loop back into
                    // loadSkus.
                    if (skuDetails.getSku().equals("sellarel_pro")) {
                        sku = skuDetails;
                        priceTv.setText(sku.getPrice());
                        // By now sku is set, so purchasePro goes straight to launching the flow.
                        if (isForPurchase) {
                            purchasePro();
                        }
                    }
                }
            }
        });
    }

    public void purchasePro() {
        if (sku != null) {
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(sku)
                    .build();
            // This call only reports problems found before the flow starts; the purchase outcome
            // comes later through onPurchasesUpdated, and codes not listed below, including OK,
            // show nothing.
            BillingResult responseCode = billingClient.launchBillingFlow(context, billingFlowParams);
            switch (responseCode.getResponseCode()) {
                case BillingResponseCode.BILLING_UNAVAILABLE:
                    Snackbar.make(findViewById(android.R.id.content), "BILLING_UNAVAILABLE", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    break;
                case BillingResponseCode.ITEM_ALREADY_OWNED:
                    Snackbar.make(findViewById(android.R.id.content), "ITEM_ALREADY_OWNED", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    break;
                case BillingResponseCode.ITEM_UNAVAILABLE:
                    Snackbar.make(findViewById(android.R.id.content), "ITEM_UNAVAILABLE", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    break;
                case BillingResponseCode.FEATURE_NOT_SUPPORTED:
                    Snackbar.make(findViewById(android.R.id.content), "FEATURE_NOT_SUPPORTED", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    break;
                case BillingResponseCode.DEVELOPER_ERROR:
                    Snackbar.make(findViewById(android.R.id.content), "DEVELOPER_ERROR", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    break;
            }
        } else {
            // Queries the details first; loadSkus(true) calls back into purchasePro once they are
            // stored.
            loadSkus(true);
        }
    }

    private void end() {
        // Records pro status before navigating, so it holds whichever branch follows.
        Sellarel.getInstance().setIsProUser(this, true);
        // Coming from the splash flow, it continues to onboarding; otherwise it sets the static
        // purchase flag, releases billing and returns to the previous screen.
        if (isFromSplashScreen) {
            gotoNextActivity();
        } else {
            Sellarel.isProPurchase = true;
            billingClient.endConnection();
            finish();
        }
    }
}
