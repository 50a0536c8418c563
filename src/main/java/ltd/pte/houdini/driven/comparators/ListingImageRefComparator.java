/*
 * Orders images by their descriptor text so views come out as front, left, right, rear, interior
 * and then everything else, with images lacking a descriptor last. Matching is a case-insensitive
 * substring search, and each image falls in the first group whose keyword it contains; within one
 * group descriptors are ordered alphabetically after lowercasing.
 */
package ltd.pte.houdini.driven.comparators;

import java.util.Comparator;

import ltd.pte.houdini.driven.models.pojo.ImageRef;

public class ListingImageRefComparator implements Comparator<ImageRef> {

    public static final String TAG = "ListingImageRefComparator";

    @Override
    public int compare(ImageRef o1, ImageRef o2) {

        // Null descriptors go after non-null ones and tie with each other; e.g. (null, "Front")
        // gives 1 and ("Front", null) gives -1.
        if (o1.getImageDescriptor() == null || o2.getImageDescriptor() == null) {
            return o1.getImageDescriptor() == null && o2.getImageDescriptor() == null ? 0 : o1.getImageDescriptor() != null ? -1 : 1;
        }

        // Groups are tested in priority order, so a descriptor naming two keywords lands in the
        // earlier one: "Rear Left" contains "left" and therefore sorts with the left group, ahead
        // of "Right".
        if (o1.getImageDescriptor().toLowerCase().contains("front") &&
                o2.getImageDescriptor().toLowerCase().contains("front")) {
            // Same group: plain lowercase alphabetical order, e.g. "front 1" before "front left".
            return o1.getImageDescriptor().toLowerCase().compareTo(o2.getImageDescriptor().toLowerCase());
        } else if (!o1.getImageDescriptor().toLowerCase().contains("front") && !o2.getImageDescriptor().toLowerCase().contains("front")) {
            // compare left
            if (o1.getImageDescriptor().toLowerCase().contains("left") &&
                    o2.getImageDescriptor().toLowerCase().contains("left")) {
                return o1.getImageDescriptor().toLowerCase().compareTo(o2.getImageDescriptor().toLowerCase());
            } else if (!o1.getImageDescriptor().toLowerCase().contains("left") && !o2.getImageDescriptor().toLowerCase().contains("left")) {
                // compare right
                if (o1.getImageDescriptor().toLowerCase().contains("right") &&
                        o2.getImageDescriptor().toLowerCase().contains("right")) {
                    return o1.getImageDescriptor().toLowerCase().compareTo(o2.getImageDescriptor().toLowerCase());
                } else if (!o1.getImageDescriptor().toLowerCase().contains("right") && !o2.getImageDescriptor().toLowerCase().contains("right")) {
                    // compare rear
                    if (o1.getImageDescriptor().toLowerCase().contains("rear") &&
                            o2.getImageDescriptor().toLowerCase().contains("rear")) {
                        return o1.getImageDescriptor().toLowerCase().compareTo(o2.getImageDescriptor().toLowerCase());
                    } else if (!o1.getImageDescriptor().toLowerCase().contains("rear") && !o2.getImageDescriptor().toLowerCase().contains("rear")) {
                        // compare interior
                        if (o1.getImageDescriptor().toLowerCase().contains("interior") &&
                                o2.getImageDescriptor().toLowerCase().contains("interior")) {
                            return o1.getImageDescriptor().toLowerCase().compareTo(o2.getImageDescriptor().toLowerCase());
                        } else if (!o1.getImageDescriptor().toLowerCase().contains("interior") && !o2.getImageDescriptor().toLowerCase().contains("interior")) {

                            // Neither descriptor names any of the five keywords, so they form a
                            // final group ordered alphabetically, e.g. "dashboard" before
                            // "engine".
                            return o1.getImageDescriptor().toLowerCase().compareTo(o2.getImageDescriptor().toLowerCase());
                        } else {
                            return o1.getImageDescriptor().toLowerCase().contains("interior") ? -1 : 1;
                        }
                    } else {
                        return o1.getImageDescriptor().toLowerCase().contains("rear") ? -1 : 1;
                    }
                } else {
                    return o1.getImageDescriptor().toLowerCase().contains("right") ? -1 : 1;
                }
            } else {
                return o1.getImageDescriptor().toLowerCase().contains("left") ? -1 : 1;
            }
        } else {
            // Exactly one descriptor names front, and that one sorts first; the same -1/1 rule
            // applies at each level below.
            return o1.getImageDescriptor().toLowerCase().contains("front") ? -1 : 1;
        }
    }
}
