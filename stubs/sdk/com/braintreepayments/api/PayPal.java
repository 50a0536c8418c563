// Stand-in for Braintree's PayPal flow: no payment sheet exists here. The configuration listeners
// hear first; then, unpaid (the default), the cancel listeners hear; once a test has called
// setPaidNonce, the nonce listeners get a nonce of that value instead.
package com.braintreepayments.api;

import com.braintreepayments.api.interfaces.BraintreeCancelListener;
import com.braintreepayments.api.interfaces.BraintreeListener;
import com.braintreepayments.api.interfaces.ConfigurationListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.Configuration;
import com.braintreepayments.api.models.PayPalRequest;
import com.braintreepayments.api.models.PaymentMethodNonce;

public class PayPal {
    public static final int REQUEST_CODE = 13591;
    private static String paidNonce;

    static void setPaidNonce(String nonce) {
        paidNonce = nonce;
    }

    public static void requestOneTimePayment(BraintreeFragment fragment, PayPalRequest request) {
        for (BraintreeListener listener : fragment.listeners) {
            if (listener instanceof ConfigurationListener) {
                ((ConfigurationListener) listener).onConfigurationFetched(new Configuration());
            }
        }
        for (BraintreeListener listener : fragment.listeners) {
            if (paidNonce == null && listener instanceof BraintreeCancelListener) {
                ((BraintreeCancelListener) listener).onCancel(REQUEST_CODE);
            } else if (paidNonce != null && listener instanceof PaymentMethodNonceCreatedListener) {
                ((PaymentMethodNonceCreatedListener) listener).onPaymentMethodNonceCreated(new PaymentMethodNonce(paidNonce));
            }
        }
    }
}
