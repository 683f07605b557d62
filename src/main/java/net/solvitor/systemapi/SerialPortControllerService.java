/*
 * Binder-side handler for serial port setup; setupSerialPort only logs the call and returns -1,
 * whatever port, baud rate or line options it receives.
 */
package net.solvitor.systemapi;

import android.content.Context;
import android.util.Log;

public class SerialPortControllerService extends ISerialPortController.Stub {
    private static final String TAG = "SerialPortControllerService";

    public SerialPortControllerService(Context context) {
    }

    public int setupSerialPort(int port, int baudrate, boolean rsi, boolean rtsEnable) {
        Log.v(TAG, "setupSerialPort");
        return -1;
    }
}
