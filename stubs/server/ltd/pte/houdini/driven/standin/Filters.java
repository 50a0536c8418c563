// Part of the REST stand-in (see RestStandIn): the listing filters the app sends,
// "(name:value:op;...)", and the values of a listing they are compared with.
package ltd.pte.houdini.driven.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Answers two questions about a listing held as JSON: what its value is for a filter or sort name,
 * and whether it passes the app's filter string. value maps a name, case-insensitively, to a field
 * of the listing or of its nested listingCar object, always as a string. compare orders two such
 * strings, numerically when both parse as doubles and as text otherwise. matches splits the filter
 * into name, value and op triples with parse, and requires each triple to pass. RestStandIn sorts
 * listings with value and compare too (see by).
 */
class Filters {

    /** The listing's value for a filter or sort name, as a string (null when it has none). */
    static String value(JsonObject listing, String name) {
        // If listingCar is absent or not an object, car fields are read from an empty object, so
        // they give null instead of throwing.
        JsonObject car = listing.has("listingCar") && listing.get("listingCar").isJsonObject()
                ? listing.getAsJsonObject("listingCar") : new JsonObject();
        // "sellingPrice" and "SELLINGPRICE" both read sellingPrice; an unlisted name falls back to
        // the listing's own field, and that lookup keeps the name's case.
        switch (name.toLowerCase(Locale.US)) {
            case "carmake":
                return text(car.get("carMake"));
            case "carmodel":
                return text(car.get("carModel"));
            case "depreciation":
                return text(car.get("depreciation"));
            case "registrationdate":
                return text(car.get("registrationDate"));
            case "mileage":
                return text(car.get("mileage"));
            case "sellingprice":
                return text(listing.get("sellingPrice"));
            case "postedat":
                return text(listing.get("postedAt"));
            case "createdat":
                return text(listing.get("createdAt"));
            case "isdealer":
                return text(listing.get("isDealer"));
            case "state":
                return text(listing.get("state"));
            case "ownerid":
                return text(listing.get("ownerId"));
            default:
                return text(listing.get(name));
        }
    }

    private static String text(JsonElement element) {
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    /** Numbers compare as numbers, other values as text; a missing value comes first. */
    static int compare(String a, String b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        try {
            // Both strings must parse for a numeric order: "10" against "9" gives 1 here, where
            // text order would give -1; "10" against "abc" compares as text.
            return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
        } catch (NumberFormatException e) {
            return a.compareToIgnoreCase(b);
        }
    }

    /** Does the listing pass every filter of "(name:value:op;...)" (null passes all)? */
    static boolean matches(JsonObject listing, String filter) {
        for (String[] f : parse(filter)) {
            if (!matches(listing, f[0], f[1], f[2])) {
                return false;
            }
        }
        return true;
    }

    static List<String[]> parse(String filter) {
        List<String[]> filters = new ArrayList<>();
        // Nothing checks that the first and last characters are brackets; they are simply cut off.
        // A string shorter than two characters yields no filters, so it passes everything.
        if (filter == null || filter.length() < 2) {
            return filters;
        }
        // "(carMake:Toyota:eq;mileage:50000:lte)" yields the triples carMake/Toyota/eq and
        // mileage/50000/lte.
        for (String part : filter.substring(1, filter.length() - 1).split(";")) {
            int first = part.indexOf(':');
            int last = part.lastIndexOf(':');
            // The value runs from the first colon to the last, so "a:b:c:eq" gives name a and
            // value "b:c". A part with fewer than two colons, or with an empty name, is dropped.
            if (first > 0 && last > first) {
                filters.add(new String[]{part.substring(0, first), part.substring(first + 1, last), part.substring(last + 1)});
            }
        }
        return filters;
    }

    private static boolean matches(JsonObject listing, String name, String wanted, String op) {
        // Free text and category filters ignore op.
        if (name.equalsIgnoreCase("extratext")) {
            return matchesText(listing, wanted);
        }
        if (name.equalsIgnoreCase("carcategories")) {
            for (JsonElement category : listing.getAsJsonArray("carCategories")) {
                if (category.getAsJsonObject().get("id").getAsString().equals(wanted)) {
                    return true;
                }
            }
            return false;
        }
        String actual = value(listing, name);
        switch (op) {
            case "eq":
                // eq takes a comma-separated list and passes if any option matches. For example,
                // "Toyota, Honda" passes make "honda" through the case-insensitive text order, and
                // "1.0" passes value "1".
                for (String option : wanted.split(",")) {
                    if (actual != null && compare(actual, option.trim()) == 0) {
                        return true;
                    }
                }
                return false;
            case "gte":
                // A listing with no value fails every comparison, even though compare would rank
                // null first.
                return actual != null && compare(actual, wanted) >= 0;
            case "lte":
                return actual != null && compare(actual, wanted) <= 0;
            case "gt":
                return actual != null && compare(actual, wanted) > 0;
            case "lt":
                return actual != null && compare(actual, wanted) < 0;
            // An unknown op fails the filter.
            default:
                return false;
        }
    }

    /** Free text: every word must stand in the title, make or model. */
    static boolean matchesText(JsonObject listing, String text) {
        if (text == null || text.trim().isEmpty()) {
            return true;
        }
        // Words match as substrings in any order, so "cor toy" passes a Toyota Corolla.
        String haystack = (text(listing.get("title")) + " " + value(listing, "carmake") + " " + value(listing, "carmodel")).toLowerCase(Locale.US);
        for (String word : text.toLowerCase(Locale.US).trim().split("\\s+")) {
            if (!haystack.contains(word)) {
                return false;
            }
        }
        return true;
    }
}
