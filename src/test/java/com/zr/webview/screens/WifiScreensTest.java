/*
 * Drives the Wi-Fi list and detail screens under Robolectric against device state seeded by
 * HostRunner. Three networks are scanned, and only Office is flagged as saved and connected. Each
 * test goes through info(): it opens WifiListActivity, checks the list, clicks one row, destroys
 * the list and starts WifiInfoActivity with the intent the list launched for a result. The first
 * test works the password prompt and then injects a supplicant error; the second forgets the saved
 * network.
 */
package com.zr.webview.screens;

import android.app.AlertDialog;
import android.app.Application;
import android.content.*;
import android.net.wifi.WifiManager;
import android.widget.*;
import com.zr.webview.R;
import com.zr.webview.activity.WifiInfoActivity;
import com.zr.webview.activity.WifiListActivity;
import com.zr.webview.host.HostRunner;
import com.zr.webview.util.SpUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import static android.net.wifi.WifiManager.*;
import static android.content.DialogInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WifiScreensTest {
    private Application app;
    private WifiManager wifi;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SpUtils.init(app);
        // Networks are separated by semicolons, each as name, BSSID, capabilities and signal
        // level, and Office also carries saved and connected flags.
        HostRunner.deviceState(app, "Guest,66:77:88:99:aa:bb,[ESS],-80;Office,00:11:22:33:44:55,[WPA2-PSK-CCMP][ESS],-50,saved,connected;Lab,22:22:22:22:22:22,[WPA2-PSK-CCMP][ESS],-60", "");
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Row 0 must show the connected state before any click, and the tests open Office at row 0 and
     * Lab at row 2, so the list does not keep the seeding order.
     */
    private WifiInfoActivity info(int row) {
        ActivityController<WifiListActivity> controller = Robolectric.buildActivity(WifiListActivity.class).setup();
        WifiListActivity list = controller.get();
        ListView rows = list.findViewById(R.id.lv_wifi_list);
        assertEquals(3, rows.getAdapter().getCount());
        TextView state = rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_wifi_state);
        assertEquals("已连接", state.getText().toString());
        // performItemClick returns true only when an item click listener is set, so this also
        // proves the list handles clicks.
        assertTrue(rows.performItemClick(null, row, 0));
        ShadowActivity.IntentForResult next = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(100, next.requestCode);
        // The list is torn down before the detail screen is built, so only the detail activity is
        // alive for the rest of the test.
        controller.pause().stop().destroy();
        return Robolectric.buildActivity(WifiInfoActivity.class, next.intent).setup().get();
    }

    /**
     * Expects the latest dialog to be the password prompt with an EditText as its view; idling
     * afterwards runs anything the confirm button posted before the caller asserts.
     */
    private static void typePassword(String password) {
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(prompt).getView()).setText(password);
        prompt.getButton(BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void listOpensANewNetworkThatAsksForAPasswordChecksItAndConnects() {
        WifiInfoActivity lab = info(2);
        assertEquals("Lab", ((TextView) lab.findViewById(R.id.tv_wifi_name)).getText().toString());
        // A single space is reported as empty, so the screen trims the input; the password row is
        // clicked again to raise a fresh prompt before each retry.
        typePassword(" ");
        assertEquals("WIFI密码不能为空", ShadowToast.getTextOfLatestToast());
        lab.findViewById(R.id.ll_password).performClick();
        // Five characters, below the minimum of eight that the toast names.
        typePassword("short");
        assertEquals("WIFI密码长度不能小于8位", ShadowToast.getTextOfLatestToast());
        lab.findViewById(R.id.ll_password).performClick();
        typePassword("labsecret");
        // Office is already configured, so the new Lab entry is expected at index 1, stored in
        // quotes as WifiConfiguration keeps a text passphrase, and it must be the network enabled
        // last.
        int id = wifi.getConfiguredNetworks().get(1).networkId;
        assertEquals("\"labsecret\"", wifi.getConfiguredNetworks().get(1).preSharedKey);
        assertEquals(id, (int) shadowOf(wifi).getLastEnabledNetwork().first);
        // An ERROR_AUTHENTICATING extra on this broadcast must show the authentication-failure
        // text once the main looper has run.
        HostRunner.broadcast(app, new Intent(SUPPLICANT_STATE_CHANGED_ACTION).putExtra(EXTRA_SUPPLICANT_ERROR, ERROR_AUTHENTICATING));
        ShadowLooper.idleMainLooper();
        assertEquals("密码认证错误或当前网络不给力！", ((TextView) lab.findViewById(R.id.tv_wifi_connect2)).getText().toString());
    }

    @Test
    public void listOpensASavedNetworkThatNeedsNoPasswordAndCanBeForgotten() {
        WifiInfoActivity office = info(0);
        assertEquals("已连接", ((TextView) office.findViewById(R.id.tv_wifi_connect1)).getText().toString());
        // A saved network opens with the password row hidden and the forget row shown.
        assertFalse(office.findViewById(R.id.ll_password).isShown());
        assertTrue(office.findViewById(R.id.ll_wifi_forget).isShown());
        // Confirming the forget dialog must toast success, leave no configured network and finish
        // the screen.
        office.findViewById(R.id.ll_wifi_forget).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(wifi.getConfiguredNetworks().isEmpty());
        assertTrue(office.isFinishing());
    }
}
