/*
 * View model for one banner: an image URL, a title, an array of BannerField rows, and a refType
 * and refId pair kept as plain strings. All five fields are simple get/set pairs with no checks,
 * so a null or empty value is stored just as it is given.
 */
package ltd.pte.houdini.driven.models.view;

import ltd.pte.houdini.driven.models.pojo.BannerField;

public class BannerItem {
    private String refType;
    private String refId;
    private String imageURL;
    private String title;
    private BannerField[] fields;

    public String getRefType() {
        return refType;
    }

    public void setRefType(String refType) {
        this.refType = refType;
    }

    public String getRefId() {
        return refId;
    }

    public void setRefId(String refId) {
        this.refId = refId;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public BannerField[] getFields() {
        return fields;
    }

    public void setFields(BannerField[] fields) {
        this.fields = fields;
    }
}
