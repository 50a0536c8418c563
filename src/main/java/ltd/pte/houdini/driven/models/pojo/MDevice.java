/*
 * Describes a device to register: its name, a type, a registration id and the owning user id. All
 * are strings set through setters and are not read back here.
 */
package ltd.pte.houdini.driven.models.pojo;

public class MDevice {
    private String name;
    private String dType;
    private String regId;
    private String userId;

    public void setDType(String dType) {
        this.dType = dType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRegId(String regId) {
        this.regId = regId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
