package com.zr.webview.host;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's host here: Robolectric plays the device. Run on its own (README, "Start"), not by the
 * test command. System properties:
 *   host.seconds   how long to run (default 20)
 *   host.activity  the activity to start (default: the manifest's launcher), as am start -n does
 *   host.extras    key=value;... string extras of the start intent, as am start --es gives them
 *   host.settings  key=value;... preloaded into the "setting" preferences (numbers and
 *                  true/false are stored as such), e.g. serviceIp=127.0.0.1
 *   host.keys      second:key,... pressed at those seconds (menu, back, left, right, up, down, ok)
 *   host.png       where the top activity's window is written at the end (default target/screen.png)
 *   host.media     duration in ms that the device's decoder reports for every media source
 *   host.wifi      Wi-Fi networks in range: ssid,bssid,capabilities,level[,saved][,connected];...
 *   host.apps      installed apps with a launcher: package:label,...
 *   host.usb       a folder mounted as a USB volume once the start activity is up
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class HostRunner {
    private static final Map<String, Integer> KEYS = new HashMap<String, Integer>();
    static {
        KEYS.put("menu", KeyEvent.KEYCODE_MENU);
        KEYS.put("back", KeyEvent.KEYCODE_BACK);
        KEYS.put("left", KeyEvent.KEYCODE_DPAD_LEFT);
        KEYS.put("right", KeyEvent.KEYCODE_DPAD_RIGHT);
        KEYS.put("up", KeyEvent.KEYCODE_DPAD_UP);
        KEYS.put("down", KeyEvent.KEYCODE_DPAD_DOWN);
        KEYS.put("ok", KeyEvent.KEYCODE_DPAD_CENTER);
    }

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
    private final List<Service> services = new ArrayList<Service>();

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        preload(app, System.getProperty("host.settings", ""));
        // The user grants what the app asks for, as at its first start on a device.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        final int mediaMs = Integer.getInteger("host.media", 30000);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(mediaMs, 0));
        ShadowAlarmManager.setAutoSchedule(true);
        ShadowStatFs.registerStats("/", 2097152, 1048576, 1048576); // 8 GB of storage, 4 GB free
        ShadowChoreographer.setPaused(true); // frames keep to the clock, so endless animations let the looper idle
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        deviceState(app, System.getProperty("host.wifi", ""), System.getProperty("host.apps", ""));

        String name = System.getProperty("host.activity", "");
        Intent start = name.isEmpty() ? launcher(app) : new Intent().setClassName(app, name.startsWith(".") ? app.getPackageName() + name : name);
        for (String pair : System.getProperty("host.extras", "").split(";")) {
            if (pair.indexOf('=') > 0) start.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        launch(start, null);
        String usb = System.getProperty("host.usb", "");
        if (!usb.isEmpty()) broadcast(app, new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(new File(usb))));

        Map<Long, String> keys = new HashMap<Long, String>();
        for (String k : System.getProperty("host.keys", "").split(",")) {
            if (k.contains(":")) {
                keys.put(Long.parseLong(k.split(":")[0].trim()) * 1000, k.split(":")[1].trim());
            }
        }
        long seconds = Long.getLong("host.seconds", 20), began = System.currentTimeMillis();
        for (long elapsed = 0; elapsed < seconds * 1000; elapsed = System.currentTimeMillis() - began) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            for (Long at : new ArrayList<Long>(keys.keySet())) {
                if (at <= elapsed) {
                    press(keys.remove(at));
                }
            }
            follow(app);
        }
        Activity top = top();
        if (top != null) {
            writePng(top, System.getProperty("host.png", "target/screen.png"));
            System.out.println("top activity: " + top.getClass().getName());
        }
    }

    private static void preload(Context app, String settings) {
        SharedPreferences.Editor editor = app.getSharedPreferences("setting", Context.MODE_PRIVATE).edit();
        for (String pair : settings.split(";")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            String key = pair.substring(0, eq).trim(), value = pair.substring(eq + 1).trim();
            if (value.equals("true") || value.equals("false")) editor.putBoolean(key, Boolean.parseBoolean(value));
            else if (value.matches("-?\\d{1,9}")) editor.putInt(key, Integer.parseInt(value));
            else editor.putString(key, value);
        }
        editor.commit();
    }

    /** The device state Robolectric leaves empty: network type names, Wi-Fi in range, installed apps. */
    public static void deviceState(Application app, String wifiList, String apps) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> inRange = new ArrayList<ScanResult>();
        for (String net : wifiList.split(";")) {
            List<String> f = Arrays.asList(net.split(","));
            if (f.size() < 4) continue;
            inRange.add(ShadowScanResult.newInstance(f.get(0), f.get(1), f.get(2), Integer.parseInt(f.get(3)), 2412));
            if (f.contains("saved")) {
                WifiConfiguration config = new WifiConfiguration();
                config.SSID = "\"" + f.get(0) + "\"";
                wifi.addNetwork(config);
            }
            if (f.contains("connected")) {
                WifiInfo info = ShadowWifiInfo.newInstance();
                shadowOf(info).setSSID(f.get(0));
                shadowOf(info).setBSSID(f.get(1));
                shadowOf(wifi).setConnectionInfo(info);
                shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            }
        }
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            ReflectionHelpers.setField(info, "mTypeName", ConnectivityManager.getNetworkTypeName(info.getType()));
        }
        if (!inRange.isEmpty()) {
            shadowOf(wifi).setScanResults(inRange);
            app.sendStickyBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        }
        for (String a : apps.split(",")) {
            if (!a.contains(":")) continue;
            PackageInfo pkg = new PackageInfo();
            pkg.packageName = a.split(":")[0].trim();
            pkg.applicationInfo = new ApplicationInfo();
            pkg.applicationInfo.packageName = pkg.packageName;
            pkg.applicationInfo.nonLocalizedLabel = a.split(":")[1].trim();
            shadowOf(app.getPackageManager()).installPackage(pkg);
            ComponentName main = new ComponentName(pkg.packageName, pkg.packageName + ".Main");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
            IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
            launcher.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        }
    }

    /** Delivers a system broadcast to the manifest's receivers whose filters take it (data included). */
    public static void broadcast(Context app, Intent intent) {
        for (ResolveInfo r : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            app.sendBroadcast(new Intent(intent).setClassName(r.activityInfo.packageName, r.activityInfo.name));
        }
    }

    private static Intent launcher(Context app) {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        return new Intent(main).setClassName(app, found.get(0).activityInfo.name);
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent, Activity caller) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        if (!stack.isEmpty()) stack.get(stack.size() - 1).pause();
        stack.add(controller);
        controller.setup();
        callers.put(controller.get(), caller);
    }

    private final Map<Activity, Activity> callers = new HashMap<Activity, Activity>();

    /** Starts what the app started, hands results back, and drops finished activities. */
    private void follow(Application app) throws Exception {
        ShadowApplication shadowApp = shadowOf(app);
        Intent next;
        while ((next = shadowApp.getNextStartedService()) != null) {
            startService(next);
        }
        ShadowActivity.IntentForResult started;
        while (top() != null && (started = shadowOf(top()).getNextStartedActivityForResult()) != null) {
            if (started.intent.getComponent() != null) launch(started.intent, started.requestCode >= 0 ? top() : null);
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).get();
            if (activity.isFinishing()) {
                Activity caller = callers.remove(activity);
                if (caller != null) {
                    shadowOf(caller).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                }
                stack.remove(i).pause().stop().destroy();
                if (i > 0 && i == stack.size()) stack.get(i - 1).resume();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) throws Exception {
        if (intent.getComponent() == null) return;
        Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        Service service = Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
        services.add(service);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(service, cls), service.onBind(intent));
    }

    private Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    private void press(String key) {
        Activity top = top();
        Integer code = KEYS.get(key);
        if (top == null || code == null) return;
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        System.out.println("key " + key + " -> " + top.getClass().getSimpleName());
    }

    private static void writePng(Activity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        int w = 1280, h = 720;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to " + path);
    }
}
