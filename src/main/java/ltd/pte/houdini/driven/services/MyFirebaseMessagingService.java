/*
 * Handles Firebase pushes in two ways. A new token is saved in MApplication and, only while a user
 * is logged in, sent to the server together with that user's JWT and id, the platform name and the
 * device model. Each incoming message becomes one notification on a single channel, which
 * initChannel must create before anything can show on Android 8 and later. The message's data map
 * supplies the title and text, and its refType and refId, which MApplication.getNavigationIntent
 * turns into the screen that a tap opens.
 */
package ltd.pte.houdini.driven.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import ltd.pte.houdini.driven.MApplication;
import ltd.pte.houdini.driven.R;
import ltd.pte.houdini.driven.handlers.CallbackHandler;
import ltd.pte.houdini.driven.handlers.LoginHandler;
import ltd.pte.houdini.driven.models.responses.BaseResponse;
import ltd.pte.houdini.driven.models.responses.ErrorResponse;

/**
 * Receives push messages: registers the device token with the server and shows each message as a
 * notification that opens the screen its refType / refId name.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    public static final String TAG = "MyFirebaseMsgService";
    private static final String CHANNEL_ID = "driven_notifications";

    /**
     * Creates the one channel that onMessageReceived posts to, at default importance. Creating the
     * same id again does not make a second channel.
     */
    public static void initChannel(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Driven", NotificationManager.IMPORTANCE_DEFAULT));
    }

    /** Registers this device's token for the logged-in user. */
    public static void register(String token) {
        // The result is ignored either way: both callbacks are empty, so a failed registration is
        // neither reported nor retried here.
        LoginHandler.getInstance().setPushNotifID(token, MApplication.getLoginUserJWT(), "android",
                MApplication.getLoginUserId(), android.os.Build.MODEL, TAG, new CallbackHandler<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse responseBase, ErrorResponse errorResponse) {
                    }

                    @Override
                    public void onFailure(ErrorResponse errorResponse) {
                    }
                });
    }

    @Override
    public void onNewToken(String token) {
        // The token is stored even when no one is logged in; only the registration below depends
        // on the login.
        MApplication.setFirebaseToken(token);
        if (MApplication.isLoggedIn()) {
            register(token);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        String refType = data.get("refType");
        // With no refType there is no intent, so the notification opens nothing when tapped. A
        // null refId is passed on as is, and a null result from getNavigationIntent is handled the
        // same way as a missing refType.
        Intent intent = refType == null ? null : MApplication.getNavigationIntent(refType, data.get("refId"));
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_common_wheely)
                .setContentTitle(data.get("title"))
                .setContentText(data.get("body"))
                .setAutoCancel(true);
        // The current time in milliseconds, cut to int, serves as both the notification id and the
        // PendingIntent request code. Messages posted in different milliseconds therefore neither
        // replace each other nor share an intent. Two posted in the same millisecond would share
        // both, which is why the push test pauses between messages.
        int id = (int) System.currentTimeMillis();
        if (intent != null) {
            // A PendingIntent activity is launched from outside any activity, which requires this
            // flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // FLAG_UPDATE_CURRENT would overwrite the extras of a PendingIntent with the same
            // request code. Because each message has its own code, one push's target never
            // overwrites another's. FLAG_IMMUTABLE keeps the wrapped intent fixed after creation.
            builder.setContentIntent(PendingIntent.getActivity(this, id, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(id, builder.build());
    }
}
