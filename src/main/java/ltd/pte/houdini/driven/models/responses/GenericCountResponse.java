/*
 * Response carrying a single int count, 0 until set, beside the BaseResponse fields.
 */
package ltd.pte.houdini.driven.models.responses;

public class GenericCountResponse extends BaseResponse {
    int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
