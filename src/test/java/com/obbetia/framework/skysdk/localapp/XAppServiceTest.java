/*
 * Tests the local app listing against a shadow package manager seeded in setUp with five packages.
 * getLocalApps should list every package with the class names of its launcher activities.
 * getLocalAppsForMine should keep only packages with an enabled launcher activity that lacks the
 * extra MYAPP_DISMISS category. It should also leave out the package whose launchers getLocalApps
 * already omits.
 */
package com.obbetia.framework.skysdk.localapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ApplicationInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XAppServiceTest {
    private final android.content.Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Registers the package and, unless activity is null, one activity with a MAIN and LAUNCHER
     * filter plus any extra categories; a null activity leaves the package with no activities at
     * all.
     */
    private void install(String pkg, String activity, String... categories) {
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = pkg;
        shadowOf(ctx.getPackageManager()).installPackage(p);
        if (activity == null) return;
        ComponentName cn = new ComponentName(pkg, activity);
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_LAUNCHER);
        for (String c : categories) f.addCategory(c);
        shadowOf(ctx.getPackageManager()).addActivityIfNotPresent(cn);
        shadowOf(ctx.getPackageManager()).addIntentFilterForActivity(cn, f);
    }

    @Before
    public void setUp() {
        install("com.demo.player", "com.demo.player.Main");
        // The extra category marks this launcher as one the mine list leaves out.
        install("com.demo.hidden", "com.demo.hidden.Main", "coocaa.intent.category.MYAPP_DISMISS");
        install("com.demo.off", "com.demo.off.Main");
        install("com.elraro.movieplatform", "com.elraro.movieplatform.Home");
        install("com.demo.service", null);
        // Disables the only activity of com.demo.off, which getLocalApps still lists and
        // getLocalAppsForMine drops.
        ctx.getPackageManager().setComponentEnabledSetting(new ComponentName("com.demo.off", "com.demo.off.Main"),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
    }

    /**
     * Null means the package is absent, while an empty list means it is present with no launchers,
     * so the tests can tell the two apart.
     */
    private static List<String> launchers(List<XAppInfo> apps, String pkg) {
        for (XAppInfo a : apps) {
            if (a.getPackageName().equals(pkg)) {
                List<String> r = new ArrayList<>();
                for (XLaunchComponent c : a.getLaunchComponents()) r.add(c.getComponent().getClassName());
                return r;
            }
        }
        return null;
    }

    @Test
    public void listsEveryInstalledPackageWithItsLaunchers() {
        List<XAppInfo> apps = XAppService.getLocalApps(ctx);
        assertEquals(Arrays.asList("com.demo.player.Main"), launchers(apps, "com.demo.player"));
        assertEquals(Arrays.asList("com.demo.hidden.Main"), launchers(apps, "com.demo.hidden"));
        assertEquals(Arrays.asList("com.demo.off.Main"), launchers(apps, "com.demo.off"));
        // Installed with a launcher activity, yet expected with none listed.
        assertEquals(Collections.emptyList(), launchers(apps, "com.elraro.movieplatform"));
        assertEquals(Collections.emptyList(), launchers(apps, "com.demo.service"));
    }

    @Test
    public void myAppsDropDismissedDisabledAndLauncherlessPackages() {
        List<XAppInfo> apps = XAppService.getLocalAppsForMine(ctx);
        assertEquals(Arrays.asList("com.demo.player.Main"), launchers(apps, "com.demo.player"));
        for (String p : new String[] {"com.demo.hidden", "com.demo.off", "com.elraro.movieplatform", "com.demo.service"})
            assertNull(p, launchers(apps, p));
    }
}
