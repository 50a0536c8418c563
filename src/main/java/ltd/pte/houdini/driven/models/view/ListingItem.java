/*
 * Turns a Listing record into display-ready text for one car listing and keeps the results as
 * plain string fields with getters and setters. The Listing constructor copies and formats each
 * value (currency, units, dates as yyyy-MM-dd text). When a value is missing it falls back to an
 * empty string or a dash. Later methods such as getCoeLeftDMY, getCoeLeftText and
 * getListingSummary parse those stored strings back and compare them with the placeholders, so
 * they depend on the constructor's formats. A status label is computed at construction from the
 * state code and posting age, and a static comparator orders an owner's listings by state group
 * and date.
 */
package ltd.pte.houdini.driven.models.view;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import ltd.pte.houdini.driven.MApplication;
import ltd.pte.houdini.driven.R;
import ltd.pte.houdini.driven.comparators.ListingImageRefComparator;
import ltd.pte.houdini.driven.flavor.Constants;
import ltd.pte.houdini.driven.misc.Utility;
import ltd.pte.houdini.driven.models.pojo.ImageRef;
import ltd.pte.houdini.driven.models.pojo.Listing;
import ltd.pte.houdini.driven.models.pojo.ListingFavourite;

import org.apache.commons.lang.StringUtils;

public class ListingItem {
    /**
     * Placeholder for text fields with no value. getListingSummary compares the registration and
     * posted dates against it, so changing it changes which summary segments are skipped.
     */
    private static String EMPTY_STRING_FIELD_PLACEHOLDER = "";
    /**
     * Placeholder for numeric fields. getListingSummary leaves out mileage and depreciation when
     * they equal it. The Listing constructor also stores it for a missing ARF or dereg value,
     * replacing their empty-string defaults.
     */
    private static String EMPTY_NUMBER_FIELD_PLACEHOLDER = "-";
    private int imagePlaceHolderRes;
    private String imageURL = EMPTY_STRING_FIELD_PLACEHOLDER;
    private String listingTitle = EMPTY_STRING_FIELD_PLACEHOLDER;
    /**
     * Raw state code from the listing, read by setListingStatusLabel and ListingOwnerComparator.
     * It stays 0 when the no-arg constructor is used.
     */
    private int listingState = 0;
    private String listingLocation = EMPTY_STRING_FIELD_PLACEHOLDER;
    /**
     * After the Listing constructor runs, this holds yyyy-MM-dd text or the empty placeholder.
     * getRegDateAndCoeLeftText, getListingSummary and the years-left step parse it back with that
     * pattern.
     */
    private String listingRegDate = EMPTY_STRING_FIELD_PLACEHOLDER;
    /**
     * Holds yyyy-MM-dd text or the empty placeholder, and is parsed by getCoeLeftDMY. When it is
     * empty, the constructor's years-left step falls back to the registration date.
     */
    private String listingCOEExpiryDate = EMPTY_STRING_FIELD_PLACEHOLDER;
    private String listingPrice = EMPTY_NUMBER_FIELD_PLACEHOLDER;
    private String listingDepre = EMPTY_NUMBER_FIELD_PLACEHOLDER;
    private String listingCarType = EMPTY_STRING_FIELD_PLACEHOLDER;
    private String listingCarModel = EMPTY_STRING_FIELD_PLACEHOLDER;
    private String listingCarMake = EMPTY_STRING_FIELD_PLACEHOLDER;
    private String listingCarColor = EMPTY_STRING_FIELD_PLACEHOLDER;
    private String listingOwnersCount = EMPTY_NUMBER_FIELD_PLACEHOLDER;
    private String listingRoadTax = EMPTY_NUMBER_FIELD_PLACEHOLDER;
    private String listingTransmission = EMPTY_STRING_FIELD_PLACEHOLDER;
    private String listingEngineCap = EMPTY_NUMBER_FIELD_PLACEHOLDER;
    private String listingPower = EMPTY_NUMBER_FIELD_PLACEHOLDER;
    private String listingMileage = EMPTY_NUMBER_FIELD_PLACEHOLDER;
    private String listingCOE = EMPTY_NUMBER_FIELD_PLACEHOLDER;
    private String listingOMV = EMPTY_NUMBER_FIELD_PLACEHOLDER;
    private String listingARF = EMPTY_STRING_FIELD_PLACEHOLDER;
    private String listingDeregValue = EMPTY_STRING_FIELD_PLACEHOLDER;
    private String listingDesc = EMPTY_STRING_FIELD_PLACEHOLDER;
    private String listingAccessories = EMPTY_STRING_FIELD_PLACEHOLDER;

