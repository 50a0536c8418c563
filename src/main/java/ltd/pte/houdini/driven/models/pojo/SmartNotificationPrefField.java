/*
 * Plain holder for one field of a notification preference: an importance weight, the id of the
 * preference it belongs to, and the fValue, fName and fType strings. It has getters, setters and a
 * toString for logging.
 */
package ltd.pte.houdini.driven.models.pojo;

public class SmartNotificationPrefField {
    /**
     * Defaults to 0 until set.
     */
    private int importance;
    /**
     * Boxed, so it is null until a preference id is assigned.
     */
    private Long notifPrefId;
    private String fValue;
    private String fName;
    private String fType;

    public int getImportance() {
        return importance;
    }

    public void setImportance(int importance) {
        this.importance = importance;
    }

    public Long getNotifPrefId() {
        return notifPrefId;
    }

    public void setNotifPrefId(Long notifPrefId) {
        this.notifPrefId = notifPrefId;
    }

    public String getfValue() {
        return fValue;
    }

    public void setfValue(String fValue) {
        this.fValue = fValue;
    }

    public String getfName() {
        return fName;
    }

    public void setfName(String fName) {
        this.fName = fName;
    }

    public String getfType() {
        return fType;
    }

    public void setfType(String fType) {
        this.fType = fType;
    }

    @Override
    public String toString() {
        return "SmartNotificationPrefField{" +
                "importance=" + importance +
                ", notifPrefId=" + notifPrefId +
                ", fValue='" + fValue + '\'' +
                ", fName='" + fName + '\'' +
                ", fType='" + fType + '\'' +
                '}';
    }
}
