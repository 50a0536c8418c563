/*
 * View model for one category grid cell: its id and name, an image URL, and imagePlaceHolderRes,
 * an int that stays 0 until it is set. Each field has a plain getter and setter with no
 * validation, so callers decide what values are valid.
 */
package ltd.pte.houdini.driven.models.view;

public class CategoryGridItem {
    private String categoryId;
    private String categoryName;
    private String imageURL;
    private int imagePlaceHolderRes;

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public int getImagePlaceHolderRes() {
        return imagePlaceHolderRes;
    }

    public void setImagePlaceHolderRes(int imagePlaceHolderRes) {
        this.imagePlaceHolderRes = imagePlaceHolderRes;
    }
}
