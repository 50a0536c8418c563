/*
 * One logged chat event: its type, a raw data string, the user who caused it, its creation time
 * and its channel. chatChannelId is a long, while id and userId are ints.
 */
package ltd.pte.houdini.driven.models.pojo;

public class ChatLog {
    private int id;
    private String data;
    private String logType;
    private int userId;
    private String createdAt;
    private long chatChannelId;

    public int getId() {
        return id;
    }

    public String getData() {
        return data;
    }

    public String getLogType() {
        return logType;
    }

    public int getUserId() {
        return userId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public long getChatChannelId() {
        return chatChannelId;
    }
}
