/*
 * Holds the app-wide constants that screens and network code share: HTTP and API status codes,
 * preference and intent-extra keys, date pattern strings, integer codes for car categories,
 * listing states and request codes, and user-facing message text. Every field is static final and
 * is set once, when the class is first initialized. The two lookup maps are empty until the static
 * block fills them. The FAQ list is filled by an anonymous ArrayList subclass whose initializer
 * block adds its entries. There are no methods, so callers read fields directly, and the maps turn
 * numeric codes and lowercase field keys into display text.
 */
package ltd.pte.houdini.driven.misc;

import android.Manifest;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * Every member is static, so code refers to values as ConstantsCommon.NAME and never needs an
 * instance.
 */
public class ConstantsCommon {
    // HTTP Status
    public static final int HTTP_STATUS_BAD_REQUEST = 400;
    /**
     * Each HTTP status below is also a key in TOAST_ERROR_MESSAGE, which maps all eight of them
     * (400, 401, 403, 404, 406, 500, 503, 504) to a toast text.
     */
    public static final int HTTP_STATUS_UNAUTHORIZED = 401;
    public static final int HTTP_STATUS_FORBIDDEN = 403;
    public static final int HTTP_STATUS_NOT_FOUND = 404;
    public static final int HTTP_STATUS_NOT_ACCEPTABLE = 406;
    public static final int HTTP_STATUS_INTERNAL_SERVER_ERROR = 500;
    public static final int HTTP_STATUS_SERVICE_UNAVAILABLE = 503;
    public static final int HTTP_STATUS_GATEWAY_TIMEOUT = 504;

    // API Statuses
    public static final int API_STATUS_SUCCESS = 1;
    /**
     * These API statuses range from -2 to 1 and so cannot collide with the HTTP codes, which start
     * at 400. That lets API_STATUS_INVALID (0) share TOAST_ERROR_MESSAGE with them as the key for
     * the no-internet text.
     */
    public static final int API_STATUS_INVALID = 0;
    public static final int API_STATUS_FAILURE = -1;
    public static final int API_STATUS_EXCEPTION = -2;

    // Client network error messages
    public static final String CLIENT_NETWORK_UNREACHABLE_MESSAGE = "Network is unreachable";
    /**
     * Both values are exact message text, so matching one against an error message only succeeds
     * when the wording agrees character for character, case included.
     */
    public static final String CLIENT_NO_INTERNET_MESSAGE = "Unable to resolve host: No address associated with hostname";

    // Shared Preferences Keys
    public static final String SP_KEY_USER_JWT = "spk_user_jwt";
    /**
     * These strings are the stored preference keys, so the stored value is what counts, not the
     * field name. SP_KEY_LOGIN_USER_ID, for example, stores under "spk_login_user". Changing a
     * string leaves any value saved under the old key unreachable.
     */
    public static final String SP_KEY_LOGIN_USER_ID = "spk_login_user";
    public static final String SP_KEY_CURRENT_SELLING_CAR = "spk_current_selling_car";

    // Authentication Values
    public static final String AUTH_BEARER = "Bearer";
    /**
     * These are bare scheme names. An HTTP Authorization header value is the scheme followed by a
     * space and then the credentials, so callers must add the separator themselves.
     */
    public static final String AUTH_BASIC = "Basic";

    // Date Formats
    public static final String DEFAULT_ACTIVITY_LOGS_START_DATE = "1960-01-01 00:00:00";
    /**
     * This is a SimpleDateFormat-style pattern with a 24-hour HH field. The default activity-log
     * start date above is written in this same layout, so it parses with DATETIME_FORMAT.
     * DATE_FORMAT is the same pattern with the time part dropped.
     */
    public static final String DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE_FORMAT = "yyyy-MM-dd";
    /**
     * Display patterns in day-month-year order. "dd/MM/yyyy" prints digits only, while MMM and
     * MMMM print abbreviated and full month names taken from the formatter's locale.
     */
    public static final String DATE_FORMAT_DISPLAY_1 = "dd/MM/yyyy";
    public static final String DATE_FORMAT_DISPLAY_2 = "dd MMM yyyy";
    /**
     * In these patterns E adds the abbreviated day-of-week name, and the parentheses and comma are
     * literal characters in the output.
     */
    public static final String DATE_FORMAT_DISPLAY_3 = "dd MMMM, yyyy (E)";
    public static final String DATE_FORMAT_DISPLAY_4 = "(E), dd MMM yyyy";
    public static final String DATE_FORMAT_DISPLAY_5 = "dd MMMM, yyyy";
    public static final String DATE_FORMAT_DISPLAY_6 = "MMM dd";
    /**
     * hh is the 12-hour clock field (01 to 12) and aa adds the AM/PM marker. HH in DATETIME_FORMAT
     * uses the 24-hour range instead.
     */
    public static final String TIME_FORMAT_DISPLAY_1 = "hh:mm aa";
    public static final String TIME_FORMAT_DISPLAY_2 = "hh:mm:ss";

