/*
 * Client-side facade that turns TV system requests into ContentResolver.call invocations on the
 * com.elraro.provider content provider and turns the reply bundles into plain Java values. The
 * constructor builds one ContentResolver, which every method, the helper and ApiUtil then share.
 * Some methods build their request bundles inline; the COMMON-style ones go through
 * ApiUtil.setParams with getData or setData, or through getCommonData for typed reads by key. Call
 * failures are caught inside each method and become a default value (false, null, 0 or -1), so
 * callers see no provider exceptions. UART listeners cross processes as a SerializableBinder from
 * UartDataListenerManager, while AOD, rotate-hanger, backlight, colour and specular callbacks are
 * handed to TCSystemApiHelper.
 */
package com.elraro.system.api;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.obbetia.framework.skysdk.logger.SkyLogger;
import com.obbetia.framework.skysdk.util.SkyObjectByteSerialzie;
import com.elraro.net.data.SkyIpInfo;
import com.elraro.system.callback.OnBackLigthChange;
import com.elraro.system.callback.OnSpecularBoostChange;
import com.elraro.system.callback.OnTVColorChange;
import com.elraro.system.callback.RotateHangerCallback;
import com.elraro.system.callback.SerializableBinder;
import com.elraro.system.data.TCRetData;
import com.elraro.system.data.TCSetData;
import com.elraro.system.data.TCSwitchSetData;
import com.elraro.system.define.LinuxCmd;
import com.elraro.system.define.SkyConfigDefs;
import com.elraro.system.helper.TCSystemApiHelper;
import com.elraro.system.listener.OnAodConfigListener;
import com.elraro.system.listener.OnUartDataListener;
import com.elraro.system.manager.UartDataListenerManager;
import com.elraro.system.plugin.TCConfigPlugin;
import com.elraro.system.utils.ApiUtil;
import com.elraro.system.utils.SysLog;

import java.io.Serializable;

public class TCSystemApi {

    private static final String TAG = "TCSystemApi";

    /**
     * Key under which the provider puts its answer in every reply bundle read here; installApk
     * reads the same "ret" key as a literal.
     */
    private static final String KEY_RESULT = "ret";
    /**
     * Key for the single argument placed in the nested param bundle handed to ApiUtil.setParams,
     * such as a mode value, a state or serialized IP bytes.
     */
    private static final String KEY_PARAM = "param";

    /**
     * Keeps the context exactly as the caller passed it, before the switch to the application
     * context below.
     */
    protected Context mContext;
    private ContentResolver mContentResolver;
    private TCSystemApiHelper mTCSystemApiHelper;
    private UartDataListenerManager mUartDataListenerManager;

    public TCSystemApi(Context context) {
        mContext = context;
        SkyLogger.w(TAG, "created");
        // The application context is preferred so the resolver is not tied to a short-lived
        // component; if it comes back null, the caller's original context is used instead.
        context = context.getApplicationContext();
        if (context == null) {
            context = mContext;
        }
        mContentResolver = context.getContentResolver();
        // The helper gets the same resolver, so its callback registrations reach the same provider
        // as the direct calls in this class.
        mTCSystemApiHelper = new TCSystemApiHelper(mContentResolver);
        mUartDataListenerManager = new UartDataListenerManager();
    }

