/*
 * Response adding one chat Channel object to the common status and message fields.
 */
package ltd.pte.houdini.driven.models.responses;

import ltd.pte.houdini.driven.models.pojo.Channel;

public class ChatChannelResponse extends BaseResponse {
    private Channel channel;

    public Channel getChannel() {
        return channel;
    }
}
