/*
 * Opens a chat channel for a listing and fetches chat channels. Both methods read the logged-in
 * user's JWT from MApplication at call time and build an ApiChat service with a bearer header from
 * the shared RestClient. Each then enqueues the call with GenericCallback holding the handler and
 * tag. If creating or queuing the call throws, onFailure gets status -2 with the exception
 * message, and the method returns false.
 */
package ltd.pte.houdini.driven.handlers;

import ltd.pte.houdini.driven.MApplication;
import ltd.pte.houdini.driven.misc.Utility;
import ltd.pte.houdini.driven.models.pojo.InitChatChannelBody;
import ltd.pte.houdini.driven.models.responses.ChatChannelResponse;
import ltd.pte.houdini.driven.models.responses.ChatChannelsResponse;
import ltd.pte.houdini.driven.models.responses.ErrorResponse;
import ltd.pte.houdini.driven.network.retrofit.RestClient;
import ltd.pte.houdini.driven.network.retrofit.apis.ApiChat;

import retrofit2.Call;

public class ChatChannelsHandler {
    public static final String TAG = "ChatChannelsHandler";

    public static ChatChannelsHandler onlyOne;
    private static RestClient restClient = RestClient.getInstance();

    public static ChatChannelsHandler getInstance()
    {
        if (onlyOne == null)
        {
            onlyOne = new ChatChannelsHandler();
        }
        return onlyOne;
    }


    /**
     * Takes the body first and the tag second, unlike the handlers that put the tag first; the
     * body is sent unchanged.
     */
    public boolean initListingChatChannel(InitChatChannelBody initChatChannelBody, String tag, final CallbackHandler<ChatChannelResponse> callbackHandler)
    {
        // The token is read on each call, so a login or sign-out between calls changes which
        // account the request acts for.
        String jwt = MApplication.getLoginUserJWT();
        // Service building stays outside the try, so an exception there reaches the caller rather
        // than onFailure.
        ApiChat apiChat = restClient.buildAPIService(ApiChat.class, Utility.generateBearerAuth(jwt));
        try
        {
            Call<ChatChannelResponse> chatChannelResponseCall = apiChat.initListingChatChannel(initChatChannelBody);
            chatChannelResponseCall.enqueue(new GenericCallback<ChatChannelResponse>(callbackHandler, tag));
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
     * Takes no input beyond the tag and handler; which channels come back depends only on the
     * stored login token.
     */
    public boolean getChatChannels(final String tag, final CallbackHandler<ChatChannelsResponse> callbackHandler)
    {
        String jwt = MApplication.getLoginUserJWT();
        ApiChat apiChat = restClient.buildAPIService(ApiChat.class, Utility.generateBearerAuth(jwt));
        try
        {
            Call<ChatChannelsResponse> chatChannelsResponseCall = apiChat.getChatChannels();
            chatChannelsResponseCall.enqueue(new GenericCallback<ChatChannelsResponse>(callbackHandler, tag));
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