    /**
     * 发送串口数据
     */
    public boolean sendUartData(int uartChannel, byte[] bytes) {
        boolean ret = false;
        if (mContentResolver != null && bytes != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("uartChannel", uartChannel);
            bundle.putByteArray("data", bytes);
            Bundle result = null;
            try {
                result = mContentResolver.call(Uri
                        .parse("content://com.elraro.provider"), "METHOD_SYSTEM_SEND_UART", null,
                        bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (result != null) {
                ret = result.getBoolean(KEY_RESULT);
            }
        }
        return ret;
    }

    /**
     * 注册串口回调
     */
    public boolean setOnUartDataListener(int uartChannel, OnUartDataListener listener) {
        boolean ret = false;
        if (mContentResolver != null) {
            SerializableBinder binderListener = mUartDataListenerManager
                    .setOnUartDataListener(listener);
            if (binderListener != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("uartChannel", uartChannel);
                // Tells the provider whether this is a registration (non-null listener) or a
                // clearing call for the channel.
                bundle.putBoolean("isSet", listener != null);
                bundle.putSerializable("listener", binderListener);
                Bundle result = null;
                try {
                    result = mContentResolver.call(Uri
                                    .parse("content://com.elraro.provider"),
                            "METHOD_SYSTEM_SET_UART_LISTENER", null, bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (result != null) {
                    ret = result.getBoolean(KEY_RESULT);
                }
            }
        }
        return ret;
    }


    // ---------------------------------- simpleApi --------------------------------------

    public boolean setSTRSwitch(boolean state) {
        boolean ret = false;

        try {
            SysLog.info(TAG + " setSTRSwitch state = " + state);
            TCSwitchSetData switchSetData = new TCSwitchSetData();
            switchSetData.setName("SKY_CFG_TV_STR_STATE");
            switchSetData.setOn(state);
            setData(switchSetData);
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Reads the config through getSetData and casts it to TCSwitchSetData. A null reply gives
     * false, and a reply of another TCSetData subtype throws ClassCastException, which is caught
     * and also gives false.
     */
    public boolean getSTRSwitch() {
        boolean ret = false;

        try {
            TCSetData setData = getSetData("SKY_CFG_TV_STR_STATE");
            if (setData != null) {
                ret = ((TCSwitchSetData) setData).isOn();
            }
            SysLog.info(TAG + " getSTRSwitch value = " + ret);
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }

        return ret;
    }

    /**
     * Asks the provider for the config object stored under key. Returns null when the call throws,
     * when there is no reply, or when the "ret" value is not a TCSetData.
     */
    public TCSetData getSetData(String key) {

        TCSetData ret = null;
        Bundle bundle = new Bundle();
        bundle.putString("key", key);

        try {
            Bundle result = mContentResolver.call(Uri
                    .parse("content://com.elraro.provider"), "METHOD_SYSTEM_CMD_GET_CONFIG", null,
                    bundle);
            if (result != null) {
                Serializable retData = result.getSerializable(KEY_RESULT);
                if (retData instanceof TCSetData) {
                    ret = (TCSetData) retData;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Success here means only that the call did not throw; the provider's reply bundle is
     * discarded. A failed call returns null instead of a TCRetData.
     */
    public TCRetData setData(TCSetData data) {
        TCRetData ret = null;
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", data);
        try {
            mContentResolver.call(Uri
                    .parse("content://com.elraro.provider"), "METHOD_SYSTEM_CMD_SET_CONFIG", null, bundle);
            ret = new TCRetData(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Writes a key/value pair through the env-config method; failures are only printed and not
     * reported to the caller.
     */
    private void setEnv(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString("key", key);
        bundle.putString("value", value);

        try {
            mContentResolver.call(Uri
                    .parse("content://com.elraro.provider"), "METHOD_SYSTEM_CMD_SET_ENV_CONFIG", null, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the "ret" string from the reply. If the provider returns no bundle, the getString
     * dereference throws inside the try, and the method returns null just as it does when the call
     * itself fails.
     */
    private String getEnv(String key) {
        String ret = null;
        Bundle bundle = new Bundle();
        bundle.putString("key", key);
        try {
            Bundle result = mContentResolver.call(Uri
                    .parse("content://com.elraro.provider"), "METHOD_SYSTEM_CMD_GET_ENV_CONFIG", null, bundle);
            ret = result.getString(KEY_RESULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 获取OLED屏幕修复状态
     *
     * @return 状态值，查询失败返回-1
     */
    public int getOledScreenFixState() {
        Bundle bundle = null;
        try {
            bundle = mContentResolver.call(Uri.parse("content://com.elraro.provider"),
                    "aod_screen_fix",
                    null, null);
        } catch (Exception e) {
            SkyLogger.e(TAG, "getOledScreenFixState err=" + e.getMessage());
        }
        int ret = -1;
        if (bundle != null) {
            ret = bundle.getInt(KEY_RESULT);
        }
        SkyLogger.d(TAG, "getOledScreenFixState result=" + ret);
        return ret;
    }

    /**
     * 获取AI在待机切换的开关状态
     */
    public boolean getAIStandbyOnOff() {
        Bundle bundle = null;
        try {
            bundle = mContentResolver.call(Uri.parse("content://com.elraro.provider/aod/"),
                    "METHOD_AOD",
                    "ai_switch", null);
        } catch (Exception e) {
            SkyLogger.e(TAG, "getAIStandbyOnOff err=" + e.getMessage());
        }
        boolean ret = false;
        if (bundle != null) {
            ret = bundle.getBoolean(KEY_RESULT);
        }
        SkyLogger.d(TAG, "getAIStandbyOnOff result=" + ret);
        return ret;
    }

    /**
     * 获取AOD 副屏设置开关
     * return false:关 true:开
     */
    public boolean getAodSubScreenOnOff() {
        Bundle bundle = null;
        try {
            bundle = mContentResolver.call(Uri.parse("content://com.elraro.provider/aod/"),
                    "METHOD_AOD",
                    "sub_switch", null);
        } catch (Exception e) {
            SkyLogger.e(TAG, "getAodSubScreenOnOff err=" + e.getMessage());
        }
        boolean ret = false;
        if (bundle != null) {
            ret = bundle.getBoolean(KEY_RESULT);
        }
        SkyLogger.d(TAG, "getAodSubScreenOnOff result=" + ret);
        return ret;
    }

    /**
     * 获取AOD展示方式
     */
    public SkyConfigDefs.SKY_CFG_TV_AOD_STANDBY_MODE_ENUM getAodShowWay() {
        Bundle bundle = null;
        try {
            bundle = mContentResolver.call(Uri.parse("content://com.elraro.provider/aod/"),
                    "METHOD_AOD", "show_way", null);
        } catch (Exception e) {
            SkyLogger.e(TAG, "getAodShowWay err=" + e.getMessage());
        }
        int ret = 0;
        if (bundle != null) {
            ret += bundle.getInt(KEY_RESULT);
        }
        SkyLogger.d(TAG, "getAodShowWay result=" + ret);
        return SkyConfigDefs.SKY_CFG_TV_AOD_STANDBY_MODE_ENUM.values()[ret];
    }

    /**
     * Registration is delegated to the helper; only one listener is referenced at a time, as
     * unRegister takes no argument.
     */
    public void registerAodConfigListener(OnAodConfigListener configCallback) {
        SkyLogger.d(TAG, "registerAodConfigListener");
        mTCSystemApiHelper.registerAodConfigListener(configCallback);
    }

    public void unRegisterAodConfigListener() {
        SkyLogger.d(TAG, "unRegisterAodConfigListener");
        mTCSystemApiHelper.unRegisterAodConfigListener();
    }

    /**
     * 通用数据查询容器
     *
     * @param key   查询键值
     * @param clazz 数据类型 Integer/String/Boolean
     * @return 查询结果，clazz = null、类型不支持或出现异常 返回null，否则返回 ret
     */
    public <T> T getCommonData(String key, Class<T> clazz) {
        Bundle bundle = null;
        T ret = null;
        if (clazz != null) {
            try {
                bundle = mContentResolver
                        .call(Uri.parse("content://com.elraro.provider"), "COMMON",
                                key, null);
            } catch (Exception e) {
                SkyLogger.e(TAG, "getCommonData err=" + e.getMessage());
            }
            if (bundle != null) {
                // The casts to T are unchecked, but each branch builds exactly the boxed type
                // whose simple name it matched, so the value is of the requested class.
                if (clazz.getSimpleName().equals("Integer")) {
                    ret = (T) Integer.valueOf(bundle.getInt(KEY_RESULT));
                } else if (clazz.getSimpleName().equals("String")) {
                    ret = (T) bundle.getString(KEY_RESULT);
                } else if (clazz.getSimpleName().equals("Boolean")) {
                    ret = (T) Boolean.valueOf(bundle.getBoolean(KEY_RESULT));
                }
                SkyLogger.d(TAG, "getCommonData result=" + (ret));
            }
        }
        return ret;

    }

    /**
     * 获取是否是触摸屏
     *
     * @return true 是 false 不是
     */
    public boolean isTouchScreen() {

        Boolean isTs = getCommonData("is_touch_screen", Boolean.class);
        boolean ret = false;
        SkyLogger.d(TAG, "isTouchScreen result=" + isTs);
        if (isTs != null) {
            ret = isTs.booleanValue();
        }
        return ret;
    }

    /**
     * 判断硬件是否支持环境光功能
     * true：支持
     * false：不支持
     */
    public boolean isEnvironmentLight() {
        Boolean isEnvironmentLight = getCommonData("is_environment_light_support",
                Boolean.class);
        boolean ret = false;
        SkyLogger.d(TAG, "isEnvironmentLight result=" + isEnvironmentLight);
        if (isEnvironmentLight != null) {
            ret = isEnvironmentLight.booleanValue();
        }
        return ret;
    }

    /**
     * 获取EDID是否需要设置后reboot
     *
     * @return true:需要 false:不需要
     */
    public boolean isNeedRebootAfterSetEDID() {
        Boolean isNeed = getCommonData("is_reboot_edid",
                Boolean.class);
        boolean ret = true;
        SkyLogger.d(TAG, "isNeedRebootAfterSetEDID result=" + isNeed);
        if (isNeed != null) {
            ret = isNeed.booleanValue();
        }
        return ret;
    }

    /**
     * Also defaults to true when the provider gives no answer, so CMO is treated as supported
     * unless the provider says otherwise.
     */
    public boolean isSupportCMO() {
        Boolean result = getCommonData("common_is_support_cmo", Boolean.class);
        boolean ret = true;
        SkyLogger.d(TAG, "isSupportCMO result=" + result);
        if (result != null) {
            ret = result.booleanValue();
        }
        return ret;
    }

    /**
     * TextUtils.isEmpty covers both null and "", so such paths return false without contacting the
     * provider.
     */
    public boolean installApk(String path) {
        boolean ret = false;
        if (!TextUtils.isEmpty(path) && mContentResolver != null) {
            Bundle bundle = new Bundle();
            bundle.putString("apkPathName", path);
            Bundle result = null;
            try {
                result = mContentResolver
                        .call(Uri
                                .parse("content://com.elraro.provider"), "install_apk", null, bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (result != null) {
                ret = result.getBoolean("ret");
            }
        }
        return ret;
    }

    public void setRotateHangerCallback(RotateHangerCallback callback) {
        mTCSystemApiHelper.setRotateHangerCallback(callback);
    }

    /**
     * Sends the "rh_is_enable_or_switch" key with the write flag set to true and no param. The
     * three rotateHanger queries below use the same key with the flag false and tell their meaning
     * apart only by the param value.
     */
    public void setRotateHangerOrientation() {
        Bundle bundle = new Bundle();
        ApiUtil.setParams(bundle, "COMMON", "content://com.elraro.provider",
                "rh_is_enable_or_switch", null, true);
        boolean ret = ApiUtil.setData(mContentResolver, bundle);
        SysLog.info(TAG, "setRotateHangerOrientation ret=" + ret);
    }

    /**
     * With no param bundle, the read on "rh_is_enable_or_switch" answers whether switching is
     * possible; null becomes false.
     */
    public boolean rotateHangerCanSwitch() {
        Bundle bundle = new Bundle();
        ApiUtil.setParams(bundle, "COMMON", "content://com.elraro.provider",
                "rh_is_enable_or_switch", null, false);
        Boolean result = ApiUtil.getData(mContentResolver, bundle, Boolean.class);
        boolean ret = false;
        SysLog.info(TAG, "rotateHangerCanSwitch ret=" + result);
        if (result != null) {
            ret = result.booleanValue();
        }
        return ret;
    }

    /**
     * The param value "orientation" selects the portrait query on the shared rotate-hanger key.
     */
    public boolean rotateHangerIsPortrait() {
        Bundle bundle = new Bundle();
        Bundle param = new Bundle();
        param.putString(KEY_PARAM, "orientation");
        ApiUtil.setParams(bundle, "COMMON", "content://com.elraro.provider",
                "rh_is_enable_or_switch", param, false);
        Boolean result = ApiUtil.getData(mContentResolver, bundle, Boolean.class);
        boolean ret = false;
        SysLog.info(TAG, "rotateHangerIsPortrait ret=" + result);
        if (result != null) {
            ret = result.booleanValue();
        }
        return ret;
    }

    /**
     * The param value "autoRotate" selects the auto-rotate query on the shared rotate-hanger key.
     */
    public boolean rotateHangerIsAutoRotate() {
        Bundle bundle = new Bundle();
        Bundle param = new Bundle();
        param.putString(KEY_PARAM, "autoRotate");
        ApiUtil.setParams(bundle, "COMMON", "content://com.elraro.provider",
                "rh_is_enable_or_switch", param, false);
        Boolean result = ApiUtil.getData(mContentResolver, bundle, Boolean.class);
        boolean ret = false;
        SysLog.info(TAG, "rotateHangerIsAutoRotate ret=" + result);
        if (result != null) {
            ret = result.booleanValue();
        }
        return ret;
    }

    /**
     * 设置镜头角度等级
     *
     * @param level 角度等级
     */
    public void setCameraAngleLevel(int level) {
        Bundle bundle = new Bundle();
        Bundle param = new Bundle();
        param.putInt(TCConfigPlugin.MENU_SELECT_INDEX_KEY, level);
        ApiUtil.setParams(bundle, "COMMON", "content://com.elraro.provider",
                "adjust_camera_angle", param, true);
        Boolean result = ApiUtil.setData(mContentResolver, bundle);
        SysLog.info(TAG, "setCameraAngleLevel ret=" + result);
    }

    /**
     * 获取当前镜头角度等级
     *
     * @return 当前镜头角度等级，查询失败返回0
     */
    public int getCameraAngleLevel() {
        Bundle bundle = new Bundle();
        ApiUtil.setParams(bundle, "COMMON", "content://com.elraro.provider",
                "adjust_camera_angle", null, false);
        Integer level = ApiUtil.getData(mContentResolver, bundle, Integer.class);
        SysLog.info(TAG, "getCameraAngleLevel ret=" + level);
        return level != null ? level : 0;
    }

    /**
     * 设置镜头缩放等级
     *
     * @param level 缩放等级
     */
    public void setCameraZoomLevel(int level) {
        Bundle bundle = new Bundle();
        Bundle param = new Bundle();
        param.putInt(TCConfigPlugin.MENU_SELECT_INDEX_KEY, level);
        ApiUtil.setParams(bundle, "COMMON", "content://com.elraro.provider",
                "adjust_camera_zoom", param, true);
        Boolean result = ApiUtil.setData(mContentResolver, bundle);
        SysLog.info(TAG, "setCameraZoomLevel ret=" + result);
    }

    /**
     * 获取镜头缩放档位
     *
     * @return 镜头缩放档位，查询失败返回0
     */
    public int getCameraZoomLevel() {
        Bundle bundle = new Bundle();
        ApiUtil.setParams(bundle, "COMMON", "content://com.elraro.provider",
                "adjust_camera_zoom", null, false);
        Integer level = ApiUtil.getData(mContentResolver, bundle, Integer.class);
        SysLog.info(TAG, "getCameraZoomLevel ret=" + level);
        return level != null ? level : 0;
    }

    /**
     * 判断镜头是否处于抬起状态
     *
     * @return true 已抬起 false 未抬起
     */
    public boolean isCameraIsUp() {
        Bundle bundle = new Bundle();
        ApiUtil.setParams(bundle, "COMMON", "content://com.elraro.provider",
                "camera_state", null, false);
        Boolean isUp = ApiUtil.getData(mContentResolver, bundle, Boolean.class);
        SysLog.info(TAG, "isCameraIsUp ret=" + isUp);
        return isUp != null ? isUp : false;
    }

    /**
     * The callback setters below only forward to the helper and do not talk to the provider
     * themselves.
     */
    public void setBackLightCallback(OnBackLigthChange onBackLigthChange) {
        mTCSystemApiHelper.setBackLightCallback(onBackLigthChange);
    }

    public void setTVColorCallback(OnTVColorChange onTVColorChange) {
        mTCSystemApiHelper.setTVColorCallback(onTVColorChange);
    }

    public void setSpecularCallback(OnSpecularBoostChange onSpecularCallback) {
        mTCSystemApiHelper.setSpecularBoostCallback(onSpecularCallback);
    }

    /**
     * 设置摄像头电源状态
     *
     * @param state 电源状态
     * @return 设置结果，查询失败返回-1
     */
    public int setCameraPowerState(int state) {
        Bundle bundle = new Bundle();
        Bundle param = new Bundle();
        param.putInt(KEY_PARAM, state);
        ApiUtil.setParams(bundle, "COMMON", "content://com.elraro.provider",
                "CameraPowerState", param, true);
        Integer ret = ApiUtil.getData(mContentResolver, bundle, Integer.class);
        SysLog.info(TAG, "setCameraPowerState ret=" + ret + ",state=" + state);
        return ret != null ? ret : -1;
    }

    /**
     * Writes a boolean under KEY_PARAM; the boolean returned is ApiUtil.setData's result, not a
     * value read back afterwards.
     */
    public boolean setForceActivateFlag(boolean needForceActivate) {
        Bundle bundle = new Bundle();
        Bundle param = new Bundle();
        param.putBoolean(KEY_PARAM, needForceActivate);
        ApiUtil.setParams(bundle, "COMMON", "content://com.elraro.provider",
                "forceActivateFlag", param, true);
        boolean ret = ApiUtil.setData(mContentResolver, bundle);
        SysLog.info(TAG, "setForceActivateFlag ret=" + ret);
        return ret;
    }

    public boolean getForceActivateFlag() {
        Bundle bundle = new Bundle();
        ApiUtil.setParams(bundle, "COMMON", "content://com.elraro.provider",
                "forceActivateFlag", null, false);
        Boolean result = ApiUtil.getData(mContentResolver, bundle, Boolean.class);
        boolean ret = false;
        SysLog.info(TAG, "getForceActivateFlag ret=" + result);
        if (result != null) {
            ret = result.booleanValue();
        }
        return ret;
    }

    /**
     * May return null when the provider gives no name, since there is no default here.
     */
    public String getTvName() {
        Bundle bundle = new Bundle();
        ApiUtil.setParams(bundle, "COMMON", "content://com.elraro.provider",
                "get_tv_name", null, false);
        String tvName = ApiUtil.getData(mContentResolver, bundle, String.class);
        SysLog.info(TAG, "getTvName ret=" + tvName);
        return tvName;
    }

    /**
     * The provider answers with a serialized byte array, which SkyObjectByteSerialzie.toObject
     * turns back into a SkyIpInfo; the write side is connectEthByStatic, which uses toBytes.
     */
    public SkyIpInfo getIpInfo() {
        Bundle bundle = new Bundle();
        ApiUtil.setParams(bundle, "COMMON", "content://com.elraro.provider",
                "get_ip", null, false);
        byte[] bytes = ApiUtil.getData(mContentResolver, bundle, byte[].class);
        SkyIpInfo ipInfo = SkyObjectByteSerialzie.toObject(bytes, SkyIpInfo.class);
        SysLog.info(TAG, "getIpInfo result=" + ipInfo);
        return ipInfo;
    }

    /**
     * Same byte-array path as getIpInfo but with the "get_ipv6" key; the result is still a
     * SkyIpInfo.
     */
    public SkyIpInfo getIpV6Info() {
        Bundle bundle = new Bundle();
        ApiUtil.setParams(bundle, "COMMON", "content://com.elraro.provider",
                "get_ipv6", null, false);

        byte[] bytes = ApiUtil.getData(mContentResolver, bundle, byte[].class);
        SkyIpInfo ipInfo = SkyObjectByteSerialzie.toObject(bytes, SkyIpInfo.class);
        SysLog.info(TAG, "getIpInfo result=" + ipInfo);
        return ipInfo;
    }

    /**
     * Serializes the whole SkyIpInfo with SkyObjectByteSerialzie.toBytes and sends it as the
     * param. The setData result is discarded, so the caller cannot tell whether the static
     * configuration was accepted.
     */
    public void connectEthByStatic(SkyIpInfo state) {
        SysLog.info(TAG, "connectEthByStatic ipInfo=" + state);
        Bundle bundle = new Bundle();
        Bundle param = new Bundle();
        param.putByteArray(KEY_PARAM, SkyObjectByteSerialzie.toBytes(state));
        ApiUtil.setParams(bundle, "COMMON", "content://com.elraro.provider",
                "connectEthByStatic", param, true);
        ApiUtil.setData(mContentResolver, bundle);
    }

    /**
     * A write with no param; the provider's result is not returned.
     */
    public void connectEthByDhcp() {
        SysLog.info(TAG, "connectEthByDhcp");
        Bundle bundle = new Bundle();
        ApiUtil.setParams(bundle, "COMMON", "content://com.elraro.provider",
                "connectEthByDhcp", null, true);
        ApiUtil.setData(mContentResolver, bundle);
    }

    /**
     * May return null when the provider gives no string.
     */
    public String getConnectMode() {
        Bundle bundle = new Bundle();
        ApiUtil.setParams(bundle, "COMMON", "content://com.elraro.provider",
                "getConnectMode", null, false);
        String result = ApiUtil.getData(mContentResolver, bundle, String.class);
        SysLog.info(TAG, "getConnectMode result=" + result);
        return result;
    }

    /**
     * 获取CMO提醒状态
     */
    public int getCMORemindState() {
        Integer ret = getCommonData("common_cmo_remind_state", Integer.class);
        SkyLogger.d(TAG, "isSupportCMO result=" + ret);
        return ret != null ? ret : 0;
    }

    /**
     * 获取电源模式，查询失败返回0
     */
    public int getAddElectricPowerMode() {
        Bundle bundle = new Bundle();
        ApiUtil.setParams(bundle, "COMMON", "content://com.elraro.provider",
                "AddElectricPowerMode", null, false);
        Integer result = ApiUtil.getData(mContentResolver, bundle, Integer.class);
        int ret = 0;
        if (result != null) {
            ret = result.intValue();
        }
        SysLog.info(TAG, "getAddElectricPowerMode result=" + ret);
        return ret;
    }

    /**
     * 电源模式切换
     * param modeValue 电源模式
     */
    public boolean setAddElectricPowerMode(int modeValue) {
        Bundle bundle = new Bundle();
        Bundle param = new Bundle();
        param.putInt(KEY_PARAM, modeValue);
        ApiUtil.setParams(bundle, "COMMON", "content://com.elraro.provider",
                "AddElectricPowerMode", param, true);
        boolean ret = ApiUtil.setData(mContentResolver, bundle);
        SysLog.info(TAG, "setAddElectricPowerMode ret=" + ret + ",mode=" + modeValue);
        return ret;
    }

    /**
     * 获取显示模式，查询失败返回0
     */
    public int getDisplayMode() {
        Bundle bundle = new Bundle();
        ApiUtil.setParams(bundle, "COMMON", "content://com.elraro.provider",
                "DisplayMode", null, false);
        Integer result = ApiUtil.getData(mContentResolver, bundle, Integer.class);
        int ret = 0;
        if (result != null) {
            ret = result.intValue();
        }
        SysLog.info(TAG, "getDisplayMode result=" + ret);
        return ret;
    }

    /**
     * 切换显示模式
     * param modeValue 显示模式
     */
    public boolean setDisplayMode(int modeValue) {
        Bundle bundle = new Bundle();
        Bundle param = new Bundle();
        param.putInt(KEY_PARAM, modeValue);
        ApiUtil.setParams(bundle, "COMMON", "content://com.elraro.provider",
                "DisplayMode", param, true);
        boolean ret = ApiUtil.setData(mContentResolver, bundle);
        SysLog.info(TAG, "setDisplayMode ret=" + ret + ",mode=" + modeValue);
        return ret;
    }

    /**
     * The command is sent as cmd.ordinal(), so reordering or inserting LinuxCmd constants changes
     * which number the provider receives. A null cmd throws NullPointerException before any call
     * is made.
     */
    public boolean execLinuxCmd(LinuxCmd cmd, String param) {
        Bundle bundle = new Bundle();
        Bundle params = new Bundle();
        params.putInt("cmd", cmd.ordinal());
        params.putString(KEY_PARAM, param);
        ApiUtil.setParams(bundle, "COMMON", "content://com.elraro.provider",
                "execLinuxCmd", params, true);
        boolean ret = ApiUtil.setData(mContentResolver, bundle);
        SysLog.info(TAG, "execLinuxCmd ret=" + ret + ",cmd=" + cmd + ",params=" + param);
        return ret;
    }

}
