/*
 * Holds one activity-log row's text, time and type, and derives listing and user image URLs from
 * an attached Relation. getListingImageURL matches the listing's images against a preferred list
 * of descriptors. getUserImageURL reads the related user's profile image. Either getter returns
 * null when any link in that chain is missing.
 */
package ltd.pte.houdini.driven.models.view;

import io.reactivex.annotations.Nullable;

import ltd.pte.houdini.driven.misc.ConstantsCommon;
import ltd.pte.houdini.driven.models.pojo.Relation;

public class ActivityLogListItem {
    private String activityLogType;

    private String description;
    private String displayTime;

    /**
     * Optional; when null, both image getters return null.
     */
    private Relation relations;

    public ActivityLogListItem(){

    }

    public ActivityLogListItem(String description, String displayTime) {
        this.description = description;
        this.displayTime = displayTime;
    }

    public String getActivityType() {
        return activityLogType;
    }

    public void setActivityType(String activityLogType) {
        this.activityLogType = activityLogType;
    }

    @Nullable
    public String getListingImageURL() {
        // The outer loop runs over descriptors, so the order of
        // LISTINGS_STANDARD_IMAGES_DESCRIPTORS sets priority. For images [interior, front] with
        // front listed first, the front image is returned even though interior comes first in the
        // array.
        if(relations != null && relations.getListing() != null && relations.getListing().getImages() != null) {
            Relation.Listing.ImageRef[] imageRefs = relations.getListing().getImages();
            for(String desc: ConstantsCommon.LISTINGS_STANDARD_IMAGES_DESCRIPTORS) {
                for(Relation.Listing.ImageRef imageRef: imageRefs) {
                    if(imageRef.getImageDescriptor().equals(desc)) {
                        return imageRef.getImageUrl();
                    }
                }
            }
        }
        // Also reached when no image matches any descriptor.
        return null;
    }

    @Nullable
    public String getUserImageURL() {
        return relations != null && relations.getUser() != null ? relations.getUser().getProfileImageUrl() : null;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDisplayTime() {
        return displayTime;
    }

    public void setDisplayTime(String displayTime) {
        this.displayTime = displayTime;
    }

    @Override
    public String toString() {
        // relations is left out of the text.
        return "ActivityLogListItem{" +
                "activityLogType=" + activityLogType +
                ", description='" + description + '\'' +
                ", displayTime='" + displayTime + '\'' +
                '}';
    }

    public Relation getRelations() {
        return relations;
    }

    public void setRelations(Relation relations) {
        this.relations = relations;
    }
}
