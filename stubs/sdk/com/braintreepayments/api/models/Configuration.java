// Stand-in for Braintree's merchant configuration.
package com.braintreepayments.api.models;

public class Configuration {
    public String toJson() {
        return "{}";
    }
}
