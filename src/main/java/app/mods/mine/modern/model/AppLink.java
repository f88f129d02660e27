/*
 * Holds one app link (package, label and target) and carries it across activities as a Parcelable.
 * packageName is written and read with the other fields but has no getter here.
 */
package app.mods.mine.modern.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An app link from the links feed, shown as a button in DetailActivity.
 */
public class AppLink implements Parcelable {

    String packageName;
    String text;
    String link;

    public AppLink(String packageName, String text, String link) {
        this.packageName = packageName;
        this.text = text;
        this.link = link;
    }

    public String getText() {
        return text;
    }

    public String getLink() {
        return link;
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Fields are read in the order writeToParcel writes them.
     */
    protected AppLink(Parcel in) {
        packageName = in.readString();
        text = in.readString();
        link = in.readString();
    }

    /**
     * Android finds this static field by the name CREATOR when it rebuilds links from an intent,
     * as DetailActivity's getParcelableArrayListExtra does.
     */
    public static final Creator<AppLink> CREATOR = new Creator<AppLink>() {
        @Override
        public AppLink createFromParcel(Parcel in) {
            return new AppLink(in);
        }

        @Override
        public AppLink[] newArray(int size) {
            return new AppLink[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor; a new field goes in at the same
        // position in both, or every later field is read into the wrong slot.
        dest.writeString(packageName);
        dest.writeString(text);
        dest.writeString(link);
    }
}
