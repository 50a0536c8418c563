/*
 * Turns a chat message, either a live PusherClientEvent or a stored ChatLog, into a chat row with
 * a view type, unescaped content and a parsed time. Both constructors choose one of four message
 * types from the message kind and whether the sender is the login user. They then parse the
 * creation time as UTC into a Date and a 12-hour clock label.
 */
package ltd.pte.houdini.driven.models.view;

import android.graphics.Bitmap;
import android.util.Log;

import java.text.ParseException;
import java.util.Date;
import java.util.TimeZone;

import ltd.pte.houdini.driven.MApplication;
import ltd.pte.houdini.driven.misc.Utility;
import ltd.pte.houdini.driven.models.event.PusherClientEvent;
import ltd.pte.houdini.driven.models.pojo.ChatLog;

import org.apache.commons.lang.StringEscapeUtils;

public class ChatLogListItem {
    /**
     * Row view types; the constructors here never set the date header type.
     */
    public static final int CHAT_MESSAGE_TYPE_DATE_HEADER = 0;
    public static final int CHAT_MESSAGE_TYPE_SELF_TEXT = 1;
    public static final int CHAT_MESSAGE_TYPE_OTHER_TEXT = 2;
    public static final int CHAT_MESSAGE_TYPE_SELF_IMAGE = 3;
    public static final int CHAT_MESSAGE_TYPE_OTHER_IMAGE = 4;


    // image or string is used depending on the type

    private String id;
    /**
     * Neither constructor sets this, so it stays 0 unless setUserId is called.
     */
    private long userId;
    private String content;
    /**
     * Stays null after construction, as does imageUrl.
     */
    private Bitmap image;
    private String imageUrl;
    private int type;
    private Date date;
    private String time;

    public ChatLogListItem() {

    }

    public ChatLogListItem(PusherClientEvent pusherClientEvent) {
        // Live events carry a temporary id rather than a stored one.
        setId(pusherClientEvent.getTempId());
        // Goes through setContent, so the text is stored unescaped.
        setContent(pusherClientEvent.getContent());



        // Only the kind "message" counts as text; every other kind becomes an image row.
        if(pusherClientEvent.getType().equals("message")) {
            // The sender id is compared as a string with the login user id; any mismatch makes the
            // row the other party's.
            if(! pusherClientEvent.getSenderId().equals(MApplication.getLoginUserId())) {
                setType(CHAT_MESSAGE_TYPE_OTHER_TEXT);
            }
            else {
                setType(CHAT_MESSAGE_TYPE_SELF_TEXT);
            }
        }
        else {
            if(! pusherClientEvent.getSenderId().equals(MApplication.getLoginUserId())) {
                setType(CHAT_MESSAGE_TYPE_OTHER_IMAGE);
            }
            else {
                setType(CHAT_MESSAGE_TYPE_SELF_IMAGE);
            }
        }

        try {
            // The timestamp is read as UTC; time then gets a 12-hour hour and minutes with an
            // AM/PM marker.
            Date date = Utility.parseDateString(pusherClientEvent.getCreatedAt(), "yyyy-MM-dd HH:mm:ss", TimeZone.getTimeZone("Etc/UTC"));
            setDate(date);
            setTime(Utility.parseDate(date, "hh:mm aa"));
        }
        catch ( ParseException pe) {
            Log.e("ChatLogListItem", pe.getMessage());
        }
    }

    public ChatLogListItem(ChatLog chatLog) {
        // The numeric log id is stored as its decimal string, so both sources share a String id.
        setId(Integer.toString(chatLog.getId()));
        setContent(chatLog.getData());



        if(chatLog.getLogType().equals("message")) {
            // The log user id is turned into a string for the same comparison used for live
            // events.
            if(! Integer.toString(chatLog.getUserId()).equals(MApplication.getLoginUserId())) {
                setType(CHAT_MESSAGE_TYPE_OTHER_TEXT);
            }
            else {
                setType(CHAT_MESSAGE_TYPE_SELF_TEXT);
            }
        }
        else {
            if(! Integer.toString(chatLog.getUserId()).equals(MApplication.getLoginUserId())) {
                setType(CHAT_MESSAGE_TYPE_OTHER_IMAGE);
            }
            else {
                setType(CHAT_MESSAGE_TYPE_SELF_IMAGE);
            }
        }

        try {
            Date date = Utility.parseDateString(chatLog.getCreatedAt(), "yyyy-MM-dd HH:mm:ss", TimeZone.getTimeZone("Etc/UTC"));
            setDate(date);
            setTime(Utility.parseDate(date, "hh:mm aa"));
        }
        catch ( ParseException pe) {
            Log.e("ChatLogListItem", pe.getMessage());
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    /**
     * Always unescapes its argument.
     */
    public void setContent(String content) {
        this.content = StringEscapeUtils.unescapeJava(content);
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public String toString() {
        return "ChatLogListItem{" +
                "id='" + id + '\'' +
                ", userId=" + userId +
                ", content='" + content + '\'' +
                ", image=" + image +
                ", imageUrl='" + imageUrl + '\'' +
                ", type=" + type +
                ", date='" + date + '\'' +
                ", time='" + time + '\'' +
                '}';
    }
}
