/*
 * Pairs a car's core spec fields with a list of extra named fields, gives the extras as a map
 * keyed by name, and builds a listing title from make and model.
 */
package ltd.pte.houdini.driven.models.pojo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class CarplateCheckerData {
    /**
     * Starts as an empty CarFields so it can be read without a null check, though the setter can
     * still put null here.
     */
    private CarFields listingCarFields = new CarFields();

    private List<ListingField> extraFields = new ArrayList<>();

    public CarFields getListingCarFields() {
        return listingCarFields;
    }

    public void setListingCarFields(CarFields listingCarFields) {
        this.listingCarFields = listingCarFields;
    }

    public List<ListingField> getExtraFields() {
        return extraFields;
    }

    public void setExtraFields(List<ListingField> extraFields) {
        this.extraFields = extraFields;
    }

    /**
     * Builds a new map on each call; if two extras share a name, the later one in the list wins.
     * extraFields must be non-null, since the loop iterates it.
     */
    public HashMap<String, ListingField> getExtraFieldsMap() {
        HashMap<String, ListingField> hashMap = new HashMap<String, ListingField>();

        for (ListingField lf : extraFields) {
            hashMap.put(lf.getFName(), lf);
        }
        return hashMap;
    }

    public String generateListingTitle() {

        List<String> titleIngredients = new ArrayList<String>();

        // Joins whichever of make and model are present with one space, so make "M" with model "X"
        // gives "M X"; with neither present the result is an empty string. "Untitled Listing" is
        // returned only when the CarFields object itself is null.
        if (listingCarFields != null) {
            if (listingCarFields.getCarMake() != null) {
                titleIngredients.add(listingCarFields.getCarMake());
            }
            if (listingCarFields.getCarModel() != null) {
                titleIngredients.add(listingCarFields.getCarModel());
            }

            return StringUtils.join(titleIngredients, ' ');
        }
        return "Untitled Listing";
    }

    @Override
    public String toString() {
        return "Car{" +
                "listingCarFields=" + listingCarFields +
                ", extraFields=" + extraFields +
                '}';
    }
}
