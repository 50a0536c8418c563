package com.braintreepayments.api;

/**
 * Tests alone: sets the billing stand-in to paid (PayPal hands a nonce) or back to unpaid.
 */
public class Billing {
    public static void paid(String nonce) {
        PayPal.setPaidNonce(nonce);
    }

    public static void unpaid() {
        PayPal.setPaidNonce(null);
    }
}
