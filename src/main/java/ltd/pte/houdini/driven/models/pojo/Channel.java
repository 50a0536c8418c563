/*
 * Holds one chat channel record tied to a listing: its own IDs, type and timestamps, plus display
 * copies of the listing owner, the chatting user, the listing, the latest message and an optional
 * lender. Timestamps are kept as the strings that were set; nothing here parses them.
 */
package ltd.pte.houdini.driven.models.pojo;

public class Channel {

    /**
     * Stored as a long, while setId is overloaded for int and long; an int argument widens without
     * any loss.
     */
    private long id;

    private long listingId;

    private String name;

    /**
     * Channel type is a plain string; no fixed set of values is checked here.
     */
    private String chnType;

    private String updatedAt;

    private String createdAt;

    // listing owner details
    private int listingUserId;
    /**
     * The owner's display name and image URL go with listingUserId just above and are stored as
     * given.
     */
    private String listingUserName;
    private String listingUserProfileImageURL;

    // chat user details
    private int userId;
    private String userName;
    private String userProfileImageURL;

    /**
     * Title and image URL are display copies; the listing itself is identified by listingId.
     */
    private String listingTitle;
    private String listingImageURL;

    /**
     * Summary of the newest message, namely its text, sender name and date string, each null until
     * set.
     */
    private String lastChatMsg;
    private String lastChatUserName;
    private String lastChatMsgDate;

    /**
     * The lender ID is a boxed Long, unlike the int user IDs, so a channel with no lender holds
     * null here.
     */
    private Long lenderId;
    private String lenderProfileImageURL;
    private String lenderUserName;
    private String lenderCompanyName;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public long getListingId() {
        return listingId;
    }

    /**
     * Takes an int and widens it into the long field; a long argument resolves to the overload
     * further down instead.
     */
    public void setListingId(int listingId) {
        this.listingId = listingId;
    }

    public String getChnType() {
        return chnType;
    }

    public void setChnType(String chnType) {
        this.chnType = chnType;
    }

    public long getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * User IDs are int, so they cannot exceed Integer.MAX_VALUE, unlike the long channel and
     * listing IDs.
     */
    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getListingUserId() {
        return listingUserId;
    }

    public void setListingUserId(int listingUserId) {
        this.listingUserId = listingUserId;
    }

    public String getListingUserName() {
        return listingUserName;
    }

    public void setListingUserName(String listingUserName) {
        this.listingUserName = listingUserName;
    }

    public String getListingUserProfileImageURL() {
        return listingUserProfileImageURL;
    }

    public void setListingUserProfileImageURL(String listingUserProfileImageURL) {
        this.listingUserProfileImageURL = listingUserProfileImageURL;
    }

    public String getUserProfileImageURL() {
        return userProfileImageURL;
    }

    public void setUserProfileImageURL(String userProfileImageURL) {
        this.userProfileImageURL = userProfileImageURL;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getListingTitle() {
        return listingTitle;
    }

    public void setListingTitle(String listingTitle) {
        this.listingTitle = listingTitle;
    }

    public String getListingImageURL() {
        return listingImageURL;
    }

    public void setListingImageURL(String listingImageURL) {
        this.listingImageURL = listingImageURL;
    }

    public String getLastChatMsg() {
        return lastChatMsg;
    }

    public void setLastChatMsg(String lastChatMsg) {
        this.lastChatMsg = lastChatMsg;
    }

    public String getLastChatUserName() {
        return lastChatUserName;
    }

    public void setLastChatUserName(String lastChatUserName) {
        this.lastChatUserName = lastChatUserName;
    }

    public String getLastChatMsgDate() {
        return lastChatMsgDate;
    }

    public void setLastChatMsgDate(String lastChatMsgDate) {
        this.lastChatMsgDate = lastChatMsgDate;
    }

    /**
     * long overload of setId: an int argument chooses the int version and a long chooses this one,
     * and both store the same value.
     */
    public void setId(long id) {
        this.id = id;
    }

    public void setListingId(long listingId) {
        this.listingId = listingId;
    }

    /**
     * Returns null when no lender is set, so unboxing the result without a check throws.
     */
    public Long getLenderId() {
        return lenderId;
    }

    public void setLenderId(Long lenderId) {
        this.lenderId = lenderId;
    }

    public String getLenderProfileImageURL() {
        return lenderProfileImageURL;
    }

    public void setLenderProfileImageURL(String lenderProfileImageURL) {
        this.lenderProfileImageURL = lenderProfileImageURL;
    }

    public String getLenderUserName() {
        return lenderUserName;
    }

    public void setLenderUserName(String lenderUserName) {
        this.lenderUserName = lenderUserName;
    }

    public String getLenderCompanyName() {
        return lenderCompanyName;
    }

    public void setLenderCompanyName(String lenderCompanyName) {
        this.lenderCompanyName = lenderCompanyName;
    }

    /**
     * Lists every field and quotes the strings; a null string appears quoted, for example
     * name='null'.
     */
    @Override
    public String toString() {
        return "Channel{" +
                "id=" + id +
                ", listingId=" + listingId +
                ", name='" + name + '\'' +
                ", chnType='" + chnType + '\'' +
                ", updatedAt='" + updatedAt + '\'' +
                ", createdAt='" + createdAt + '\'' +
                ", listingUserId=" + listingUserId +
                ", listingUserName='" + listingUserName + '\'' +
                ", listingUserProfileImageURL='" + listingUserProfileImageURL + '\'' +
                ", userId=" + userId +
                ", userName='" + userName + '\'' +
                ", userProfileImageURL='" + userProfileImageURL + '\'' +
                ", listingTitle='" + listingTitle + '\'' +
                ", listingImageURL='" + listingImageURL + '\'' +
                ", lastChatMsg='" + lastChatMsg + '\'' +
                ", lastChatUserName='" + lastChatUserName + '\'' +
                ", lastChatMsgDate='" + lastChatMsgDate + '\'' +
                ", lenderId=" + lenderId +
                ", lenderProfileImageURL='" + lenderProfileImageURL + '\'' +
                ", lenderUserName='" + lenderUserName + '\'' +
                ", lenderCompanyName='" + lenderCompanyName + '\'' +
                '}';
    }
}
