/*
 * Looks up vehicle details by licence plate, chassis, engine and year through two endpoints,
 * getCar and getCarCached, and also runs two fixed test requests. Every method builds a Gson that
 * parses dates as yyyy-MM-dd and decodes CarplateCheckerData through
 * CarplateCheckerDataDeserializer. It then builds an ApiCarPlateChecker from the shared RestClient
 * with that Gson and a numeric third argument. The call is enqueued with GenericCallback holding
 * the handler and tag; an exception while creating or queuing it goes to onFailure with status -2,
 * and the method returns false.
 */
package ltd.pte.houdini.driven.handlers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import ltd.pte.houdini.driven.models.pojo.CarplateCheckerData;
import ltd.pte.houdini.driven.models.responses.CarPlateCheckerResponse;
import ltd.pte.houdini.driven.models.responses.ErrorResponse;
import ltd.pte.houdini.driven.network.retrofit.RestClient;
import ltd.pte.houdini.driven.network.retrofit.apis.ApiCarPlateChecker;
import ltd.pte.houdini.driven.network.retrofit.deserializers.CarplateCheckerDataDeserializer;

import retrofit2.Call;

public class CarPlateCheckerHandler {
    public static final String TAG = "CarPlateCheckerHandler";

    /**
     * Created on the first getInstance call and reused afterwards; the class declares no
     * constructor, so the default public one also exists.
     */
    public static CarPlateCheckerHandler onlyOne;
    private static RestClient restClient = RestClient.getInstance();

    public static final String ERROR_MESSAGE_NOT_FOUND = "Not found";
    public static final String ERROR_MESSAGE_EXPIRED = "Expired";
    public static final String ERROR_MESSAGE_ACCESS_DENIED = "Access denied. You don't have permission to access https://vrl.lta.gov.sg/lta/vrl/action/pubfunc?ID=EnquireTransferFee on this server";


    public static CarPlateCheckerHandler getInstance()
    {
        if (onlyOne == null)
        {
            onlyOne = new CarPlateCheckerHandler();
        }
        return onlyOne;
    }

    /**
     * The four lookup values go to the endpoint unchanged, with year as an int, and the response
     * is decoded with the Gson built here.
     */
    public boolean getCar(String licencePlate, String chassis, String engine, int year, final String tag ,final CallbackHandler<CarPlateCheckerResponse> callbackHandler)
    {
        // A new Gson is built on each call. Date fields in the response parse from text such as
        // 2019-07-15, while CarplateCheckerData is decoded by its registered deserializer.
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd")
                .registerTypeAdapter(CarplateCheckerData.class, new CarplateCheckerDataDeserializer())
                .create();
        // The third argument is 120 here, as in getCarCached. The test methods use 60 and 150, and
        // that value and the endpoint are the only differences between them.
        ApiCarPlateChecker apiCarPlateChecker = restClient.buildAPIService(ApiCarPlateChecker.class, gson,120);
        try
        {
            Call<CarPlateCheckerResponse> carPlateCheckerResponseCall = apiCarPlateChecker.getCar(licencePlate, chassis, engine, year);
            carPlateCheckerResponseCall.enqueue(new GenericCallback<CarPlateCheckerResponse>(callbackHandler, tag));
            return true;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setStatus(-2);
            errorResponse.setMessage(ex.getMessage());
            callbackHandler.onFailure(errorResponse);
            return false;
        }
    }

    /**
     * Same inputs, Gson and third argument as getCar, but calls the getCarCached endpoint.
     */
    public boolean getCarCached(String licencePlate, String chassis, String engine, int year, final String tag ,final CallbackHandler<CarPlateCheckerResponse> callbackHandler)
    {
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd")
                .registerTypeAdapter(CarplateCheckerData.class, new CarplateCheckerDataDeserializer())
                .create();
        ApiCarPlateChecker apiCarPlateChecker = restClient.buildAPIService(ApiCarPlateChecker.class, gson,120);
        try
        {
            Call<CarPlateCheckerResponse> carPlateCheckerResponseCall = apiCarPlateChecker.getCarCached(licencePlate, chassis, engine, year);
            carPlateCheckerResponseCall.enqueue(new GenericCallback<CarPlateCheckerResponse>(callbackHandler, tag));
            return true;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setStatus(-2);
            errorResponse.setMessage(ex.getMessage());
            callbackHandler.onFailure(errorResponse);
            return false;

        }
    }

    /**
     * Takes no lookup values; the endpoint is fixed, and the service is built with 60.
     */
    public boolean getCarTestShortTimeout(final String tag, final CallbackHandler<CarPlateCheckerResponse> callbackHandler)
    {
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd")
                .registerTypeAdapter(CarplateCheckerData.class, new CarplateCheckerDataDeserializer())
                .create();
        ApiCarPlateChecker apiCarPlateChecker = restClient.buildAPIService(ApiCarPlateChecker.class, gson,60);
        try
        {
            Call<CarPlateCheckerResponse> carPlateCheckerResponseCall = apiCarPlateChecker.getCarTestShortTimeout();
            carPlateCheckerResponseCall.enqueue(new GenericCallback<CarPlateCheckerResponse>(callbackHandler, tag));
            return true;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setStatus(-2);
            errorResponse.setMessage(ex.getMessage());
            callbackHandler.onFailure(errorResponse);
            return false;
        }
    }

    /**
     * Same as getCarTestShortTimeout except for its endpoint and the value 150 instead of 60.
     */
    public boolean getCarTestLongTimeout(final String tag, final CallbackHandler<CarPlateCheckerResponse> callbackHandler)
    {
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd")
                .registerTypeAdapter(CarplateCheckerData.class, new CarplateCheckerDataDeserializer())
                .create();
        ApiCarPlateChecker apiCarPlateChecker = restClient.buildAPIService(ApiCarPlateChecker.class, gson,150);
        try
        {
            Call<CarPlateCheckerResponse> carPlateCheckerResponseCall = apiCarPlateChecker.getCarTestLongTimeout();
            carPlateCheckerResponseCall.enqueue(new GenericCallback<CarPlateCheckerResponse>(callbackHandler, tag));
            return true;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setStatus(-2);
            errorResponse.setMessage(ex.getMessage());
            callbackHandler.onFailure(errorResponse);
            return false;

        }
    }
}
