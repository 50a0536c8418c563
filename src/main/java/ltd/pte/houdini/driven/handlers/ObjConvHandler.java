/*
 * Copies a server Category into a new CategoryRealm for local storage, one field at a time, and
 * parses the createdAt text with the pattern yyyy-MM-dd HH:mm:ss.
 */
package ltd.pte.houdini.driven.handlers;

import ltd.pte.houdini.driven.misc.Utility;
import ltd.pte.houdini.driven.models.pojo.Category;
import ltd.pte.houdini.driven.models.realm.CategoryRealm;

public class ObjConvHandler {

    //-------------
    // VARIABLES
    //-------------
    public static final String TAG = "ObjConvHandler";

    public static CategoryRealm convertCategory(Category category) {
        CategoryRealm categoryRealm = new CategoryRealm();
        categoryRealm.setId(category.getId());
        categoryRealm.setName(category.getName());
        categoryRealm.setOrder(category.getOrder());
        categoryRealm.setDescription(category.getDescription());
        categoryRealm.setImageURL(category.getImageURL());
        try {
            // A missing createdAt, or one that fails to parse, leaves that field unset; the parse
            // error is only printed, so the rest of the copy is still returned.
            if (category.getCreatedAt() != null) {
                categoryRealm.setCreatedAt(Utility.parseDateString(category.getCreatedAt(), "yyyy-MM-dd HH:mm:ss"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return categoryRealm;
    }

}
