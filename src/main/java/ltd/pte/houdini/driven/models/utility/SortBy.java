/*
 * Represents one sort key, a listing field plus asc or desc, checked against fixed lists when
 * built and rendered as "field:order" for SortBys to put in a query. As a Parcelable, it writes
 * and reads the field name, then the order.
 */
package ltd.pte.houdini.driven.models.utility;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.List;

public class SortBy implements Parcelable {
	public static final String CREATED_AT = "createdat";
	public static final String POSTED_AT = "postedat";
	public static final String SELLING_PRICE = "sellingprice";
	public static final String DEPRECIATION = "depreciation";

	public static final String DIRECTION_DESC = "desc";
	public static final String DIRECTION_ASC = "asc";

	private static final List<String> listingFieldCols =  Arrays.asList(
			SELLING_PRICE,
			DEPRECIATION
	);
	private static final List<String> listingTableCols = Arrays.asList(
			CREATED_AT,
			POSTED_AT
	);
	private static final List<String> allowedSortDirection = Arrays.asList(
			"asc", "desc"
	);

	private String fName;
	private String sortOrder;

	/**
	 * Both checks compare the lower-cased input, but the original text is stored; e.g.
	 * ("PostedAt", "DESC") is accepted and prints as "PostedAt:DESC". A null argument throws
	 * NullPointerException from toLowerCase.
	 */
	public SortBy(String fName, String sortOrder) {
		if (listingFieldCols.contains(fName.toLowerCase())) {
			// no-op
		}
		else if (listingTableCols.contains(fName.toLowerCase())) {
			// no-op
		}
		else {
			throw new IllegalArgumentException("fName must be in allowed fields");
		}

		if (allowedSortDirection.contains(sortOrder.toLowerCase())) {
			// no-op
		}
		else {
			throw new IllegalArgumentException("SortOrder must be one of asc or desc");
		}
		this.fName = fName;
		this.sortOrder = sortOrder;
	}

	public String getFName() { return fName; }
	/**
	 * Like setSortOrder, this stores the value without the constructor's checks.
	 */
	public void setfName(String fName) { this.fName = fName; }
	public String getSortOrder() { return this.sortOrder; }
	public void setSortOrder(String sortOrder) { this.sortOrder = sortOrder; }

	@Override
	public String toString() {
		return this.fName + ":" + this.sortOrder;
	}

	/**
	 * Reads the fields in the order writeToParcel writes them and skips the constructor checks.
	 */
	protected SortBy(Parcel in) {
		fName = in.readString();
		sortOrder = in.readString();
	}

	public static final Creator<SortBy> CREATOR = new Creator<SortBy>() {
		@Override
		public SortBy createFromParcel(Parcel in) {
			return new SortBy(in);
		}

		@Override
		public SortBy[] newArray(int size) {
			return new SortBy[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(fName);
		dest.writeString(sortOrder);
	}
}
