/*
 * Represents a success or failure result as a configuration record of the return type, with the
 * same string, byte and plugin parameter conversions as the other records. toString writes type,
 * name, success and both timestamps, and the string constructor reads those keys back.
 */
package com.elraro.system.data;

import com.obbetia.framework.skysdk.plugins.SkyPluginParam;
import com.obbetia.framework.skysdk.util.SkyDataComposer;
import com.obbetia.framework.skysdk.util.SkyDataDecomposer;

import java.io.Serializable;

public class TCRetData extends TCSetData implements Serializable {
    boolean mSuccess = false;

    /**
     * Shared preset instances for plain true and false results.
     */
    public static TCRetData FALSE = new TCRetData(false);
    public static TCRetData TRUE = new TCRetData(true);

    public TCRetData() {
        super(SkyConfigType.SKY_CONFIG_RET.toString());
    }

    public TCRetData(SkyPluginParam value) {
        super(SkyConfigType.SKY_CONFIG_RET.toString());
        deserialize(value);
    }

    public TCRetData(String value) {
        super(SkyConfigType.SKY_CONFIG_RET.toString());
        deserialize(value);
    }

    public TCRetData(boolean success) {
        super(SkyConfigType.SKY_CONFIG_RET.toString());
        mSuccess = success;
    }

    /**
     * Null bytes leave the default result of false.
     */
    public TCRetData(byte[] bytes) {
        super(SkyConfigType.SKY_CONFIG_RET.toString());

        if (bytes != null) {
            deserialize(new String(bytes));
        }
    }

    /**
     * From a plugin parameter only type and success are read, with the Boolean unboxed into
     * mSuccess.
     */
    private void deserialize(SkyPluginParam data) {
        pluginValue = data;

        type = data.get("type", String.class);
        mSuccess = data.get("success", Boolean.class);
    }

    private void deserialize(String value) {
        SkyDataDecomposer data = new SkyDataDecomposer(value);

        this.value = value;
        type = data.getStringValue("type");
        name = data.getStringValue("name");
        mSuccess = data.getBooleanValue("success");

        // As in the info record, end must be numeric whenever start is present, or Long.valueOf
        // throws.
        if (data.getStringValue("start") != null) {
            startProcessTimestamp = Long.valueOf(data.getStringValue("start"));
            endProcessTimestamp = Long.valueOf(data.getStringValue("end"));
        }
    }

    public String toString() {
        SkyDataComposer composer = new SkyDataComposer();

        composer.addValue("type", type);
        composer.addValue("name", name);
        composer.addValue("success", mSuccess);

        // Timestamps are written as decimal strings, the form the string constructor parses back.
        composer.addValue("start", String.valueOf(startProcessTimestamp));
        composer.addValue("end", String.valueOf(endProcessTimestamp));
        return composer.toString();
    }

    public byte[] toBytes() {
        String temp = toString();
        return temp != null ? temp.getBytes() : null;
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public void setSuccess(boolean success) {
        mSuccess = success;
    }
}
