/*
 * Carries four like and dislike counters, parcelled as four longs in a fixed order. Its CREATOR
 * rebuilds it when it is nested inside DriversResultsModel and OrdersResultsModel.
 */
package ua.net.tordavik.indus.Model.retro;

import android.os.Parcel;
import android.os.Parcelable;

public class RateModel implements Parcelable {

    public long r_like;
    public long r_dislike;
    public long t_like;
    public long t_dislike;

    /**
     * Reads the four counters in the same order writeToParcel writes them; reordering either side
     * swaps counts silently.
     */
    protected RateModel(Parcel in) {
        r_like = in.readLong();
        r_dislike = in.readLong();
        t_like = in.readLong();
        t_dislike = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(r_like);
        dest.writeLong(r_dislike);
        dest.writeLong(t_like);
        dest.writeLong(t_dislike);
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    public static final Creator<RateModel> CREATOR = new Creator<RateModel>() {
        @Override
        public RateModel createFromParcel(Parcel in) {
            return new RateModel(in);
        }

        @Override
        public RateModel[] newArray(int size) {
            return new RateModel[size];
        }
    };
}