    // Car Categories
    public static final int CAR_CATEGORY_POPULAR_CARS = 1;
    /**
     * The category ids run from 1 to 13 without gaps and start at POPULAR_CARS = 1. A new category
     * taken as 14 keeps the sequence contiguous.
     */
    public static final int CAR_CATEGORY_USED_CARS = 2;
    public static final int CAR_CATEGORY_NEW_CARS = 3;
    public static final int CAR_CATEGORY_LOW_DEPRE_CARS = 4;
    public static final int CAR_CATEGORY_ECONOMIC_CARS = 5;
    public static final int CAR_CATEGORY_EXOTIC_CARS = 6;
    public static final int CAR_CATEGORY_VINTAGE_CARS = 7;
    public static final int CAR_CATEGORY_SPORTS_CARS = 8;
    public static final int CAR_CATEGORY_FAMILY_CARS = 9;
    public static final int CAR_CATEGORY_COMMERCIAL_CARS = 10;
    public static final int CAR_CATEGORY_STAR_ADS_CARS = 11;
    public static final int CAR_CATEGORY_COE_CARS = 12;
    public static final int CAR_CATEGORY_DIRECT_OWNERS = 13;

    // Car Field NAMES
    public static final String FIELD_NAME_REG_DATE = "registrationDate";
    /**
     * The names are camelCase, while SAVED_SEARCH_FIELD_NAME_MAP uses lowercase keys. Looking up
     * FIELD_NAME_SELLING_PRICE ("sellingPrice") there finds nothing, but its lowercase form
     * "sellingprice" yields "Price". The same holds for registrationDate, carCategories, isDealer
     * and depreciation.
     */
    public static final String FIELD_NAME_ENGINE_CAP = "engineCap";
    public static final String FIELD_NAME_NUM_OWNERS = "owners";
    public static final String FIELD_NAME_MILEAGE = "mileage";
    public static final String FIELD_NAME_COE = "coe";
    public static final String FIELD_NAME_OMV = "omv";
    public static final String FIELD_NAME_ROAD_TAX = "roadTax";
    public static final String FIELD_NAME_DEPRE = "depreciation";
    public static final String FIELD_NAME_CAR_COLOR = "carColor";
    public static final String FIELD_NAME_CATEGORIES = "carCategories";
    public static final String FIELD_NAME_POWER = "power";
    public static final String FIELD_NAME_SELLING_PRICE = "sellingPrice";
    public static final String FIELD_NAME_USER_TYPE = "isDealer";
    public static final String FIELD_NAME_TRANSMISSION = "transmission";
    public static final String FIELD_NAME_CAR_TYPE = "carType";

    // Fragment Identifiers
    public static final String FRAGMENT_MAIN_HOME = "fragment_main_home";
    /**
     * The tag strings are only identifiers, so each fragment needs its own distinct value for
     * lookups by tag to find the right one.
     */
    public static final String FRAGMENT_MAIN_SEARCH_AUTOCOMPLETE = "fragment_main_search_autocomplete";
    public static final String FRAGMENT_MAIN_SEARCH_FEATURED = "fragment_main_search_featured";
    public static final String FRAGMENT_MAIN_MATCHES = "fragment_main_matches";
    public static final String FRAGMENT_MAIN_PROFILE = "fragment_main_profile";
    public static final String FRAGMENT_MAIN_ACTIVITY_LOGS = "fragment_main_activity_logs";
    public static final String FRAGMENT_MAIN_INBOX = "fragment_main_inbox";

    // Placeholder
    public static final String NOT_AVAILABLE = "N.A.";
    /**
     * The page size is 10 items, so page n, counted from zero, covers items 10n to 10n + 9.
     */
    public static final int DEFAULT_PAGINATION_PAGE_SIZE = 10;

    // R-Value going to a Bottom Nav Item
    public static final int POSITION_NAV_ITEM_HOME = 0; // Home Fragment
    /**
     * The positions are zero-based and run 0 to 4 without gaps. Inserting an item means shifting
     * every later index by one.
     */
    public static final int POSITION_NAV_ITEM_PROFILE = 1; // Profile Fragment
    public static final int POSITION_NAV_ITEM_MATCHES = 2; // Matches Fragment

    public static final int POSITION_NAV_ITEM_ACTIVITY = 3; // Activity Fragment
    public static final int POSITION_NAV_ITEM_INBOX = 4; // Inbox Fragment

