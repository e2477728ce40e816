/*
 * Carries one place suggestion's three text fields between Android components through a Parcel.
 */
package ua.net.tordavik.indus.Model;

import android.os.Parcel;
import android.os.Parcelable;

public class PlacesItem implements Parcelable {
	
    public String primaryText;
    public String fullText;
    public String secondaryText;

    /**
     * Reads the strings in the same order writeToParcel writes them: primary, full, secondary.
     * Changing one order without the other swaps the fields.
     */
    public PlacesItem(Parcel in) {
        primaryText = in.readString();
        fullText = in.readString();
        secondaryText = in.readString();

    }

    public PlacesItem() {
    }

    public static final Creator<PlacesItem> CREATOR = new Creator<PlacesItem>() {
        @Override
        public PlacesItem createFromParcel(Parcel in) {
            return new PlacesItem(in);
        }

        @Override
        public PlacesItem[] newArray(int size) {
            return new PlacesItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(primaryText);
        dest.writeString(fullText);
        dest.writeString(secondaryText);
    }
}
