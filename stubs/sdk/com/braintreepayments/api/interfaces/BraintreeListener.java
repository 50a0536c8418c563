// Stand-in for Braintree's listener marker.
package com.braintreepayments.api.interfaces;

public interface BraintreeListener {
}
