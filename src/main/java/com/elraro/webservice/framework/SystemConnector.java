/*
 * Gives CommonHeader its per-call identity values. Subclasses must supply the session ID and the
 * account info map. UDID, open ID and third-party user info are read from system properties by
 * default, and subclasses can override them. For the UDID, an empty property falls back to a JSON
 * device file, and "" is returned when that file is missing or cannot be read.
 */
package com.elraro.webservice.framework;

import android.os.SystemProperties;

import com.elraro.webservice.define.WebConst;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public abstract class SystemConnector {
    public abstract String getSID(); // sid

    public abstract Map<String, Object> getAccountInfo();


    /**
     * The property value comes first. The file is read only when the property is empty, and it is
     * read again on each such call because nothing is cached.
     */
    public String getUdid () {
        String udid = SystemProperties.get(WebConst.UUID_PROP_KEY);
        if (null == udid || udid.isEmpty()) {
            udid = getIdFromObbeTiaDist();
        }
        return udid;
    }

    public String getOpenId() {
        return SystemProperties.get(WebConst.OPEN_ID_PROP_KEY);
    }

    public String getThirdUserInfo() {
        return SystemProperties.get(WebConst.THIRD_USER_Info_PROP_KEY);
    }


    /**
     * Needs both /obbetia and device_id.ini to exist. Returns "" when either is missing, when
     * reading throws, when parsing gives null or when the KEY_FOR_DEVICE_ID entry is absent.
     */
    @SuppressWarnings({ "unchecked" })
    private String getIdFromObbeTiaDist () {
        String id = "";
        FileInputStream inputStream = null;
        File dir = new File("/obbetia");
        if(dir.exists()) {
            String filePath = "/obbetia/device_id.ini";
            File file = new File(filePath);
            if (file.exists()) {
                byte[] bytes = null;
                try {
                    inputStream = new FileInputStream(file);
                    // Sizes the buffer from available() and reads it in a single call, then
                    // decodes the bytes as UTF-8 before parsing them as JSON.
                    bytes = new byte[inputStream.available()];
                    inputStream.read(bytes);
                    String json = new String(bytes, "UTF-8");
                    HashMap<String, String> objMap = (HashMap<String, String>) WebJSONUtil.getInstance().parse(json, HashMap.class);
                    if (null != objMap) {
                        id = objMap.get("KEY_FOR_DEVICE_ID");
                        id = (id == null ? "" : id);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return id;
    }
}
