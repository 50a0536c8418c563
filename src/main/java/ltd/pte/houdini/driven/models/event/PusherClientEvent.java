package ltd.pte.houdini.driven.models.event;

import com.google.gson.annotations.SerializedName;

/**
 * A chat message as it travels over Pusher in a "client-messaging" event. The sender writes the
 * time of sending as "date".
 */
public class PusherClientEvent {
    private String content;
    private String senderId;
    @SerializedName("date")
    private String createdAt;
    private String type;
    private String tempId;

    public String getContent() {
        return content;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getType() {
        return type;
    }

    public String getTempId() {
        return tempId;
    }
}
