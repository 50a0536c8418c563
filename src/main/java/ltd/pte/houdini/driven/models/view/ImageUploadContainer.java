/*
 * Public-field holder for one image upload slot's placeholder, descriptor and URL.
 */
package ltd.pte.houdini.driven.models.view;

public class ImageUploadContainer {

    public int placeholder_iv_drawable_res;
    public String placeholder_tv_text;
    public String descriptor;
    public String imageUrl;
}
