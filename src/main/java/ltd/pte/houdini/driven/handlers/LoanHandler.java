/*
 * Gives callers one shared entry point for the loan endpoints: listing loan packages, fetching one
 * package by id, and creating, reading and updating loan applications. Each method builds an
 * ApiLoan service from the shared RestClient, with a bearer header made from the caller's token.
 * It then queues the request asynchronously and hands the caller's listener and tag to a
 * GenericCallback, which handles the eventual reply. If building or queueing the call throws, the
 * listener is instead given an ErrorResponse with status -2 and the exception message, before the
 * method returns.
 */
package ltd.pte.houdini.driven.handlers;

import ltd.pte.houdini.driven.misc.Utility;
import ltd.pte.houdini.driven.models.pojo.LoanApplication;
import ltd.pte.houdini.driven.models.responses.ErrorResponse;
import ltd.pte.houdini.driven.models.responses.LoanApplicationResponse;
import ltd.pte.houdini.driven.models.responses.LoanPackageResponse;
import ltd.pte.houdini.driven.models.responses.LoanPackagesResponse;
import ltd.pte.houdini.driven.network.retrofit.RestClient;
import ltd.pte.houdini.driven.network.retrofit.apis.ApiLoan;

public class LoanHandler {

    //--------------
    // VARIABLES
    //--------------
    public static final String TAG = ListingHandler.class.getSimpleName();
    /**
     * Fetched once when the class loads and reused by every method; only the per-call ApiLoan
     * service differs, by its auth header.
     */
    private static RestClient restClient = RestClient.getInstance();
    private static LoanHandler onlyOne;

    //------------------
    // SINGLETON CLASS
    //------------------
    private LoanHandler() { }
    /**
     * Creates the instance on the first call and returns that same instance afterwards; the
     * constructor is private, so this is the only way to get one.
     */
    public static LoanHandler getInstance() {
        if(onlyOne == null) onlyOne = new LoanHandler();
        return onlyOne;
    }

    public void getAllLoanPackages(String token, String tag, CallbackHandler<LoanPackagesResponse> uiListener) {
        // The service is rebuilt on every call, so each request carries the token passed in rather
        // than one from an earlier call.
        ApiLoan apiLoan = restClient.buildAPIService(ApiLoan.class, Utility.generateBearerAuth(token));

        try {
            // enqueue returns at once; the reply reaches uiListener later through GenericCallback,
            // together with the tag so the caller can tell replies apart.
            apiLoan.getAllLoanPackages().enqueue(new GenericCallback<>(uiListener, tag));
        } catch(Exception e) {
            e.printStackTrace();
            ErrorResponse errorResponse = new ErrorResponse();
            // Status -2 marks a failure raised locally while building or queueing the call, rather
            // than a reply from the server.
            errorResponse.setStatus(-2);
            errorResponse.setMessage(e.getMessage());
            uiListener.onFailure(errorResponse);
        }
    }

    public void getLoanPackageById(Long lpId,String token, String tag, CallbackHandler<LoanPackageResponse> uiListener) {
        ApiLoan apiLoan = restClient.buildAPIService(ApiLoan.class, Utility.generateBearerAuth(token));

        try {
            apiLoan.getLoanPackageById(lpId).enqueue(new GenericCallback<>(uiListener, tag));
        } catch(Exception e) {
            e.printStackTrace();
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setStatus(-2);
            errorResponse.setMessage(e.getMessage());
            uiListener.onFailure(errorResponse);
        }
    }

    public void createLoanApplication(LoanApplication loanApplication, String token, String tag, CallbackHandler<LoanApplicationResponse> uiListener) {
        ApiLoan apiLoan = restClient.buildAPIService(ApiLoan.class, Utility.generateBearerAuth(token));

        try {
            // The LoanApplication body is sent as given; the update below sends the same type of
            // body.
            apiLoan.createLoanApplication(loanApplication).enqueue(new GenericCallback<>(uiListener, tag));
        } catch(Exception e) {
            e.printStackTrace();
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setStatus(-2);
            errorResponse.setMessage(e.getMessage());
            uiListener.onFailure(errorResponse);
        }
    }

    public void getLoanApplicationById(Long appId,String token, String tag, CallbackHandler<LoanApplicationResponse> uiListener) {
        ApiLoan apiLoan = restClient.buildAPIService(ApiLoan.class, Utility.generateBearerAuth(token));

        try {
            apiLoan.getLoanApplicationById(appId).enqueue(new GenericCallback<>(uiListener, tag));
        } catch(Exception e) {
            e.printStackTrace();
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setStatus(-2);
            errorResponse.setMessage(e.getMessage());
            uiListener.onFailure(errorResponse);
        }
    }

    public void updateLoanApplication(Long appId,LoanApplication loanApplication,String token, String tag, CallbackHandler<LoanApplicationResponse> uiListener) {
        ApiLoan apiLoan = restClient.buildAPIService(ApiLoan.class, Utility.generateBearerAuth(token));

        try {
            // Unlike createLoanApplication, this call names an existing application by appId and
            // sends the new body for it.
            apiLoan.updateLoanApplication(appId,loanApplication).enqueue(new GenericCallback<>(uiListener, tag));
        } catch(Exception e) {
            e.printStackTrace();
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setStatus(-2);
            errorResponse.setMessage(e.getMessage());
            uiListener.onFailure(errorResponse);
        }
    }
}
