/*
 * Holds one filter section: its name, the list of options it offers and the currently chosen
 * value, which is the only field that can change after construction.
 */
package ltd.pte.houdini.driven.models;

import java.util.List;

public class FilterParams {

    private String sectionName;

    private List<String> paramList;

    private String selectedValue;

    public FilterParams(String sectionName, List<String> paramList, String selectedValue) {
        this.sectionName = sectionName;
        this.paramList = paramList;
        this.selectedValue = selectedValue;
    }

    public String getSectionName() {
        return sectionName;
    }

    /**
     * Returns the stored list reference itself, so changes made through it show up in this object.
     */
    public List<String> getList() {
        return paramList;
    }

    public void setSelectedValue(String selectedValue) {
        this.selectedValue = selectedValue;
    }

    public String getSelectedValue() {
        return selectedValue;
    }
}
