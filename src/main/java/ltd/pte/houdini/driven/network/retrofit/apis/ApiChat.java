/*
 * Declares chat endpoints for listing channels, reading a channel's logs and opening a chat about
 * a listing.
 */
package ltd.pte.houdini.driven.network.retrofit.apis;

import ltd.pte.houdini.driven.models.pojo.InitChatChannelBody;
import ltd.pte.houdini.driven.models.responses.ChatChannelResponse;
import ltd.pte.houdini.driven.models.responses.ChatChannelsResponse;
import ltd.pte.houdini.driven.models.responses.ChatLogResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiChat {
    @GET("api/chat/channels")
    Call<ChatChannelsResponse> getChatChannels();

    /**
     * encoded = true keeps %5B%5D as written, so the server sees channels[] rather than the
     * double-encoded %255B%255D.
     */
    @GET("api/chat/logs")
    Call<ChatLogResponse> getChatLogs(
            @Query(value = "channels%5B%5D", encoded = true) long channelId);

    @POST("api/chat/initListingChat")
    Call<ChatChannelResponse> initListingChatChannel(
            @Body InitChatChannelBody initChatChannelBody);

}
