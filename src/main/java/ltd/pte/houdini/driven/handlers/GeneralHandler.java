/*
 * Sends the account requests for password change, password reset and resending the verification
 * email, each through an ApiGeneral service built from the shared RestClient. Each call is
 * enqueued asynchronously with a GenericCallback, which later hands the parsed result or an
 * ErrorResponse to the caller's CallbackHandler. The boolean return value only reports whether the
 * request was queued. If building or enqueuing the call throws inside the try, the callback's
 * onFailure runs right away on the calling thread and the method returns false.
 */
package ltd.pte.houdini.driven.handlers;

import ltd.pte.houdini.driven.misc.Utility;
import ltd.pte.houdini.driven.models.pojo.ChangePasswordBody;
import ltd.pte.houdini.driven.models.pojo.EmailBody;
import ltd.pte.houdini.driven.models.responses.BaseResponse;
import ltd.pte.houdini.driven.models.responses.ErrorResponse;
import ltd.pte.houdini.driven.network.retrofit.RestClient;
import ltd.pte.houdini.driven.network.retrofit.apis.ApiGeneral;

import retrofit2.Call;

public class GeneralHandler {
    public static final String TAG = "GeneralHandler";
    /**
     * Single shared instance, created lazily by getInstance.
     */
    private static GeneralHandler onlyOne = null;
    /**
     * Fetched once when the class loads and shared by every request method here.
     */
    private static RestClient restClient = RestClient.getInstance();

    private GeneralHandler() {

    }

    public static GeneralHandler getInstance() {
        // The first call creates the instance, and later calls return that same object.
        if (onlyOne == null) onlyOne = new GeneralHandler();
        return onlyOne;
    }

    /**
     * Change password allows changing of a password
     */

    public boolean changePassword(ChangePasswordBody data, String token, String tag, CallbackHandler<BaseResponse> callback){
        // Only this method adds a bearer authorization header built from the token. This line is
        // outside the try, so an exception thrown here reaches the caller rather than the
        // callback.
        ApiGeneral apiService = restClient.buildAPIService(ApiGeneral.class, Utility.generateBearerAuth(token));
        boolean didCallHappen = false;
        try {
            Call<BaseResponse> call = apiService.changePassword(data);
            call.enqueue(new GenericCallback<BaseResponse>(callback, tag));
            // Set only after enqueue returns without throwing, so true means "queued" and not
            // "succeeded".
            didCallHappen = true;
        } catch (Exception e) {
            e.printStackTrace();
            ErrorResponse error = new ErrorResponse();
            // -2 marks a local failure with no HTTP status, the same code GenericCallback uses for
            // transport failures.
            error.setStatus(-2);
            error.setMessage("Error: " + e.getMessage());
            callback.onFailure(error);
        }
        // When this is false, callback.onFailure has already been called before the method
        // returns.
        return didCallHappen;
    }

    /**
     * Forget password sends a password reset request for the given email
     */

    public boolean forgetPassword(EmailBody data, String tag, CallbackHandler<BaseResponse> callback) {
        // No token is passed, so this request is sent without the bearer header used by
        // changePassword.
        ApiGeneral apiService = restClient.buildAPIService(ApiGeneral.class);
        boolean didCallHappen = false;
        try {
            Call<BaseResponse> call = apiService.forgetPassword(data);
            call.enqueue(new GenericCallback<BaseResponse>(callback, tag));
            didCallHappen = true;
        } catch (Exception e) {
            e.printStackTrace();
            ErrorResponse error = new ErrorResponse();
            error.setStatus(-2);
            error.setMessage("Error : " + e.getMessage());
            callback.onFailure(error);
        }
        return didCallHappen;
    }

    /**
     * Resend verification email allows a previously sent verification email to be re-sent to the user
     */

    public boolean resendVerificationEmail(EmailBody data, String tag, CallbackHandler<BaseResponse> callback){
        ApiGeneral apiService = restClient.buildAPIService(ApiGeneral.class);
        boolean didCallHappen = false;
        try {
            Call<BaseResponse> call = apiService.resendVerificationEmail(data);
            call.enqueue(new GenericCallback<BaseResponse>(callback, tag));
            didCallHappen = true;
        } catch (Exception e) {
            e.printStackTrace();
            ErrorResponse error = new ErrorResponse();
            error.setStatus(-2);
            error.setMessage("Error : " + e.getMessage());
            callback.onFailure(error);
        }
        return didCallHappen;
    }


}
