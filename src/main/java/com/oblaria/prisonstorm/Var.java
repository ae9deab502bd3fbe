package com.oblaria.prisonstorm;

/**
 * Settings that PurchaseHelper reads.
 */
public class Var {
    /**
     * The store's public key for this app. It ships empty, so createBilling sets nothing up until
     * a key is given here.
     */
    public static String base64EncodedPublicKey = "";

    public static boolean IsValid(String value) {
        return value != null && !value.isEmpty();
    }
}
