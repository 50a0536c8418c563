/*
 * Response reporting which Realm operation was performed and on which object type, with the
 * operation coded by the ACTION constants below.
 */
package ltd.pte.houdini.driven.models.responses;

public class RealmResponse extends BaseResponse {
    public static final int ACTION_UNKNOWN = 0;
    public static final int ACTION_CREATE = 1;
    public static final int ACTION_UPDATE = 2;
    public static final int ACTION_READ = 3;
    public static final int ACTION_DELETE = 4;


    /**
     * Holds one of the ACTION_ values; as an int field it defaults to 0, which is ACTION_UNKNOWN,
     * until set.
     */
    private int action; //0 N/A, 1 create, 2 update, 3 read, 4 delete
    private String objectType;

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public String getObjectType() {
        return objectType;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }
}
