/*
 * Holds a list of FilterBy objects, keeps one filter per name-and-operator pair as filters are
 * added or removed, and joins them into a parenthesised, semicolon-separated query string.
 * getFilterMap builds the "fName-filterOpt" key that addFilter, removeFilter and getFilter all
 * share.
 */
package ltd.pte.houdini.driven.models.utility;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FilterBys implements Parcelable {
	private ArrayList<FilterBy> filters;

	public FilterBys() {
		filters = new ArrayList<>();
	}

	/**
	 * Copies the list but not the FilterBy objects, so both instances share the same filter
	 * objects.
	 */
	public FilterBys(FilterBys filterBys) {
		this.filters = new ArrayList<>(filterBys.getFilterBys());
	}

	public FilterBys(ArrayList<FilterBy> filters) {
		this.filters = filters;
	}

	public ArrayList<FilterBy> getFilterBys() {
		return filters;
	}

	public void setFilterBys(ArrayList<FilterBy> filters) {
		this.filters = filters;
	}

	/**
	 * Returns null when there are no filters; otherwise two filters give text such as
	 * "(carmake:x:eq;sellingprice:20000:lte)".
	 */
	public String toURL() {
		if (filters.size() == 0) {
			return null;
		}
		else {
			String[] arrFilters = new String[filters.size()];
			for (int i = 0; i < filters.size(); i++) {
				arrFilters[i] = filters.get(i).getSearchString();
			}
			return "(" + TextUtils.join(";", arrFilters) + ")";
		}
	}

	/**
	 * Rebuilds the list from a HashMap, so a filter with the same name and operator replaces the
	 * old one, but list order then follows hash order, not insertion order.
	 */
	public void addFilter(FilterBy filterBy) {
		Map<String, FilterBy> filterByMap = getFilterMap();
		filterByMap.put(filterBy.getFName() + "-" + filterBy.getFilterOpt(), filterBy);
		ArrayList<FilterBy> result = new ArrayList<>();
		for (FilterBy filter : filterByMap.values()) {
			result.add(filter);
		}
		this.filters = result;
	}

	public void removeFilter(String fName, String filterOpt) {
		Map<String, FilterBy> filterByMap = getFilterMap();
		filterByMap.remove(fName + "-" + filterOpt);
		ArrayList<FilterBy> result = new ArrayList<>();
		for (FilterBy filter : filterByMap.values()) {
			result.add(filter);
		}
		this.filters = result;
	}

	/**
	 * Keys are case-sensitive, so "CarMake" and "carmake" count as different filters; where the
	 * list holds duplicate keys, the later entry wins.
	 */
	public Map<String, FilterBy> getFilterMap() {
		Map<String, FilterBy> filterByMap = new HashMap<>();
		for (FilterBy filter : this.filters) {
			filterByMap.put(filter.getFName() + "-" + filter.getFilterOpt(), filter);
		}
		return filterByMap;
	}

	public FilterBy getFilter(String fName, String filterOpt) {
		return getFilterMap().get(fName + "-" + filterOpt);
	}

	public String getFilterValue(String fName, String filterOpt) {
		return getFilter(fName, filterOpt) == null ? null : getFilter(fName, filterOpt).getValue();
	}

	@Override
	public String toString() {
		return "FilterBys{filters=" + filters.toString() + "}";
	}

	/**
	 * A leading 0x01 byte means a list follows; 0x00 restores a null list, matching writeToParcel.
	 */
	protected FilterBys(Parcel in) {
		if (in.readByte() == 0x01) {
			filters = new ArrayList<FilterBy>();
			in.readList(filters, FilterBy.class.getClassLoader());
		} else {
			filters = null;
		}
	}

	public static final Creator<FilterBys> CREATOR = new Creator<FilterBys>() {
		@Override
		public FilterBys createFromParcel(Parcel in) {
			return new FilterBys(in);
		}

		@Override
		public FilterBys[] newArray(int size) {
			return new FilterBys[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		if (filters == null) {
			dest.writeByte((byte) (0x00));
		} else {
			dest.writeByte((byte) (0x01));
			dest.writeList(filters);
		}
	}
}
