/*
 * Response holding an array of SmartNotificationPreference objects, null until set.
 */
package ltd.pte.houdini.driven.models.responses;

import java.util.Arrays;

import ltd.pte.houdini.driven.models.pojo.SmartNotificationPreference;

public class SmartNotifPrefsResponse extends BaseResponse {
    private SmartNotificationPreference[] notificationPreferences;

    public SmartNotificationPreference[] getNotificationPreferences() {
        return notificationPreferences;
    }

    public void setNotificationPreferences(SmartNotificationPreference[] notificationPreferences) {
        this.notificationPreferences = notificationPreferences;
    }

    /**
     * Arrays.toString prints each preference's toString in brackets, or "null" for a null array,
     * followed by the parent's text.
     */
    @Override
    public String toString() {
        return "SmartNotifPrefsResponse{" +
                "notificationPreferences=" + Arrays.toString(notificationPreferences) +
                " parent=" + super.toString() + "}";
    }
}
