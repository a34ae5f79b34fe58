/*
 * Stand-in for the Play licensing client, which no registry serves: what the checker answers to.
 */
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {
    void dontAllow(int policyReason);
}
