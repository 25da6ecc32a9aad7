/*
 * Holds one value a checklist question can take, its uid and name, as a Parcelable so it can
 * travel in an Intent. writeToParcel writes both strings, the Parcel constructor reads them back,
 * and CREATOR rebuilds single values and arrays.
 */
package com.sydalor.repairs.main.items;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One value that a question may take; it travels to the detail screens in the intent.
 */
public class ItemValue implements Parcelable {
    public String uidValue, nameValue;

    public ItemValue(String uidValue, String nameValue) {
        this.uidValue = uidValue;
        this.nameValue = nameValue;
    }

    /**
     * Reads the uid and then the name. This must match the order writeToParcel writes them in, or
     * the two fields come back swapped.
     */
    protected ItemValue(Parcel in) {
        uidValue = in.readString();
        nameValue = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uidValue);
        dest.writeString(nameValue);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ItemValue> CREATOR = new Creator<ItemValue>() {
        @Override
        public ItemValue createFromParcel(Parcel in) {
            return new ItemValue(in);
        }

        @Override
        public ItemValue[] newArray(int size) {
            return new ItemValue[size];
        }
    };
}
