/*
 * One named value attached to a banner, readable through getfName and getfValue.
 */
package ltd.pte.houdini.driven.models.pojo;

public class BannerField {
    private String fName;
    private String fValue;

    public String getfName() {
        return fName;
    }

    public String getfValue() {
        return fValue;
    }
}
