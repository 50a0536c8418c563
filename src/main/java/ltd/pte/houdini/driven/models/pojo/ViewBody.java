/*
 * Plain body of three strings: the viewer's device id, a view type and a referenced id. It has
 * getters, setters and a toString that quotes each value, so a null field prints as 'null'. Every
 * field is null until set.
 */
package ltd.pte.houdini.driven.models.pojo;

public class ViewBody {
    private String viewerDeviceId;
    private String viewType;
    private String viewRefId;

    public String getViewerDeviceId() {
        return viewerDeviceId;
    }

    public void setViewerDeviceId(String viewerDeviceId) {
        this.viewerDeviceId = viewerDeviceId;
    }

    public String getViewType() {
        return viewType;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

    public String getViewRefId() {
        return viewRefId;
    }

    public void setViewRefId(String viewRefId) {
        this.viewRefId = viewRefId;
    }

    @Override
    public String toString() {
        return "ViewBody{" +
                "viewerDeviceId='" + viewerDeviceId + '\'' +
                ", viewType='" + viewType + '\'' +
                ", viewRefId='" + viewRefId + '\'' +
                '}';
    }
}
