package ltd.pte.houdini.driven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.net.Uri;

import java.text.ParseException;
import java.util.Calendar;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ltd.pte.houdini.driven.misc.SkippingTrie;
import ltd.pte.houdini.driven.misc.Utility;
import ltd.pte.houdini.driven.models.pojo.ContactInfo;
import ltd.pte.houdini.driven.network.retrofit.interceptor.AuthorizationInterceptor;

/** The rules of the own code that the jobs rest on, one case per branch. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest extends AppTest {

    /** Quick search: the typed letters in order, any letters between, any case. */
    @Test
    public void skippingTrieFindsLettersInOrder() {
        SkippingTrie trie = new SkippingTrie(new String[]{"Toyota Corolla Altis", "Honda Civic", "BMW 320i", "Mazda 3"});
        assertEquals("[Honda Civic]", trie.search("hcv").toString());
        assertEquals("[BMW 320i]", trie.search("bmw 3").toString());
        assertTrue(trie.search("civh").isEmpty());
        assertEquals(4, trie.search("").size());
    }

    /** The edit screen's checks: price a whole number above 0, mileage empty or whole, five photos. */
    @Test
    public void listingValidation() {
        assertFalse(Utility.isValidSellingPrice("0").first);
        assertFalse(Utility.isValidSellingPrice("12.5").first);
        assertTrue(Utility.isValidSellingPrice("65000").first);
        assertTrue(Utility.isValidMileage("").first);
        assertFalse(Utility.isValidMileage("-1").first);
        HashMap<String, Uri> photos = new HashMap<>();
        for (String d : new String[]{"front1", "front2", "left", "right"}) {
            photos.put(d, Uri.parse("file:///" + d));
        }
        assertEquals("Please upload at least 5 photos", Utility.isValidImageMap(photos).second);
        photos.put("rear", Uri.parse("file:///rear"));
        assertTrue(Utility.isValidImageMap(photos).first);
        assertEquals("65000", Utility.getIntegerPartOfString("65000.0"));
    }

    /** Dates: an unparsable one is a ParseException the callers catch; COE years left, or expired. */
    @Test
    public void dates() throws Exception {
        try {
            Utility.parseDateString(null, "yyyy-MM-dd");
            fail();
        } catch (ParseException expected) {
            // callers catch it
        }
        Calendar expiry = Calendar.getInstance();
        expiry.add(Calendar.MONTH, 27);
        expiry.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals("2 yrs 3 mths left", Utility.getYearsLeftFromExpiryDate(expiry.getTime(), null));
        Calendar registered = Calendar.getInstance();
        registered.add(Calendar.YEAR, -11);
        assertEquals("Expired", Utility.getYearsLeftFromRegDate(registered.getTime(), null));
    }

    /** Contacts of a listing: each person and number; anything else, none. */
    @Test
    public void contacts() {
        assertEquals("[Pair{Ann 91234567}, Pair{Ben 98765432}]", ContactInfo.getContactsFromJSONString(
                "[{\"contact_person\":\"Ann\", \"contact_no\":\"91234567\"},{\"contact_person\":\"Ben\", \"contact_no\":\"98765432\"}]").toString());
        assertTrue(ContactInfo.getContactsFromJSONString("not json").isEmpty());
        assertTrue(ContactInfo.getContactsFromJSONString(null).isEmpty());
    }

    /** RestClient keeps one Authorization interceptor: any two are the same one. */
    @Test
    public void authorizationInterceptorsAreOne() {
        assertEquals(new AuthorizationInterceptor("Bearer a"), new AuthorizationInterceptor("Basic b"));
        assertEquals(new AuthorizationInterceptor("Bearer a").hashCode(), new AuthorizationInterceptor("Basic b").hashCode());
        assertEquals("Basic YWxpY2VAZXhhbXBsZS5jb206cHc=", Utility.generateBasicAuth("alice@example.com", "pw"));
    }
}