    /**
     * createdAt and postedAt are read elsewhere with the pattern yyyy-MM-dd HH:mm:ss, so text in
     * any other shape counts as unreadable there.
     */
    private String listingCreatedAt = EMPTY_STRING_FIELD_PLACEHOLDER;
    private String listingYearsLeft = EMPTY_NUMBER_FIELD_PLACEHOLDER;
    private String listingPostedAt = EMPTY_STRING_FIELD_PLACEHOLDER;
    private String listingExpiringAt = EMPTY_STRING_FIELD_PLACEHOLDER;
    private boolean isDealer = false;

    /**
     * Joins the non-zero parts of getCoeLeftDMY, largest unit first, using the singular form for
     * 1. For example {5, 1, 3} gives "3 yrs 1 mth 5 days COE left". An empty array or all zeros
     * produce an empty string, because the suffix is only added when some part exists.
     */
    public String getCoeLeftText() {
        String coeText = "";
        int[] dmy = getCoeLeftDMY();
        if (dmy.length != 3)
            return coeText;
        int dy = dmy[0];
        int mt = dmy[1];
        int yr = dmy[2];
        ArrayList<String> pieces = new ArrayList<>();
        if (yr > 1)
            pieces.add(yr + " yrs");
        else if (yr == 1)
            pieces.add("1 yr");
        if (mt > 1)
            pieces.add(mt + " mths");
        else if (mt == 1)
            pieces.add("1 mth");
        if (dy > 1)
            pieces.add(dy + " days");
        else if (dy == 1)
            pieces.add("1 day");
        if (pieces.size() > 0)
            pieces.add("COE left");
        coeText = StringUtils.join(pieces, " ");
        return coeText;
    }

    /**
     * Formats the stored registration date as day, three-letter English month and four-digit year
     * joined by dashes. The COE-left text is then appended in parentheses when there is any.
     */
    public String getRegDateAndCoeLeftText() {

        String coeLeftText = getCoeLeftText();
        String coeLeftTextParantheses = (coeLeftText.length() > 0) ? " (" + coeLeftText + ")" : "";
        String formattedRegDate;
        // Locale.US keeps the month abbreviation in English whatever the device locale is.
        SimpleDateFormat iso8601DateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        SimpleDateFormat readableDateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        try {
            Date regDateDate = iso8601DateFormat.parse(getListingRegDate());
            formattedRegDate = readableDateFormat.format(regDateDate);
            return formattedRegDate + coeLeftTextParantheses;
        } catch (Exception e) {
            // The raw stored string is used whenever parsing fails, including the empty
            // placeholder. Catching every Exception also covers a null date, which the parse
            // rejects with a NullPointerException.
            return getListingRegDate() + coeLeftTextParantheses;
        }

    }

    /**
     * Returns {days, months, years} from today until the stored COE expiry date by subtracting
     * calendar fields and borrowing. A borrowed month always counts as 31 days, whatever its real
     * length. Example: today is day 20 of month 5 and expiry is day 10 of month 3 two years later.
     * Days 10-20 = -10 borrows to 21, months 3-5-1 = -3 borrows to 9, and years 2-1 = 1, giving
     * {21, 9, 1}.
     */
    public int[] getCoeLeftDMY() {
        try {
            Date coeExpDate = Utility.parseDateString(getListingCOEExpiryDate(), "yyyy-MM-dd");
            Calendar c1 = new GregorianCalendar();
            // Today comes from the device clock, so the result for the same item changes from day
            // to day.
            c1.setTime(new Date());
            Calendar c2 = new GregorianCalendar();
            c2.setTime(coeExpDate);

            int t1y = c1.get(Calendar.YEAR);
            int t1m = c1.get(Calendar.MONTH);
            int t1d = c1.get(Calendar.DATE);

            int t2y = c2.get(Calendar.YEAR);
            int t2m = c2.get(Calendar.MONTH);
            int t2d = c2.get(Calendar.DATE);

            int dyleft = t2d - t1d;
            int myleft = t2m - t1m;
            int yyleft = t2y - t1y;

            // A negative day difference borrows one month. dyleft is at least -30 here, so adding
            // 31 leaves it at 1 or more.
            if (dyleft < 0) {
                myleft -= 1;
                dyleft += 31;
                dyleft = Math.max(0, dyleft);
            }
            // A negative month difference borrows one year, and the clamp keeps months within
            // 0..11.
            if (myleft < 0) {
                yyleft -= 1;
                myleft += 12;
                myleft = Math.max(0, myleft);
            }
            // Once the expiry date has passed, nothing is left.
            if (yyleft < 0)
                return new int[]{0, 0, 0};
            yyleft = Math.max(0, yyleft);

            // The order is day, month, year, and getCoeLeftText unpacks the array by these
            // indexes.
            return new int[]{dyleft, myleft, yyleft};
        } catch (ParseException e) {
            // A parse failure is only logged. Callers receive an empty array, which getCoeLeftText
            // turns into empty text.
            e.printStackTrace();
            return new int[]{};
        }
    }

