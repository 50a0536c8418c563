/*
 * Static helpers with no shared mutable state. They build HTTP Authorization header values, format
 * and parse dates with a fixed US locale in a chosen time zone, and turn expiry or registration
 * dates into a "years and months left" label. They also validate form inputs, returning a (valid,
 * message) pair, convert units, and wrap a few Android keyboard, dialog and media-scanner calls.
 * GridSpacingItemDecoration computes each grid item's offsets from its column and row.
 */
package ltd.pte.houdini.driven.misc;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * Helpers shared by the screens and handlers: auth header values, dates, validation, units and
 * small view helpers.
 */
public class Utility {
    public static final Pattern URL_PATTERN = Patterns.WEB_URL;
    // A COE runs ten years from registration.
    private static final int COE_YEARS = 10;

    /**
     * Joins email and password with a colon, encodes the result as UTF-8 and then Base64; NO_WRAP
     * keeps the value on one line, because a line break would split the header.
     */
    public static String generateBasicAuth(String email, String password) {
        String credentials = email + ":" + password;
        return "Basic " + Base64.encodeToString(credentials.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }

    public static String generateBearerAuth(String jwt) {
        return "Bearer " + jwt;
    }

    public static boolean isNullOrEmpty(String string) {
        return string == null || string.isEmpty();
    }

    /**
     * Checks for null first, because the matcher cannot take a null input.
     */
    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static Date currentDate() {
        return new Date();
    }

    /**
     * Despite its name, this turns a Date into text, in the device's default time zone.
     */
    public static String parseDate(Date date, String format) {
        return parseDate(date, format, TimeZone.getDefault());
    }

    public static String parseDate(Date date, String format, TimeZone timeZone) {
        // Locale.US keeps digits and month names the same whatever the device language is. A new
        // formatter is made on each call because SimpleDateFormat is not thread-safe.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
        dateFormat.setTimeZone(timeZone);
        return dateFormat.format(date);
    }

    public static Date parseDateString(String date, String format) throws ParseException {
        return parseDateString(date, format, TimeZone.getDefault());
    }

    public static Date parseDateString(String date, String format, TimeZone timeZone) throws ParseException {
        if (date == null) {
            // A null string becomes a ParseException at offset 0, so callers handle one exception
            // type for missing and malformed input.
            throw new ParseException("no date", 0);
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
        dateFormat.setTimeZone(timeZone);
        return dateFormat.parse(date);
    }

    /**
     * "5 minutes ago", "2 days ago", ...
     */
    public static String getTimeAgo(Date date, Context context) {
        return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /**
     * Whole years and months from now to the expiry date, as "8 yrs 3 mths left"; "Expired" once
     * it has passed.
     */
    public static String getYearsLeftFromExpiryDate(Date expiryDate, Context context) {
        Calendar now = Calendar.getInstance();
        Calendar expiry = Calendar.getInstance();
        expiry.setTime(expiryDate);
        // Calendar.MONTH counts from 0, but only the difference is used, so that offset cancels.
        // Example: an expiry 8 years and 3 months ahead gives 8*12+3 = 99 months.
        int months = (expiry.get(Calendar.YEAR) - now.get(Calendar.YEAR)) * 12
                + expiry.get(Calendar.MONTH) - now.get(Calendar.MONTH);
        // A month counts only once its day of the month is reached, so the 99 months above become
        // 98 if the expiry's day falls earlier than today's, giving "8 yrs 2 mths left". Times of
        // day are not compared.
        if (expiry.get(Calendar.DAY_OF_MONTH) < now.get(Calendar.DAY_OF_MONTH)) {
            months--;
        }
        // An expiry on today's date gives 0, which shows "0 yrs 0 mths left" rather than
        // "Expired".
        if (months < 0) {
            return "Expired";
        }
        return String.format(Locale.US, "%d yrs %d mths left", months / 12, months % 12);
    }

    /**
     * As getYearsLeftFromExpiryDate, for a COE that ends ten years after registration.
     */
    public static String getYearsLeftFromRegDate(Date regDate, Context context) {
        Calendar expiry = Calendar.getInstance();
        expiry.setTime(regDate);
        // Calendar.add clamps a 29 February registration to 28 February when the target year has
        // no leap day.
        expiry.add(Calendar.YEAR, COE_YEARS);
        return getYearsLeftFromExpiryDate(expiry.getTime(), context);
    }

    /**
     * "12345.0" -> "12345".
     */
    public static String getIntegerPartOfString(String number) {
        int dot = number.indexOf('.');
        // Cuts at the first dot without rounding, so "12.9" gives "12"; a string with no dot comes
        // back unchanged.
        return dot < 0 ? number : number.substring(0, dot);
    }

    public static int convertPowerToHorsepower(double kilowatts) {
        // Multiplies by the kilowatt-to-horsepower factor and rounds half up: 100 kW gives
        // 134.102, which becomes 134. Math.round returns a long, which the cast narrows to int.
        return (int) Math.round(kilowatts * 1.34102);
    }

    public static int dpToPx(DisplayMetrics displayMetrics, int dp) {
        // Scales dp by the screen density, then rounds: at density 2.75, 10 dp is 27.5, which
        // becomes 28 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics));
    }

    public static Pair<Boolean, String> isValidSellingPrice(String sellingPrice) {
        try {
            // Decimals such as "1.5", surrounding spaces, null and values beyond int range all
            // throw NumberFormatException. Zero and negative numbers parse but fail the test, so
            // all of these reach the message.
            if (Integer.parseInt(sellingPrice) > 0) {
                return new Pair<>(true, null);
            }
        } catch (NumberFormatException e) {
            // falls through to the message
        }
        return new Pair<>(false, "Price must be a whole number greater than 0.");
    }

    /**
     * An empty mileage is allowed; otherwise a whole number of at least 0.
     */
    public static Pair<Boolean, String> isValidMileage(String mileage) {
        // A blank mileage, including one made only of spaces, counts as valid.
        if (mileage == null || mileage.trim().isEmpty()) {
            return new Pair<>(true, null);
        }
        try {
            // Trimming lets " 120 " pass. Zero is allowed, but "-5" falls through to the message.
            if (Integer.parseInt(mileage.trim()) >= 0) {
                return new Pair<>(true, null);
            }
        } catch (NumberFormatException e) {
            // falls through to the message
        }
        return new Pair<>(false, "Mileage must be a whole number.");
    }

    /**
     * A listing needs at least 5 photos.
     */
    public static Pair<Boolean, String> isValidImageMap(HashMap<String, Uri> imageMap) {
        // A size above 4 means five or more entries; map keys are distinct, so photos stored under
        // one key count once. A null map fails.
        if (imageMap != null && imageMap.size() > 4) {
            return new Pair<>(true, null);
        }
        return new Pair<>(false, "Please upload at least 5 photos");
    }

    public static MaterialDialog buildLoadingDialog(Context context) {
        // Shows an indeterminate spinner, and cancelable(false) stops back presses and outside
        // taps from closing it, so the caller must dismiss it.
        return new MaterialDialog.Builder(context)
                .content("Loading...")
                .progress(true, 0)
                .cancelable(false)
                .build();
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService can return null, so the hide call is skipped in that case rather than
        // throwing.
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Lets the gallery see a photo the app saved.
     */
    public static void addPhotoToMediaDatabase(Context context, String path) {
        Intent scan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // Asks the media scanner to index the file at this path, so other apps can list it.
        scan.setData(Uri.fromFile(new File(path)));
        context.sendBroadcast(scan);
    }

    /**
     * Even spacing around the items of a grid; the first headerNum rows (full-width headers) get
     * none.
     */
    public static class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
        /**
         * Number of columns; the column index and the spacing shares are all computed from it.
         */
        private final int spanCount;
        private final int spacing;
        /**
         * When true, the outer left and right edges and the top of the first row also get the full
         * spacing.
         */
        private final boolean includeEdge;
        /**
         * Count of leading adapter positions that are excluded from the grid arithmetic.
         */
        private final int headerNum;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge, int headerNum) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
            this.headerNum = headerNum;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Subtracting headerNum makes the first grid item column 0. Header positions, and
            // NO_POSITION (-1) for a view being removed, go negative and keep zero offsets.
            int position = parent.getChildAdapterPosition(view) - headerNum;
            if (position < 0) {
                return;
            }
            int column = position % spanCount;
            if (includeEdge) {
                // Example with 3 columns and spacing 30: column 0 gets left 30 and right 10,
                // column 1 gets 20 and 20, column 2 gets 10 and 30. Each inner gap is 10+20 or
                // 20+10 = 30. Integer division can leave gaps one pixel apart when spacing isn't a
                // multiple of spanCount.
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;
                // Only the first row gets top space, and every row gets bottom space, so rows are
                // one spacing apart.
                if (position < spanCount) {
                    outRect.top = spacing;
                }
                outRect.bottom = spacing;
            } else {
                // Same 3 columns and spacing 30 without edges: left/right is 0/20, 10/10 and 20/0,
                // so inner gaps stay 30 and the outer edges are flush.
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                // Only rows after the first get top space, so there is none above the first row or
                // below the last.
                if (position >= spanCount) {
                    outRect.top = spacing;
                }
            }
        }
    }
}