    // R-Value going to a home fragment's bottom nav item
    public static final int POSITION_NAV_ITEM_HOME_ADHOC = 0;
    /**
     * These two positions belong to a separate two-item navigation, so their values 0 and 1
     * deliberately overlap the main bar's HOME and PROFILE values.
     */
    public static final int POSITION_NAV_ITEM_BROWSE_ADHOC = 1;

    // Timezone
    public static final TimeZone TIMEZONE_UTC = TimeZone.getTimeZone("Etc/UTC");

    // Rounding Down Depreciation
    public static final int ROUND_DOWN_DEPRECIATION_NEAREST = 10;

    // Listings Standard Images
    public static final String LISTINGS_STANDARD_IMAGES_DESCRIPTOR_MISC = "misc";
    /**
     * Twelve slot names. The first eight are fixed views and the last four are built by appending
     * 1 to 4 to the misc prefix, so index 8 is "misc1" and index 11 is "misc4". A name that starts
     * with the misc prefix marks one of the four free slots.
     */
    public static final String[] LISTINGS_STANDARD_IMAGES_DESCRIPTORS = {
            "front1", "front2", "left", "right", "rear",
            "interior", "rimswheels", "engine",
            LISTINGS_STANDARD_IMAGES_DESCRIPTOR_MISC + "1", LISTINGS_STANDARD_IMAGES_DESCRIPTOR_MISC + "2",
            LISTINGS_STANDARD_IMAGES_DESCRIPTOR_MISC + "3", LISTINGS_STANDARD_IMAGES_DESCRIPTOR_MISC + "4",
    };

    // Listings Status
    public static final int LISTING_STATE_CREATED = 1;
    /**
     * States 1 to 9 follow the listing's lifecycle in order, while DELETED is 100. A check for a
     * value between CREATED and EXPIRED (1 to 9) therefore leaves deleted listings out.
     */
    public static final int LISTING_STATE_PAYMENT_SUBMITTED = 2;
    public static final int LISTING_STATE_PAYMENT_FAILURE = 3;
    public static final int LISTING_STATE_PAYMENT_SUCCESS = 4;
    public static final int LISTING_STATE_REJECTED = 5;
    public static final int LISTING_STATE_RESUBMITTED = 6;
    public static final int LISTING_STATE_LIVE = 7;
    public static final int LISTING_STATE_SOLD = 8;
    public static final int LISTING_STATE_EXPIRED = 9;
    public static final int LISTING_STATE_DELETED = 100;

    // Sell Fragment One
    public static final String SELL_FRAGMENT_ONE_LICENSE_PLATE = "sell_fragment_one_license_plate";
    /**
     * These keys name the values gathered on the first sell step. Writer and reader must use the
     * same constant for the value to round-trip.
     */
    public static final String SELL_FRAGMENT_ONE_NRIC = "sell_fragment_one_nric";
    public static final String SELL_FRAGMENT_ONE_LTA_OWNER_ID_TYPE = "sell_fragment_one_lta_owner_id_type";
    public static final String SELL_FRAGMENT_ONE_LISTING_PRICE = "sell_fragment_one_listing_price";
    public static final String SELL_FRAGMENT_ONE_MILEAGE = "sell_fragment_one_mileage";
    public static final String SELL_FRAGMENT_ONE_CONTACT_NUMBER = "sell_fragment_one_contact_number";
    public static final String SELL_FRAGMENT_ONE_CONTACT_NAME = "sell_fragment_one_contact_name";

    // Smart Notification Preference
    public static final String LISTING_SOLD = "listing_sold";
    /**
     * Most event names come in pairs. The plain name is for the viewer side and the _owner suffix
     * is for the listing's owner. Approved and rejected exist only in the owner form.
     */
    public static final String LISTING_SOLD_OWNER = "listing_sold_owner";
    public static final String LISTING_EXPIRED = "listing_expired";
    public static final String LISTING_EXPIRED_OWNER = "listing_expired_owner";
    public static final String LISTING_EXPIRING = "listing_expiring";
    public static final String LISTING_EXPIRING_OWNER = "listing_expiring_owner";
    public static final String LISTING_OFFER_UNACCEPTED = "listing_offer_unaccepted";
    public static final String LISTING_OFFER_UNACCEPTED_OWNER = "listing_offer_unaccepted_owner";
    public static final String LISTING_OFFER_ACCEPTED = "listing_offer_accepted";
    public static final String LISTING_OFFER_ACCEPTED_OWNER = "listing_offer_accepted_owner";
    public static final String LISTING_OFFER_CANCELLED = "cancelled";
    public static final String LISTING_OFFER_CANCELLED_OWNER = "listing_offer_cancelled_owner";
    public static final String LISTING_OFFERED = "listing_offered";
    public static final String LISTING_OFFERED_OWNER = "listing_offered_owner";
    public static final String LISTING_FAVOURITED = "listing_favourited";
    public static final String LISTING_FAVOURITED_OWNER = "listing_favourited_owner";
    public static final String LISTING_APPROVED_OWNER = "listing_approved_owner";
    public static final String LISTING_REJECTED_OWNER = "listing_rejected_owner";

