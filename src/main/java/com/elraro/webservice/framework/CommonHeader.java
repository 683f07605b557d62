/*
 * Builds the set of HTTP request headers that describe this device and the calling app, kept in
 * one process-wide map. The private constructor fills values that stay fixed for the process, such
 * as model, chip, brand, SDK level and vendor version. Each getCommonHeaderMap call then refreshes
 * the per-call values from the Context, system properties, sysfs files and a SystemConnector, and
 * returns a copy. Every write goes through addHeader, which drops empty values and percent-encodes
 * values with control or non-ASCII characters. Because the map is shared and reused, a later step
 * in a call can remove a key that an earlier step set.
 */
package com.elraro.webservice.framework;

import static com.elraro.webservice.define.WebConst.*;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.elraro.webservice.define.WebConst;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CommonHeader {

    private static final String TAG = "CommonHeader";
    
    /**
     * Header names for the account fields read from the connector's getAccountInfo map. The map
     * must use these same strings as its keys.
     */
    private final String KEY_CUST_OCC = "cCustOcc";
    private final String KEY_COMP_N = "cCompN";
    private final String KEY_COMP_ADDR = "cCompAddr";
    private final String KEY_REG_ID = "cRegId";
    private final String KEY_STR_ID = "cStrId";
    private final String KEY_VALL_ID = "cVillId";
    
    private final String UTF_8 = "utf-8";
    
    /**
     * One map shared by every caller of the singleton. Keys from earlier calls stay until a later
     * call writes an empty value for them.
     */
    private Map<String, String> headers = null;
    private final String HEADER_VERSION = "10";

    /**
     * Declared volatile so that the double-checked locking in getInstance publishes a fully built
     * instance to other threads.
     */
    private static volatile CommonHeader instance = null;
    private SystemConnector connector = null;
    /**
     * Cache for the vendor version. An empty result is not cached, so the file is read again on
     * the next call.
     */
    private String coocaaVersion = null;
    private String mac = null;

    private final String HOMEPAGE_PKG_NAME_VER6 = "com.elraro.movieplatform";
    private final String HOMEPAGE_PKG_NAME_PROP_KEY = "persist.service.homepage.pkg";

    /**
     * Cached after the first non-empty read. Later changes to the property are not picked up.
     */
    private String skyServerAddress;

    private final boolean showLog = false;

    /**
     * Builds only the headers whose values do not change while the process runs. They are computed
     * once, when the singleton is created, and are never read again.
     */
    private CommonHeader() {
        headers = new ConcurrentHashMap<String, String>();
        
        addHeader("Accept-Charset", UTF_8);
        addHeader("Accept","application/json,text/*");
        addHeader("cModel", SystemProperties.get(MODEL_PROP_KEY));
        addHeader("cChip", SystemProperties.get(CHIP_PROP_KEY));
        addHeader("cBrand", SystemProperties.get(BRAND_PROP_KEY));
        addHeader("aSdk", String.valueOf(Build.VERSION.SDK_INT));
        addHeader("cTcVersion", getCoocaaVer());
        addHeader("cSwId", SystemProperties.get(SW_ID_PROP_KEY));
        addHeader("cSkyDevice", SystemProperties.get(SKY_DEVICE_PROP_KEY));
        addHeader("headerVersion", HEADER_VERSION);
        addHeader("cSkySecurity", getSkySecurity());
        addHeader("cBaseModel", SystemProperties.get(BASE_MODEL_PROP_KEY));
        addHeader("cBaseChip", SystemProperties.get(BASE_CHIP_PROP_KEY));
        addHeader("cDeviceType", getDeviceType());
    }

    /**
     * Lazy double-checked singleton: the unlocked null check avoids synchronizing after the first
     * call, and the second check under the lock stops two threads from each creating an instance.
     */
    public static CommonHeader getInstance () {
        if (null == instance) {
            synchronized (CommonHeader.class) {
                if (null == instance) {
                    instance = new CommonHeader();
                }
            }
        }
        return instance;
    }

    /**
     * Uses the connector set through setSystemConnector. If none was set, it passes null and the
     * overload falls back to a stub connector.
     */
    public HashMap<String, String> getCommonHeaderMap(Context context, String appFlag) {
        if(context == null){
            throw new NullPointerException("context must be not null, please check context");
        }
        
        return getCommonHeaderMap(context, appFlag, connector);
    }

    /**
     * Synchronized because each call rewrites the shared map in several steps and then copies it.
     * Without the lock, concurrent calls could mix values from different callers. A null Context
     * throws NullPointerException.
     */
    public synchronized HashMap<String, String> getCommonHeaderMap(Context context, String appFlag, SystemConnector connectorDelegate) {
        if(context == null){
            throw new NullPointerException("context must be not null, please check context");
        }
        // The stub returns null for SID and account info, so cSID and every account header are
        // removed. UDID, open ID and third-party user info still come from system properties
        // through the inherited methods.
        if (connectorDelegate == null) {
            connectorDelegate = new SystemConnector() {
                @Override
                public String getSID() {
                    return null;
                }

                @Override
                public Map<String, Object> getAccountInfo() {
                    return null;
                }
            };
        }
        // getResolution returns null when there is no display, and addHeader then removes any
        // Resolution left from an earlier call.
        addHeader("Resolution", getResolution(context));
        addHeader("cAppVersion", String.valueOf(getAppVer(context)));
        addHeader("cUDID",connectorDelegate.getUdid());
        addHeader("MAC",getMAC());
        addHeader("cSize", SystemProperties.get(PANEL_SIZE_PROP_KEY));
        // An explicit appFlag is reported in place of the caller's real package name.
        addHeader("cPkg", appFlag == null ? context.getPackageName() : appFlag);
        addHeader("cFMode", getSFMode());
        addHeader("cPattern", getPattern());
        Locale currentLocale = Locale.getDefault();
        addHeader("country", SystemProperties.get(COUNTRY_KEY));
        addHeader("language", currentLocale.getLanguage());
        addHeader("cCustomId", SystemProperties.get(CUSTOM_ID_PROP_KEY));
        addHeader("cEmmcCID", getEmmcID());
        addHeader("cServerAddress", getSkyServerAddress());
        addHeader("cCA", getCANumber());
        addHeader("cAreaCode", getAreaCode());
        // The value is -1 unless the homepage package property names the expected package.
        addHeader("cHomepageVersion", "" + getHomePage6Version(context));
        addHeader("cSN", SystemProperties.get(DEVICE_SN_PROP_KEY));
        addHeader("cThirdAreaId", SystemProperties.get(THIRD_AREA_ID_PROP_KEY));
        // The value is read before the account step so it can be restored if that step removes it.
        String thirdUserInfo = connectorDelegate.getThirdUserInfo();
        addHeader("cThirdUserInfo", thirdUserInfo);
        addHeader("cSID", connectorDelegate.getSID());// sid
        // Writes every account key, including cOpenId and cThirdUserInfo. A key missing from the
        // map gives an empty value, which removes that header. This is why the open ID and
        // third-party user info are re-added afterwards.
        addHeader(connectorDelegate.getAccountInfo());// 账号信息
        // Runs after the account step. A non-empty open ID from the connector replaces the value
        // from the account map; an empty one leaves it as is.
        addOpenId(connectorDelegate);
        if (!headers.containsKey("cThirdUserInfo")) {
            addHeader("cThirdUserInfo", thirdUserInfo);
        }
        // getAppUid gives -1 when the package lookup fails. The value is the string "-1", which is
        // not empty, so the header is still sent.
        addHeader("cUid",String.valueOf(getAppUid(context)));

        // Callers get a separate HashMap. Later calls that change the shared map do not affect a
        // map already returned, and edits by the caller do not reach the shared state.
        HashMap<String, String> copy = new HashMap<String, String>(headers);
        return copy;
    }

    private void addOpenId(SystemConnector connectorDelegate) {
        String openId = connectorDelegate.getOpenId();
        log(TAG, "addOpenId(), " + openId);
        if (!TextUtils.isEmpty(openId)) {
            addHeader("cOpenId", openId);
        }
    }

    /**
     * showLog is a final false constant, so these messages are never written. The error in getMAC
     * uses Log directly and is always logged.
     */
    private void log(String TAG, String info) {
        if (showLog) {
            Log.i(TAG, info);
        }
    }

    public void setSystemConnector(SystemConnector connectorDelegate) {
            this.connector = connectorDelegate;
    }

    /**
     * A null or empty value removes the key instead of storing it. This is the only way stale
     * per-call headers are cleared between calls.
     */
    private void addHeader(String key, String value){
        if(headers == null){
            log(TAG, "putKey: headers is null");
            return;
        }
        if(key == null || key.isEmpty()){
            log(TAG, "putKey: key is empty, cancel put");
            return;
        }
        if(value == null || value.isEmpty()){
            log(TAG, "putKey : "+key+" , value is empty, cancel put");
            headers.remove(key);
            return;
        }
        // Values are stored already encoded, so callers of getCommonHeaderMap receive encoded
        // strings.
        headers.put(key, encodeValue(value));
    }

    /**
     * 对value值进行特殊字符编码 10.24.164.41&#13;
     */
    private String encodeValue(String value) {
        // Scans for the first character outside printable ASCII (0x20 to 0x7E) or tab. If none is
        // found, the value is returned unchanged.
        int len = value.length();
        for (int i = 0; i < len; i++) {
            char ch = value.charAt(i);
            // &#xx;
            if ((ch > 0x1F && ch < 0x7F) || ch == 0x9) {
                continue;
            }

            // When such a character is found, the whole value is URL-encoded, not just that
            // character. For example, "a b\n" becomes "a+b%0A", so spaces also change once
            // encoding starts. If UTF-8 is reported as unsupported, the loop continues and the
            // original value is returned.
            try {
                value = URLEncoder.encode(value, UTF_8);
                return value;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return value;
    }

    /**
     * A null map gives an empty string for every key through getMapValue, so all eight headers are
     * removed.
     */
    private void addHeader(Map<String, Object> map) {
        if (headers == null) {
            log(TAG, "addHeader: headers is null");
            return;
        }

        addHeader(KEY_COMP_ADDR, getMapValue(map, KEY_COMP_ADDR));
        addHeader(KEY_COMP_N, getMapValue(map, KEY_COMP_N));
        addHeader(KEY_CUST_OCC, getMapValue(map, KEY_CUST_OCC));
        addHeader(KEY_REG_ID, getMapValue(map, KEY_REG_ID));
        addHeader(KEY_STR_ID, getMapValue(map, KEY_STR_ID));
        addHeader(KEY_VALL_ID, getMapValue(map, KEY_VALL_ID));
        // The account map stores the open ID under "open_id", but the header name is cOpenId.
        addHeader("cOpenId", getMapValue(map, "open_id"));
        addHeader("cThirdUserInfo", getMapValue(map, "thirdUserInfo"));
    }

    /**
     * Returns "" when the map is null, the key is absent or the stored value is null. Otherwise it
     * returns the value's toString().
     */
    private String getMapValue(Map<String, ?> info, String key) {
        String value = "";
        if (null != info && info.containsKey(key)) {
            Object object = info.get(key);
            value = object != null ? object.toString() : "";
        }
        return value;

    }

    private String getAreaCode() {
        String ret = SystemProperties.get(AREA_CODE_PROP_KEY);
        return ret == null ? "" : ret;
    }

    private String getCANumber() {
        String caNumber = SystemProperties.get(CA_CARD_NUMBER_PROP_KEY);
        log(TAG, "getCANumber() prop ->" + caNumber + "<");
        if (null == caNumber) {
            caNumber = "";
        }
        return caNumber;
    }

    private String getSkyServerAddress() {
        if (skyServerAddress == null || skyServerAddress.length() <= 0) {
            skyServerAddress = SystemProperties.get(SKY_SERVER_ADDRESS);
        }
        return skyServerAddress == null ? "" : skyServerAddress;
    }

    /**
     * Reports the default display as width x height, for example "1920x1080".
     */
    private String getResolution(Context context) {
        String result = null;
        Display display = ((WindowManager)context.getSystemService(Context
                .WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            int width = display.getWidth();
            int height = display.getHeight();
            result = width + "x" + height;
        }
        return result;
    }

    private String getCoocaaVer () {
        // Reads the vendor version file and removes every dot, so the line "6.2.1" becomes "621".
        if (null == coocaaVersion || coocaaVersion.isEmpty()) {
            coocaaVersion = readFileByLines("/system/vendor/ElraroVersion");
            if (null != coocaaVersion && !coocaaVersion.isEmpty()) {
                coocaaVersion = coocaaVersion.replace(".", "");
            }
        }
        return coocaaVersion;
    }

    /**
     * Returns the caller's versionCode, or 0 if its own package cannot be found. "0" is not empty,
     * so the header is still written.
     */
    private int getAppVer(Context context) {
        int code = 0;
        PackageInfo pi;
        try {
            pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            code = pi.versionCode;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * Joins all lines with no separator between them. Returns "" if the file does not exist, and
     * returns whatever was read before an IOException.
     */
    private String readFileByLines(String fileName) {
        String content = "";
        File file = new File(fileName);
        if (!file.exists()) {
            return content;
        }
        BufferedReader reader = null;
        try {

            reader = new BufferedReader(new FileReader(file));
            String tempString = null;
            int line = 1;
            while ((tempString = reader.readLine()) != null) {
                content += tempString;
                System.out.println("line " + line + ": " + tempString);
                line++;
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return content;
    }

    /**
     * Only the exact value "Other" is reported as is. Any other value, an empty one included,
     * becomes "Default".
     */
    private String getSFMode() {
        String sfMode = SystemProperties.get(WebConst.SF_MODE_PROP_KEY);
        if (null != sfMode && sfMode.equals("Other")) {
            return "Other";
        } else {
            return "Default";
        }
    }

    /**
     * An empty property gives "normal". A value containing "child" becomes "child", which is
     * checked first, so "child_aged" also gives "child". A value containing "aged" becomes "aged".
     * Any other value is passed through unchanged.
     */
    private String getPattern() {
        String pattern = SystemProperties.get(WebConst.PATTERN_PROP_KEY);
        if (null == pattern || pattern.isEmpty()) {
            pattern = "normal";
        } else {
            if (pattern.contains("child")) {
                pattern = "child";
            } else if (pattern.contains("aged")) {
                pattern = "aged";
            }
        }
        return pattern;
    }

    /**
     * Falls back to the eMMC CID file in sysfs when the property is empty. The result is not
     * cached, so each call reads it again.
     */
    private String getEmmcID() {
        String emmcID = SystemProperties.get(WebConst.EMMC_CID_KEY);
        if (null == emmcID || emmcID.isEmpty()) {
            emmcID = readFileByLines("/sys/block/mmcblk0/device/cid");
        }
        return emmcID;
    }

    /**
     * Cached once valid. The eth0 address file is tried first, then the property. Colons are
     * removed and the letters lowercased, so "00:1A:2B:3C:4D:5E" becomes "001a2b3c4d5e".
     */
    public String getMAC () {
        if (mac == null || mac.isEmpty()) {
            if(mac == null || mac.isEmpty()) {
                mac =readFileByLines("/sys/class/net/eth0/address");
            }
            if(mac == null || mac.isEmpty()) {
                mac = SystemProperties.get(MAC_PROP_KEY);
            }
            if (null != mac && !mac.isEmpty()) {
                log(TAG,"getMAC: mac before format = " + mac);
                mac = mac.replace(":", "");
                mac = mac.toLowerCase(Locale.getDefault());
                log(TAG,"getMAC: mac = " + mac);
            }
            // A result shorter than 12 characters after formatting is cleared to "". The cache
            // then stays empty, so the next call tries both sources again.
            if(mac != null && mac.length() < 12){
                Log.e(TAG, "get mac = " + mac + ", reset.");
                mac = "";
            }
        }
        return mac;
    }

    /**
     * Gives "true" or "false", and defaults to "false" when the property is missing or cannot be
     * parsed as a boolean.
     */
    private String getSkySecurity () {
        return String.valueOf(SystemProperties.getBoolean(SKY_SECURITY_PROP_KEY, false));
    }

    /**
     * Returns -1 unless the homepage package property exactly equals the expected package name.
     * Otherwise it returns that package's versionCode, which is also -1 if the package is not
     * installed.
     */
    public int getHomePage6Version(Context context) {
        String pkgName = SystemProperties.get(HOMEPAGE_PKG_NAME_PROP_KEY, "");
        int versionCode = -1;

        if (TextUtils.isEmpty(pkgName) || !HOMEPAGE_PKG_NAME_VER6.equals(pkgName)) {// only return
                                                                                    // version
                                                                                    // code for
                                                                                    // ver 6.0
            System.out.println("getHomePageVersion: pkg name is empty or not equals ver 6");
            return versionCode;
        }

        versionCode = getAppVersionCode(context, pkgName);

        return versionCode;
    }

    
    /**
     * Returns -1 when the PackageManager is null or the named package is not installed.
     */
    private int getAppVersionCode(Context context, String pkgName) {
        PackageManager pm = context.getPackageManager();
        int versionCode = -1;
        if (pm != null) {
            try {
                PackageInfo pi = pm.getPackageInfo(pkgName, 0);
                versionCode = pi.versionCode;
            } catch (NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return versionCode;
    }
    
    /**
     * Looks up the Linux UID assigned to the calling app's own package.
     */
    private int getAppUid(Context context) {
        int uid = -1;
        try {
            PackageManager pkgManager = context.getPackageManager();
            ApplicationInfo appInfo = pkgManager.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            uid = appInfo.uid;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return uid;
    }
    
    /**
     * Defaults to "TV" when the device-type property is empty.
     */
    private String getDeviceType(){
        String ret = SystemProperties.get(WebConst.DEVICE_TYPE_PROP_KEY);
        if(ret == null || ret.isEmpty()){
            ret = "TV";
        }
        return ret;
    }
}
