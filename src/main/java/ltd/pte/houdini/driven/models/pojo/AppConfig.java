/*
 * One named setting value, delivered in an array inside AppConfigResponse.
 */
package ltd.pte.houdini.driven.models.pojo;

public class AppConfig {
    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
