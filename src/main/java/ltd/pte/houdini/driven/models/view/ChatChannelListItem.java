/*
 * Flattens a chat Channel into a chat-list row seen from the logged-in user's side. The Channel
 * constructor handles "listing" and "loan" channel types. It works out whether the login user is
 * the listing owner or the lender, then shows the other party's name and photo. The last message
 * is prefixed with its sender, written as "You" when that is the login user. Any other channel
 * type leaves every field at its default.
 */
package ltd.pte.houdini.driven.models.view;

import ltd.pte.houdini.driven.MApplication;
import ltd.pte.houdini.driven.models.pojo.Channel;

import org.apache.commons.lang.StringEscapeUtils;

public class ChatChannelListItem {
    private String profileImageURL;
    private String listingImageURL;
    /**
     * Channel id, copied from the Channel.
     */
    private long id;
    private long listingId;
    private String name;
    private String message;
    private String subject;
    private String displayTime;
    private String chatChannelName;

    /**
     * Empty instance, to be filled through the setters.
     */
    public ChatChannelListItem() {

    }

    /**
     * Built from ready values; subject, listing image, ids and channel name stay unset.
     */
    public ChatChannelListItem(String profileImageURL, String name, String message, String displayTime) {
        this.profileImageURL = profileImageURL;
        this.name = name;
        this.message = message;
        this.displayTime = displayTime;
    }

    public ChatChannelListItem(Channel chatChannel) {

        // The type is compared ignoring case, so "Listing" and "LISTING" also take this branch.
        if(chatChannel.getChnType().equalsIgnoreCase("listing")) {

            // The listing user id is turned into a decimal string, because the login user id it is
            // compared with is a string.
            boolean loginUserIsListingUser = String.valueOf((long)chatChannel.getListingUserId()).equals(MApplication.getLoginUserId());
            String userName = chatChannel.getUserName();
            String listingUserName = chatChannel.getListingUserName();
            String userProfileImgURL = chatChannel.getUserProfileImageURL();
            String listingUserProfileImgURL = chatChannel.getListingUserProfileImageURL();

            // The login user's own name, used only to detect their own last message.
            String loginUserName = loginUserIsListingUser ? listingUserName : userName;
            String lastChatUserName;
            // A null sender becomes empty, so the equals check below still works and the prefix
            // reads " : text".
            if (chatChannel.getLastChatUserName() == null)
                lastChatUserName = "";
            else
                lastChatUserName = chatChannel.getLastChatUserName();

            if (lastChatUserName.equals(loginUserName))
                lastChatUserName = "You";

            // Picks the counterpart: when the login user owns the listing, the other user's photo
            // and name are shown; otherwise the listing owner's are shown.
            String profileImgURL = loginUserIsListingUser ? userProfileImgURL : listingUserProfileImgURL;
            String name = loginUserIsListingUser ? userName : listingUserName;

            displayTime = chatChannel.getLastChatMsgDate();
            // A message that begins with the fixed URL prefix is treated as an uploaded image and
            // shown as "<Image>". For example, last sender "You" and text "hi" give "You : hi".
            String message = (chatChannel.getLastChatMsg().startsWith("https://s3-ap-southeast") ? lastChatUserName + " : <Image>" : lastChatUserName + " : " + chatChannel.getLastChatMsg());
            // Undoes Java-style escapes, so a stored backslash-n becomes a real newline.
            this.message = StringEscapeUtils.unescapeJava(message);
            this.listingImageURL = chatChannel.getListingImageURL();
            this.subject = chatChannel.getListingTitle();

            this.profileImageURL = profileImgURL;
            this.name = name;
            this.id = chatChannel.getId();
            this.listingId = chatChannel.getListingId();
            this.chatChannelName = chatChannel.getName();
        }
        else if(chatChannel.getChnType().equalsIgnoreCase("loan")) {
            // Same perspective test as the listing branch, made against the lender id.
            boolean loginUserIsLender = String.valueOf(chatChannel.getLenderId()).equals(MApplication.getLoginUserId());
            // The lender label is "name from company", with each part empty when null; when both
            // are null it is " from ".
            String lenderName = (chatChannel.getLenderUserName() == null ? "" : chatChannel.getLenderUserName()) + " from " + (chatChannel.getLenderCompanyName() == null ? "" : chatChannel.getLenderCompanyName());
            String userName = chatChannel.getUserName();
            String loginUserName = loginUserIsLender ? lenderName : userName;

            String lastChatUserName;
            if (chatChannel.getLastChatUserName() == null)
                lastChatUserName = "";
            else
                lastChatUserName = chatChannel.getLastChatUserName();

            // For a lender, loginUserName is the combined label, so the last sender shows as "You"
            // only when it equals that full label.
            if (lastChatUserName.equals(loginUserName))
                lastChatUserName = "You";

            // A lender sees the borrowing user's photo and name; the user sees the lender's photo
            // and combined label.
            String profileImgURL = loginUserIsLender ? chatChannel.getUserProfileImageURL() : chatChannel.getLenderProfileImageURL();
            String name = loginUserIsLender ? userName: lenderName;

            displayTime = chatChannel.getLastChatMsgDate();
            String message = (chatChannel.getLastChatMsg().startsWith("https://s3-ap-southeast") ? lastChatUserName + " : <Image>" : lastChatUserName + " : " + chatChannel.getLastChatMsg());
            this.message = StringEscapeUtils.unescapeJava(message);
            this.listingImageURL = chatChannel.getListingImageURL();
            this.subject = chatChannel.getListingTitle();

            this.profileImageURL = profileImgURL;
            this.name = name;
            this.id = chatChannel.getId();
            this.listingId = chatChannel.getListingId();
            this.chatChannelName = chatChannel.getName();
        }
    }

    public String getListingImageURL() {
        return listingImageURL;
    }

    public void setListingImageURL(String listingImageURL) {
        this.listingImageURL = listingImageURL;
    }

    public String getProfileImageURL() {
        return profileImageURL;
    }

    public void setProfileImageURL(String profileImageURL) {
        this.profileImageURL = profileImageURL;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDisplayTime() {
        return displayTime;
    }

    public void setDisplayTime(String displayTime) {
        this.displayTime = displayTime;
    }

    public String getChatChannelName() {
        return chatChannelName;
    }

    public void setChatChannelName(String chatChannelName) {
        this.chatChannelName = chatChannelName;
    }

    public long getListingId() {
        return listingId;
    }

    public void setListingId(long listingId) {
        this.listingId = listingId;
    }

    @Override
    public String toString() {
        return "ChatChannelListItem{" +
                "profileImageURL='" + profileImageURL + '\'' +
                ", id=" + id +
                ", name='" + name + '\'' +
                ", subject='" + subject + '\'' +
                ", message='" + message + '\'' +
                ", listingImageURL='" + listingImageURL + '\'' +
                ", displayTime='" + displayTime + '\'' +
                ", chatChannelName='" + chatChannelName + '\'' +
                ", listingId=" + listingId +
                '}';
    }
}
