// Stand-in for mobile ads: ad callbacks (never fired, as nothing loads).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
