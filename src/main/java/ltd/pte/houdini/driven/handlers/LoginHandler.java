/*
 * Sends the account calls: Facebook login, email and password login, logout, sign-up and
 * registration of a device for push notifications. Each method builds an ApiGeneral or ApiUser
 * service from the shared RestClient and picks the auth that call needs: none, Basic from the
 * credentials, or Bearer from a JWT. It then queues the request and routes the reply to the
 * caller's listener through GenericCallback, along with the given tag. The boolean result only
 * says whether the request was queued. It is false after a local exception, in which case the
 * listener has already received an ErrorResponse with status -2 and a message prefixed with
 * "Error: ".
 */
package ltd.pte.houdini.driven.handlers;

import ltd.pte.houdini.driven.MApplication;
import ltd.pte.houdini.driven.misc.Utility;
import ltd.pte.houdini.driven.models.pojo.FBAccessToken;
import ltd.pte.houdini.driven.models.pojo.MDevice;
import ltd.pte.houdini.driven.models.pojo.NewUser;
import ltd.pte.houdini.driven.models.responses.BaseResponse;
import ltd.pte.houdini.driven.models.responses.ErrorResponse;
import ltd.pte.houdini.driven.models.responses.LoginResponse;
import ltd.pte.houdini.driven.models.responses.UserResponse;
import ltd.pte.houdini.driven.network.retrofit.RestClient;
import ltd.pte.houdini.driven.network.retrofit.apis.ApiGeneral;
import ltd.pte.houdini.driven.network.retrofit.apis.ApiUser;

public class LoginHandler {

    //--------------
    // VARIABLES
    //--------------
    public static final String TAG = "LoginHandler";
    private static LoginHandler onlyOne;
    /**
     * Shared by all methods; each call still builds its own service with the headers that call
     * needs.
     */
    private static RestClient restClient = RestClient.getInstance();

    //------------------
    // SINGLETON CLASS
    //------------------
    private LoginHandler() {

    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static LoginHandler getInstance() {
        if (onlyOne == null)
            onlyOne = new LoginHandler();

        return onlyOne;
    }

    public boolean loginWithFaceBook(FBAccessToken fbAccessToken, String tag, CallbackHandler<UserResponse> uiListener) {
        // No auth value is passed here; the Facebook access token travels in the request body
        // instead.
        ApiGeneral apiGeneral = restClient.buildAPIService(ApiGeneral.class);

        try {
            apiGeneral.loginWithFacebook(fbAccessToken).enqueue(new GenericCallback<>(uiListener, tag));
            // True means the request was queued, not that login succeeded; the login result
            // arrives later through uiListener.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setStatus(-2);
            errorResponse.setMessage("Error: " + e.getMessage());
            uiListener.onFailure(errorResponse);
            return false;
        }
    }

    public boolean login(String email, String password, String tag, CallbackHandler<LoginResponse> uiListener) {
        // The email and password are turned into a Basic auth header, so login() itself takes no
        // body.
        ApiGeneral apiGeneral = restClient.buildAPIService(ApiGeneral.class, Utility.generateBasicAuth(email, password));

        try {
            apiGeneral.login().enqueue(new GenericCallback<>(uiListener, tag));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setStatus(-2);
            errorResponse.setMessage("Error: " + e.getMessage());
            uiListener.onFailure(errorResponse);
            return false;
        }
    }

    public boolean logout(MDevice mDevice, String tag, CallbackHandler<BaseResponse> uiListener) {
        // Takes the JWT that MApplication holds for the current user rather than a parameter, so
        // it acts for whichever user is logged in at call time.
        String authJwt = MApplication.getLoginUserJWT();

        ApiGeneral apiGeneral = restClient.buildAPIService(ApiGeneral.class, Utility.generateBearerAuth(authJwt));

        try {
            apiGeneral.logout(mDevice).enqueue(new GenericCallback<>(uiListener, tag));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setStatus(-2);
            errorResponse.setMessage("Error: " + e.getMessage());
            uiListener.onFailure(errorResponse);
            return false;
        }
    }

    public boolean registerNewUser(String email,String password,boolean isDealer,String tag, CallbackHandler<UserResponse> uiListener) {
        NewUser newUser = new NewUser();
        newUser.setEmail(email);
        newUser.setPassword(password);
        // A true isDealer sends the user type "dealer" and a false one sends "user"; these are the
        // only two values this method can send.
        newUser.setUserType(isDealer ? "dealer" : "user");

        // Sign-up sends no auth value; the credentials travel in the NewUser body.
        ApiGeneral apiGeneral = restClient.buildAPIService(ApiGeneral.class);

        try {
            apiGeneral.register(newUser).enqueue(new GenericCallback<>(uiListener, tag));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setStatus(-2);
            errorResponse.setMessage("Error: " + e.getMessage());
            uiListener.onFailure(errorResponse);
            return false;
        }
    }

    /**
     * Unlike logout, the JWT and the user id both come from the caller here.
     */
    public boolean setPushNotifID(String pushtNotifId, String authJwt, String dType, String userId, String pushNAme, String tag, CallbackHandler<BaseResponse> uiListener) {
        MDevice mDevice = new MDevice();
        mDevice.setDType(dType);
        mDevice.setName(pushNAme);
        mDevice.setRegId(pushtNotifId);
        // The API takes an array of devices, so the single device is wrapped in an array of length
        // one.
        MDevice[] mDevices = {mDevice};

        ApiUser apiUser = restClient.buildAPIService(ApiUser.class, Utility.generateBearerAuth(authJwt));

        try {
            // The device is registered under the given userId, with the bearer header built from
            // authJwt.
            apiUser.addPushNotif(userId, mDevices).enqueue(new GenericCallback<> (uiListener, tag));
            return true;
        }
        catch (Exception  e) {
            e.printStackTrace();
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setStatus(-2);
            errorResponse.setMessage("Error: " + e.getMessage());
            uiListener.onFailure(errorResponse);
            return false;
        }
    }
}
