/*
 * Checks receivers that answer the system: Wi-Fi broadcasts turned into WifiStateEvents, the
 * device-admin receiver's manifest entry and policy, and a one-shot plan alarm that delivers a
 * SecondActivityEvent. Both onEvent handlers write into one list, so a test sees the combined
 * order of both event types. Tests register on the default EventBus and idle the main looper
 * before unregistering, so posted deliveries arrive first.
 */
package com.zr.webview.screens;

import android.app.AlarmManager;
import android.app.Application;
import android.app.admin.DeviceAdminInfo;
import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import com.zr.webview.host.HostRunner;
import com.zr.webview.model.SecondActivityEvent;
import com.zr.webview.model.eventbus.WifiStateEvent;
import com.zr.webview.receiver.MyDeviceAdminReceiver;
import com.zr.webview.util.PollingUtils;
import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;
import static android.net.wifi.WifiManager.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SystemReceiversTest {
    public final List<Object> events = new ArrayList<Object>();

    public void onEvent(WifiStateEvent event) {
        events.add(event.getWifiState());
    }

    public void onEvent(SecondActivityEvent event) {
        // The event's val field is read by reflection.
        events.add(ReflectionHelpers.getField(event, "val"));
    }

    @Test
    public void wifiStateReceiverPassesConnectionStatesAndAWrongPasswordOn() {
        Application app = RuntimeEnvironment.getApplication();
        EventBus.getDefault().register(this);
        // A connected Wi-Fi NetworkInfo.
        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        HostRunner.broadcast(app, new Intent(NETWORK_STATE_CHANGED_ACTION).putExtra(EXTRA_NETWORK_INFO, connected));
        // The network-state broadcast goes first and the authentication-error broadcast second;
        // they must arrive as states 1 and 4 in that order.
        HostRunner.broadcast(app, new Intent(SUPPLICANT_STATE_CHANGED_ACTION).putExtra(EXTRA_SUPPLICANT_ERROR, ERROR_AUTHENTICATING));
        ShadowLooper.idleMainLooper();
        EventBus.getDefault().unregister(this);
        assertEquals("[1, 4]", events.toString());
    }

    @Test
    public void deviceAdminIsDeclaredWithItsPolicy() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent enabled = new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setPackage(app.getPackageName());
        // Exactly one receiver in the app's package must handle DEVICE_ADMIN_ENABLED.
        List<ResolveInfo> found = app.getPackageManager().queryBroadcastReceivers(enabled, PackageManager.GET_META_DATA);
        assertEquals(1, found.size());
        // DeviceAdminInfo parses the receiver's policy meta-data and throws if it is missing or
        // malformed.
        DeviceAdminInfo admin = new DeviceAdminInfo(app, found.get(0));
        assertEquals(MyDeviceAdminReceiver.class.getName(), admin.getReceiverName());
        // The receiver must be protected by BIND_DEVICE_ADMIN.
        assertEquals("android.permission.BIND_DEVICE_ADMIN", found.get(0).activityInfo.permission);
    }

    @Test
    public void planAlarmHandsItsMediaOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EventBus.getDefault().register(this);
        // Schedules one alarm; its URL is the value expected back in the event.
        PollingUtils.startPollingServiceNoRepeat(app, 7, 0, "http://127.0.0.1/v.mp4", "video", "10");
        // Fires the scheduled alarm's PendingIntent directly instead of advancing time.
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
        ShadowLooper.idleMainLooper();
        EventBus.getDefault().unregister(this);
        // The list must hold only the media URL, with no Wi-Fi state event.
        assertEquals("[http://127.0.0.1/v.mp4]", events.toString());
    }
}
