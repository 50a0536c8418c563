/*
 * Response holding one SmartNotificationPreference beside the BaseResponse fields.
 */
package ltd.pte.houdini.driven.models.responses;

import ltd.pte.houdini.driven.models.pojo.SmartNotificationPreference;

public class SmartNotifPrefResponse extends BaseResponse {
    private SmartNotificationPreference notificationPreference;

    public SmartNotificationPreference getNotificationPreference() {
        return notificationPreference;
    }

    public void setNotificationPreference(SmartNotificationPreference notificationPreference) {
        this.notificationPreference = notificationPreference;
    }

    /**
     * Prints the preference, then " parent=" and the parent's text, all inside one pair of braces.
     */
    @Override
    public String toString() {
        return "SmartNotifPrefResponse{" +
                "notificationPreference=" + notificationPreference +
                " parent=" + super.toString() + "}";
    }
}
