/*
 * Every screen-switch and connection hook has an empty body, so a subclass overrides only the
 * events it handles.
 */
package com.elraro.system.callback;

public class RotateHangerCallback {
    public void onScreenSwitchStart() {
    }

    public void onScreenSwitchEnd() {

    }

    public void onScreenSwitchError() {

    }

    public void onConnectChanged(boolean connect) {
    }
}
