/*
 * Wraps the payment endpoints: fetching a client token and credentials, checking out with a
 * payment nonce, and checking out with the payment waived. Every method authenticates with the JWT
 * that MApplication stores for the logged-in user. It then builds an ApiPayment service, queues
 * the call and delivers the reply to the listener through GenericCallback, along with the tag.
 * Both checkout paths add the prefix "dvn-ext-lst-" to the sku before sending. A true return means
 * the request was queued; false means a local exception occurred, and the listener has already
 * received an ErrorResponse with status -2 and the raw exception message.
 */
package ltd.pte.houdini.driven.handlers;

import ltd.pte.houdini.driven.MApplication;
import ltd.pte.houdini.driven.misc.Utility;
import ltd.pte.houdini.driven.models.pojo.CheckoutCreate;
import ltd.pte.houdini.driven.models.pojo.CheckoutWaiveCreate;
import ltd.pte.houdini.driven.models.responses.BrainTreeClientTokenResponse;
import ltd.pte.houdini.driven.models.responses.BrainTreeCredentialsResponse;
import ltd.pte.houdini.driven.models.responses.BrainTreeTransactionResponse;
import ltd.pte.houdini.driven.models.responses.ErrorResponse;
import ltd.pte.houdini.driven.network.retrofit.RestClient;
import ltd.pte.houdini.driven.network.retrofit.apis.ApiPayment;

public class PaymentHandler {

    //--------------
    // VARIABLES
    //--------------
    public static final String TAG = "PaymentHandler";
    private static PaymentHandler onlyOne;
    /**
     * Shared by all methods; each call builds its own ApiPayment service with the current JWT.
     */
    private static RestClient restClient = RestClient.getInstance();

    //------------------
    // SINGLETON CLASS
    //------------------
    private PaymentHandler() {

    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static PaymentHandler getInstance() {
        if (onlyOne == null)
           onlyOne = new PaymentHandler();

        return onlyOne;
    }

    public boolean getClientToken(String tag,CallbackHandler<BrainTreeClientTokenResponse> uiListener) {
        // The JWT is read at call time, so a login or logout between calls changes which user the
        // later calls act for.
        ApiPayment apiPayment = restClient.buildAPIService(ApiPayment.class, Utility.generateBearerAuth(MApplication.getLoginUserJWT()));

        try {
            apiPayment.getClientToken().enqueue(new GenericCallback<>(uiListener, tag));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setStatus(-2);
            errorResponse.setMessage(e.getMessage());
            uiListener.onFailure(errorResponse);
            return false;
        }
    }

    public boolean getCredentials(String tag,CallbackHandler<BrainTreeCredentialsResponse> uiListener) {
        ApiPayment apiPayment = restClient.buildAPIService(ApiPayment.class, Utility.generateBearerAuth(MApplication.getLoginUserJWT()));

        try {
            apiPayment.getCredentials().enqueue(new GenericCallback<>(uiListener, tag));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setStatus(-2);
            errorResponse.setMessage(e.getMessage());
            uiListener.onFailure(errorResponse);
            return false;
        }
    }

    public boolean braintreeCheckout(String nonce,String amt,String sku,String promo,String tag, CallbackHandler<BrainTreeTransactionResponse> uiListener) {
        ApiPayment apiPayment = restClient.buildAPIService(ApiPayment.class, Utility.generateBearerAuth(MApplication.getLoginUserJWT()));

        try {
            // The body is built inside the try, so an exception from any setter is also reported
            // to uiListener and makes the method return false.
            CheckoutCreate checkoutCreate = new CheckoutCreate();
            checkoutCreate.setNonce(nonce);
            checkoutCreate.setAmt(amt);
            // The prefix is added here, so callers pass the bare sku: "42" is sent as
            // "dvn-ext-lst-42". The nonce, amount and promo are sent unchanged.
            checkoutCreate.setSku("dvn-ext-lst-" + sku);
            checkoutCreate.setPromo(promo);

            apiPayment.braintreeCheckout(checkoutCreate).enqueue(new GenericCallback<>(uiListener, tag));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setStatus(-2);
            errorResponse.setMessage(e.getMessage());
            uiListener.onFailure(errorResponse);
            return false;
        }
    }

    public boolean waivePaymentCheckout(String sku,String promo,String tag,CallbackHandler<BrainTreeTransactionResponse> uiListener) {
        ApiPayment apiPayment = restClient.buildAPIService(ApiPayment.class,Utility.generateBearerAuth(MApplication.getLoginUserJWT()));
        try {
            // The body carries only the sku and the promo, with no nonce or amount, unlike
            // braintreeCheckout.
            CheckoutWaiveCreate checkoutWaiveCreate = new CheckoutWaiveCreate();
            // Same prefix rule as braintreeCheckout, so both checkout paths send the same sku
            // string for the same input.
            checkoutWaiveCreate.setSku("dvn-ext-lst-" + sku);
            checkoutWaiveCreate.setPromo(promo);

            apiPayment.waivePaymentCheckout(checkoutWaiveCreate).enqueue(new GenericCallback<>(uiListener,tag));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setStatus(-2);
            errorResponse.setMessage(e.getMessage());
            uiListener.onFailure(errorResponse);
            return false;
        }
    }

}
