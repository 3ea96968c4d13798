/*
 * Immutable Bluetooth name, MAC and strength strings, built through the nested Builder or passed
 * between Android components as a Parcelable. writeToParcel stores the three strings in a fixed
 * order, and the Parcel constructor, reached through CREATOR, reads them back in that same order
 * to rebuild the object.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

public class BluetoothParameterModel implements Parcelable {
    private final String bluetoothName;
    private final String bluetoothMac;
    private final String bluetoothStrength;

    private BluetoothParameterModel(Builder builder) {
        this.bluetoothName = builder.bluetoothName;
        this.bluetoothMac = builder.bluetoothMac;
        this.bluetoothStrength = builder.bluetoothStrength;
    }

    /**
     * Reads name, MAC and strength in exactly the order writeToParcel wrote them; a Parcel has no
     * field names, so changing either order would put each value in the wrong field.
     */
    protected BluetoothParameterModel(Parcel in) {
        bluetoothName = in.readString();
        bluetoothMac = in.readString();
        bluetoothStrength = in.readString();
    }

    public static final Creator<BluetoothParameterModel> CREATOR = new Creator<BluetoothParameterModel>() {
        @Override
        public BluetoothParameterModel createFromParcel(Parcel in) {
            return new BluetoothParameterModel(in);
        }

        @Override
        public BluetoothParameterModel[] newArray(int size) {
            return new BluetoothParameterModel[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero says the parcelled form holds no special objects such as file descriptors.
        return 0;
    }

    public String getBluetoothMac() {
        return bluetoothMac;
    }

    public String getBluetoothName() {
        return bluetoothName;
    }

    public String getBluetoothStrength() {
        return bluetoothStrength;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bluetoothName);
        dest.writeString(bluetoothMac);
        dest.writeString(bluetoothStrength);
    }

    public static final class Builder {
        private String bluetoothName;
        private String bluetoothMac;
        private String bluetoothStrength;


        public Builder bluetoothMac(String val) {
            bluetoothMac = val;
            return this;
        }

        public Builder bluetoothName(String val) {
            bluetoothName = val;
            return this;
        }

        public Builder bluetoothStrength(String val) {
            bluetoothStrength = val;
            return this;
        }

        /**
         * Unset fields stay null, and writeString accepts null, so such objects can still be
         * parcelled.
         */
        public BluetoothParameterModel build() {
            return new BluetoothParameterModel(this);
        }
    }
}
