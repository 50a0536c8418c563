/*
 * Row model for the navigation drawer: a title and two int icons, one for the normal state and one
 * for the selected state, each with a plain getter and setter.
 */
package ltd.pte.houdini.driven.models.view;

public class NavDrawerItem {
    private String title;
    private int icon;
    private int selectedIcon;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getSelectedIcon() {
        return selectedIcon;
    }

    public void setSelectedIcon(int selectedIcon) {
        this.selectedIcon = selectedIcon;
    }
}
