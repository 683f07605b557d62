/*
 * Client side of the config transaction. It caches one SysConfig per main key and lets callers
 * fill those objects in place. It sends them to the service only inside endTransact(), just before
 * the service commits. RemoteExceptions are rethrown as IllegalStateException with the cause
 * attached.
 */
package net.solvitor.systemapi;

import android.content.Context;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;

public class SysConfigController {
    ISysConfigController mService;
    Context mContext;
    HashMap<String,SysConfig> mSysConfigMap;

    public SysConfigController(ISysConfigController service, Context context) {
        mService = service;
        mContext = context;
        mSysConfigMap = new HashMap<String,SysConfig>();
    }

    public void beginTransact() throws IllegalStateException {
        try {
            mService.beginTransact();
        } catch (RemoteException ex) {
            throw new IllegalStateException("beginTransact failed", ex);
        }
    }

    public SysConfig getSysConfigByMainKey(String main_key) {
        // Create-if-absent: repeated calls with the same main key return the same object, so edits
        // to it accumulate until endTransact().
        SysConfig config = mSysConfigMap.get(main_key);
        if (config == null) {
            config = new SysConfig(main_key);
            mSysConfigMap.put(main_key, config);
        }

        return config;
    }

    public void endTransact() throws IllegalStateException {
        try {
            // The cache is not cleared after the commit, so configs from one transaction are sent
            // again by the next endTransact() on this controller.
            for (Map.Entry<String,SysConfig> entry : mSysConfigMap.entrySet()) {
                mService.add(entry.getValue());
            }
            mService.endTransact();
        } catch (RemoteException ex) {
            throw new IllegalStateException("endTransact failed", ex);
        }
    }
}
