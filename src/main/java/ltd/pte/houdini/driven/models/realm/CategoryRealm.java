/*
 * Realm-stored category keyed by id. Its static helpers read all categories through RealmHandler
 * and keep only those whose order is 20 or less. getActiveCategories returns them as a list sorted
 * by ascending order. getActiveCategoriesMap returns them keyed by id, with no ordering.
 */
package ltd.pte.houdini.driven.models.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ltd.pte.houdini.driven.handlers.RealmHandler;

public class CategoryRealm extends RealmObject {
    /**
     * Realm keeps one stored object per id.
     */
    @PrimaryKey
    private int id;
    private String name;
    private String description;
    private String imageURL;
    private int order;
    private Date createdAt;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * @return categories with an order of at most 20,
     * sorted by ascending order
     */
    public static List<CategoryRealm> getActiveCategories() {
        // The filter and sort below change this returned list in place, so it must support
        // removal.
        List<CategoryRealm> categoryRealms = RealmHandler.getInstance().getCategories(null, "CategoryRealm");

        Iterator<CategoryRealm> i = categoryRealms.iterator();
        while (i.hasNext()) {
            CategoryRealm c = i.next();
            // An order of exactly 20 is kept, while 21 and above are dropped.
            if (c.getOrder() > 20) {
                i.remove();
            }
        }

        //sort
        Collections.sort(categoryRealms, new Comparator<CategoryRealm>() {
            public int compare(CategoryRealm c1, CategoryRealm c2) {
                // Subtraction gives the sign of the comparison; for example, orders 3 and 7 give
                // -4, so 3 comes first. Equal orders give 0 and keep their relative position,
                // because Collections.sort is stable.
                return c1.getOrder() - c2.getOrder();
            }
        });

        return categoryRealms;
    }

    /**
     * Uses the same cutoff as getActiveCategories but puts the result in a HashMap keyed by id, so
     * it has no order. If an id repeats, the last category seen is kept.
     */
    public static Map<Integer, CategoryRealm> getActiveCategoriesMap() {
        Map<Integer, CategoryRealm> map = new HashMap<>();
        Iterator<CategoryRealm> r = RealmHandler.getInstance().getCategories(null, "CategoryRealm").iterator();

        while (r.hasNext()) {
            CategoryRealm c = r.next();
            if (c.getOrder() > 20) {
                // Removes the category from the fetched list, which is dropped once the loop ends.
                r.remove();
                continue;
            }

            map.put(c.getId(), c);
        }

        return map;
    }

}
