/*
 * Fetches the message log of one chat channel. It uses the logged-in user's JWT from MApplication
 * as a bearer header and delivers the result through GenericCallback with the caller's tag. An
 * exception while creating or queuing the call reaches onFailure with status -2, and the method
 * then returns false.
 */
package ltd.pte.houdini.driven.handlers;

import ltd.pte.houdini.driven.MApplication;
import ltd.pte.houdini.driven.misc.Utility;
import ltd.pte.houdini.driven.models.responses.ChatLogResponse;
import ltd.pte.houdini.driven.models.responses.ErrorResponse;
import ltd.pte.houdini.driven.network.retrofit.RestClient;
import ltd.pte.houdini.driven.network.retrofit.apis.ApiChat;

import retrofit2.Call;

public class ChatLogsHandler {
    public static final String TAG = "ChatLogsHandler";
    private static RestClient restClient = RestClient.getInstance();

    public static ChatLogsHandler onlyOne;
    public static ChatLogsHandler getInstance()
    {
        if (onlyOne == null)
        {
            onlyOne = new ChatLogsHandler();
        }
        return onlyOne;
    }

    /**
     * chatChannelID is a primitive long, so unlike the boxed ids in other handlers it cannot be
     * null; the tag comes before the handler.
     */
    public boolean getChatLogs(long chatChannelID, String tag ,final CallbackHandler<ChatLogResponse> callbackHandler)
    {
        String jwt = MApplication.getLoginUserJWT();
        ApiChat apiChat = restClient.buildAPIService(ApiChat.class, Utility.generateBearerAuth(jwt));
        try
        {
            Call<ChatLogResponse> chatLogsResponse = apiChat.getChatLogs(chatChannelID);
            chatLogsResponse.enqueue(new GenericCallback<ChatLogResponse>(callbackHandler, tag));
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
