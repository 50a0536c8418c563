/*
 * Keeps the local Realm copy of the categories in step with a list from the server, and reads it
 * back. insertCategories converts the incoming categories and deletes stored ones whose id is
 * absent from the new set. It then inserts or updates the rest, all in one transaction.
 * getCategories returns detached copies of every stored category. Both methods accept an open
 * Realm; given null, they open one from the app config and close it before returning.
 */
package ltd.pte.houdini.driven.handlers;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.util.List;

import ltd.pte.houdini.driven.MApplication;
import ltd.pte.houdini.driven.models.pojo.Category;
import ltd.pte.houdini.driven.models.realm.CategoryRealm;
import ltd.pte.houdini.driven.models.responses.RealmResponse;

public class RealmHandler {

    //--------------
    // VARIABLES
    //--------------
    public static final String TAG = "RealmHandler";
    private static RealmHandler onlyOne;

    //------------------
    // SINGLETON CLASS
    //------------------
    private RealmHandler() {

    }

    /**
     * Tells the caller that a write has finished, passing back the tag the caller supplied.
     */
    public interface RealmCallback {
        void realmReturned(RealmResponse realmResponse, String tag);
    }

    public static RealmHandler getInstance() {
        if (onlyOne == null)
            onlyOne = new RealmHandler();

        return onlyOne;
    }

    public RealmList<CategoryRealm> insertCategories(Realm userRealm, Category[] categories, String tag, RealmCallback callback) {
        boolean openedRealm = userRealm == null;
        if (userRealm == null)
            userRealm = Realm.getInstance(MApplication.getInstance().getRealmConfig());

        final RealmList<CategoryRealm> collapsedCategories = new RealmList<>();
        for (int i = 0; i < categories.length; i++)
            collapsedCategories.add(ObjConvHandler.convertCategory(categories[i]));

        // The deletions and the upsert share one transaction, so readers see either the old set or
        // the new one.
        userRealm.beginTransaction();
        // Remove stored categories that are no longer present in the new set
        RealmResults<CategoryRealm> oldUnAssociated = userRealm.where(CategoryRealm.class).findAll();
        // Example: stored ids 1, 2, 3 and incoming ids 2, 4 delete 1 and 3 here; the upsert below
        // then updates 2 and inserts 4.
        for (CategoryRealm oldcat : oldUnAssociated) {
            boolean found = false;
            for (CategoryRealm catRealm : collapsedCategories) {
                if (oldcat.getId() == catRealm.getId()) {
                    found = true;
                    break;
                }
            }

            if (!found)
                oldcat.deleteFromRealm();
        }

        userRealm.copyToRealmOrUpdate(collapsedCategories);
        userRealm.commitTransaction();
        // Only a Realm opened by this method is closed; one passed in stays open for its owner.
        if (openedRealm)
            userRealm.close();

        if (callback != null) {
            RealmResponse realmResponse = new RealmResponse();
            realmResponse.setStatus(1);
            realmResponse.setMessage("Inserted all categories");
            realmResponse.setAction(1);
            realmResponse.setObjectType(CategoryRealm.class.getSimpleName());
            callback.realmReturned(realmResponse, tag);
        }

        // The list returned holds the unmanaged objects built before the write, not managed
        // copies, so it stays readable after the Realm is closed.
        return collapsedCategories;
    }

    public List<CategoryRealm> getCategories(Realm realm,String tag) {
        boolean openedRealm = realm == null;
        if (realm == null)
            realm = Realm.getInstance(MApplication.getInstance().getRealmConfig());

        RealmResults<CategoryRealm> userRealmResults = realm.where(CategoryRealm.class).findAll();
        // copyFromRealm detaches the results, so the list stays usable after the Realm is closed
        // just below.
        List<CategoryRealm> categories = realm.copyFromRealm(userRealmResults);
        if (openedRealm)
            realm.close();
        return categories;
    }
}
