/*
 * Response holding the carCategories array of Category objects beside the BaseResponse fields; it
 * defines no toString of its own.
 */
package ltd.pte.houdini.driven.models.responses;

import ltd.pte.houdini.driven.models.pojo.Category;

public class CategoriesResponse extends BaseResponse{
    private Category[] carCategories;

    public Category[] getCarCategories() {
        return carCategories;
    }

    public void setCarCategories(Category[] carCategories) {
        this.carCategories = carCategories;
    }
}
