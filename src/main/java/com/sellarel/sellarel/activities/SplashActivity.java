/*
 * Holds the splash screen until three separate conditions are met, then routes the user.
 * executeAndGotoNextActivity, run 100 ms after onCreate, starts a 3-second timer, opens a Play
 * Billing connection to look up the sellarel_pro purchase and price, and runs the local database
 * setup. Each of these paths sets one of finished, timer or billing and then calls
 * gotoNextActivity. Only when all three flags are true does it choose BuyProActivity,
 * OnBoardActivity or LockActivity from the pro status and the lock preference, then close the
 * billing connection and finish.
 */
package com.sellarel.sellarel.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.sellarel.sellarel.Sellarel;
import com.sellarel.sellarel.R;
import com.sellarel.sellarel.utils.Database;
import com.sellarel.sellarel.utils.Logger;
import com.sellarel.sellarel.utils.Preferences;
import com.sellarel.sellarel.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends AppCompatActivity implements PurchasesUpdatedListener,
        AcknowledgePurchaseResponseListener {

    /**
     * Built in executeAndGotoNextActivity; acknowledge and gotoNextActivity both use it, so both
     * rely on that having run first.
     */
    private BillingClient billingClient;
    /**
     * Set from an acknowledged sellarel_pro purchase inside the purchases callback.
     */
    private boolean isProPurchased;
    /**
     * True once the synchronous database setup in executeAndGotoNextActivity has completed.
     */
    private boolean finished;
    /**
     * True once the 3000 ms delay has reached timedOut.
     */
    private boolean timer;
    /**
     * True once billing has answered: the purchase query returned, an acknowledgement came back or
     * the service disconnected. It is reset to false while an acknowledgement is pending.
     */
    private boolean billing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        Handler handler = new Handler();
        // The 100 ms delay lets onCreate return and the layout show before the setup work runs on
        // this thread.
        handler.postDelayed(this::executeAndGotoNextActivity, 100);
    }

    @Override
    public void onResume(){
        super.onResume();
        Logger logger = new Logger(this);
        logger.logScreen("Splash Screen");
    }

    /**
     * Copies data into the master tables only when they hold no points, so later launches skip the
     * migration.
     */
    private void initializeMasterDB(){
        if(Database.getMasterPointCount()==0){
            Database.migrateDataToMasterDB();
        }
    }

    /**
     * Same rule for challenges: migration runs only while the challenge master table is empty.
     */
    private void initializeChallengesMasterDB(){
        if(Database.getChallengeMasterCount()==0){
            Database.migrateDataToChallengeMasterDB();
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

    }

    /**
     * Reached after acknowledge; on OK the user is marked pro. billing is set either way, so a
     * failed acknowledgement still lets the splash continue.
     */
    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult){
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            Sellarel.getInstance().setIsProUser(this, true);
        }
        billing = true;
        gotoNextActivity();
    }

    /**
     * Connects to billing; on OK it queries owned in-app purchases and, while pro is not recorded
     * as bought, fetches the sellarel_pro price into Sellarel.proPrice. Both queries answer later
     * on their own callbacks.
     */
    public void purchaseCheck(BillingClient billingClient){
        billingClient.startConnection(new BillingClientStateListener() {
            public void onBillingSetupFinished(BillingResult billingResult){
                if(billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK){
                    billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (queryInAppDetailsResult, purchases) -> {
                        billing = true;
                        if (purchases.size() > 0) {
                            for (Purchase purchase : purchases) {
                                if (purchase.getSkus().contains("sellarel_pro")) {
                                    // An unacknowledged sellarel_pro purchase holds navigation
                                    // back: billing goes false until onAcknowledgePurchaseResponse
                                    // sets it again.
                                    if(!purchase.isAcknowledged()){
                                        billing=false;
                                        acknowledge(purchase);
                                    } else {
                                        // Pro only when the state is PURCHASED, so a pending
                                        // purchase records false.
                                        isProPurchased = purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED;
                                        Sellarel.getInstance().setIsProUser(SplashActivity.this, isProPurchased);
                                    }
                                }
                            }
                        }
                    });

                    if(!isProPurchased) {
                        Sellarel.getInstance().setIsProUser(SplashActivity.this, false);
                        List<String> skuList = new ArrayList<>();
                        skuList.add("sellarel_pro");
                        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                        billingClient.querySkuDetailsAsync(params.build(), (billingResult1, skuDetailsList) -> {
                            // Sellarel.proPrice is left unchanged when no details come back.
                            if(skuDetailsList!=null && skuDetailsList.size()>0) {
                                for (SkuDetails skuDetails : skuDetailsList) {
                                    String sku = skuDetails.getSku();
                                    String price = skuDetails.getPrice();
                                    if ("sellarel_pro".equals(sku)) {
                                        Sellarel.proPrice = price;
                                    }
                                }
                            }
                        });
                    }
                }
                // Called whatever the setup result; it does nothing until finished, timer and
                // billing are all true.
                gotoNextActivity();
            }
            // A lost connection counts as a billing answer so the splash is not held indefinitely.
            public void onBillingServiceDisconnected() {
                billing = true;
                gotoNextActivity();
            }
        });
    }


    /**
     * Sends the purchase token for acknowledgement; the result arrives at
     * onAcknowledgePurchaseResponse because this activity is passed as the listener.
     */
    private void acknowledge(Purchase purchase){
        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken()).build();
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, this);
    }


    private void executeAndGotoNextActivity(){
        Handler handler = new Handler();
        // The splash lasts at least about 3.1 seconds from onCreate: 100 ms before this method,
        // then 3000 ms until timedOut.
        handler.postDelayed(this::timedOut, 3000);
        billingClient = BillingClient.newBuilder(this)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        // purchaseCheck only starts the connection and returns at once, so the database steps
        // below run while billing is still answering.
        purchaseCheck(billingClient);
        initializeMasterDB();
        initializeChallengesMasterDB();
        migrateChallengeIntervalIfNeeded();
        Utils.processChallenges(this);
        // Set only after the synchronous steps above, so navigation never starts before the
        // database work is done.
        finished = true;
        gotoNextActivity();
    }

    private void migrateChallengeIntervalIfNeeded(){
        // The migration runs only when at least one matching challenge is counted.
        if(Database.checkForNAChallenges()>0){
            Database.migrateAllNAChallenges();
        }
    }


    private void timedOut(){
        timer = true;
        gotoNextActivity();
    }

    /**
     * Not pro and no lock goes to BuyProActivity with intent-type purchase-check; pro without a
     * lock goes to OnBoardActivity; an enabled lock goes to LockActivity with intent-type
     * lock-unlock, whatever the pro status.
     */
    private void gotoNextActivity(){
        if(finished && timer && billing) {
            Intent intent;
            if(!(Sellarel.getInstance().isIsProUser(this))
                    && (!Preferences.isLockEnabled(this))){
                intent = new Intent(SplashActivity.this, BuyProActivity.class);
                intent.putExtra("intent-type", "purchase-check");
            } else if(!Preferences.isLockEnabled(this)){
                intent = new Intent(SplashActivity.this, OnBoardActivity.class);
            } else {
                intent = new Intent(SplashActivity.this, LockActivity.class);
                intent.putExtra("intent-type", "lock-unlock");
            }
            // Non-pro users advance the ad counter each time this routing runs.
            if(!Sellarel.getInstance().isIsProUser(this)) {
                Sellarel.getInstance().setAdInvokedCount(this);
            }
            startActivity(intent);
            // The billing connection is closed here, after the billing callbacks have set their
            // flag.
            billingClient.endConnection();
            finish();
        }
    }
}
