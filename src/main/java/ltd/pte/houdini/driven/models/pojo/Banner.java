/*
 * One banner from the server: what it points to (refType and refId), its images, and extra named
 * fields. compareTo ranks banners by order, lowest first, so sorting an array of them puts them in
 * display order.
 */
package ltd.pte.houdini.driven.models.pojo;

public class Banner implements Comparable<Banner> {
    private String refType;
    private String refId;
    private ImageRef[] imageRefs;
    private BannerField[] fields;
    private int order;

    /**
     * Banners show in ascending order.
     */
    @Override
    public int compareTo(Banner other) {
        return Integer.compare(order, other.order);
    }

    public String getRefType() {
        return refType;
    }

    public String getRefId() {
        return refId;
    }

    public ImageRef[] getImageRefs() {
        return imageRefs;
    }

    public BannerField[] getFields() {
        return fields;
    }
}
