/*
 * Holds only a preference name, in one private field without accessors.
 */
package ltd.pte.houdini.driven.models.pojo;

public class SmartNotificationPreferenceUpdate {
    private String name;
}
