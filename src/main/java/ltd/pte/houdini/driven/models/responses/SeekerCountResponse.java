/*
 * Response carrying a seekerCount int, 0 until set. Its toString shows only that count and none of
 * the BaseResponse fields.
 */
package ltd.pte.houdini.driven.models.responses;

public class SeekerCountResponse  extends BaseResponse {
    private int seekerCount;

    public int getSeekerCount() {
        return seekerCount;
    }

    public void setSeekerCount(int seekerCount) {
        this.seekerCount = seekerCount;
    }

    @Override
    public String toString() {
        return "SeekerCountResponse{" +
                "seekerCount=" + seekerCount +
                '}';
    }
}
