/*
 * Holds one mod entry (name, description, target url, package and image urls) and carries it
 * between activities as a Parcelable. Only name, url and the image list have getters; desc and
 * packageName travel through the parcel but are not read here.
 */
package app.mods.mine.modern.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A mod entry from the mods feed, passed between activities as a Parcelable.
 */
public class Link implements Parcelable {

    String name;
    String desc;
    String url;
    String packageName;
    ArrayList <String> imageUrls;

    public Link(String name, String desc, String url, String packageName, ArrayList <String> imageUrls) {
        this.name = name;
        this.desc = desc;
        this.url = url;
        this.packageName = packageName;
        // Keeps the caller's list itself, so later changes to that list show through getImageUrls.
        this.imageUrls = imageUrls;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public ArrayList <String> getImageUrls() {
        // Returns the stored list, not a copy.
        return imageUrls;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields are read in the order writeToParcel writes them.
     */
    protected Link(Parcel in) {
        name = in.readString();
        desc = in.readString();
        url = in.readString();
        packageName = in.readString();
        // createStringArrayList pairs with writeStringList below; a null list written there comes
        // back as null, not as an empty list.
        imageUrls = in.createStringArrayList();
    }

    public static final Creator<Link> CREATOR = new Creator<Link>() {
        @Override
        public Link createFromParcel(Parcel in) {
            return new Link(in);
        }

        @Override
        public Link[] newArray(int size) {
            return new Link[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings are written in the order the Parcel constructor reads them; moving one shifts
        // every later field, including the image list.
        dest.writeString(name);
        dest.writeString(desc);
        dest.writeString(url);
        dest.writeString(packageName);
        dest.writeStringList(imageUrls);
    }
}
