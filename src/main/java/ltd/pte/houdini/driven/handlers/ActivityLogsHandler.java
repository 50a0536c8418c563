/*
 * Requests one page of a user's activity logs from the backend, authorised by a bearer token, and
 * passes the result to a CallbackHandler together with the caller's tag.
 */
package ltd.pte.houdini.driven.handlers;

import ltd.pte.houdini.driven.misc.Utility;
import ltd.pte.houdini.driven.models.responses.ActivityLogResponse;
import ltd.pte.houdini.driven.models.responses.ErrorResponse;
import ltd.pte.houdini.driven.network.retrofit.RestClient;
import ltd.pte.houdini.driven.network.retrofit.apis.ApiUser;

import retrofit2.Call;

public class ActivityLogsHandler {
    public static ActivityLogsHandler onlyOne = null;
    private static RestClient restClient = RestClient.getInstance();

    public static final String TAG = ActivityLogsHandler.class.getSimpleName();


    public static ActivityLogsHandler getInstance(){
        if (onlyOne == null){
            onlyOne = new ActivityLogsHandler();
        }
        return onlyOne;
    }


    /**
     * Returns true once the call is queued, not when it succeeds. userId is parsed inside the try,
     * so a non-numeric id such as abc sends an ErrorResponse with status -2 to callback.onFailure
     * and returns false.
     */
    public boolean getActivityLogs(String userId, int page, int maxRecords, String tagName, String authToken, String tag, CallbackHandler<ActivityLogResponse> callback){
        ApiUser apiUser = restClient.buildAPIService(ApiUser.class, Utility.generateBearerAuth(authToken));
        

        try {
            Call<ActivityLogResponse> callForResponse = apiUser.getUserActivityLogs(Long.parseLong(userId), tagName, page, maxRecords);

                callForResponse.enqueue(new GenericCallback<ActivityLogResponse>(callback, tag));

        } catch (Exception e) {
            e.printStackTrace();

            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setStatus(-2);
            errorResponse.setMessage("Error: " + e.getMessage());

            callback.onFailure(errorResponse);

            return false;
        }

        return true;
    }
}
