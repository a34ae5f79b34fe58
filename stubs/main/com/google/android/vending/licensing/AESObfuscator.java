/*
 * Stand-in for the Play licensing client, which no registry serves: the obfuscator that the policy
 * is given. The stand-in policy stores nothing, so it keeps nothing.
 */
package com.google.android.vending.licensing;

public class AESObfuscator {
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
