/*
 * Fetches banners from the general API in two ways, both sending the literal argument 0. One
 * getBanners overload passes the call to GenericCallback with a CallbackHandler. The other builds
 * its own Retrofit callback and turns every outcome (success, HTTP error, transport failure or
 * exception) into a single BannersResponse, which it passes to GetBannersCallback with the tag.
 * Both return true only when the request was queued.
 */
package ltd.pte.houdini.driven.handlers;

import android.util.Log;

import ltd.pte.houdini.driven.models.responses.BannersResponse;
import ltd.pte.houdini.driven.models.responses.ErrorResponse;
import ltd.pte.houdini.driven.network.retrofit.RestClient;
import ltd.pte.houdini.driven.network.retrofit.apis.ApiGeneral;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BannerHandler {
    public static final String TAG = "BannerHandler";
    private static BannerHandler onlyOne;
    private static RestClient restClient = RestClient.getInstance();
    private BannerHandler()
    {

    }

    public static BannerHandler getInstance()
    {
        if (onlyOne == null)
        {
            onlyOne = new BannerHandler();
        }
        return onlyOne;
    }

    public boolean getBanners(final String tag, final CallbackHandler<BannersResponse> callbackHandler)
    {
        ApiGeneral apiGeneral = restClient.buildAPIService(ApiGeneral.class);
        try
        {
            Call<BannersResponse> bannersCall = apiGeneral.getBanners(0);
            bannersCall.enqueue(new GenericCallback<BannersResponse>(callbackHandler, tag));
            return true;
        }
        catch (Exception ex)
        {
            // Runs synchronously: the handler gets status -2 and the message prefixed with Error:
            // before false is returned.
            ex.printStackTrace();
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setStatus(-2);
            errorResponse.setMessage("Error: " + ex.getMessage());
            callbackHandler.onFailure(errorResponse);
            return false;
        }
    }

    /**
     * getBannersCallback may be null; every delivery path checks it, so the request still runs but
     * its result is dropped.
     */
    public boolean getBanners(final String tag, final GetBannersCallback getBannersCallback)
    {
        RestClient restClient = RestClient.getInstance();
        ApiGeneral apiGeneral = restClient.buildAPIService(ApiGeneral.class);
        try
        {
            Call<BannersResponse> getBannersCombo = apiGeneral.getBanners(0);
            getBannersCombo.enqueue(new Callback<BannersResponse>() {
                @Override
                public void onResponse(Call<BannersResponse> call, Response<BannersResponse> response) {
                    // Logs the HTTP code at error level on every response, successful or not.
                    Log.e(TAG, "get listings code " + String.valueOf(response.code()));
                    BannersResponse bannersResponse;
                    // A 2xx reply passes the server body through unchanged. Any other reply
                    // discards the body and substitutes status -1 with a fixed message.
                    if (response.isSuccessful())
                    {
                        bannersResponse = response.body();
                    }
                    else
                    {
                        bannersResponse = new BannersResponse();
                        bannersResponse.setStatus(-1);
                        bannersResponse.setMessage("Unable to get listings.");
                    }

                    if (getBannersCallback != null)
                    {
                        getBannersCallback.bannersReturned(bannersResponse, tag);
                    }
                }

                @Override
                public void onFailure(Call<BannersResponse> call, Throwable t) {

                    // Transport failure uses status -2, the same status as the exception path
                    // below, with the throwable's message.
                    Log.e(TAG, String.valueOf(t.getMessage()));
                    BannersResponse bannersResponse = new BannersResponse();
                    bannersResponse.setStatus(-2);
                    bannersResponse.setMessage("Error: " + t.getMessage());
                    if (getBannersCallback != null)
                    {
                        getBannersCallback.bannersReturned(bannersResponse, tag);
                    }
                }
            });
            return true;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            BannersResponse bannersResponse = new BannersResponse();
            bannersResponse.setStatus(-2);
            bannersResponse.setMessage("Error: " + ex.getMessage());
            if (getBannersCallback != null)
            {
                getBannersCallback.bannersReturned(bannersResponse, tag);
            }
            return false;
        }

    }
    /**
     * Listener for the second overload; it receives the caller's tag back with every result.
     */
    public interface GetBannersCallback
    {
        public abstract void bannersReturned(BannersResponse bannersResponse, String tag);
    }
}
