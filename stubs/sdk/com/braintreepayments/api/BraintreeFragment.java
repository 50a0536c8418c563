// Stand-in for the Braintree SDK (billing, not rebuilt here). It keeps the listeners the app adds;
// PayPal.requestOneTimePayment answers through them. Unpaid unless a test sets it to paid.
package com.braintreepayments.api;

import android.support.v7.app.AppCompatActivity;

import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.interfaces.BraintreeListener;

import java.util.ArrayList;
import java.util.List;

public class BraintreeFragment {
    final List<BraintreeListener> listeners = new ArrayList<>();

    public static BraintreeFragment newInstance(AppCompatActivity activity, String authorization) throws InvalidArgumentException {
        if (authorization == null || authorization.isEmpty()) {
            throw new InvalidArgumentException("no client token");
        }
        return new BraintreeFragment();
    }

    public <T extends BraintreeListener> void addListener(T listener) {
        listeners.add(listener);
    }
}
