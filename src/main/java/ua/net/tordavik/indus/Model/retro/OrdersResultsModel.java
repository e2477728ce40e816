/*
 * Describes one order: ids, addresses, description, distance, duration, contact names and phone,
 * two prices, creation time, rating, and the attached drivers. The order is Parcelable, so it can
 * travel in Intents and Bundles. The Parcel constructor and writeToParcel both walk the same
 * twenty fields in the same order. The drivers array goes through writeTypedArray and is rebuilt
 * with DriversResultsModel.CREATOR, so each driver's nested rate and car travel with it. A new
 * field must be added at the same position in both methods.
 */
package ua.net.tordavik.indus.Model.retro;

import android.os.Parcel;
import android.os.Parcelable;

public class OrdersResultsModel implements Parcelable {

    public long id;
    public long user_id;
    public long driver_id;
    public long status_id;
    public long select_id;
    public String addr_from;
    public String addr_from_entr;
    public String addr_to;
    public String descr;
    public double distance;
    public double duration;
    public String first_name;
    public String last_name;
    public String middle_name;
    public String phone;
    public double price;
    public double price2;
    public String time_created;
    public RateModel rate;
    public DriversResultsModel[] drivers;

    /**
     * Mirrors writeToParcel field for field. For example, reading price2 before price would swap
     * the two values, and a missed read would misalign every field after it.
     */
    protected OrdersResultsModel(Parcel in) {
        id = in.readLong();
        user_id = in.readLong();
        driver_id = in.readLong();
        status_id = in.readLong();
        select_id = in.readLong();
        addr_from = in.readString();
        addr_from_entr = in.readString();
        addr_to = in.readString();
        descr = in.readString();
        distance = in.readDouble();
        duration = in.readDouble();
        first_name = in.readString();
        last_name = in.readString();
        middle_name = in.readString();
        phone = in.readString();
        price = in.readDouble();
        price2 = in.readDouble();
        time_created = in.readString();
        // Yields null when writeToParcel wrote a null rate.
        rate = in.readParcelable(RateModel.class.getClassLoader());
        // Rebuilds every element through DriversResultsModel's CREATOR; when a null array was
        // written, this yields null rather than an empty array.
        drivers = in.createTypedArray(DriversResultsModel.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(user_id);
        dest.writeLong(driver_id);
        dest.writeLong(status_id);
        dest.writeLong(select_id);
        dest.writeString(addr_from);
        dest.writeString(addr_from_entr);
        dest.writeString(addr_to);
        dest.writeString(descr);
        dest.writeDouble(distance);
        dest.writeDouble(duration);
        dest.writeString(first_name);
        dest.writeString(last_name);
        dest.writeString(middle_name);
        dest.writeString(phone);
        dest.writeDouble(price);
        dest.writeDouble(price2);
        dest.writeString(time_created);
        dest.writeParcelable(rate, flags);
        // Writes the array length, then each element; a null array is written with length -1,
        // which createTypedArray turns back into null.
        dest.writeTypedArray(drivers, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OrdersResultsModel> CREATOR = new Creator<OrdersResultsModel>() {
        @Override
        public OrdersResultsModel createFromParcel(Parcel in) {
            return new OrdersResultsModel(in);
        }

        @Override
        public OrdersResultsModel[] newArray(int size) {
            return new OrdersResultsModel[size];
        }
    };
}
