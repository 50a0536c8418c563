package ltd.pte.houdini.driven.models.pojo;

import android.util.Pair;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the contacts field of a listing: [{"contact_person": ..., "contact_no": ...}, ...].
 */
public class ContactInfo {

    /**
     * Pairs of (contact_person, contact_no); empty when the string is null or not such an array.
     */
    public static ArrayList<Pair<String, String>> getContactsFromJSONString(String contactsJSONString) {
        ArrayList<Pair<String, String>> contacts = new ArrayList<>();
        if (contactsJSONString == null) {
            return contacts;
        }
        try {
            JSONArray array = new JSONArray(contactsJSONString);
            for (int i = 0; i < array.length(); i++) {
                JSONObject contact = array.getJSONObject(i);
                contacts.add(new Pair<>(contact.optString("contact_person"), contact.optString("contact_no")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return contacts;
    }
}
