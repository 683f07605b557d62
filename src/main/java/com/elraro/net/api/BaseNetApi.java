/*
 * Base for network API classes: builds command URIs for a system service and turns serialized byte
 * replies into String, Boolean, SkyIpInfo, SkyRouteInfo or HotspotState values. Subclasses share
 * mListener, which is set at construction and can be replaced later through setListener.
 */
package com.elraro.net.api;

import com.obbetia.framework.skysdk.ipc.SkyApplication.SkyCmdConnectorListener;
import com.obbetia.framework.skysdk.util.SkyObjectByteSerialzie;
import com.elraro.net.data.SkyIpInfo;
import com.elraro.net.data.SkyRouteInfo;
import com.elraro.net.define.NetworkDefs.HotspotState;

public abstract class BaseNetApi {
    
    protected static final String CMD_HEADER = "elraro://com.elraro.system/com.elraro.system.SystemService?cmd=";
    protected SkyCmdConnectorListener mListener = null;
    
    
    public BaseNetApi(SkyCmdConnectorListener listener) {
        mListener = listener;
    }
    
    /**
     * The route is appended without encoding, so route "abc" gives CMD_HEADER followed by "abc"
     * right after "cmd=".
     */
    public static String getCmd(String route){
      return CMD_HEADER + route;
    }
    
    public void setListener(SkyCmdConnectorListener l) {
        mListener = l;
    }
    
    
    protected String byte2String(byte[] data) {
        String result = null;
        if(data != null){
            result = (String) SkyObjectByteSerialzie.toObject(data, String.class);
        }
        
        return result;
    }
    
    /**
     * Null data yields false; for non-null data the result is unboxed, so a null from toObject
     * would throw NullPointerException.
     */
    protected boolean byte2Boolean(byte[] data) {
        boolean result = false;
        if(data != null){
            result = (Boolean) SkyObjectByteSerialzie.toObject(data, Boolean.class);
        }
        
        return result;
    }

    protected SkyIpInfo byte2SkyIpInfo(byte[] data) {
        SkyIpInfo ipinfo = null;
        if(data != null){
            ipinfo = (SkyIpInfo) SkyObjectByteSerialzie.toObject(data, SkyIpInfo.class);
        }
        
        return ipinfo;
    }

    protected SkyRouteInfo byte2SkyRouteInfo(byte[] data) {
        SkyRouteInfo routeinfo = null;
        if(data != null){
            routeinfo = (SkyRouteInfo) SkyObjectByteSerialzie.toObject(data, SkyRouteInfo.class);
        }
        
        return routeinfo;
    }
    

    /**
     * Unlike the other converters, null data maps to AP_STATE_FAILED instead of null.
     */
    protected HotspotState byte2HotspotState(byte[] data) {
        
        return data != null ?
                (HotspotState)SkyObjectByteSerialzie.toObject(data, HotspotState.class):HotspotState.AP_STATE_FAILED;
    }
    

}
