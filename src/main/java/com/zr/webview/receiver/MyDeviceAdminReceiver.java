/*
 * Empty DeviceAdminReceiver subclass that keeps every default device-admin callback without
 * overriding any.
 */
package com.zr.webview.receiver;

import android.app.admin.DeviceAdminReceiver;

public class MyDeviceAdminReceiver extends DeviceAdminReceiver {
}
