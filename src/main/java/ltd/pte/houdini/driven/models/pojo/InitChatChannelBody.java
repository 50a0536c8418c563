/*
 * Holds a listing id and a user id as strings, stored in snake_case fields but exposed through
 * camelCase accessors.
 */
package ltd.pte.houdini.driven.models.pojo;

public class InitChatChannelBody {
    private String listing_id, user_id;

    public InitChatChannelBody() {
    }

    public String getListingId() {
        return listing_id;
    }

    public void setListingId(String listing_id) {
        this.listing_id = listing_id;
    }

    public String getUserId() {
        return user_id;
    }

    public void setUserId(String user_id) {
        this.user_id = user_id;
    }
}
