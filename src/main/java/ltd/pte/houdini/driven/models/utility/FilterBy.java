/*
 * Describes one listing search filter as a field name, a value and a comparison operator, checked
 * against fixed field and operator lists when it is built. It renders as the "name:value:operator"
 * text that FilterBys joins into a query. PostedAtOption turns a relative period such as three
 * days into a yyyy-MM-dd cutoff counted back from now, and POSTED_AT_OPTIONS holds the preset
 * periods. As a Parcelable, writeToParcel and the Parcel constructor must handle the same four
 * fields in the same order.
 */
package ltd.pte.houdini.driven.models.utility;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class FilterBy implements Parcelable {
	public static final String IS_DEALER = "isdealer";
	public static final String STATE = "state";
	public static final String POSTED_AT = "postedat";
	public static final String CAR_CATEGORIES = "carcategories";
	public static final String IS_COMMERCIAL = "iscommercial";
	public static final String SEARCH_TEXT = "extratext";
	public static final String CAR_MAKE = "carmake";
	public static final String CAR_MODEL = "carmodel";
	public static final String SELLING_PRICE = "sellingprice";
	public static final String DEPRECIATION = "depreciation";
	public static final String REGISTRATION_DATE = "registrationdate";

	public static final String EQ = "eq";
	public static final String GTE = "gte";
	public static final String LTE = "lte";
	public static final String LT = "lt";
	public static final String GT = "gt";

	public static final String END_YEAR = "-12-31";
	public static final String START_YEAR = "-01-01";

	public static int[] POSTED_AT_OPTION_VALID_CALENDAR_ENUMS = {Calendar.DAY_OF_MONTH, Calendar.MONTH, Calendar.YEAR};

	public static class PostedAtOption {
		String name = "";
		int count = 0;
		int calendarEnum = Calendar.DAY_OF_MONTH;

		public PostedAtOption(String name, int count, int calendarEnum) {
			this.name = name;
			this.count = count;
			this.calendarEnum = calendarEnum;
		}

		/**
		 * Subtracts count units of calendarEnum from the current time and formats the result as
		 * yyyy-MM-dd in the default time zone; for example, the "1 week" option gives the date
		 * seven days before today.
		 */
		public String getServerString() {
			Calendar calendar = Calendar.getInstance();
			calendar.add(this.calendarEnum, this.count * -1);
			return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}

		public int getCalendarEnum() {
			return calendarEnum;
		}

		public void setCalendarEnum(int calendarEnum) {
			this.calendarEnum = calendarEnum;
		}
	}

	/**
	 * Weeks are stored as 7 and 14 units of DAY_OF_MONTH, while month options use MONTH so their
	 * length follows the calendar.
	 */
	public static final PostedAtOption[] POSTED_AT_OPTIONS = new PostedAtOption[] {
			new PostedAtOption("1 day", 1, Calendar.DAY_OF_MONTH),
			new PostedAtOption("3 days", 3, Calendar.DAY_OF_MONTH),
			new PostedAtOption("1 week", 7, Calendar.DAY_OF_MONTH),
			new PostedAtOption("2 weeks", 14, Calendar.DAY_OF_MONTH),
			new PostedAtOption("1 month", 1, Calendar.MONTH),
			new PostedAtOption("3 months", 3, Calendar.MONTH)
	};


	/**
	 * Together, listingFields and listingColumns form the set of field names the constructor
	 * accepts, compared in lower case.
	 */
	private static final List<String> listingFields = Arrays.asList(
			FilterBy.CAR_MAKE,
			FilterBy.CAR_MODEL,
			FilterBy.SELLING_PRICE,
			FilterBy.DEPRECIATION,
			FilterBy.REGISTRATION_DATE
	);
	private static final List<String> listingColumns = Arrays.asList(
			FilterBy.IS_DEALER,
			FilterBy.STATE,
			FilterBy.POSTED_AT,
			FilterBy.CAR_CATEGORIES,
			FilterBy.SEARCH_TEXT,
			FilterBy.IS_COMMERCIAL
	);
	private static final List<String> booleanFields = Arrays.asList(
			FilterBy.IS_DEALER,
			FilterBy.IS_COMMERCIAL
	);
	private static final List<String> doubleFields = Arrays.asList(
			FilterBy.SELLING_PRICE,
			FilterBy.DEPRECIATION
	);
	private static final List<String> stringFields = Arrays.asList(
			FilterBy.CAR_MAKE,
			FilterBy.CAR_MODEL,
			FilterBy.SEARCH_TEXT,
			FilterBy.CAR_CATEGORIES
	);
	private static final List<String> intFields = Arrays.asList();
	private static final List<String> dateFields = Arrays.asList(
			FilterBy.REGISTRATION_DATE,
			FilterBy.POSTED_AT
	);
	private static final List<String> filterOpts = Arrays.asList(
			FilterBy.EQ,
			FilterBy.GTE,
			FilterBy.LTE,
			FilterBy.LT,
			FilterBy.GT
	);

	private Long savedSearchId;
	private String fName;
	private String fValue;
	private String filterOpt;

	/**
	 * Checks run in order: the lower-cased name must be a known field, boolean fields need "true"
	 * or "false" in any case, string fields need operator eq, and the operator must be in
	 * filterOpts; the first failure throws IllegalArgumentException. For example, ("carmake", "x",
	 * "gte") fails on the eq rule before the operator list is checked. Values are stored as given,
	 * not lower-cased, and a null name, operator or boolean value throws NullPointerException from
	 * toLowerCase.
	 */
	public FilterBy(String fName, String fValue, String filterOpt) {
		if (FilterBy.listingFields.contains(fName.toLowerCase())) {

		}
		else if (FilterBy.listingColumns.contains(fName.toLowerCase())) {

		}
		else {
			throw new IllegalArgumentException("Invalid fName given");
		}

		if (FilterBy.booleanFields.contains(fName.toLowerCase())) {
			if (!(fValue.toLowerCase().equalsIgnoreCase("true") || fValue.toLowerCase().equalsIgnoreCase("false"))) {
				throw new IllegalArgumentException("Boolean field value must be true or false");
			}
		}

		if (FilterBy.stringFields.contains(fName.toLowerCase())) {
			if (!filterOpt.toLowerCase().equalsIgnoreCase(EQ)) {
				throw new IllegalArgumentException("String field filterOpt can only be eq");
			}
		}

		if (!FilterBy.filterOpts.contains(filterOpt.toLowerCase())) {
			throw new IllegalArgumentException("FilterOpt must be one of eq, gte, lte, gt, lt");
		}

		this.fName = fName;
		this.fValue = fValue;
		this.filterOpt = filterOpt;
	}

	/**
	 * Runs all the checks of the three-argument constructor first, then attaches the saved-search
	 * id, which may be null.
	 */
	public FilterBy(Long savedSearchId, String fName, String fValue, String filterOpt) {
		this(fName, fValue, filterOpt);
		this.savedSearchId = savedSearchId;
	}

	public Long getSavedSearchId() { return savedSearchId; }

	public void setSavedSearchId(Long savedSearchId) { this.savedSearchId = savedSearchId; }

	public String getFName() {
		return fName;
	}

	public void setFName(String fName) {
		this.fName = fName;
	}

	public String getValue() {
		return fValue;
	}

	public void setValue(String fValue) {
		this.fValue = fValue;
	}

	public String getFilterOpt() {
		return this.filterOpt;
	}

	public void setFilterOpt(String filterOpt) {
		this.filterOpt = filterOpt;
	}

	/**
	 * Builds the "name:value:operator" token, e.g. sellingprice, 20000 and lte give
	 * "sellingprice:20000:lte"; the setters store values without the constructor's checks, so the
	 * token shows whatever they last set.
	 */
	public String getSearchString() {
		return String.format("%s:%s:%s", this.fName, this.fValue, this.filterOpt);
	}

	@Override
	public String toString() {
		return getSearchString();
	}

	/**
	 * Restores the fields in the order writeToParcel wrote them, without the constructor checks;
	 * readValue lets a null id round-trip.
	 */
	protected FilterBy(Parcel in) {
		savedSearchId = (Long) in.readValue(Long.class.getClassLoader());
		fName = in.readString();
		fValue = in.readString();
		filterOpt = in.readString();
	}

	public static final Creator<FilterBy> CREATOR = new Creator<FilterBy>() {
		@Override
		public FilterBy createFromParcel(Parcel in) {
			return new FilterBy(in);
		}

		@Override
		public FilterBy[] newArray(int size) {
			return new FilterBy[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * writeValue keeps savedSearchId nullable; any change to this order needs the same change in
	 * the Parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(savedSearchId);
		dest.writeString(fName);
		dest.writeString(fValue);
		dest.writeString(filterOpt);
	}
}
