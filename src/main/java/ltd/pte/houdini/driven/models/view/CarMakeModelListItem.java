/*
 * List row for one car make/model search result: a display name, a count kept as text, and the
 * positions in the name that a typed search string matched. setIndicesMatched rebuilds the index
 * list in place, and getIndicesMatched returns that same list object.
 */
package ltd.pte.houdini.driven.models.view;

import java.util.ArrayList;

public class CarMakeModelListItem {

    private String name;
    private String count;
    private String carMake;
    private String carModel;

    /**
     * Created empty by the constructor; each new match clears it rather than replacing it.
     */
    private java.util.ArrayList<Integer> indicesMatched;

    public CarMakeModelListItem(String name, String count, String carMake, String carModel) {
        this.name = name;
        this.count = count;
        this.carMake = carMake;
        this.carModel = carModel;
        indicesMatched = new java.util.ArrayList<>();
    }

    // Records, case-insensitively, the positions in name where the characters of the search string match in order
    public void setIndicesMatched(String searchPrefix) {
        searchPrefix = searchPrefix.toLowerCase();
        indicesMatched.clear();
        // c holds the lowercased name character at i; the sentinel start makes the first while
        // loop advance i to 0.
        char c = '\0';
        int i = -1;
        for (char pc : searchPrefix.toLowerCase().toCharArray()) {
            // Scans forward for the next occurrence. For name "Toyota" and search "ty", t matches
            // at 0, then o is skipped and y matches at 2, giving [0, 2].
            while (pc != c) {
                i++;
                // Running past the end of the name stops the scan, keeping only the matches found
                // so far; an empty search leaves the list empty.
                if (i >= this.name.length())
                    return;
                c = Character.toLowerCase(this.name.charAt(i));
            }
            indicesMatched.add(i);
            i++;
            if (i >= this.name.length())
                return;
            c = Character.toLowerCase(this.name.charAt(i));
        }
    }

    public ArrayList<Integer> getIndicesMatched() {
        return indicesMatched;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getCarMake() {
        return carMake;
    }

    public void setCarMake(String carMake) {
        this.carMake = carMake;
    }

    public String getCarModel() {
        return carModel;
    }

    public void setCarModel(String carModel) {
        this.carModel = carModel;
    }

    @Override
    public String toString() {
        return "CarMakeModelListItem{" +
                "name='" + name + '\'' +
                ", count='" + count + '\'' +
                '}';
    }
}