    // Smart Notification Preference
    public static final String SMART_NOTIF = "smart_notif";

    // Chat Activity
    public static final String CHAT_ACTIVITY_WHEELY_FIRST_MESSAGE = "Hello! I'm Wheely. Feel free to ask me any questions regarding this app or cars in general, and I will answer you the best that i can!";

    // No Internet Retry polling interval
    public static final int NO_INTERNET_POLLING_INTERVAL = 10;

    // Pusher Chat Event Types
    public static final String PUSHER_CHAT_EVENT_NAME = "client-messaging";

    // Request Codes for Activity Result
    public static final int REQUEST_CODE_ACTIVITY_NOTIFICATION_CREATE = 100;
    /**
     * These two codes tell apart the results of the create and update flows when the started
     * activity returns.
     */
    public static final int REQUEST_CODE_ACTIVITY_NOTIFICATION_UPDATE = 101;

    // LanviZa
    public static final String LANVIZA_KEY = "YOUR_LANVIZA_APP_TOKEN";

    // Base String
    public static final String EMPTY_STRING = "";
    /**
     * These are shared single-character separators for building display strings.
     */
    public static final String DASH = "-";
    public static final String BLANK_SPACE = " ";

    // OFFER Status
    public static final String LISTING_OFFER_STATUS_OFFER = "offer";
    /**
     * These are offer status values compared as plain, case-sensitive strings.
     */
    public static final String LISTING_OFFER_STATUS_ACCEPTED = "accepted";

    // Intent Ids
    public static final int REQUEST_CODE_ACTIVITY_UNIBOARD_OFFER = 10001;
    /**
     * Activity results defined by the app start at Activity.RESULT_FIRST_USER (1), so the values 1
     * and 2 cannot be confused with RESULT_OK (-1) or RESULT_CANCELED (0).
     */
    public static final int RESULT_CODE_UNIBOARD_OFFER_ONACCEPT = 1;
    public static final int RESULT_CODE_UNIBOARD_OFFER_ONUNACCEPT = 2;

