/*
 * Holds one activity-log entry and, when relation data is present, fills the user and listing
 * placeholders in its content with real names before returning it.
 */
package ltd.pte.houdini.driven.models.pojo;

public class ActivityLog {
    private String id;
    private Relation relations;
    private String createdAt;
    private String userId;
    private String content;
    private String logType;

    public Relation getRelations() {
        return relations;
    }

    public void setRelations(Relation relations) {
        this.relations = relations;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLogType() {
        return logType;
    }

    public void setLogType(String logType) {
        this.logType = logType;
    }

    /**
     * Placeholders are replaced only when relations is set; otherwise content comes back
     * unchanged, tokens included. When relations is set, content must be non-null, since replace
     * is called on it.
     */
    public String getContent() {
        if (relations != null) {
            String string = content;
            Relation.User relationUser = relations.getUser();
            Relation.Listing relationListing = relations.getListing();

            if (relationUser != null) {
                String fName = relationUser.getFirstName();
                String lName = relationUser.getLastName();
                if (fName == null) {
                    fName = "";
                }
                if (lName == null) {
                    lName = "";
                }

                // Null name parts are turned into empty strings so the join never shows "null",
                // and trim drops the stray space: first name "A" with no last name gives "A " and
                // then "A". If both parts are missing, the token becomes empty.
                String userString = fName+" "+lName;

                // The user token is replaced first, so a "_listing" inside a user's name is later
                // replaced by the listing title as well.
                string = string.replace("_user", userString.trim());
            } else {
                string = string.replace("_user", "User");
            }

            if (relationListing != null) {
                String title = relationListing.getTitle();
                if (title == null) {
                    title = "Listing";
                }
                // Every occurrence of the token is replaced; a null title falls back to "Listing",
                // which is also the text used when there is no listing relation.
                string = string.replace("_listing", title.trim());
            } else {
                string = string.replace("_listing", "Listing");
            }

            return string;
        } else {
            return content;
        }
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public String toString() {
        return "ActivityLog{" +
                "id='" + id + '\'' +
                ", relations=" + relations +
                ", createdAt='" + createdAt + '\'' +
                ", userId='" + userId + '\'' +
                ", content='" + content + '\'' +
                ", logType='" + logType + '\'' +
                '}';
    }
}
