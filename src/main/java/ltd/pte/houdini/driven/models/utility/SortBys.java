/*
 * Holds an ordered list of SortBy keys and renders them as a parenthesised query string, of which
 * only the first key is sent. A static default sorts by posting time, newest first.
 */
package ltd.pte.houdini.driven.models.utility;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

public class SortBys implements Parcelable {
	/**
	 * SORT_BY_DEFAULT wraps the static sortByList itself, not a copy, so calling addSortBy on the
	 * default also changes sortByList.
	 */
	public static SortBys SORT_BY_DEFAULT;
	private static ArrayList<SortBy> sortByList = new ArrayList<>();

	static {
		sortByList.add(new SortBy(SortBy.POSTED_AT, SortBy.DIRECTION_DESC));
		SORT_BY_DEFAULT = new SortBys(sortByList);
	}

	private ArrayList<SortBy> sortBys;

	public SortBys() {
		this.sortBys = new ArrayList<>();
	}

	/**
	 * Keeps the caller's list, so later changes to that list show up here.
	 */
	public SortBys(ArrayList<SortBy> sortBys) {
		this.sortBys = sortBys;
	}

	public SortBys(SortBy sortBy) {
		this.sortBys = new ArrayList<>();
		this.sortBys.add(sortBy);
	}

	public ArrayList<SortBy> getSortBys() {
		return sortBys;
	}

	public void setSortBys(ArrayList<SortBy> sortBys) {
		this.sortBys = sortBys;
	}

	public void addSortBy(SortBy sortBy) {
		this.sortBys.add(sortBy);
	}

	/**
	 * Returns null for an empty list; with keys posted desc then price asc, the result is
	 * "(postedat:desc)", since only index 0 is joined.
	 */
	public String toURL() {
		if (this.sortBys.size() == 0) {
			return null;
		}
		else if (this.sortBys.size() > 1){
			// only the first sort order is sent
			String[] arrSortBy = new String[1];
			for (int i = 0; i < 1; i++) {
				arrSortBy[i] = this.sortBys.get(i).toString();
			}
			return "(" + TextUtils.join(";", arrSortBy) + ")";
		}
		else {
			String[] arrSortBy = new String[this.sortBys.size()];
			for (int i = 0; i < this.sortBys.size(); i++) {
				arrSortBy[i] = this.sortBys.get(i).toString();
			}
			return "(" + TextUtils.join(";", arrSortBy) + ")";
		}
	}

	@Override
	public String toString() {
		return "SortBys{sortBys=" + this.sortBys.toString() + "}";
	}

	/**
	 * 0x01 marks a following list and 0x00 a null one, as written by writeToParcel.
	 */
	protected SortBys(Parcel in) {
		if (in.readByte() == 0x01) {
			sortBys = new ArrayList<SortBy>();
			in.readList(sortBys, SortBy.class.getClassLoader());
		} else {
			sortBys = null;
		}
	}

	public static final Creator<SortBys> CREATOR = new Creator<SortBys>() {
		@Override
		public SortBys createFromParcel(Parcel in) {
			return new SortBys(in);
		}

		@Override
		public SortBys[] newArray(int size) {
			return new SortBys[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		if (sortBys == null) {
			dest.writeByte((byte) (0x00));
		} else {
			dest.writeByte((byte) (0x01));
			dest.writeList(sortBys);
		}
	}
}
