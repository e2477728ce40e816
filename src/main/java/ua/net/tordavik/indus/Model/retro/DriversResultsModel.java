/*
 * Holds one driver entry from an order's drivers list: ids, name, phone, picture, price2, and a
 * nested rating and car. The entry can be passed between Android components as a Parcel. The
 * Parcel constructor and writeToParcel must visit the same ten fields in the same order, because a
 * Parcel stores values without names. CREATOR is the hook the platform calls to rebuild instances.
 */
package ua.net.tordavik.indus.Model.retro;

import android.os.Parcel;
import android.os.Parcelable;

public class DriversResultsModel implements Parcelable {

    public long id;
    public long order_id;
    public long driver_id;
    public String first_name;
    public String last_name;
    public String phone;
    public String picture;
    public double price2;
    public RateModel rate;
    public CarModel car;

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; inserting, dropping or
     * swapping one shifts every later read onto the wrong bytes.
     */
    protected DriversResultsModel(Parcel in) {
        id = in.readLong();
        order_id = in.readLong();
        driver_id = in.readLong();
        first_name = in.readString();
        last_name = in.readString();
        phone = in.readString();
        picture = in.readString();
        price2 = in.readDouble();
        // readParcelable needs a class loader that can find the nested class, so each nested model
        // passes its own.
        rate = in.readParcelable(RateModel.class.getClassLoader());
        car = in.readParcelable(CarModel.class.getClassLoader());
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(order_id);
        dest.writeLong(driver_id);
        dest.writeString(first_name);
        dest.writeString(last_name);
        dest.writeString(phone);
        dest.writeString(picture);
        dest.writeDouble(price2);
        // writeParcelable records the class name before the contents and marks null, so a null
        // rate or car comes back as null.
        dest.writeParcelable(rate, flags);
        dest.writeParcelable(car, flags);
    }

    @Override
    public int describeContents() {
        // Zero declares that no file descriptors are among the parcelled contents.
        return 0;
    }

    public static final Creator<DriversResultsModel> CREATOR = new Creator<DriversResultsModel>() {
        @Override
        public DriversResultsModel createFromParcel(Parcel in) {
            return new DriversResultsModel(in);
        }

        @Override
        public DriversResultsModel[] newArray(int size) {
            return new DriversResultsModel[size];
        }
    };
}
