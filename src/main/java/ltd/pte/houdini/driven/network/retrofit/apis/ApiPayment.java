/*
 * Declares payment endpoints: fetching credentials and a client token for the payment provider,
 * posting a checkout, and posting a waived checkout.
 */
package ltd.pte.houdini.driven.network.retrofit.apis;

import ltd.pte.houdini.driven.models.pojo.CheckoutCreate;
import ltd.pte.houdini.driven.models.pojo.CheckoutWaiveCreate;
import ltd.pte.houdini.driven.models.responses.BrainTreeClientTokenResponse;
import ltd.pte.houdini.driven.models.responses.BrainTreeCredentialsResponse;
import ltd.pte.houdini.driven.models.responses.BrainTreeTransactionResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface ApiPayment {

    @GET("api/payment/credentials")
    Call<BrainTreeCredentialsResponse> getCredentials();

    @GET("api/payment/braintree/client_token")
    Call<BrainTreeClientTokenResponse> getClientToken();

    @POST("api/payment/braintree/checkout")
    Call<BrainTreeTransactionResponse> braintreeCheckout(@Body CheckoutCreate checkoutCreate);

    /**
     * Returns the same transaction response type as braintreeCheckout, so one code path can handle
     * either outcome.
     */
    @POST("api/payment/waive")
    Call<BrainTreeTransactionResponse> waivePaymentCheckout(@Body CheckoutWaiveCreate checkoutWaiveCreate);
}
