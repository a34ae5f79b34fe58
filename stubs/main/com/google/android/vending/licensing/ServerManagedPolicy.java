/*
 * Stand-in for the Play licensing client, which no registry serves: the policy that the checker is
 * given. Its licensing server can't be had, so there is no answer for it to keep.
 */
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy {
    public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
    }
}