    /**
     * Builds a one-line summary from registration date, COE left, mileage, depreciation and,
     * optionally, the posting date, skipping any that are null or equal to their placeholder. Each
     * later segment is prefixed with a non-breaking space, a bullet and a normal space, and spaces
     * inside segments become non-breaking. This means a wrapping text view can only break right
     * after a bullet. When the registration date is missing, the summary begins with that
     * separator.
     */
    public String getListingSummary(boolean includeListingPostedAt) {
        String summary = "";

        if (getListingRegDate() == null || getListingRegDate().equals(EMPTY_STRING_FIELD_PLACEHOLDER)) {
        } else {
            try {
                String regDate = getListingRegDate();
                // Reads back the yyyy-MM-dd text stored by the constructor and reformats it as
                // day, abbreviated month and year. A parse failure is logged and the date segment
                // is left out.
                Date regDateD = Utility.parseDateString(regDate, "yyyy-MM-dd");
                regDate = Utility.parseDate(regDateD, "dd MMM yyyy");
                regDate = regDate.replace(" ", "\u00a0");
                summary = regDate;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (getCoeLeftText() == "") {

        } else {
            summary += "\u00a0" + "\u2022" + " " + getCoeLeftText().replace(" ", "\u00a0");
        }
        if (getListingMileage() == null || getListingMileage().equals(EMPTY_NUMBER_FIELD_PLACEHOLDER)) {
        } else {
            // Mileage is already unit text from the constructor, for example grouped digits
            // followed by km.
            summary += "\u00a0" + "\u2022" + " " + getListingMileage().replace(" ", "\u00a0");
        }

        if (getListingDepre() == null || getListingDepre().equals(EMPTY_NUMBER_FIELD_PLACEHOLDER)) {
        } else {
            // Depreciation is already currency text from the constructor. Here it is wrapped as
            // "Depre ... yearly".
            summary += "\u00a0" + "\u2022" + " Depre\u00a0" + getListingDepre().replace(" ", "\u00a0") + "\u00a0yearly";
        }
        // The posted time is parsed as UTC with seconds, the same way the constructor reads it for
        // the status label, and shown as abbreviated month and day. If it cannot be parsed, the
        // segment is dropped.
        if (includeListingPostedAt) {
            if (getListingPostedAt() == null || getListingPostedAt().equals(EMPTY_STRING_FIELD_PLACEHOLDER)) {
            } else {
                String postedAt = getListingPostedAt();
                try {
                    Date postedAtDate = Utility.parseDateString(postedAt, "yyyy-MM-dd HH:mm:ss", TimeZone.getTimeZone("Etc/UTC"));
                    postedAt = Utility.parseDate(postedAtDate, "MMM dd");
                    postedAt = postedAt.replace(" ", "\u00a0");
                    summary += "\u00a0" + "\u2022" + " Posted:\u00a0" + postedAt;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return summary;

    }

    /**
     * Cuts amt down to a multiple of nearest by removing the remainder: 12345 with nearest 100
     * leaves 12300. For a negative amount the remainder is negative, so -150 becomes -100. A
     * nearest of 0 makes the remainder NaN, and the cast yields 0.
     */
    private long roundOffDepreciation(double amt, int nearest) {

        return (long) (amt - (amt % nearest));

    }

    /**
     * Stays null until setListingStatusLabel assigns a label, and is also null when none of that
     * method's cases apply.
     */
    public String getStatusLabel() {
        return label;
    }

    /**
     * Chooses a label by state code first and only then by age. Codes 100, 8 and 9 map to fixed
     * labels whatever the age. Otherwise a posting less than 24 hours old is New, and anything
     * else sets the label to null. Age is counted in whole hours truncated toward zero, so 23 h 59
     * m counts as 23. A posting time in the future gives a negative age and also counts as New.
     */
    public void setListingStatusLabel(Date listingPostedAt, int listingState) {
        Date now = Utility.currentDate();
        long duration = now.getTime() - listingPostedAt.getTime();
        long ageInHours = TimeUnit.MILLISECONDS.toHours(duration);
        String label = null;
        if (listingState == 100)
            label = "Unavailable";
        else if (listingState == 8)
            label = "Sold";
        else if (listingState == 9)
            label = "Expired";
        else if (ageInHours < 24)
            label = "New";
        this.label = label;

    }

    /**
     * Owner's user id. isSgcm unboxes it, so it must be set before that call.
     */
    private Long listingOwner;

    private String label;

    public Long getListingOwner() {
        return listingOwner;
    }

    public void setListingOwner(Long listingOwner) {
        this.listingOwner = listingOwner;
    }

    private Long listingId;

    public String getContactsJsonString() {
        return contactsJsonString;
    }

    public void setContactsJsonString(String contactsJsonString) {
        this.contactsJsonString = contactsJsonString;
    }

    /**
     * Raw JSON text from the field map's contacts entry. It stays empty when the listing has no
     * such entry.
     */
    private String contactsJsonString = "";

    public int getImagePlaceHolderRes() {
        return imagePlaceHolderRes;
    }

    public void setImagePlaceHolderRes(int imagePlaceHolderRes) {
        this.imagePlaceHolderRes = imagePlaceHolderRes;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getListingTitle() {
        return listingTitle;
    }

    public void setListingTitle(String listingTitle) {
        this.listingTitle = listingTitle;
    }

    public int getListingState() {
        return listingState;
    }

    public void setListingState(int listingState) {
        this.listingState = listingState;
    }

    public String getListingLocation() {
        return listingLocation;
    }

    public void setListingLocation(String listingLocation) {
        this.listingLocation = listingLocation;
    }

    public String getListingPrice() {
        return listingPrice;
    }

    public void setListingPrice(String listingPrice) {
        this.listingPrice = listingPrice;
    }

    public String getListingDepre() {
        return listingDepre;
    }

    public void setListingDepre(String listingDepre) {
        this.listingDepre = listingDepre;
    }

    /**
     * Leaves every field at its placeholder default and the label null, so callers fill the item
     * through setters.
     */
    public ListingItem() {
    }

    public Long getListingId() {
        return listingId;
    }

    public void setListingId(Long listingId) {
        this.listingId = listingId;
    }

    public String getListingCarType() {
        return listingCarType;
    }

    public void setListingCarType(String listingCarType) {
        this.listingCarType = listingCarType;
    }

    public String getListingCarColor() {
        return listingCarColor;
    }

    public void setListingCarColor(String listingCarColor) {
        this.listingCarColor = listingCarColor;
    }

    public String getListingCarModel() {
        return listingCarModel;
    }

    public void setListingCarModel(String listingCarModel) {
        this.listingCarModel = listingCarModel;
    }

    public String getListingCarMake() {
        return listingCarMake;
    }

    public void setListingCarMake(String listingCarMake) {
        this.listingCarMake = listingCarMake;
    }

    public String getListingOwnersCount() {
        return listingOwnersCount;
    }

    public void setListingOwnersCount(String listingOwnersCount) {
        this.listingOwnersCount = listingOwnersCount;
    }

    public String getListingRoadTax() {
        return listingRoadTax;
    }

    public void setListingRoadTax(String listingRoadTax) {
        this.listingRoadTax = listingRoadTax;
    }

    public String getListingTransmission() {
        return listingTransmission;
    }

    public void setListingTransmission(String listingTransmission) {
        this.listingTransmission = listingTransmission;
    }

    public String getListingEngineCap() {
        return listingEngineCap;
    }

    public void setListingEngineCap(String listingEngineCap) {
        this.listingEngineCap = listingEngineCap;
    }

    public String getListingPower() {
        return listingPower;
    }

    public void setListingPower(String listingPower) {
        this.listingPower = listingPower;
    }

    public String getListingMileage() {
        return listingMileage;
    }

    public void setListingMileage(String listingMileage) {
        this.listingMileage = listingMileage;
    }

    public String getListingCOE() {
        return listingCOE;
    }

    public void setListingCOE(String listingCOE) {
        this.listingCOE = listingCOE;
    }

    public String getListingOMV() {
        return listingOMV;
    }

    public void setListingOMV(String listingOMV) {
        this.listingOMV = listingOMV;
    }

    public String getListingDesc() {
        return listingDesc;
    }

    public void setListingDesc(String listingDesc) {
        this.listingDesc = listingDesc;
    }

    public String getListingARF() {
        return listingARF;
    }

    public void setListingARF(String listingARF) {
        this.listingARF = listingARF;
    }

    public String getListingDeregValue() {
        return listingDeregValue;
    }

    public void setListingDeregValue(String listingDeregValue) {
        this.listingDeregValue = listingDeregValue;
    }

    public String getListingAccessories() {
        return listingAccessories;
    }

    public void setListingAccessories(String listingAccessories) {
        this.listingAccessories = listingAccessories;
    }

    public String getListingRegDate() {
        return listingRegDate;
    }

    public void setListingRegDate(String listingRegDate) {
        this.listingRegDate = listingRegDate;
    }

    public String getListingCOEExpiryDate() {
        return listingCOEExpiryDate;
    }

    public void setListingCOEExpiryDate(String listingCOEExpiryDate) {
        this.listingCOEExpiryDate = listingCOEExpiryDate;
    }

    public String getListingCreatedAt() {
        return listingCreatedAt;
    }

    public void setListingCreatedAt(String listingCreatedAt) {
        this.listingCreatedAt = listingCreatedAt;
    }

    public String getListingPostedAt() {
        return listingPostedAt;
    }

    public void setListingPostedAt(String listingPostedAt) {
        this.listingPostedAt = listingPostedAt;
    }

    public String getListingExpiringAt() {
        return listingExpiringAt;
    }

    public void setListingExpiringAt(String listingExpiringAt) {
        this.listingExpiringAt = listingExpiringAt;
    }

    public boolean isDealer() {
        return isDealer;
    }

    public void setDealer(boolean dealer) {
        isDealer = dealer;
    }

    /**
     * shouldSgcmCrop unboxes this id, so it must be non-null when that method is called.
     */
    private Long listingSgcmId;

    public Long getListingSgcmId() {
        return listingSgcmId;
    }

    public void setListingSgcmId(Long listingSgcmId) {
        this.listingSgcmId = listingSgcmId;
    }

    /**
     * The Listing constructor fills this with a sorted copy of the image refs. The setter stores
     * the given list itself.
     */
    private ArrayList<ImageRef> imagesREFs = new ArrayList<ImageRef>();

    public ArrayList<ImageRef> getImagesREFs() {
        return imagesREFs;
    }

    public void setImagesREFs(ArrayList<ImageRef> imagesREFs) {
        this.imagesREFs = imagesREFs;
    }

    private ListingFavourite[] listingFavourites;

    public void setListingFavourites(ListingFavourite[] listingFavourites) {
        this.listingFavourites = listingFavourites;
    }

    public ListingFavourite[] getListingFavourites() {
        return listingFavourites;
    }

    /**
     * Copies and formats every field from the listing in one pass. Missing values become the
     * empty-string or dash placeholder. Money goes through a currency format with no decimals, and
     * dates become yyyy-MM-dd text in UTC. The years-left value is derived last because it reads
     * back the stored COE expiry and registration dates.
     */
    public ListingItem(Listing listing) {
        HashMap<String, String> mapped = listing.getFieldMap();
        String listingDescription = "";
        // fullDescription takes precedence over description. When neither is present, the
        // description stays empty.
        if (mapped.get("fullDescription") != null)
            listingDescription = mapped.get("fullDescription");
        else if (mapped.get("description") != null)
            listingDescription = mapped.get("description");
        // A null title keeps the empty placeholder instead of storing null.
        if (listing.getTitle() != null)
            setListingTitle(listing.getTitle());
        setListingState(listing.getListingState());
        setListingId(listing.getId());
        setListingOwner(listing.getOwnerId());
        setListingDesc(listingDescription);
        setListingSgcmId(listing.getSgcmId());
        setListingCreatedAt(listing.getCreatedAt());
        setListingPostedAt(listing.getPostedAt());
        setListingExpiringAt(listing.getExpiry());
        setListingFavourites(listing.getFavourites());
        try {
            // The posted time is parsed as UTC. If it cannot be parsed, the failure is only logged
            // and the label stays null.
            setListingStatusLabel(Utility.parseDateString(listing.getPostedAt(), "yyyy-MM-dd HH:mm:ss", TimeZone.getTimeZone("Etc/UTC")), listing.getListingState());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (listing.isDealer())
            setDealer(true);

        // This sorted copy is kept as imagesREFs. The main-image search below walks the listing's
        // own array order, not this sorted list.
        ArrayList<ImageRef> tmpImagesREFs = new ArrayList<ImageRef>();
        for (int i = 0; i < listing.getImageRefs().length; i++) {
            tmpImagesREFs.add(listing.getImageRefs()[i]);
        }

        Collections.sort(tmpImagesREFs, new ListingImageRefComparator());
        setImagesREFs(tmpImagesREFs);
        // Use the first standard descriptor that has a matching image as the listing image
        for (String descriptor : Constants.LISTINGS_STANDARD_IMAGES_DESCRIPTORS) {
            boolean imageFound = false;
            // Descriptor order sets the priority: every image is checked against the first
            // descriptor before any is checked against the second. Matching ignores case. When no
            // descriptor matches, imageURL stays empty.
            for (int i = 0; i < listing.getImageRefs().length; i++) {
                ImageRef image = listing.getImageRefs()[i];
                if (image.getImageDescriptor().equalsIgnoreCase(descriptor)) {
                    setImageURL(image.getImageURL());
                    imageFound = true;
                    break;
                }
            }
            if (imageFound)
                break;
        }

        // Set for every listing, whether or not an image URL was found.
        setImagePlaceHolderRes(R.drawable.image_placeholder);

        // One currency formatter, with the US locale, is shared by every money field below. The
        // negative prefix is replaced by a minus and the currency symbol, with no suffix, instead
        // of the locale's own negative pattern. No fraction digits are kept, so 85000.4 prints as
        // the symbol followed by 85,000, rounding half-even, which is the DecimalFormat default.
        DecimalFormat nf = (DecimalFormat) NumberFormat.getCurrencyInstance(java.util.Locale.US);
        nf.setNegativePrefix("-" + nf.getCurrency().getSymbol());
        nf.setNegativeSuffix("");
        nf.setMaximumFractionDigits(0);
        setListingPrice(nf.format(listing.getSellingPrice()));

        // A null depreciation stores the dash, which getListingSummary treats as missing and
        // leaves out.
        if (listing.getListingCar().getDepreciation() == null) {
            setListingDepre(EMPTY_NUMBER_FIELD_PLACEHOLDER);
        } else {
            setListingDepre(nf.format(listing.getListingCar().getDepreciation()));
        }

        // A missing ARF becomes the dash, even though the field's default is the empty string.
        if (listing.getListingCar().getArf() == null) {
            setListingARF(EMPTY_NUMBER_FIELD_PLACEHOLDER);
        } else {
            setListingARF(nf.format(listing.getListingCar().getArf()));
        }

        if (listing.getListingCar().getRegistrationDate() == null) {
            setListingRegDate(EMPTY_STRING_FIELD_PLACEHOLDER);
        } else {
            // Stored as yyyy-MM-dd text using Constants.TIMEZONE_UTC. Later methods parse it back
            // with the same pattern.
            setListingRegDate(Utility.parseDate(
                    listing.getListingCar().getRegistrationDate(),
                    "yyyy-MM-dd",
                    Constants.TIMEZONE_UTC
            ));
        }

        if (listing.getListingCar().getCoeExpiryDate() == null) {
            setListingCOEExpiryDate(EMPTY_STRING_FIELD_PLACEHOLDER);
        } else {
            setListingCOEExpiryDate(Utility.parseDate(
                    listing.getListingCar().getCoeExpiryDate(),
                    "yyyy-MM-dd",
                    Constants.TIMEZONE_UTC
            ));
        }

        // Null or empty text stores the empty placeholder, so null never reaches the car type,
        // make, model or transmission fields.
        if (Utility.isNullOrEmpty(listing.getListingCar().getCarType())) {
            setListingCarType(EMPTY_STRING_FIELD_PLACEHOLDER);
        } else {
            setListingCarType(listing.getListingCar().getCarType());
        }

        if (Utility.isNullOrEmpty(listing.getListingCar().getCarMake())) {
            setListingCarMake(EMPTY_STRING_FIELD_PLACEHOLDER);
        } else {
            setListingCarMake(listing.getListingCar().getCarMake());
        }

        if (Utility.isNullOrEmpty(listing.getListingCar().getCarModel())) {
            setListingCarModel(EMPTY_STRING_FIELD_PLACEHOLDER);
        } else {
            setListingCarModel(listing.getListingCar().getCarModel());
        }

        // The owners count is kept as plain digits with no grouping or currency.
        if (listing.getListingCar().getOwners() == null) {
            setListingOwnersCount(EMPTY_NUMBER_FIELD_PLACEHOLDER);
        } else {
            setListingOwnersCount(String.valueOf(listing.getListingCar().getOwners()));
        }

        if (Utility.isNullOrEmpty(listing.getListingCar().getTransmission())) {
            setListingTransmission(EMPTY_STRING_FIELD_PLACEHOLDER);
        } else {
            setListingTransmission(listing.getListingCar().getTransmission());
        }

        if (listing.getListingCar().getRoadTax() == null) {
            setListingRoadTax(EMPTY_NUMBER_FIELD_PLACEHOLDER);
        } else {
            setListingRoadTax(nf.format(listing.getListingCar().getRoadTax()));
        }

        if (listing.getListingCar().getPower() == null) {
            setListingPower(EMPTY_NUMBER_FIELD_PLACEHOLDER);
        } else {
            try {

                // Power arrives in kW. The display text puts Utility's horsepower conversion first
                // and the raw value in parentheses; since the value is a double it prints with a
                // decimal, for example "96.0 kW". Any exception in this step falls back to the
                // dash.
                double powerinkw = listing.getListingCar().getPower();
                String powerDesc = Integer.valueOf(Utility.convertPowerToHorsepower(powerinkw)).toString() + " hp (" + powerinkw + " kW)";
                setListingPower(powerDesc);

            } catch (Exception e) {
                e.printStackTrace();
                setListingPower(EMPTY_NUMBER_FIELD_PLACEHOLDER);
            }
        }

        if (listing.getListingCar().getEngineCap() == null) {
            setListingEngineCap(EMPTY_NUMBER_FIELD_PLACEHOLDER);
        } else {
            // The value is parsed from its toString and grouped by the default locale's
            // NumberFormat, so 1598 shows as "1,598 cc" under a US locale. Mileage below is
            // handled the same way, with km as the unit.
            String listingEngineCap = NumberFormat.getInstance().format(Double.parseDouble(listing.getListingCar().getEngineCap().toString()));
            setListingEngineCap(listingEngineCap + " " + "cc");
        }

        if (listing.getListingCar().getMileage() == null) {
            setListingMileage(EMPTY_NUMBER_FIELD_PLACEHOLDER);
        } else {
            String listingMileage = NumberFormat.getInstance().format(Double.parseDouble(listing.getListingCar().getMileage().toString()));
            setListingMileage(listingMileage + " " + "km");
        }

        if (listing.getListingCar().getCoe() == null) {
            setListingCOE(EMPTY_NUMBER_FIELD_PLACEHOLDER);
        } else {
            setListingCOE(nf.format(listing.getListingCar().getCoe()));
        }

        if (listing.getListingCar().getOmv() == null) {
            setListingOMV(EMPTY_NUMBER_FIELD_PLACEHOLDER);
        } else {
            setListingOMV(nf.format(listing.getListingCar().getOmv()));
        }

        try {
            // deregValue comes from the field map as text. A missing entry (Double.parseDouble
            // throws on null) or a non-numeric one lands in the catch and stores the dash.
            setListingDeregValue(nf.format(Double.parseDouble(mapped.get("deregValue"))));
        } catch (Exception e) {
            setListingDeregValue(EMPTY_NUMBER_FIELD_PLACEHOLDER);
        }

        if (mapped.get("contacts") != null)
            setContactsJsonString(mapped.get("contacts"));

        // Years left prefers the COE expiry date and falls back to the registration date, checking
        // only that the stored text is non-empty. This step must run after both dates are stored
        // above. A parse failure in either branch stores the dash.
        if (getListingCOEExpiryDate().length() > 0)
            try {
                Date coeExpiryDate = Utility.parseDateString(getListingCOEExpiryDate(), "yyyy-MM-dd");
                String coeYrsLeft = Utility.getYearsLeftFromExpiryDate(coeExpiryDate, MApplication.getAppContext());
                setListingYearsLeft(coeYrsLeft);
            } catch (ParseException e) {
                e.printStackTrace();
                setListingYearsLeft(EMPTY_NUMBER_FIELD_PLACEHOLDER);
            }
        else if (getListingRegDate().length() > 0) {
            try {
                Date regDate = Utility.parseDateString(getListingRegDate(), "yyyy-MM-dd");
                String coeYrsLeft = Utility.getYearsLeftFromRegDate(regDate, MApplication.getAppContext());
                setListingYearsLeft(coeYrsLeft);
            } catch (ParseException e) {
                e.printStackTrace();
                setListingYearsLeft(EMPTY_NUMBER_FIELD_PLACEHOLDER);
            }
        } else {
            setListingYearsLeft(EMPTY_NUMBER_FIELD_PLACEHOLDER);
        }
    }

    public String getListingYearsLeft() {
        return listingYearsLeft;
    }

    public void setListingYearsLeft(String listingYearsLeft) {
        this.listingYearsLeft = listingYearsLeft;
    }

    /**
     * Orders an owner's listings by group: action required first, then pending admin, then live.
     * Within the first two groups newer createdAt comes first, and within live newer postedAt
     * comes first. Ties return 0, listings with unparseable dates come after the rest of their
     * group, and listings outside these groups come last.
     */
    public static Comparator<ListingItem> ListingOwnerComparator
            = new Comparator<ListingItem>() {

        // Each of the nine pairings of the three groups has its own branch, so the final lines are
        // reached only when at least one state is in none of them. Within a group, dates are
        // parsed as yyyy-MM-dd HH:mm:ss and compared with the arguments swapped, so the later date
        // sorts first.
        public int compare(ListingItem m1, ListingItem m2) {
            int listingState1 = m1.getListingState();
            int listingState2 = m2.getListingState();

            if (Listing.ACTION_REQUIRED.contains(listingState1) && Listing.ACTION_REQUIRED.contains(listingState2)) {
                try {
                    Date listingCreatedAt1 = Utility.parseDateString(
                            m1.getListingCreatedAt(),
                            "yyyy-MM-dd HH:mm:ss");
                    Date listingCreatedAt2 = Utility.parseDateString(
                            m2.getListingCreatedAt(),
                            "yyyy-MM-dd HH:mm:ss");
                    return listingCreatedAt2.compareTo(listingCreatedAt1);
                } catch (ParseException e) {
                    e.printStackTrace();
                    // Boolean.compare orders false before true, so negating parseability puts the
                    // item with a readable date first, and two unreadable dates tie at 0. For
                    // example, m1 unreadable and m2 readable gives compare(true, false) = 1,
                    // sorting m1 after m2.
                    return Boolean.compare(!isParseableDate(m1.getListingCreatedAt()), !isParseableDate(m2.getListingCreatedAt()));
                }
            }

            if (Listing.ACTION_REQUIRED.contains(listingState1) && Listing.PENDING_ADMIN.contains(listingState2)) {
                return -1;
            }

            if (Listing.ACTION_REQUIRED.contains(listingState1) && Listing.LIVE.contains(listingState2)) {
                return -1;
            }

            if (Listing.PENDING_ADMIN.contains(listingState1) && Listing.ACTION_REQUIRED.contains(listingState2)) {
                return 1;
            }

            if (Listing.PENDING_ADMIN.contains(listingState1) && Listing.PENDING_ADMIN.contains(listingState2)) {
                try {
                    Date listingCreatedAt1 = Utility.parseDateString(
                            m1.getListingCreatedAt(),
                            "yyyy-MM-dd HH:mm:ss");
                    Date listingCreatedAt2 = Utility.parseDateString(
                            m2.getListingCreatedAt(),
                            "yyyy-MM-dd HH:mm:ss");
                    return listingCreatedAt2.compareTo(listingCreatedAt1);
                } catch (ParseException e) {
                    e.printStackTrace();
                    return Boolean.compare(!isParseableDate(m1.getListingCreatedAt()), !isParseableDate(m2.getListingCreatedAt()));
                }
            }

            if (Listing.PENDING_ADMIN.contains(listingState1) && Listing.LIVE.contains(listingState2)) {
                return -1;
            }

            if (Listing.LIVE.contains(listingState1) && Listing.ACTION_REQUIRED.contains(listingState2)) {
                return 1;
            }

            if (Listing.LIVE.contains(listingState1) && Listing.PENDING_ADMIN.contains(listingState2)) {
                return 1;
            }

            // Live listings are ordered by postedAt, whereas the other two groups use createdAt.
            if (Listing.LIVE.contains(listingState1) && Listing.LIVE.contains(listingState2)) {
                try {
                    Date listingPostedAt1 = Utility.parseDateString(
                            m1.getListingPostedAt(),
                            "yyyy-MM-dd HH:mm:ss");
                    Date listingPostedAt2 = Utility.parseDateString(
                            m2.getListingPostedAt(),
                            "yyyy-MM-dd HH:mm:ss");
                    return listingPostedAt2.compareTo(listingPostedAt1);
                } catch (ParseException e) {
                    e.printStackTrace();
                    return Boolean.compare(!isParseableDate(m1.getListingPostedAt()), !isParseableDate(m2.getListingPostedAt()));
                }
            }

            // Grouped items sort before ungrouped ones, and two ungrouped items tie at 0.
            boolean grouped1 = Listing.ACTION_REQUIRED.contains(listingState1) || Listing.PENDING_ADMIN.contains(listingState1) || Listing.LIVE.contains(listingState1);
            boolean grouped2 = Listing.ACTION_REQUIRED.contains(listingState2) || Listing.PENDING_ADMIN.contains(listingState2) || Listing.LIVE.contains(listingState2);
            return Boolean.compare(!grouped1, !grouped2);
        }

    };

    /**
     * Parses with the comparator's pattern only to learn whether the text is readable. The parsed
     * value is discarded.
     */
    private static boolean isParseableDate(String date) {
        try {
            Utility.parseDateString(date, "yyyy-MM-dd HH:mm:ss");
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * True for any set id other than 0. The Long is unboxed, so a null id throws
     * NullPointerException.
     */
    public boolean shouldSgcmCrop() {
        return getListingSgcmId() != 0;
    }

    /**
     * Compares the owner id, taken as an int, with Constants.SGCM_ENGINE_USER_ID. A null owner
     * throws NullPointerException on unboxing.
     */
    public boolean isSgcm() {
        return getListingOwner().intValue() == Constants.SGCM_ENGINE_USER_ID;
    }

    @Override
    public String toString() {
        // Includes getListingSummary(true), so printing an item re-parses its dates, reads the
        // current clock for the COE-left text, and may log stack traces for unreadable dates.
        return "ListingItem{" +
                "imagePlaceHolderRes=" + imagePlaceHolderRes +
                ", imageURL='" + imageURL + '\'' +
                ", listingTitle='" + listingTitle + '\'' +
                ", listingState='" + listingState + '\'' +
                ", listingSummary='" + getListingSummary(true) + '\'' +
                ", listingLocation='" + listingLocation + '\'' +
                ", listingRegDate='" + listingRegDate + '\'' +
                ", listingCOEExpiryDate='" + listingCOEExpiryDate + '\'' +
                ", listingPrice='" + listingPrice + '\'' +
                ", listingDepre='" + listingDepre + '\'' +
                ", listingCarType='" + listingCarType + '\'' +
                ", listingCarModel='" + listingCarModel + '\'' +
                ", listingCarMake='" + listingCarMake + '\'' +
                ", listingCarColor='" + listingCarColor + '\'' +
                ", listingOwnersCount='" + listingOwnersCount + '\'' +
                ", listingRoadTax='" + listingRoadTax + '\'' +
                ", listingTransmission='" + listingTransmission + '\'' +
                ", listingEngineCap='" + listingEngineCap + '\'' +
                ", listingPower='" + listingPower + '\'' +
                ", listingMileage='" + listingMileage + '\'' +
                ", listingCOE='" + listingCOE + '\'' +
                ", listingOMV='" + listingOMV + '\'' +
                ", listingDesc='" + listingDesc + '\'' +
                ", listingAccessories='" + listingAccessories + '\'' +
                ", listingOwner=" + listingOwner +
                ", listingId=" + listingId +
                '}';
    }
}
