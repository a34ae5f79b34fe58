/*
 * Stand-in for the Google Mobile Ads SDK, which no registry serves: the listener of an ad.
 * Nothing is shown for real.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
