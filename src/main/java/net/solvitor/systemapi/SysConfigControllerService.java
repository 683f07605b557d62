/*
 * Collects SysConfig objects between beginTransact() and endTransact(), keyed by main key, and
 * counts their subkeys in mSubKeyItem. On endTransact() it writes that count, then every subkey,
 * through the native misc functions in the order openMisc, writeBCBStruct, one writeSubKeyItem per
 * entry, closeMisc. Afterwards it asks the device service to reboot. mSync guards the map, the
 * counter and the mLock flag, which allows only one open transaction at a time.
 */
package net.solvitor.systemapi;

import android.content.Context;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class SysConfigControllerService extends ISysConfigController.Stub {
    public static final String TAG = "SysConfigControllerService";
    private HashMap<String, SysConfig> mMainKeyMap = new HashMap<String, SysConfig>();
    private Boolean mLock =false;
    private final Object mSync = new Object();
    /**
     * Running total of subkeys across mMainKeyMap. endTransact() passes it to writeBCBStruct()
     * before writing exactly that many items, so add() must keep it in step with the map.
     */
    private int mSubKeyItem = 0;
    private Context mContext;
    private native void openMisc();
    private native void writeBCBStruct(int item_size);
    private native void writeSubKeyItem(String main_key, String sub_key, String value, int type);
    private native void closeMisc();

    public SysConfigControllerService(Context context) {
        mContext = context;
    } 

    public void beginTransact() throws RemoteException {
        Log.d(TAG, "beginTransact");
        synchronized (mSync) {
            if (mLock) {
                throw new IllegalStateException("Someone had begun a transaction.");
            }

            // lock this ISysConfigController.
            mLock = true;

            // Clear all data.
            mMainKeyMap.clear();
            // The map was just cleared, so the count restarts at zero to match it.
            mSubKeyItem = 0;
        }
    }

    public void endTransact() throws RemoteException {
        Log.d(TAG, "endTransact");
        synchronized (mSync) {
            if (!mLock) {
                throw new IllegalStateException("You need to call beginTransact() first.");
            }

            /**
             * FIXME : may I move this method to other thread ?
             */
            if (mSubKeyItem != 0) {
                // open misc
                openMisc();

                // write bcb info
                writeBCBStruct(mSubKeyItem);

                // write data
                for(Map.Entry<String, SysConfig> main_key_entry : mMainKeyMap.entrySet()) {
                    SysConfig config = main_key_entry.getValue();
                    for(SysConfigSubKey subkey : config.toArrayList()) {
                        writeSubKeyItem(config.getMainKey(), subkey.getKey(), 
                            subkey.getValue(), subkey.getType());
                    }
                }

                // close misc
                closeMisc();
            }
            // unlock this setting service.
            mLock = false;
            mSubKeyItem = 0;
        }

        // reboot after the transaction finished.
        IDeviceController deviceController;
        // The reboot request is made after mSync is released, and it happens even when no subkey
        // was written.
        deviceController = IDeviceController.Stub.asInterface(
                ServiceManager.getService(SystemApi.SERVICE_DEVICE));
        deviceController.reboot();
    }

    public void add(SysConfig config) throws RemoteException {
        Log.d(TAG, "SysConfig main_key = " + config.getMainKey());
        synchronized (mSync) {
            // Adding a main key again replaces its earlier config, so the old subkeys are
            // subtracted before the new ones are counted: adding "a" with 3 subkeys, then "a" with
            // 2, leaves mSubKeyItem at 3 - 3 + 2 = 2.
            SysConfig previous = mMainKeyMap.put(config.getMainKey(), config);
            if (previous != null) {
                mSubKeyItem -= previous.toArrayList().size();
            }
            mSubKeyItem += config.toArrayList().size();
        }
        for (SysConfigSubKey sub_config : config.toArrayList()) {
            Log.d(TAG, "subkey = " + sub_config.getKey() + ", value = " + sub_config.getValue());
        }       
    }
}
