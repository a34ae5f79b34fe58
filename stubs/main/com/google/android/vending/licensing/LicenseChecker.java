/*
 * Stand-in for the Play licensing client and its server, which can't be had here: every check is
 * refused.
 */
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {
    private static final int NOT_LICENSED = 0;

    public LicenseChecker(Context context, ServerManagedPolicy policy, String encodedPublicKey) {
    }

    public void checkAccess(LicenseCheckerCallback callback) {
        callback.dontAllow(NOT_LICENSED);
    }
}
