/*
 * Response adding an array of banners, which Banner's compareTo can sort by order.
 */
package ltd.pte.houdini.driven.models.responses;

import ltd.pte.houdini.driven.models.pojo.Banner;

public class BannersResponse extends BaseResponse {
    private Banner[] banners;

    public Banner[] getBanners() {
        return banners;
    }
}
