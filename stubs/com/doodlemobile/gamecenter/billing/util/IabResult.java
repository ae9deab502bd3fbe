// Stand-in for the billing service: the outcome of one billing call.
package com.doodlemobile.gamecenter.billing.util;

public class IabResult {
    private final boolean success;
    private final String message;

    IabResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isFailure() {
        return !success;
    }

    @Override
    public String toString() {
        return "IabResult: " + (success ? "success" : "failure") + ", " + message;
    }
}