    // Intent Labels
    public static final String INTENT_ACTION_FINISH_ACTIVITY = "intent_finish_activity";
    /**
     * Each constant is the key an Intent extra is put under and later read back with. The value
     * type must also match on both sides, because reading a key with the wrong getter returns that
     * getter's default.
     */
    public static final String INTENT_XTRAS_CHAT_CHANNEL_ID = "intent_chat_channel_id";
    public static final String INTENT_XTRAS_CHAT_CHANNEL_NAME = "intent_chat_channel_name";
    public static final String INTENT_XTRAS_BUYER_USER_ID = "intent_buyer_user_id";
    public static final String INTENT_XTRAS_LISTING_ID = "intent_listing_id";
    public static final String INTENT_XTRAS_LISTING_TITLE = "intent_listing_title";
    public static final String INTENT_XTRAS_LISTING_THUMBNAIL_URL = "intent_listing_thumbnail_url";
    public static final String INTENT_XTRAS_LISTING_USER_PROFILE_ID = "intent_listing_user_profile_id";
    public static final String INTENT_XTRAS_OFFER_BUYER_IMAGE_URL = "intent_offer_buyer_image_url";
    public static final String INTENT_XTRAS_OFFER_BUYER_NAME = "intent_offer_buyer_name";
    public static final String INTENT_XTRAS_OFFER_ID = "intent_offer_id";
    public static final String INTENT_XTRAS_OFFER_AMOUNT = "intent_offer_amount";
    public static final String INTENT_XTRAS_OFFER_STATUS = "intent_offer_status";
    public static final String INTENT_XTRAS_IS_UNIBOARD_PREVIEW = "intent_is_uniboard_preview";
    public static final String INTENT_XTRAS_IS_SELL_PREVIEW = "intent_is_sell_preview";
    public static final String INTENT_XTRAS_LISTING_PARCELABLE = "intent_listing_parcelable";
    public static final String INTENT_XTRAS_PHOTO_URI = "intent_photo_uri";
    public static final String INTENT_XTRAS_IMAGE_BM = "intent_image_bm";
    /**
     * CATEGORY_ID and CATEGORY_NAME travel together, one carrying a CAR_CATEGORY_* id and the
     * other its label.
     */
    public static final String INTENT_XTRAS_CATEGORY_ID = "intent_category";
    public static final String INTENT_XTRAS_CATEGORY_NAME = "intent_category_name";
    public static final String INTENT_XTRAS_LISTING_SELLING_PRICE = "intent_listing_selling_price";
    public static final String INTENT_XTRAS_MAIN_ACTIVITY_START_FRAGMENT = "intent_main_starting_fragment";
    public static final String INTENT_XTRAS_LISTING_SHOULD_SGCM_CROP = "itent_listing_should_sgcm_crop";
    public static final String INTENT_XTRAS_MAIN_ACTIVITY_SCROLL_TO_LATEST = "intent_main_scroll_to_latest";
    public static final String INTENT_XTRAS_MAIN_ACTIVITY_SEARCH_TERM = "intent_main_search_term";
    public static final String INTENT_XTRAS_PHOTO_VIEWER_CURRENT_IMAGE = "intent_photo_viewer_current_image_index";
    public static final String INTENT_XTRAS_SEARCH_EXTRA_TEXT = "intent_search_extra_text";
    public static final String INTENT_XTRAS_SEARCH_CAR_MAKE = "intent_search_car_make";
    public static final String INTENT_XTRAS_SEARCH_CAR_MODEL = "intent_search_car_model";
    public static final String INTENT_XTRAS_SEARCH_SHOULD_LAUNCH_SEARCH = "intent_search_should_launch_search";
    public static final String INTENT_XTRAS_SEARCH_SHOULD_SAVE_SEARCH = "intent_search_should_save_search";
    public static final String INTENT_XTRAS_SAVED_SEARCH = "intent_saved_search";
    public static final String INTENT_XTRAS_SEARCH_FILTERS_FILTERBYS = "intent_search_filters_filterbys";
    public static final String INTENT_XTRAS_SEARCH_FILTERS_SORTBYS = "intent_search_filters_sortbys";
    public static final String INTENT_XTRAS_SEARCH_POSTED_AT_FILTER = "intent_search_posted_at_filter";
    /**
     * These keys pass search and notification-preference state between screens. The receiving side
     * reads each extra under exactly the same key.
     */
    public static final String INTENT_XTRAS_SMART_NOTIFICATION_PREF_FIELDS = "intent_smart_notification_pref_fields";
    public static final String INTENT_XTRAS_SMART_NOTIFICATION_PREF = "intent_smart_notification_pref";
    public static final String INTENT_XTRAS_LISTING_OMV = "intent_xtras_listing_omv";
    public static final String INTENT_XTRAS_LISTING_IS_PARF = "intent_xtras_listing_is_parf";
    public static final String INTENT_XTRAS_LISTING_YEARS_LEFT = "intent_xtras_listing_years_left";
    /**
     * The loan keys come in pairs: ALL_* carries the complete set and APPLYING_TO_* carries the
     * subset the user picked.
     */
    public static final String INTENT_XTRAS_LOAN_APPLICATION_ALL_LOAN_PACKAGES = "intent_xtras_loan_application_all_loan_packages";
    public static final String INTENT_XTRAS_LOAN_APPLICATION_APPLYING_TO_LOAN_PACKAGES = "intent_xtras_loan_application_applying_to_loan_packages";
    public static final String INTENT_XTRAS_LOAN_APPLICATION_ALL_LOAN_DETAILS = "intent_xtras_loan_application_all_loan_details";
    public static final String INTENT_XTRAS_LOAN_APPLICATION_APPLYING_TO_LOAN_DETAILS = "intent_xtras_loan_application_applying_to_loan_details";
    public static final String INTENT_XTRAS_LOAN_APPLICATION_APPLYING_TO_LOAN_AMOUNT = "intent_xtras_loan_application_applying_to_loan_amount";
    public static final String INTENT_XTRAS_LOAN_DOWNPAYMENT = "intent_xtras_loan_downpayment";
    public static final String INTENT_XTRAS_LOAN_PERIOD = "intext_xtras_loan_period";
    public static final String INTENT_XTRAS_LOAN_INTEREST_RATE = "intent_xtras_loan_interest_rate";
    public static final String INTENT_XTRAS_LISTING_IMAGES = "intent_listing_images";

