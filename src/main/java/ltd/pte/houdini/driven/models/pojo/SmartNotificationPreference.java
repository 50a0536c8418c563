/*
 * Holds a preference id and a name as private fields without accessors; the boxed id may stay
 * null.
 */
package ltd.pte.houdini.driven.models.pojo;

public class SmartNotificationPreference {
    private Long id;
    private String name;
}
