/*
 * Carries an info-type configuration record with a current value and converts it to and from the
 * composer's key-value text. Constructors accept a plugin parameter, a string or bytes and fill
 * the inherited fields through deserialize. toString and toBytes produce the string form, which
 * the string and byte constructors read back.
 */
package com.elraro.system.data;

import com.obbetia.framework.skysdk.plugins.SkyPluginParam;
import com.obbetia.framework.skysdk.util.SkyDataComposer;
import com.obbetia.framework.skysdk.util.SkyDataDecomposer;

import java.io.Serializable;

public class TCInfoSetData extends TCSetData implements Serializable {
    private String current = null;

    public TCInfoSetData() {
        super(SkyConfigType.SKY_CONFIG_INFO.toString());
    }

    public TCInfoSetData(SkyPluginParam value) {
        super(SkyConfigType.SKY_CONFIG_INFO.toString());

        if (value != null) {
            deserialize(value);
        }
    }

    public TCInfoSetData(String value) {
        super(SkyConfigType.SKY_CONFIG_INFO.toString());

        if (value != null) {
            deserialize(value);
        }
    }

    /**
     * Bytes are decoded with the platform default charset, matching getBytes in toBytes.
     */
    public TCInfoSetData(byte[] bytes) {
        super(SkyConfigType.SKY_CONFIG_INFO.toString());

        if (bytes != null) {
            deserialize(new String(bytes));
        }
    }

    /**
     * Only type and current are read from a plugin parameter; name, enable and timestamps stay as
     * the superclass constructor left them.
     */
    private void deserialize(SkyPluginParam data) {
        pluginValue = data;

        type = data.get("type", String.class);
        current = data.get("current", String.class);
    }

    private void deserialize(String value) {
        SkyDataDecomposer data = new SkyDataDecomposer(value);

        this.value = value;
        type = data.getStringValue("type");
        name = data.getStringValue("name");
        current = data.getStringValue("current");

        // enable defaults to true: a missing key or exactly "true" gives true, while anything
        // else, such as "false" or "TRUE", gives false.
        String enable_str = data.getStringValue("enable");
        boolean enable = true;
        if (enable_str == null || enable_str.equals("true")) {
            enable = true;
        } else {
            enable = false;
        }

        this.enable = enable;
        // Timestamps are parsed only when start is present; then end must also hold a decimal
        // number, or Long.valueOf throws NumberFormatException.
        if (data.getStringValue("start") != null) {
            startProcessTimestamp = Long.valueOf(data.getStringValue("start"));
            endProcessTimestamp = Long.valueOf(data.getStringValue("end"));
        }
    }

    public String getCurrent() {
        return current;
    }

    public void setCurrent(String current) {
        this.current = current;
    }

    public String toString() {
        SkyDataComposer composer = new SkyDataComposer();

        composer.addValue("type", type);
        composer.addValue("name", name);

        // A null current is written as an empty string, so the key is always present in the
        // output.
        if (current != null) {
            composer.addValue("current", current.toString());
        } else {
            composer.addValue("current", "");
        }

        composer.addValue("enable", enable);

        composer.addValue("start", String.valueOf(startProcessTimestamp));
        composer.addValue("end", String.valueOf(endProcessTimestamp));

        return composer.toString();
    }

    public byte[] toBytes() {
        String temp = toString();
        return temp != null ? temp.getBytes() : null;
    }

    /**
     * Demo round trip that composes a record, passes its bytes to TCSetDataFactory.createSetData
     * and prints both string forms.
     */
    public static void main(String[] argv) {
        TCInfoSetData data0 = new TCInfoSetData();
        data0.setCurrent("current");
        System.out.println("data0=" + data0.toString());

        byte[] bytes = data0.toBytes();
        TCSetData data1 = TCSetDataFactory.createSetData(bytes);
        System.out.println("data1=" + data1.toString());
    }
}
