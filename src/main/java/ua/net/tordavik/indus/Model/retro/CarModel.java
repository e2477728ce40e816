/*
 * Puts a driver's car into a parcel as three strings and rebuilds it from one.
 */
package ua.net.tordavik.indus.Model.retro;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The car of a driver entry in parcel form; the fields are DriverCarModel's.
 */
public class CarModel extends DriverCarModel implements Parcelable {

    /**
     * Reads the fields in the order writeToParcel wrote them (color, model, number). Changing one
     * order without the other swaps values between fields.
     */
    protected CarModel(Parcel in) {
        color = in.readString();
        model = in.readString();
        number = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(color);
        dest.writeString(model);
        dest.writeString(number);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances and arrays from a parcel.
     */
    public static final Creator<CarModel> CREATOR = new Creator<CarModel>() {
        @Override
        public CarModel createFromParcel(Parcel in) {
            return new CarModel(in);
        }

        @Override
        public CarModel[] newArray(int size) {
            return new CarModel[size];
        }
    };
}
