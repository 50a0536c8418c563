/*
 * Lists the owner ID types, each tied to a fixed position in a string-array resource, and turns a
 * server-side type name into the matching display label.
 */
package ltd.pte.houdini.driven.models;

import ltd.pte.houdini.driven.MApplication;
import ltd.pte.houdini.driven.R;

public enum LtaOwnerIdType {
    SINGAPORE_NRIC(0),
    COMPANY(1),
    LIMITED_LIABILITY_PARTNERSHIP(2),
    LIMITED_PARTNERSHIP(3),
    BUSINESS(4),
    CLUB(5),
    MALAYSIA_NRIC(6),
    FOREIGN_COMPANY(7),
    FOREIGN_IDENTIFICATION_NUMBER(8),
    FOREIGN_PASSPORT(9),
    GOVERNMENT(10),
    PROFESSIONAL(11),
    STATUTORY_BOARD(12);

    private final int position;

    LtaOwnerIdType(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    // based on server strings
    public static String getDisplayStringFromServerString(String ltaownerIdTypeString) {
        // Starts from the first constant because valueOf throws for a null name or any name that
        // is not an exact constant, and the empty catch keeps this default.
        LtaOwnerIdType type = LtaOwnerIdType.SINGAPORE_NRIC;
        try {
            type = LtaOwnerIdType.valueOf(ltaownerIdTypeString);
        } catch (Exception ex) {
        }
        // The position indexes the resource array, so that array must hold labels in the same
        // order as the positions, with at least thirteen entries to cover position 12.
        return MApplication.getAppContext().getResources().getStringArray(R.array.sell_fragment_one_ownerId_hint_label)[type.getPosition()];
    }
}
