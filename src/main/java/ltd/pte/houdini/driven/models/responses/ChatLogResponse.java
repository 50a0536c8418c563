/*
 * Response holding an array of chat logs. The array is stored in the field logs but read and
 * written through getChatLogs and setChatLogs, and toString prints each log and then the parent's
 * text.
 */
package ltd.pte.houdini.driven.models.responses;

import java.util.Arrays;

import ltd.pte.houdini.driven.models.pojo.ChatLog;

public class ChatLogResponse extends BaseResponse {

    private ChatLog[] logs;

    public ChatLog[] getChatLogs() {
        return logs;
    }

    public void setChatLogs(ChatLog[] searches) {
        this.logs = searches;
    }

    @Override
    public String toString() {
        return "ChatLogResponse{" +
                "chatLogs=" + Arrays.toString(logs) +
                "parent=" + super.toString() + "}";
    }
}
