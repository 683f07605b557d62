/*
 * Groups configuration entries under one main key, holding each SysConfigSubKey in a map keyed by
 * its own key, so setting the same key again replaces the earlier entry. toArrayList() flattens
 * the map for callers and for Parcel transfer. There the main key is written first and the entries
 * follow as a list inside a Bundle, and readFromParcel() rebuilds the map from that list.
 */
package net.solvitor.systemapi;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SysConfig implements Parcelable {

    private String mMainKey;
    /**
     * The map key is taken from getKey() when the entry is stored; renaming the subkey object
     * later does not re-key it.
     */
    private HashMap<String, SysConfigSubKey> mSubItemMap;


    public SysConfig(String main_key) {
        mMainKey = main_key;
        mSubItemMap = new HashMap<String, SysConfigSubKey>();
    }

    /**
     * Plain string values get SUBKEY_TYPE_SINGLE_WORD; use set(SysConfigSubKey) for any other
     * type.
     */
    public void set(String subkey, String value) {
        set(new SysConfigSubKey(subkey,value,SysConfigSubKey.SUBKEY_TYPE_SINGLE_WORD));
    }

    public void set(SysConfigSubKey subkey) {
        mSubItemMap.put(subkey.getKey(), subkey);
    }

    public SysConfigSubKey get(String key) {
        return mSubItemMap.get(key);
    }

    public String getMainKey() {
        return mMainKey;
    }

    public ArrayList<SysConfigSubKey> toArrayList() {
        // Builds a new list on each call, in HashMap iteration order, which is unspecified, so
        // callers must not rely on the order of entries.
        ArrayList<SysConfigSubKey> subkey_list = new ArrayList<SysConfigSubKey>();
        for (Map.Entry<String,SysConfigSubKey> entry : mSubItemMap.entrySet()) {
            subkey_list.add(entry.getValue());
        }   
        return subkey_list;
    }


	/////////////////////////////////////////////////PARCEL/////////////////////////////////////////////////

 	// constructor used by Parcel.
    public SysConfig(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mMainKey);

        Bundle b = new Bundle();
        b.putParcelableArrayList("subkey_list", toArrayList());
        dest.writeBundle(b);
    }

    /**
     * 从Parcel构造此实例。
     * 这个过程必须考虑写入过程，即writeToParcel()方法中
     * 的顺序。
     * @param in Parcel
     */
    public void readFromParcel(Parcel in) {
        mMainKey = in.readString();

        // Starts from an empty map, so reading replaces any earlier entries; if the incoming list
        // repeats a key, the last one is kept.
        mSubItemMap = new HashMap<String, SysConfigSubKey>();
        Bundle b = in.readBundle();
        ArrayList<SysConfigSubKey> subkey_list =
            b.getParcelableArrayList("subkey_list");
        for (SysConfigSubKey subkey : subkey_list) {
            set(subkey);
        }
    }

    public static final Parcelable.Creator<SysConfig> CREATOR =
        new Parcelable.Creator<SysConfig>() {

            @Override
            public SysConfig createFromParcel(Parcel source) {
                return new SysConfig(source);
            }

            @Override
            public SysConfig[] newArray(int size) {
                return new SysConfig[size];
            }

        };

	///////////////////////////////////////////////////////////////////////////////////////
}
