/*
 * Server reply that adds an array of chat channels to the base status and message.
 */
package ltd.pte.houdini.driven.models.responses;

import ltd.pte.houdini.driven.models.pojo.Channel;

public class ChatChannelsResponse extends BaseResponse {
    private Channel[] channels;

    public Channel[] getChannels() {
        return channels;
    }
}
