/*
 * Holds one configuration entry (a key, a string value and a type code) and carries it across
 * Binder as a Parcelable. The type code is one of the SUBKEY_TYPE_ constants and reaches the
 * native writeSubKeyItem() in SysConfigControllerService unchanged.
 */
package net.solvitor.systemapi;

import android.os.Parcel;
import android.os.Parcelable;

public class SysConfigSubKey implements Parcelable{

    /**
     * These are the codes passed as the type argument of writeSubKeyItem(); SysConfig.set(String,
     * String) uses SUBKEY_TYPE_SINGLE_WORD.
     */
    public static final int SUBKEY_TYPE_SINGLE_WORD = 0;
    public static final int SUBKEY_TYPE_DOUBLE_WORD = 1;
    public static final int SUBKEY_TYPE_STRING = 2;
    public static final int SUBKEY_TYPE_GPIO = 3;

    String mKey;
    String mValue;
    int mType;

    public SysConfigSubKey(String key, String value, int type) {
        mKey = key;
        mValue = value;
        mType = type;
    }
    
    public void setKey(String key) {
        // Renaming an entry already stored in a SysConfig leaves it filed under its old map key
        // there.
        mKey = key;
    }
    
    public void setValue(String value) {
        mValue = value;
    }
    
    public void setType(int type) {
        mType = type;
    }
    
    public String getKey() {
        return mKey;
    }
    
    public String getValue() {
        return mValue;
    }

    public int getType() {
        return mType;
    }

	/////////////////////////////////////////////////PARCEL/////////////////////////////////////////////////

 	// constructor used by Parcel.
    public SysConfigSubKey(Parcel in) {
        // Reads key, value and type in the same order writeToParcel() writes them; changing one
        // side without the other shifts every field.
        mKey = in.readString();
        mValue = in.readString();
        mType = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mKey);
        dest.writeString(mValue);
        dest.writeInt(mType);
    }

    public static final Parcelable.Creator<SysConfigSubKey> CREATOR =
        new Parcelable.Creator<SysConfigSubKey>() {

            @Override
            public SysConfigSubKey createFromParcel(Parcel source) {
                return new SysConfigSubKey(source);
            }

            @Override
            public SysConfigSubKey[] newArray(int size) {
                return new SysConfigSubKey[size];
            }

        };

	///////////////////////////////////////////////////////////////////////////////////////
}
