/*
 * Builds S3 object keys and URLs for listing images, loan files and user profile images, uploads a
 * local file to S3 with a watchdog that cancels it after UPLOAD_TIMEOUT, and fetches temporary S3
 * credentials from the backend. The key helpers are static. The URL helpers and uploadToS3 also
 * read the optional driven.s3.url system property, which replaces the default endpoint. A caller
 * fetches credentials, builds a key, and then passes both to uploadToS3, whose
 * UploadedImageCallback gets the key and a status code. Each upload keeps its own client, transfer
 * id and listener, so nothing is shared between uploads.
 */
package ltd.pte.houdini.driven.handlers;

import android.content.Context;
import android.util.Log;

import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.ObjectMetadata;

import java.io.File;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import ltd.pte.houdini.driven.misc.Utility;
import ltd.pte.houdini.driven.models.responses.ErrorResponse;
import ltd.pte.houdini.driven.models.responses.S3TempCredentialResponse;
import ltd.pte.houdini.driven.network.retrofit.RestClient;
import ltd.pte.houdini.driven.network.retrofit.apis.ApiGeneral;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AWSS3Handler {
    private static AWSS3Handler onlyOne = null;
    public static final String TAG = AWSS3Handler.class.getSimpleName();
    private static RestClient restClient = RestClient.getInstance();
    /**
     * The watchdog in uploadToS3 counts this down in 1000 ms steps, so 20000 gives 20 one-second
     * sleeps before it may cancel.
     */
    public static final int UPLOAD_TIMEOUT = 20000; //in milliseconds || seconds * 1000
    public static final String USER_IMAGE_TYPE_URL_SEPARATOR = "_";

    /**
     * When driven.s3.url is set, it replaces the regional host and the bucket is addressed as a
     * path, which matches the path-style access uploadToS3 turns on for the same property.
     */
    public static final String S3_ROOT = System.getProperty("driven.s3.url", "https://s3-ap-southeast-1.amazonaws.com") + "/driven.houdini/";

    public interface UploadedImageCallback
    {
        /**
         * uploadToS3 passes only 1 and 2, as literals, so UPLOAD_PENDING and UPLOAD_NOT_INITIATED
         * are never produced here.
         */
        static final int UPLOAD_PENDING = 0;
        static final int UPLOAD_SUCCESSFUL = 1;
        static final int UPLOAD_FAIL = 2;
        static final int UPLOAD_NOT_INITIATED = 3;

        void returned(String objectKey, int uploadStatus);
    }

    private AWSS3Handler() {
    }

    public static AWSS3Handler getInstance(){
        if (onlyOne == null){
            onlyOne = new AWSS3Handler();
        }
        return onlyOne;
    }

    /**
     * The base is the text before the first dot and the extension is the text after the last dot,
     * with .pdf when there is no dot. For example, user 7 and report.final.docx give
     * user/7/loan/pdf/report_<uuid>.docx, so the middle segments are dropped, and the UUID keeps
     * repeated names apart.
     */
    public static String generateLoanFileKey(long userId, String fileName) {
        String extension;
        String[] files = fileName.split("\\.");

        if (files.length == 1)
            extension = ".pdf";
        else if (files.length > 1)
            extension = "." + files[files.length - 1];
        else
            extension = ".pdf";

        return  "user/" + userId  + "/loan/pdf/" + files[0] + "_" +  UUID.randomUUID() + extension;
    }

    /**
     * Uses the same base and extension rule as generateLoanFileKey, with .png as the default, and
     * adds today's date in front and the size at the end: photo.jpg, 640, 480 give
     * user/<id>/loan/image/<yyyy-MM-dd>_photo_<uuid>_640x480.jpg.
     */
    public static String generateLoanImageKey(long userId, String fileName, String width, String height) {
        String date = Utility.parseDate(new Date(), "yyyy-MM-dd");
        String extension;
        String[] files = fileName.split("\\.");

        if (files.length == 1)
            extension = ".png";
        else if (files.length > 1)
            extension = "." + files[files.length - 1];
        else
            extension = ".png";

        return  "user/" + userId  + "/loan/image/" + date + "_" + files[0] + "_" +  UUID.randomUUID() + "_" + width + "x" + height + extension;
    }

    /**
     * Unlike the user and loan keys, this key has no random part, so the same imageName for a
     * listing always gives the same key.
     */
    public static String generateObjectKey(long listingId, String imageName) {
        return  "listing/" + listingId  + "/image/" + imageName + ".png";
    }

    /**
     * Works as the inverse of generateObjectKey: listing/5/image/front.png gives front. Every .png
     * in the last segment is removed, not only the suffix.
     */
    public static String imageDescriptorFromObjectKey(String objectKey) {
        return objectKey.substring(objectKey.lastIndexOf("/") + 1).replace(".png", "");
    }

    /**
     * With driven.s3.url set, region is ignored, so every region maps to the same host.
     */
    public static String generateS3Url(String region, String bucketName, String objectKey) {
        return System.getProperty("driven.s3.url", "https://s3-" + region + ".amazonaws.com") + "/" + bucketName + "/" + objectKey;
    }

    //For user profile image
    public static String generateObjectKeyForUserUpload(String userId, String profileImageType) {
        // The type comes first and the separator splits it from a fresh UUID, so each upload gets
        // a new key: user 7 and type cover give user/7/image/cover_<uuid>.png.
        return "user/" + userId + "/" + "image/" + profileImageType + USER_IMAGE_TYPE_URL_SEPARATOR + UUID.randomUUID().toString() + ".png";
    }

    /**
     * Reads back the type written by generateObjectKeyForUserUpload, so
     * user/7/image/cover_<uuid>.png gives cover. A null key returns null, and a type that itself
     * contains an underscore comes back cut at its first underscore.
     */
    public static String userProfileImageTypeFromObjectKey(String objectKey) {
        String profileImageFile = null;

        if (objectKey == null)
            return null;

        profileImageFile = objectKey.substring(objectKey.lastIndexOf("/") + 1);

        return profileImageFile.split(USER_IMAGE_TYPE_URL_SEPARATOR)[0];
    }

    public static String generateS3UrlForUserUpload(String objectKey) {
        return S3_ROOT + objectKey;
    }

    /**
     * Returns as soon as the upload is queued. The result arrives later through callback: 1 on
     * completion, or 2 on failure, error, cancel or timeout.
     */
    public void uploadToS3(BasicSessionCredentials basicCredentials, Context context, String regionName, String bucketName, final String objectKey,
                           String filePath, final UploadedImageCallback callback)
    {
        AmazonS3Client s3Client = new AmazonS3Client(basicCredentials);

        // A failure while setting the region or the endpoint is only printed, and the upload still
        // goes ahead with whatever settings the client has by then.
        try {
            s3Client.setRegion(Region.getRegion(Regions.fromName(regionName)));
            if (System.getProperty("driven.s3.url") != null) {
                s3Client.setEndpoint(System.getProperty("driven.s3.url"));
                s3Client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        final String fileName = filePath;

        final TransferUtility transferUtility = new TransferUtility(s3Client, context.getApplicationContext());
        // Holds -1 until upload() returns the transfer id, and the watchdog cancels nothing while
        // it reads -1. The atomic makes the id set on this thread visible to the timer thread.
        final AtomicInteger transferId = new AtomicInteger(-1);

        //times out when upload takes more seconds than UPLOAD_TIMEOUT
        TransferListener transferListener = new TransferListener() {
            private Thread timerThread;
            // The first terminal event sets this flag, so later COMPLETED, FAILED, CANCELED or
            // onError events skip the callback. It is volatile because the timer thread also reads
            // it before cancelling.
            volatile boolean hasReturnedAPI = false;
            // Only the timer thread touches this. After a finished upload, the thread still sleeps
            // out the full time, then finds hasReturnedAPI set and does nothing.
            int timeRemaining = UPLOAD_TIMEOUT;
            String file = fileName;
            // Returns the listener itself, so the anonymous class can be created, started and
            // assigned in one expression.
            private TransferListener startTimer(final TransferUtility transferUtility){
                timerThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            while (timeRemaining > 0){
                                Thread.sleep(1000);
                                timeRemaining = timeRemaining - 1000;
                            }
                            // On timeout this cancels only this upload's transfer. The resulting
                            // CANCELED state then reports UPLOAD_FAIL through onStateChanged.
                            int id = transferId.get();
                            if(transferUtility != null && !hasReturnedAPI && id != -1){
                                //transfer has timed out
                                transferUtility.cancel(id);
                                Log.i(TAG, "Cancelling transfer for file " +file);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                timerThread.start();
                return this;

            }

            @Override
            public void onStateChanged(int id, TransferState state) {
                Log.i(TAG, " onStateChanged TransferState "+ state.name());

                // Only the three terminal states report; other states just log.
                switch (state){
                    case COMPLETED:
                        if (!hasReturnedAPI)
                        {
                            callback.returned(objectKey, 1);
                            hasReturnedAPI = true;
                        }
                        break;
                    case FAILED:
                        if (!hasReturnedAPI)
                        {
                            callback.returned(objectKey, 2);
                            hasReturnedAPI = true;
                        }
                        break;
                    case CANCELED:
                        if (!hasReturnedAPI){
                            callback.returned(objectKey, 2);
                            hasReturnedAPI = true;
                        }
                        break;
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                Log.i(TAG, "onProgressChanged bytesCurrent"+bytesCurrent+" bytesTotal "+bytesTotal);
            }

            @Override
            public void onError(int id, Exception exe) {
                exe.printStackTrace();
                if (!hasReturnedAPI){
                    callback.returned(objectKey, 2);
                    hasReturnedAPI = true;
                }
            }
        }.startTimer(transferUtility);

        // The listener goes in with the upload, so that an upload that ends at once still reports.
        transferId.set(transferUtility.upload(bucketName, objectKey, new File(filePath), new ObjectMetadata(), CannedAccessControlList.PublicRead, transferListener).getId());
    }

    /**
     * Returns true once the request is queued, not when it succeeds, and GenericCallback later
     * delivers the outcome to callBack together with jobTag. If building or queueing the call
     * throws, callBack.onFailure gets an ErrorResponse with status -2 and the method returns
     * false.
     */
    public boolean getAWSS3TempCredentials(String authToken, String jobTag, CallbackHandler<S3TempCredentialResponse> callBack)
    {
        ApiGeneral apiGeneral = restClient.buildAPIService(ApiGeneral.class, Utility.generateBearerAuth(authToken));
        Log.d(TAG, "getAWSS3TempCredentials ");

        try {
            Call<S3TempCredentialResponse> responseCall = apiGeneral.requestS3TempCredential();

            responseCall.enqueue(new GenericCallback<>(callBack, jobTag));

        } catch (Exception e) {
            e.printStackTrace();

            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setStatus(-2);
            errorResponse.setMessage("Error: " + e.getMessage());

            callBack.onFailure(errorResponse);

            return false;
        }

        return true;
    }

    public interface GetAWSS3TempCredentialsCallback {
        void credentialsReturned(S3TempCredentialResponse s3TempCredentialResponse, String jobTag);
    }

    /**
     * Turns every outcome into an S3TempCredentialResponse: the body on HTTP success, status -1 on
     * a non-success HTTP code, and status -2 on a network failure or a synchronous exception. A
     * null callback just drops the outcome.
     */
    public boolean getAWSS3TempCredentials(String authToken, final String jobTag, final GetAWSS3TempCredentialsCallback callback) {
        ApiGeneral apiGeneral = RestClient.getInstance().buildAPIService(ApiGeneral.class, Utility.generateBearerAuth(authToken));

        Log.d(TAG, "getAWSS3TempCredentials ");

        try {
            Call<S3TempCredentialResponse> responseCall = apiGeneral.requestS3TempCredential();

            responseCall.enqueue(new Callback<S3TempCredentialResponse>() {
                @Override
                public void onResponse(Call<S3TempCredentialResponse> call, Response<S3TempCredentialResponse> response) {
                    S3TempCredentialResponse s3TempCredentialResponse;

                    if(response.isSuccessful())
                        s3TempCredentialResponse = response.body();
                    else {
                        s3TempCredentialResponse = new S3TempCredentialResponse();
                        s3TempCredentialResponse.setStatus(-1);
                        s3TempCredentialResponse.setMessage("Unable to get S3 temporary credentials.");
                    }

                    if (callback != null)
                        callback.credentialsReturned(s3TempCredentialResponse, jobTag);
                }

                @Override
                public void onFailure(Call<S3TempCredentialResponse> call, Throwable t) {
                    Log.e(TAG, "getAWSS3TempCredentials failed: " + t.getMessage());

                    S3TempCredentialResponse s3TempCredentialResponse = new S3TempCredentialResponse();
                    s3TempCredentialResponse.setStatus(-2);
                    s3TempCredentialResponse.setMessage("Error: " + t.getMessage());

                    if (callback != null)
                        callback.credentialsReturned(s3TempCredentialResponse, jobTag);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();

            S3TempCredentialResponse s3TempCredentialResponse = new S3TempCredentialResponse();
            s3TempCredentialResponse.setStatus(-2);
            s3TempCredentialResponse.setMessage("Error: " + e.getMessage());

            if (callback != null)
                callback.credentialsReturned(s3TempCredentialResponse, jobTag);
            return false;
        }

        return true;
    }
}
