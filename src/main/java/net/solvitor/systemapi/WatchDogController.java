/*
 * Client wrapper over the IWatchDogController service. Every RemoteException is swallowed, so
 * failed calls return quietly and the getters fall back to default values.
 */
package net.solvitor.systemapi;

import android.content.Context;
import android.os.RemoteException;

public class WatchDogController {
    private IWatchDogController mService;

    public WatchDogController(IWatchDogController service, Context context) {
        mService = service;
    }
    
    public void run() {
        try {
            mService.run();
        } catch (RemoteException ex) {}
    }
    
    public void stop() {
        try {
            mService.stop();
        } catch (RemoteException ex) {}
    }
    
    public void feed() {
        try {
            mService.feed();
        } catch (RemoteException ex) {}
    }

    public boolean getStatus() {
        // Defaults to false, so a failed remote call reads the same as a stopped watchdog.
        boolean status = false;
        try {
            status = mService.getStatus();
        } catch (RemoteException ex) {}
        
        return status;
    }
    
    public void setTimeout(int timeInSec) {
        try {
            mService.setTimeout(timeInSec);
        } catch (RemoteException ex) {}
    }
    
    public int getTimeout() {
        // -1 is returned when the remote call fails, as well as whenever the service itself
        // reports -1.
        int timeout = -1;
        try {
            timeout = mService.getTimeout();
        } catch (RemoteException ex) {}
        
        return timeout;
    }
}
