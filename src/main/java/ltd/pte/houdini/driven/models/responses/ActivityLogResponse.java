/*
 * Response carrying an array of activity logs beside the BaseResponse fields. Its toString prints
 * each log and then the parent's text.
 */
package ltd.pte.houdini.driven.models.responses;

import java.util.Arrays;

import ltd.pte.houdini.driven.models.pojo.ActivityLog;

public class ActivityLogResponse extends BaseResponse {
    private ActivityLog[] activityLogs;

    public ActivityLog[] getActivityLogs() {
        return activityLogs;
    }

    public void setActivityLogs(ActivityLog[] searches) {
        this.activityLogs = searches;
    }

    @Override
    public String toString() {
        return "ActivityLogResponse{" +
                "activityLogs=" + Arrays.toString(activityLogs) +
                " parent=" + super.toString() + "}";
    }
}
