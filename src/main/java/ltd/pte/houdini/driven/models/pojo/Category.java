/*
 * A car category that Android can pass between components as a Parcelable. A parcel is a plain
 * sequence of values with no field names, so adding or reordering a field on only one side shifts
 * every later read.
 */
package ltd.pte.houdini.driven.models.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A car category. The constructor and writeToParcel read and write the same fields in the same
 * order.
 */
public class Category implements Parcelable {
    private int id;
    private String name;
    private int order;
    private String description;
    private String imageURL;
    private String createdAt;

    public Category() {
    }

    /**
     * Reads id, name, order, description, imageURL and createdAt, mirroring the write order
     * exactly.
     */
    protected Category(Parcel in) {
        id = in.readInt();
        name = in.readString();
        order = in.readInt();
        description = in.readString();
        imageURL = in.readString();
        createdAt = in.readString();
    }

    /**
     * Parcel finds this factory by its public static name CREATOR to rebuild single instances and
     * arrays.
     */
    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(order);
        dest.writeString(description);
        dest.writeString(imageURL);
        dest.writeString(createdAt);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getOrder() {
        return order;
    }

    public String getDescription() {
        return description;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