    // Toast Messages
    public static final String TOAST_ERROR_LOGIN_REQUIRED_MESSAGE = "You need to be logged in to access this feature";
    /**
     * Error toasts are shown as written. The two connection messages carry identical text, so they
     * can be told apart only by the constant used, not by what the user sees.
     */
    public static final String TOAST_ERROR_CHAT_NOT_STARTED_MESSAGE = "There is an error with the connection. Please check your WiFi or data settings.";
    public static final String TOAST_ERROR_CHAT_CHANNEL_MESSAGE = "There is an error with the connection. Please check your WiFi or data settings.";
    public static final String TOAST_ERROR_UNABLE_TO_TALK_TO_SELF = "Unable to start chat with self";
    public static final String TOAST_ERROR_UNABLE_TO_TALK_TO_SELF_WHEELY = "Wheely is unable to start chat with self";
    public static final String TOAST_ERROR_LOGIN_FAILED = "Unable to login.";
    public static final String TOAST_ERROR_SELL_NOT_AVAILABLE_AFTER_MIDNIGHT = "The sell function is currently undergoing scheduled maintenance from 11:55pm to 1.05am SGT.\nPlease try again later";
    public static final String TOAST_ERROR_CAMERA_NOT_FOUND = "Camera not found.";
    public static final String TOAST_ERROR_UNABLE_TO_LOAD_IMAGES = "The image you just selected cannot be loaded. Please select another image.";
    public static final String TOAST_ERROR_UNABLE_TO_LOAD_PDF = "The PDF file you just selected cannot be loaded. Please select another image.";
    public static final String TOAST_ERROR_UNABLE_TO_FETCH_INBOX = "Unable to get inbox";
    public static final String TOAST_ERROR_UNABLE_TO_FETCH_ACTIVITY_LOGS = "Unable to get activity logs.";
    public static final String TOAST_ERROR_UNABLE_TO_UPLOAD_IMAGES = "There has been an error uploading your images, please ensure you have good network connectivity and try again.";
    public static final String TOAST_ERROR_UNABLE_TO_FETCH_OFFER = "Unable to fetch offer.";
    public static final String TOAST_ERROR_ANOTHER_OFFER_ALREADY_ACCEPTED = "You have already accepted another offer. Unaccept that first";
    public static final String TOAST_ERROR_OFFER_INVALID = "Offer invalid";
    public static final String TOAST_ERROR_NO_CALL_FEATURE = "No Call Feature";
    public static final String TOAST_ERROR_WRONG_NRIC_CARPLATE_COMBI = "Your vehicle records cannot be found. Please check that you have entered correct owner identification and vehicle plate.";
    public static final String TOAST_ERROR_UNABLE_TO_RENEW_LISTING = "Unable to renew listing";

    /**
     * The back message supports a press-twice-to-exit pattern, with the first press showing this
     * warning.
     */
    public static final String TOAST_WARNING_BACK_MESSAGE = "Press back button again to exit.";
    public static final String TOAST_WARNING_LOGIN_EMAIL_BLANK_MESSAGE = "Email cannot be blank.";
    public static final String TOAST_WARNING_LOGIN_PASSWORD_BLANK_MESSAGE = "Password cannot be blank.";
    public static final String TOAST_WARNING_SIGNUP_INVALID_EMAIL_MESSAGE = "Please enter a valid email.";
    /**
     * The text quotes a minimum of 8 characters, so any change to the password length check should
     * be mirrored in these messages.
     */
    public static final String TOAST_WARNING_SIGNUP_INVALID_PASSWORD_MESSAGE = "Please enter a valid password of at least 8 characters.";
    public static final String TOAST_WARNING_SIGNUP_NEW_PASSWORD_DONT_MATCH_MESSAGE = "New passwords do not match.";
    public static final String TOAST_WARNING_SIGNUP_INVALID_NEW_PASSWORD_MESSAGE = "Password must be at least 8 characters.";

    /**
     * The escaped \n in the resend-email text splits the toast onto two lines.
     */
    public static final String TOAST_SUCCESS_LOGOUT = "Successfully logged out.";
    public static final String TOAST_SUCCESS_RESEND_EMAIL = "Email Sent! \nPlease check your email for the verification link";
    public static final String TOAST_SUCCESS_OFFER_ACCEPTED = "Offer accepted";
    public static final String TOAST_SUCCESS_OFFER_UNACCEPTED = "Offer unaccepted";
    public static final String TOAST_SUCCESS_SAVED_SEARCH_CREATED = "Successfully created match preference";
    public static final String TOAST_SUCCESS_SAVED_SEARCH_UPDATED = "Successfully updated match preference";
    public static final String TOAST_SUCCESS_PROFILE_EDITED = "Successfully updated profile";
    public static final String TOAST_SUCCESS_RENEW_LISTING = "Successfully renewed listing";
    public static final String TOAST_SUCCESS_UPDATE_LISTING = "Successfully updated listing";

    public static final String TOAST_ERRORw_UNDER_CONSTRUCTION = "This section is currently under construction. Please check again when a new version of our app is released.";

    public static final String TOAST_SUCCESS_FORGET_PASSWORD = "We have sent an email to the address you provided. Follow the instructions to change your password and log in again!";
    public static final String TOAST_SUCCESS_CHANGE_PASSWORD = "Successfully changed password. You will be logged out now. Please login again with your new password.";
    /**
     * HashMap.get returns null for a code that has no entry, such as 502, so callers of
     * TOAST_ERROR_MESSAGE need a fallback like this generic text.
     */
    public static final String TOAST_GENERIC_ERROR_MESSAGE = "An error has occurred. Please try again!";

