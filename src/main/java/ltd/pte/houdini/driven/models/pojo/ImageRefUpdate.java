package ltd.pte.houdini.driven.models.pojo;

/**
 * An image of a listing to add, replace or (remove = true) take away.
 */
public class ImageRefUpdate extends ImageRef {
    private boolean remove;

    public void setRemove(boolean remove) {
        this.remove = remove;
    }
}
