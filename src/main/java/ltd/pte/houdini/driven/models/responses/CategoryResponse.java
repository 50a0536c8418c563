/*
 * Response holding a single Category in carCategory beside the BaseResponse fields, with no
 * toString of its own.
 */
package ltd.pte.houdini.driven.models.responses;

import ltd.pte.houdini.driven.models.pojo.Category;

public class CategoryResponse extends BaseResponse {
    private Category carCategory;

    public Category getCarCategory() {
        return carCategory;
    }

    public void setCarCategory(Category carCategory) {
        this.carCategory = carCategory;
    }
}
