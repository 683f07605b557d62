package com.zr.webview.host;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.input.InputManagerGlobal;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewRootImpl;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowInputManagerGlobal;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's host here: Robolectric plays the device. Run on its own (README, "Start"), not by the
 * test command. System properties:
 *   host.seconds   how long to run (default 20)
 *   host.activity  the activity to start (default: the manifest's launcher), as am start -n does
 *   host.extras    key=value;... string extras of the start intent, as am start --es gives them
 *   host.settings  key=value;... preloaded into the "setting" preferences (numbers and
 *                  true/false are stored as such), e.g. serviceIp=127.0.0.1
 *   host.keys      second:key,... pressed at those seconds (menu, back, left, right, up, down, ok,
 *                  volume_up, volume_down)
 *   host.png       where the top activity's window is written at the end (default target/screen.png)
 *   host.media     duration in ms that the device's decoder reports for every media source
 *   host.wifi      Wi-Fi networks in range: ssid,bssid,capabilities,level[,saved][,connected];...
 *   host.apps      installed apps with a launcher: package:label,...
 *   host.usb       [second:]folder mounted as a USB volume at that second (default 10, after MainActivity is up)
 *   host.androidId the device's Settings.Secure.ANDROID_ID
 *   host.clock     HH:mm:ss, the device's time of day at the start; RTC alarms come due by this clock
 * Runs that name no serviceIp/ftpserveraddr/playerInitState get 127.0.0.1/127.0.0.1/true. When
 * the app ends its process (or an exception reaches the main thread), the run ends there. Input
 * that the app injects (Instrumentation.sendPointerSync, sendKeySync) reaches its own windows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi", shadows = {HostRunner.RemoteDevice.class, HostRunner.InjectedInput.class})
public class HostRunner {
    /** A device with a remote, as a TV board is built: config_defaultInTouchMode is false. */
    @Implements(Resources.class)
    public static class RemoteDevice extends ShadowResources {
        @RealObject private Resources resources;

        @Implementation
        protected boolean getBoolean(int id) {
            if (id == Resources.getSystem().getIdentifier("config_defaultInTouchMode", "bool", "android")) return false;
            TypedValue value = new TypedValue();
            resources.getValue(id, value, true);
            return value.data != 0;
        }
    }

    /** Input that the app injects goes to its own windows, handled on the main thread before the call returns. */
    @Implements(InputManagerGlobal.class)
    public static class InjectedInput extends ShadowInputManagerGlobal {
        @Implementation
        protected boolean injectInputEvent(InputEvent event, int mode) {
            return injectInputEvent(event, mode, Process.myUid());
        }

        @Implementation
        protected boolean injectInputEvent(InputEvent event, int mode, int targetUid) {
            CompletableFuture<Boolean> handled = new CompletableFuture<Boolean>();
            INJECTED.add(new AbstractMap.SimpleEntry<InputEvent, CompletableFuture<Boolean>>(event, handled));
            return handled.join();
        }
    }

    /** What the app injected, each with the future its sender waits on. */
    private static final BlockingQueue<Map.Entry<InputEvent, CompletableFuture<Boolean>>> INJECTED = new LinkedBlockingQueue<Map.Entry<InputEvent, CompletableFuture<Boolean>>>();

    private static final Map<String, Integer> KEYS = new HashMap<String, Integer>();
    static {
        KEYS.put("menu", KeyEvent.KEYCODE_MENU);
        KEYS.put("back", KeyEvent.KEYCODE_BACK);
        KEYS.put("left", KeyEvent.KEYCODE_DPAD_LEFT);
        KEYS.put("right", KeyEvent.KEYCODE_DPAD_RIGHT);
        KEYS.put("up", KeyEvent.KEYCODE_DPAD_UP);
        KEYS.put("down", KeyEvent.KEYCODE_DPAD_DOWN);
        KEYS.put("ok", KeyEvent.KEYCODE_DPAD_CENTER);
        KEYS.put("volume_up", KeyEvent.KEYCODE_VOLUME_UP);
        KEYS.put("volume_down", KeyEvent.KEYCODE_VOLUME_DOWN);
    }

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
    private final List<Service> services = new ArrayList<Service>();
    private long clockOffset; // the device's wall clock less this machine's
    private Canvas frame;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        preload(app, "serviceIp=127.0.0.1;ftpserveraddr=127.0.0.1;playerInitState=true;" + System.getProperty("host.settings", ""));
        if (System.getProperty("host.androidId") != null) {
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, System.getProperty("host.androidId"));
        }
        if (System.getProperty("host.clock") != null) {
            clockOffset = LocalDate.now().atTime(LocalTime.parse(System.getProperty("host.clock"))).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
                    - System.currentTimeMillis();
        }
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false); // a remote, not a touch screen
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
        String usb = System.getProperty("host.usb", "");
        long usbAt = usb.matches("\\d+:.*") ? Long.parseLong(usb.substring(0, usb.indexOf(':'))) * 1000 : 10000;
        usb = usb.replaceFirst("^\\d+:", "");

        Map<Long, String> keys = new HashMap<Long, String>();
        for (String k : System.getProperty("host.keys", "").split(",")) {
            if (k.contains(":")) {
                keys.put(Long.parseLong(k.split(":")[0].trim()) * 1000, k.split(":")[1].trim());
            }
        }
        long seconds = Long.getLong("host.seconds", 20), began = System.currentTimeMillis();
        try {
            launch(start, null);
            for (long elapsed = 0; elapsed < seconds * 1000 && !ShadowProcess.wasKilled(Process.myPid()); elapsed = System.currentTimeMillis() - began) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                for (long until = System.currentTimeMillis() + 100, left; (left = until - System.currentTimeMillis()) > 0; ) {
                    Map.Entry<InputEvent, CompletableFuture<Boolean>> injected = INJECTED.poll(left, TimeUnit.MILLISECONDS);
                    if (injected != null) injected.getValue().complete(deliver(injected.getKey(), null));
                }
                if (!usb.isEmpty() && usbAt <= elapsed) {
                    broadcast(app, new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(new File(usb))));
                    usb = "";
                }
                for (Long at : new ArrayList<Long>(keys.keySet())) {
                    if (at <= elapsed) {
                        press(keys.remove(at));
                    }
                }
                if (ShadowProcess.wasKilled(Process.myPid())) break;
                follow(app);
                fireAlarms(app);
                drawFrame();
            }
        } catch (Throwable t) { // on the main thread: the app's default handler has it, then the process ends
            if (Thread.getDefaultUncaughtExceptionHandler() != null) Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), t);
            System.out.print("uncaught on the main thread: ");
            t.printStackTrace(System.out);
            Process.killProcess(Process.myPid());
        }
        if (ShadowProcess.wasKilled(Process.myPid())) {
            System.out.println("the app ended its process");
            return;
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the last started window is attached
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
        Context app = RuntimeEnvironment.getApplication();
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
            System.out.println("started elsewhere: " + intent);
            return;
        }
        String name = intent.getComponent().getClassName();
        int launchMode = app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().getClass().getName().equals(name) && !stack.get(i).get().isFinishing()
                    && (launchMode == ActivityInfo.LAUNCH_SINGLE_TASK || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0)) {
                bringToTop(i, intent);
                return;
            }
        }
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        ActivityController<? extends Activity> covered = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (covered != null) covered.pause();
        stack.add(controller);
        callers.put(controller.get(), caller);
        controller.setup();
        if (covered != null) {
            covered.stop();
            covered.get().getWindow().getDecorView().setVisibility(View.INVISIBLE);
        }
    }

    /** Those above stack[at] finish; it comes back on top, with onNewIntent(intent) if one is given. */
    private void bringToTop(int at, Intent intent) {
        ActivityController<? extends Activity> target = stack.get(at);
        List<ActivityController<? extends Activity>> above = new ArrayList<ActivityController<? extends Activity>>(stack.subList(at + 1, stack.size()));
        stack.subList(at + 1, stack.size()).clear();
        if (above.isEmpty()) {
            if (intent != null) target.pause().newIntent(intent).resume();
            return;
        }
        above.get(above.size() - 1).pause();
        target.get().getWindow().getDecorView().setVisibility(View.VISIBLE);
        target.restart();
        if (intent != null) target.newIntent(intent);
        target.resume();
        for (int i = above.size() - 1; i >= 0; i--) {
            if (i == above.size() - 1) above.get(i).stop();
            callers.remove(above.get(i).get());
            above.get(i).destroy();
        }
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
        Object instrumentation = Shadow.extract(InstrumentationRegistry.getInstrumentation());
        while ((started = ReflectionHelpers.callInstanceMethod(instrumentation, "getNextStartedActivityForResult")) != null) {
            launch(started.intent, started.requestCode >= 0 ? top() : null);
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).get();
            if (activity.isFinishing()) {
                Activity caller = callers.remove(activity);
                if (caller != null) {
                    shadowOf(caller).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                }
                if (i > 0 && i == stack.size() - 1) bringToTop(i - 1, null);
                else if (i == stack.size() - 1) stack.remove(i).pause().stop().destroy();
                else stack.remove(i).destroy();
            }
        }
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        process.importance = top() != null ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(process));
    }

    /** RTC alarms of the app's contexts come due by the device's wall clock. */
    private void fireAlarms(Application app) {
        List<Context> contexts = new ArrayList<Context>(services);
        contexts.add(app);
        for (ActivityController<? extends Activity> c : stack) contexts.add(c.get());
        for (Context context : contexts) {
            ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                if ((alarm.type == AlarmManager.RTC || alarm.type == AlarmManager.RTC_WAKEUP) && alarm.triggerAtTime <= System.currentTimeMillis() + clockOffset) {
                    alarms.fireAlarm(alarm);
                }
            }
        }
    }

    /** The shown windows, bottom first. */
    private static List<View> windows() {
        List<View> shown = new ArrayList<View>();
        for (View view : ReflectionHelpers.<List<View>>getField(WindowManagerGlobal.getInstance(), "mViews")) {
            if (view.getVisibility() == View.VISIBLE) shown.add(view);
        }
        return shown;
    }

    private static ViewRootImpl root(View window) {
        int at = ReflectionHelpers.<List<View>>getField(WindowManagerGlobal.getInstance(), "mViews").indexOf(window);
        return ReflectionHelpers.<List<ViewRootImpl>>getField(WindowManagerGlobal.getInstance(), "mRoots").get(at);
    }

    /** Draws the shown windows, as a device does each frame. */
    private void drawFrame() {
        if (frame == null) frame = new Canvas(Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888));
        for (View window : windows()) {
            if (window.getWidth() > 0 && window.getHeight() > 0) draw(window, frame);
        }
    }

    /**
     * Draws a window at the frame's time, as ViewRootImpl.draw sets it, so animations run by the clock;
     * a pending layout runs first, as a frame's traversal measures and lays out before it draws.
     */
    private static void draw(View window, Canvas canvas) {
        if (window.isLayoutRequested()) ReflectionHelpers.callInstanceMethod(root(window), "doTraversal");
        ReflectionHelpers.setField(ReflectionHelpers.getField(window, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
        window.draw(canvas);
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

    /** Down, then up, each through the input queue of the topmost shown window that takes focus then. */
    private void press(String key) {
        Integer code = KEYS.get(key);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            if (code == null || ShadowProcess.wasKilled(Process.myPid())) return;
            if (!deliver(new KeyEvent(now, now, action, code, 0), action == KeyEvent.ACTION_DOWN ? key : null)) return;
        }
    }

    /**
     * Hands an event to the input queue of the window that takes it: a key to the topmost shown
     * window that takes focus (given the window focus first), a pointer to the topmost shown window.
     * A named key is printed with its window and the view that had the focus. False with no window.
     */
    private static boolean deliver(InputEvent event, String key) {
        View target = null;
        List<View> shown = windows();
        for (View window : shown) {
            int flags = ((WindowManager.LayoutParams) window.getLayoutParams()).flags;
            if (event instanceof MotionEvent || (flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) target = window;
        }
        if (target == null) return false;
        if (event instanceof KeyEvent) {
            for (View other : shown) {
                if (other != target && other.hasWindowFocus()) root(other).windowFocusChanged(false);
            }
            if (!target.hasWindowFocus()) root(target).windowFocusChanged(true);
        }
        View focus = target.findFocus();
        root(target).dispatchInputEvent(event);
        shadowOf(Looper.getMainLooper()).idle();
        if (key != null) System.out.println("key " + key + " -> " + ((WindowManager.LayoutParams) target.getLayoutParams()).getTitle()
                + (focus != null && focus.getId() > 0 ? " @" + focus.getResources().getResourceEntryName(focus.getId()) : ""));
        return true;
    }

    private static void writePng(Activity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        int w = 1280, h = 720;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        draw(root, new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to " + path);
    }
}
