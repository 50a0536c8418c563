/*
 * Models a user's saved set of search filters and carries it between Android components as a
 * Parcelable. The Parcel constructor reads fields in the same order that writeToParcel writes
 * them: id, userId, name, filters, status, createdAt, updatedAt. The copy constructor rebuilds
 * each FilterBy, and getFilterMap indexes the filters by name and option. Status holds the enabled
 * state as the text "active" or "inactive"; enable writes it and isEnabled reads it.
 */
package ltd.pte.houdini.driven.models.pojo;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ltd.pte.houdini.driven.models.utility.FilterBy;

public class SavedSearch implements Parcelable {

    /**
     * Used by the Android framework to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<SavedSearch> CREATOR = new Creator<SavedSearch>() {
        @Override
        public SavedSearch createFromParcel(Parcel in) {
            return new SavedSearch(in);
        }

        @Override
        public SavedSearch[] newArray(int size) {
            return new SavedSearch[size];
        }
    };
    /**
     * Boxed so it can be null; writeValue records the null, and readValue restores it.
     */
    private Long id;
    private long userId;
    private String name;
    private FilterBy[] filters;
    private String status;
    private String createdAt;
    private String updatedAt;


    /**
     * Reads must keep the order and types of writeToParcel, so a new field has to go at the same
     * position in both methods.
     */
    public SavedSearch(Parcel in) {
        id = (Long) in.readValue(Long.class.getClassLoader());
        userId = in.readLong();
        name = in.readString();
        // Pairs with writeTypedArray below and builds each element through FilterBy.CREATOR.
        filters = in.createTypedArray(FilterBy.CREATOR);
        status = in.readString();
        createdAt = in.readString();
        updatedAt = in.readString();
    }

    /**
     * Leaves every field null or 0 for callers that fill it through setters.
     */
    public SavedSearch() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeLong(userId);
        dest.writeString(name);
        dest.writeTypedArray(filters, flags);
        dest.writeString(status);
        dest.writeString(createdAt);
        dest.writeString(updatedAt);
    }

    /**
     * Copies scalar fields as they are but builds new FilterBy objects, so editing a copied filter
     * leaves the source's filter unchanged.
     */
    public SavedSearch(SavedSearch another) {
        this.id = another.id;
        this.userId = another.userId;
        this.name = another.name;
        //copy filters
        List<FilterBy> f = new ArrayList<>();
        for (int i = 0; i < another.filters.length; i++) {
            // A filter whose rebuild throws is logged and skipped, so the copy can hold fewer
            // filters than the source.
            try {
                FilterBy fi = new FilterBy(another.filters[i].getFName(), another.filters[i].getValue(), another.filters[i].getFilterOpt());
                fi.setSavedSearchId(another.filters[i].getSavedSearchId());
                f.add(fi);
            } catch (Exception e) {
                Log.e("SavedSearch Pojo", e.getMessage());
            }

        }
        this.filters = f.toArray(new FilterBy[f.size()]);
        this.status = another.status;
        this.createdAt = another.createdAt;
        this.updatedAt = another.updatedAt;
    }

    /**
     * Each key is name + "-" + option, so a filter named "price" with option "lt" gets the key
     * "price-lt". A later filter with the same key replaces the earlier one.
     */
    public Map<String, FilterBy> getFilterMap() {
        Map<String, FilterBy> map = new HashMap<>();
        for (FilterBy f : filters) {
            String key = f.getFName() + "-" + f.getFilterOpt();
            map.put(key, f);
        }

        return map;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Returns the primitive userId boxed, so the result is never null.
     */
    public Long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public FilterBy[] getFilters() {
        return filters;
    }

    public void setFilters(FilterBy[] filters) {
        this.filters = filters;
    }

    public String getSavedSearchStatus() {
        return status;
    }

    public void setSavedSearchStatus(String status) {
        this.status = status;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * Compares status to "active" ignoring case, so "ACTIVE" also counts as enabled.
     */
    public Boolean isEnabled() {
        return getSavedSearchStatus().equalsIgnoreCase("active");
    }

    /**
     * Stores the lower-case words that isEnabled compares against.
     */
    public void enable(boolean enable) {
        setSavedSearchStatus(enable ? "active" : "inactive");
    }

    @Override
    public String toString() {
        return "SavedSearch{" +
                "id=" + id +
                ", userId=" + userId +
                ", name='" + name + '\'' +
                ", filters=" + Arrays.toString(filters) +
                ", status='" + status + '\'' +
                ", createdAt='" + createdAt + '\'' +
                ", updatedAt='" + updatedAt + '\'' +
                '}';
    }
}
