/*
 * Fetches the startup data (ride categories, app configuration, and car makes with their models)
 * through an ApiGeneral service with no authorization header. Each method enqueues its call with a
 * GenericCallback typed to its response class, so results reach the caller's CallbackHandler
 * asynchronously. Each returns true once the call is queued. If building or enqueuing throws
 * inside the try, the method reports an ErrorResponse with status -2 to onFailure right away and
 * returns false.
 */
package ltd.pte.houdini.driven.handlers;

import ltd.pte.houdini.driven.models.responses.AppConfigResponse;
import ltd.pte.houdini.driven.models.responses.CarMakeModelResponse;
import ltd.pte.houdini.driven.models.responses.CategoriesResponse;
import ltd.pte.houdini.driven.models.responses.ErrorResponse;
import ltd.pte.houdini.driven.network.retrofit.RestClient;
import ltd.pte.houdini.driven.network.retrofit.apis.ApiGeneral;

import retrofit2.Call;

public class InitHandler {
    public static final String TAG = "InitHandler";
    private static InitHandler onlyOne = null;
    /**
     * Obtained once when the class loads and shared by every fetch method.
     */
    private static RestClient restClient = RestClient.getInstance();

    private InitHandler() {

    }

    public static InitHandler getInstance() {
        // Lazy creation, so every later call returns the first instance.
        if (onlyOne == null) onlyOne = new InitHandler();
        return onlyOne;
    }

    /**
     * Get car categories retrieves a list of the ride categories
     */

    public boolean getCarCategories(String tag, CallbackHandler<CategoriesResponse> callback){
        // Built outside the try, so an exception here propagates to the caller instead of reaching
        // the callback.
        ApiGeneral apiService = restClient.buildAPIService(ApiGeneral.class);
        boolean didCallHappen = false;
        try {
            Call<CategoriesResponse> call = apiService.getCarCategories();
            call.enqueue(new GenericCallback<CategoriesResponse>(callback, tag));
            // True only after enqueue returns, which means the request was queued, not that it
            // succeeded.
            didCallHappen = true;
        } catch (Exception e) {
            e.printStackTrace();
            ErrorResponse error = new ErrorResponse();
            // Same local-failure code, -2, that GenericCallback uses when no HTTP response exists.
            error.setStatus(-2);
            error.setMessage("Error: " + e.getMessage());
            callback.onFailure(error);
        }
        return didCallHappen;
    }

    /**
     * Get App config retrieves the app's configuration
     */

    public boolean getAppConfig(String tag, CallbackHandler<AppConfigResponse> callback){
        ApiGeneral apiService = restClient.buildAPIService(ApiGeneral.class);
        boolean didCallHappen = false;
        try {
            Call<AppConfigResponse> call = apiService.getAppConfig();
            // The response type here decides which model class Retrofit parses the app
            // configuration into.
            call.enqueue(new GenericCallback<AppConfigResponse>(callback, tag));
            didCallHappen = true;
        } catch (Exception e) {
            e.printStackTrace();
            ErrorResponse error = new ErrorResponse();
            error.setStatus(-2);
            error.setMessage("Error: " + e.getMessage());
            callback.onFailure(error);
        }
        return didCallHappen;
    }

    /**
     * Get car makes models retrieves the list of car makes and models
     */

    public boolean getCarMakeModels(String tag, CallbackHandler<CarMakeModelResponse> callback){
        ApiGeneral apiService = restClient.buildAPIService(ApiGeneral.class);
        boolean didCallHappen = false;
        try {
            Call<CarMakeModelResponse> call = apiService.getCarMakeModels();
            call.enqueue(new GenericCallback<CarMakeModelResponse>(callback, tag));
            didCallHappen = true;
        } catch (Exception e) {
            e.printStackTrace();
            ErrorResponse error = new ErrorResponse();
            error.setStatus(-2);
            error.setMessage("Error: " + e.getMessage());
            callback.onFailure(error);
        }
        // false means onFailure has already run with the exception's message.
        return didCallHappen;
    }

}
