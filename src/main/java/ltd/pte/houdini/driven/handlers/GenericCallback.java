/*
 * Adapts Retrofit's Callback to the app's CallbackHandler so that every request ends in either
 * onSuccess or onFailure. A 2xx response passes its body, with the response headers attached, to
 * onSuccess. For any other response, the error body is parsed into an ErrorResponse, with
 * fallbacks for bodies that are empty, not JSON or unreadable. A transport failure becomes an
 * ErrorResponse with status -2. The tag is used only for log output.
 */
package ltd.pte.houdini.driven.handlers;

import android.util.Log;

import com.google.gson.stream.MalformedJsonException;

import java.io.EOFException;
import java.lang.annotation.Annotation;

import ltd.pte.houdini.driven.models.responses.BaseResponse;
import ltd.pte.houdini.driven.models.responses.ErrorResponse;
import ltd.pte.houdini.driven.network.retrofit.RestClient;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;

/**
 * R is bounded by BaseResponse so that setHeaders can be called on the body.
 */
public class GenericCallback<R extends BaseResponse> implements Callback<R> {
    private String tag;
    private CallbackHandler<R> callerContext;

    public GenericCallback(CallbackHandler<R> callerContext, String tag) {
        this.tag = tag;
        this.callerContext = callerContext;
    }

    @Override
    public void onResponse(Call<R> call, Response<R> response) {
        if (response.isSuccessful()) {
            R resp = response.body();
            resp.setHeaders(response.headers());
            // The second argument is always null on this path.
            callerContext.onSuccess(resp, null);
        } else {
            Log.e(tag, "HTTPSTATUS CODE: " + response.code());
            Log.e(tag, response.toString());
            // If the response carries no error body, this stays null and is passed to onFailure as
            // it is.
            ErrorResponse error = null;
            if (response.errorBody() != null) {
                // Uses the converter of the shared Retrofit instance, so error JSON is parsed with
                // the same settings as normal responses.
                Converter<ResponseBody, ErrorResponse> errorConverter =
                        RestClient.retrofit.responseBodyConverter(ErrorResponse.class, new Annotation[0]);
                try {
                    error = errorConverter.convert(response.errorBody());
                    // The HTTP code is kept apart from the status value that came from the JSON
                    // body.
                    error.setHTTPStatusCode(response.code());
                    Log.e(tag, error.toString());
                } catch (EOFException | MalformedJsonException e) {
                    // Error body empty or not JSON: fall back to the HTTP status line
                    error = new ErrorResponse();
                    error.setHTTPStatusCode(response.code());
                    // In this fallback, status mirrors the HTTP code. An empty 404 body, for
                    // example, gives status 404 and the message from the status line.
                    error.setStatus(response.code());
                    error.setMessage(response.message());
                } catch (Exception e) {
                    e.printStackTrace();
                    error = new ErrorResponse();
                    try {
                        Log.e(tag, e.getMessage());
                        // Second attempt, which uses the raw error body text as the message.
                        error.setMessage(response.errorBody().string());
                    } catch (Exception e1) {
                        Log.e(tag, e1.getMessage());
                        error.setMessage("Network Error. Our servers may be down. Please try again later");
                    }finally {
                        // Runs in the finally block, so both codes are set whichever message was
                        // stored.
                        error.setStatus(response.code());
                        error.setHTTPStatusCode(response.code());
                    }
                }
            }
            callerContext.onFailure(error);
        }
    }

    @Override
    public void onFailure(Call<R> call, Throwable t) {
        try {
            // Only the log line substitutes "Unknown Error"; the message stored on the
            // ErrorResponse below may still be null.
            Log.e(tag, null != t.getMessage() ? t.getMessage() : "Unknown Error");
            ErrorResponse error = new ErrorResponse();
            // -2 means no HTTP response was received.
            error.setStatus(-2);
            error.setMessage(t.getMessage());
            callerContext.onFailure(error);
        } catch (Exception e) {
            // Exceptions thrown by the caller's onFailure are caught here and printed, not passed
            // back into Retrofit.
            e.printStackTrace();
        }
    }
}