    /**
     * This is a blank final field, so Java requires the static block below to assign it exactly
     * once before class initialization ends. It maps a status code to toast text.
     */
    public static final HashMap<Integer, String> TOAST_ERROR_MESSAGE;

    // Request Codes
    public static final int REQUEST_CODE_CAMERA_CAPTURE_IMAGE = 1001;
    /**
     * These codes are matched in the result callback to find which picker or screen returned, so
     * each flow needs a value the callback can tell apart.
     */
    public static final int REQUEST_CODE_PHOTO_GALLERY = 1002;
    public static final int REQUEST_CODE_LOAD_FROM_CACHE = 1003;
    public static final int REQUEST_CODE_PDF = 1004;
    public static final int REQUEST_CODE_SEARCH_FILTER_CATEGORY_INTENT = 1004;
    public static final int REQUEST_CODE_SEARCH_FILTER_MAKE_MODEL_INTENT = 1005;
    public static final int REQUEST_CODE_SEARCH_SORT_BY_INTENT = 1006;
    public static final int REQUEST_CODE_SEARCH_FILTER_INTENT = 1007;

    /**
     * The numbering here continues the 1000-series request codes above.
     */
    public static final int REQUEST_CODE_PHOTO_EDITOR_INTENT = 1008;
    public static final int REQUEST_CODE_SEARCH_FILTER_POSTED_AT_INTENT = 1009;

    // Permissions
    public static final String CAMERA_PERMISSION = Manifest.permission.CAMERA;
    /**
     * These are aliases of the platform permission name strings. They can be passed straight to
     * the runtime permission check and request calls.
     */
    public static final String GALLERY_PERMISSION = Manifest.permission.READ_EXTERNAL_STORAGE;
    public static final String WRITE_EXTERNAL_STORAGE_PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    // Media
    public static final String MEDIA_IMAGE_DIRECTORY_NAME = "driven";
    public static final String IMAGE_DIRECTORY = "";

    // App Config
    public static final String APP_CONFIG_ANDROID_MIN_VERSION = "androidMinVersion";

    // Localisation
    public static final HashMap<String, String> SAVED_SEARCH_FIELD_NAME_MAP;

    static {
        // The static block runs once, in textual order with the other static initializers, when
        // the class is first initialized. Both maps are complete before any outside code can read
        // them. The int constants are autoboxed into Integer keys.
        TOAST_ERROR_MESSAGE = new HashMap<>();
        TOAST_ERROR_MESSAGE.put(ConstantsCommon.HTTP_STATUS_BAD_REQUEST,
                "An error has occurred. Please feedback to us under your profile and provide details leading to this error.");
        TOAST_ERROR_MESSAGE.put(ConstantsCommon.HTTP_STATUS_UNAUTHORIZED,
                "Unauthorized. Please log in and try again.");
        TOAST_ERROR_MESSAGE.put(ConstantsCommon.HTTP_STATUS_FORBIDDEN,
                "An error has occurred. Please feedback to us under your profile and provide details leading to this error.");
        TOAST_ERROR_MESSAGE.put(ConstantsCommon.HTTP_STATUS_NOT_FOUND,
                "The information you have requested is not available.");
        TOAST_ERROR_MESSAGE.put(ConstantsCommon.HTTP_STATUS_NOT_ACCEPTABLE,
                "An error has occurred. Please feedback to us under your profile and provide details leading to this error.");
        TOAST_ERROR_MESSAGE.put(ConstantsCommon.HTTP_STATUS_INTERNAL_SERVER_ERROR,
                "Server is down. Please try again later. We apologize for inconvenience caused!");
        TOAST_ERROR_MESSAGE.put(ConstantsCommon.HTTP_STATUS_SERVICE_UNAVAILABLE,
                "Server is down. Please try again later. We apologize for inconvenience caused!");
        TOAST_ERROR_MESSAGE.put(ConstantsCommon.HTTP_STATUS_GATEWAY_TIMEOUT,
                "Server timeout. Please try again later. We apologize for inconvenience caused!");
        // The key here is API_STATUS_INVALID (0) rather than an HTTP code. A caller passing 0 gets
        // the no-internet text, while API_STATUS_FAILURE (-1) and API_STATUS_EXCEPTION (-2) have
        // no entry and return null.
        TOAST_ERROR_MESSAGE.put(ConstantsCommon.API_STATUS_INVALID,
                "No internet connection. Please check your WiFi or data settings.");

        // There are eight entries, each mapping a lowercase saved-search field key to a short
        // display label. Lookups must use lowercase keys: "registrationdate" yields "Registration
        // Year", but "registrationDate" returns null.
        SAVED_SEARCH_FIELD_NAME_MAP = new HashMap<>();
        // carmake, carmodel and extratext have no FIELD_NAME constant, so their lowercase keys
        // exist only in this map.
        SAVED_SEARCH_FIELD_NAME_MAP.put("carmake", "Car Make");
        SAVED_SEARCH_FIELD_NAME_MAP.put("carmodel", "Car Model");
        SAVED_SEARCH_FIELD_NAME_MAP.put("extratext", "Search Term");
        SAVED_SEARCH_FIELD_NAME_MAP.put("carcategories", "Category");
        SAVED_SEARCH_FIELD_NAME_MAP.put("isdealer", "User Type");
        SAVED_SEARCH_FIELD_NAME_MAP.put("sellingprice", "Price");
        SAVED_SEARCH_FIELD_NAME_MAP.put("depreciation", "Depre");
        SAVED_SEARCH_FIELD_NAME_MAP.put("registrationdate", "Registration Year");
    }

