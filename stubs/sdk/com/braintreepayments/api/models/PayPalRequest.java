// Stand-in for Braintree's PayPalRequest.
package com.braintreepayments.api.models;

/**
 * Amount, currency code and intent are stored but have no getters here, unlike the SDK class,
 * which exposes them.
 */
public class PayPalRequest {
    private final String amount;
    private String currencyCode;
    private String intent;

    public PayPalRequest(String amount) {
        this.amount = amount;
    }

    public PayPalRequest currencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
        return this;
    }

    public PayPalRequest intent(String intent) {
        this.intent = intent;
        return this;
    }
}
