/*
 * Response that adds an array of named settings to the common BaseResponse fields.
 */
package ltd.pte.houdini.driven.models.responses;

import ltd.pte.houdini.driven.models.pojo.AppConfig;

public class AppConfigResponse extends BaseResponse {
    private AppConfig[] appConfigs;

    public AppConfig[] getAppConfigs() {
        return appConfigs;
    }
}