    // FAQ
    public static final List<Pair<String, String>> FAQ_DATA = new ArrayList<Pair<String, String>>() {{
        // Double-brace initialization builds an anonymous ArrayList subclass whose initializer
        // block runs these add calls in order. The list therefore holds five pairs in this order,
        // each with the question as first and the answer as second. Because it is in a static
        // context, the anonymous class holds no enclosing instance.
        add(Pair.create("What is depreciation?", "Depreciation reflects the true cost of owning and operating the vehicle on an annual basis, in addition to the costs of gas and maintenance.\nThis concept is important to understand as it impacts the value of your car, and ultimately how much you can earn by selling your car in the used car market. The formula for calculating depreciation is shown below.\n\nAnnual Depreciation = (Total Cost of Vehicle – Sale Value of Vehicle) / Number of Years in Service\n\nIn Singapore, however, the process of calculating vehicle depreciation is more complicated. There are significant taxes and fees associated with owning and operating a vehicle on the island. As a result, there are a number of other important costs to include in the “Total Cost of the Vehicle” calculation shown above, which include:\n - Certificate of Entitlement (COE)\n - Open Market Value (OMV)\n - Registration Fee (RF) & Additional Registration Fee (ARF)\n - Preferential Additional Registration Fee (PARF)"));
        // Inside the answer text, \n starts a new paragraph and \n\n leaves a blank line, so the
        // viewer must keep the line breaks for the layout to survive.
        add(Pair.create("What does 'COE' mean?", "Anyone who wishes to register a new vehicle in Singapore must first obtain a Certificate of Entitlement (COE , in the appropriate vehicle category.\nA COE represents a right to vehicle ownership and use of the limited road space for 10 years.\nAt the end of the 10-year COE period, vehicle owners may choose to deregister their vehicle or to revalidate their COEs for another 5 or 10-year period by paying the Prevailing Quota Premium.\nCOEs are released through competitive bidding. There are 2 bidding exercises every month.\n\nNote: A 5-year COE (except for Category C vehicles with a 5-year COE that is expiring on or after 25 Feb 2013) cannot be further renewed. This means that at the end of the 5-year COE, the vehicle will be deregistered.\nOwners of Category C vehicles with 5-year COE that is expiring on or after 25 Feb 2013 can further renew their COE. However, all renewals can only be for a 5-year period, subject to the vehicle's statutory lifespan."));
        add(Pair.create("What does 'OMV' mean?", "The listed OMV value is that of the first registration date of the vehicle.\nOMV stands for Open Market Value. OMV is assessed by the Singapore Customs, based on the price actually paid or payable for the goods when sold for export to the country of importation. This price includes purchase price, freight, insurance and all other charges incidental to the sale and delivery of the car to Singapore.\nIf the vehicle is de-registered within 10 years from its first registration date, the registered owner is entitled to a percentage rebate of its OMV value from the Land Transport Authority (LTA).\nYou may use the OMV rebate to exchange for cash at LTA. Do note that processing time is typically a few weeks."));
        // Answers are stored as single strings, so editing wording means changing the text inside
        // the matching Pair and nothing else.
        add(Pair.create("What is Registration Fee (RF) and Additional Registration Fee (ARF)?", "A Registration Fee of S$220 covers the costs of registering a vehicle in Singapore. It is collected upon registration of the vehicle.\nThe Additional Registration Fee (ARF) is a tax imposed upon registration of a vehicle. It is calculated based on a percentage of the Open Market Value (OMV) of the vehicle."));
        // This is the last entry, and adding another pair after it puts the new question at the
        // end of the displayed list.
        add(Pair.create("What is the Preferential Additional Registration Fee (PARF)?", "The Preferential Additional Registration Fee (PARF) benefit is granted to a vehicle owner who de-registers his car through scrap or export before the car reaches 10 years old. This ensures a relatively young and roadworthy fleet for smooth flowing traffic."));
    }};
}
