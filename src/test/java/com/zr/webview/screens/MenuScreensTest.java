/*
 * Opens the menu, QR-code, settings, service, device-info and text-area screens with Robolectric
 * and checks shown text, the screen each click starts, key handling and values stored through
 * SpUtils. setUp fixes the player name, serial and version in CommUtils statics and registers for
 * MainPageDealEvent, collecting event codes in jobs. Static helpers open an activity through its
 * lifecycle, read a TextView, click a view and report what it started, send keys, and press the
 * positive button of the latest dialog. Tests combine these helpers, often confirming a dialog and
 * then reading a stored preference or the collected codes.
 */
package com.zr.webview.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.*;
import com.zr.webview.R;
import com.zr.webview.activity.*;
import com.zr.webview.model.eventbus.DataActivityEvent;
import com.zr.webview.model.eventbus.MainPageDealEvent;
import com.zr.webview.util.CommUtils;
import com.zr.webview.util.SpUtils;
import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import java.util.List;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import static android.view.KeyEvent.*;
import static android.content.DialogInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {
    /**
     * Event codes in delivery order; JUnit builds a new instance for each test, so the list starts
     * empty every time.
     */
    public final List<Integer> jobs = new ArrayList<Integer>();

    public void onEvent(MainPageDealEvent event) {
        jobs.add(event.getCode());
    }

    @Before
    public void setUp() {
        // SpUtils gets the application context before any screen or test reads or writes
        // preferences.
        SpUtils.init(RuntimeEnvironment.getApplication());
        CommUtils.PlayerName = "Hall";
        CommUtils.PlayerDeviceSn = "SN42";
        // The hinge screen shows "1.0.7" for this value, so the "99vw_" prefix is dropped for
        // display.
        CommUtils.AppVersion = "99vw_1.0.7";
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    static <T extends Activity> T open(Class<T> cls) {
        // setup() drives create, start, postCreate, resume and visible, so views and click
        // listeners exist when the test uses them.
        return Robolectric.buildActivity(cls, new Intent()).setup().get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Asserts the view had a click listener, then returns the short class name for explicit
     * intents (".activity.KeFuActivity") or the action for implicit ones such as
     * Settings.ACTION_SETTINGS.
     */
    static String clickOpens(Activity a, int id) {
        assertTrue(a.findViewById(id).performClick());
        Intent next = shadowOf(a).getNextStartedActivity();
        return next.getComponent() != null ? next.getComponent().getShortClassName() : next.getAction();
    }

    static void keys(Activity a, int... codes) {
        for (int code : codes) {
            // BACK and MENU go straight to onKeyDown as key-downs; every other code is dispatched
            // as a key-up, which is the form the screens act on for arrows.
            if (code == KEYCODE_BACK || code == KEYCODE_MENU) a.onKeyDown(code, new KeyEvent(ACTION_DOWN, code));
            else a.dispatchKeyEvent(new KeyEvent(ACTION_UP, code));
        }
    }

    /**
     * Presses the positive button of the most recent dialog, then idles the main looper so events
     * posted by the click are delivered before the caller checks them.
     */
    static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void hingeShowsThePlayerAndOpensItsThreeScreens() {
        HingeActivity hinge = open(HingeActivity.class);
        assertEquals("屏幕编号 ： SN42", text(hinge, R.id.tv_menu_qrcode_code));
        assertEquals("版本号 ： 1.0.7", text(hinge, R.id.tv_menu_qrcode_version));
        assertEquals(".activity.EquipmentInfoActivity", clickOpens(hinge, R.id.ll_sign_wifi));
        assertEquals(".activity.PhotoMoreSettingActivity", clickOpens(hinge, R.id.ll_sign_more));
        assertEquals(".activity.KeFuActivity", clickOpens(hinge, R.id.ll_qrcode));
        // MENU on the hinge screen finishes it.
        keys(hinge, KEYCODE_MENU);
        assertTrue(hinge.isFinishing());
    }

    @Test
    public void qrCodeScreenShowsTheCodeAndItsPrivacyLink() {
        PhotoQrCodeActivity qr = open(PhotoQrCodeActivity.class);
        assertEquals("正在加载...", text(qr, R.id.tv_img_text));
        // A qrcode message with a null flag and a file URI that does not exist.
        EventBus.getDefault().post(new DataActivityEvent(null, "{\"type\":\"qrcode\",\"qrcode\":\"file:///none.png\"}"));
        // The code image is shown as soon as the message arrives, before loading has finished.
        assertTrue(qr.findViewById(R.id.iv_qr_code).isShown());
        assertTrue(qr.findViewById(R.id.tv_privacy).performClick());
        Intent html = shadowOf(qr).getNextStartedActivity();
        assertEquals(HtmlActivity.class.getName(), html.getComponent().getClassName());
        // The privacy page URL is passed in the "all_html_urls" extra.
        assertEquals("http://app.example/privacy.html", html.getStringExtra("all_html_urls"));
        // The loader's failure (no such file) and its toast come in this test, not in a later one.
        for (long end = System.currentTimeMillis() + 5000; qr.findViewById(R.id.pb_qr_code).isShown() && System.currentTimeMillis() < end; ) {
            // Runs posted main-thread work until the loader hides the spinner or 5 seconds pass;
            // the clock bound keeps a stuck loader from hanging the test.
            ShadowLooper.idleMainLooper();
        }
        // One more idle runs whatever the loader posted when it finished.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void qrCodeScreenAsksToScanOnBackButLetsTheSecretSequenceOut() {
        PhotoQrCodeActivity qr = open(PhotoQrCodeActivity.class);
        // BACK alone does not close this screen; it opens a dialog asking to scan instead.
        keys(qr, KEYCODE_BACK);
        assertFalse(qr.isFinishing());
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("如需继续使用，请扫屏幕二维码", shadowOf(ask).getMessage());
        // The negative button dismisses the dialog and leaves the screen open.
        ask.getButton(BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Up, down, left, right and then back closes the screen and stores secret_exit as 1.
        keys(qr, KEYCODE_DPAD_UP, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_LEFT, KEYCODE_DPAD_RIGHT, KEYCODE_BACK);
        assertTrue(qr.isFinishing());
        assertEquals(1, SpUtils.getInt("secret_exit", 0));
    }

    @Test
    public void moreSettingsOpenWifiAndSystemSettingsAndAskForRecovery() {
        PhotoMoreSettingActivity more = open(PhotoMoreSettingActivity.class);
        assertEquals(".activity.WifiListActivity", clickOpens(more, R.id.ll_wifi_setting));
        assertEquals(Settings.ACTION_SETTINGS, clickOpens(more, R.id.ll_more_about_photo_frame));
        // Confirming recovery posts exactly one MainPageDealEvent, with code 0.
        more.findViewById(R.id.ll_more_recovery).performClick();
        confirm();
        assertEquals("[0]", jobs.toString());
    }

    @Test
    public void browserCoreSwitchIsStoredForTheNextStart() {
        PhotoMoreSettingActivity more = open(PhotoMoreSettingActivity.class);
        more.findViewById(R.id.ll_browser_setting).performClick();
        confirm();
        // Confirming the switch stores webkit_type 2, which AppSettingActivity then reads and
        // labels as the X5 core.
        assertEquals(2, SpUtils.getInt("webkit_type", 0));
        AppSettingActivity settings = open(AppSettingActivity.class);
        assertEquals("浏览器设置(X5内核)", text(settings, R.id.tv_browser_type));
        assertEquals(".activity.WifiListActivity", clickOpens(settings, R.id.rl_wifi_setting));
        assertEquals(Settings.ACTION_SETTINGS, clickOpens(settings, R.id.rl_system_setting));
        assertEquals(".activity.AppsActivity", clickOpens(settings, R.id.rl_desk_app));
    }

    @Test
    public void serviceAndDeviceInfoScreensShowTheirDetails() {
        assertEquals("客服电话 ： 010-55550100", text(open(KeFuActivity.class), R.id.tv_kf_phone1));
        ListView rows = open(EquipmentInfoActivity.class).findViewById(R.id.lv);
        // Device-info rows are "label:\tvalue" strings, name first and serial second.
        assertEquals("屏幕名称:\tHall", rows.getAdapter().getItem(0));
        assertEquals("屏幕编号:\tSN42", rows.getAdapter().getItem(1));
    }

    @Test
    public void textAreaSizeMovesWithTheArrowsStopsBelowOneAndIsSaved() {
        // Worked example: from 1.5, one right step gives 2.5, so a step is 1.0; left steps give
        // 1.5 and 0.5, and the third is refused with a toast, leaving 0.5.
        SpUtils.put("textAreaSize", 1.5f);
        TextAreaSetActivity area = open(TextAreaSetActivity.class);
        Button size = area.findViewById(R.id.bt_set_size);
        // The size button needs focus for the arrow keys to change it.
        size.requestFocus();
        keys(area, KEYCODE_DPAD_RIGHT);
        assertTrue(size.getText().toString().contains("文字字号：2.5"));
        keys(area, KEYCODE_DPAD_LEFT, KEYCODE_DPAD_LEFT, KEYCODE_DPAD_LEFT);
        assertEquals("不能再缩小了", ShadowToast.getTextOfLatestToast());
        // The value is only saved after bt_qd is pressed and its dialog confirmed.
        area.findViewById(R.id.bt_qd).performClick();
        confirm();
        assertEquals(0.5f, SpUtils.getFloat("textAreaSize", 0), 0);
    }
}
