/*
 * Holds one map's download links, title, subtitle, file names and ID. It can be written to and
 * rebuilt from a Parcel, so it can travel inside an Intent. writeToParcel and the Parcel
 * constructor must handle the fields in the same order, or values land in the wrong fields.
 */
package app.mods.mine.modern.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class MapItem implements Parcelable {

    ArrayList <String> links;
    String title;
    String subtitle;
    /**
     * File names looked up on storage to decide whether the map is still downloaded.
     */
    String[] fileNames;
    String id;

    public MapItem(ArrayList <String> links, String title, String subtitle, String[] fileNames, String id) {
        this.links = links;
        this.title = title;
        this.subtitle = subtitle;
        this.fileNames = fileNames;
        this.id = id;
    }

    public String getId() {
        return id;
    }


    public ArrayList <String> getLinks() {
        return links;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }


    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Reads the fields in the order writeToParcel wrote them: links, title, subtitle, fileNames,
     * id.
     */
    protected MapItem(Parcel in) {
        links = in.createStringArrayList();
        title = in.readString();
        subtitle = in.readString();
        fileNames = in.createStringArray();
        id = in.readString();
    }

    /**
     * The framework uses this to rebuild items from a Parcel, such as the MapItem placed in the
     * detail screen's Intent.
     */
    public static final Creator<MapItem> CREATOR = new Creator<MapItem>() {
        @Override
        public MapItem createFromParcel(Parcel in) {
            return new MapItem(in);
        }

        @Override
        public MapItem[] newArray(int size) {
            return new MapItem[size];
        }
    };

    public String[] getFileNames() {
        return fileNames;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(links);
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeStringArray(fileNames);
        dest.writeString(id);
    }
}
