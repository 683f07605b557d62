/*
 * Serves as a menu screen whose three entries open the equipment info, more-settings and customer
 * service activities through one shared click listener. onCreate registers with the default
 * EventBus before building the views, and onDestroy unregisters it, so onEvent receives
 * RefreshQrCodeEvent posts only while the activity exists. The header texts show the player name,
 * serial number and a trimmed version string from CommUtils. The menu key closes the screen, and
 * all other keys go to the default handling.
 */
package com.zr.webview.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zr.webview.CrashApplication;
import com.zr.webview.R;
import com.zr.webview.model.eventbus.MainPageDealEvent;
import com.zr.webview.model.eventbus.RefreshQrCodeEvent;
import com.zr.webview.util.CommUtils;
import com.zr.webview.util.SpUtils;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class HingeActivity extends BaseActivity {

    private TextView tv_menu_qrcode_name;
    private TextView tv_menu_qrcode_code;
    private TextView tv_menu_qrcode_version;

    private LinearLayout ll_qrcode;
    private LinearLayout ll_sign_wifi;
    private LinearLayout ll_sign_more;
    private ImageLoader imageLoader;

    private ImageView iv_title_icon;
    private TextView tv_title_content;

    /**
     * A single listener serves all three rows and tells them apart by view id; ids not listed do
     * nothing.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_sign_wifi:
                    startActivity(new Intent(HingeActivity.this, EquipmentInfoActivity.class));
                    break;
                case R.id.ll_sign_more:
                    startActivity(new Intent(HingeActivity.this, PhotoMoreSettingActivity.class));
                    break;
                case R.id.ll_qrcode:
                    startActivity(new Intent(HingeActivity.this, KeFuActivity.class));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hinge1);
        CrashApplication.getInstance().addActivity(this);

        // Registration is paired with unregister in onDestroy; leaving either out would leak the
        // activity or miss events.
        EventBus.getDefault().register(this);
        initView();

        tv_menu_qrcode_name.setText("屏幕名称 ：  " + CommUtils.PlayerName);
        tv_menu_qrcode_code.setText("屏幕编号 ： " + CommUtils.PlayerDeviceSn);
        // Expects AppVersion to have at least five characters and shows only the part after them.
        tv_menu_qrcode_version.setText("版本号 ： " + CommUtils.AppVersion.substring(5));

    }


    private void initView() {
        imageLoader = ImageLoader.getInstance();

        iv_title_icon = (ImageView) findViewById(R.id.iv_title_icon);
        tv_title_content = (TextView) findViewById(R.id.tv_title_content);
        tv_menu_qrcode_name = (TextView) findViewById(R.id.tv_menu_qrcode_name);
        tv_menu_qrcode_code = (TextView) findViewById(R.id.tv_menu_qrcode_code);
        tv_menu_qrcode_version = (TextView) findViewById(R.id.tv_menu_qrcode_version);

        ll_qrcode = (LinearLayout) findViewById(R.id.ll_qrcode);
        ll_sign_wifi = (LinearLayout) findViewById(R.id.ll_sign_wifi);
        ll_sign_more = (LinearLayout) findViewById(R.id.ll_sign_more);

        iv_title_icon.setImageResource(R.drawable.title_sign_menu);
        tv_title_content.setText("软件菜单");

        ll_qrcode.setOnClickListener(onClickListener);
        ll_sign_wifi.setOnClickListener(onClickListener);
        ll_sign_more.setOnClickListener(onClickListener);


    }
    /**
     * Runs the system ping command, where -c 3 sends three probes and -w 100 caps the run at 100
     * seconds, and logs all its output. It returns true only when the process exits with status 0.
     * I/O or interrupt failures return false. It blocks until the command ends, so it must not run
     * on the main thread.
     */
    public boolean ping() {

        String result = null;
        try {
            String ip = "app.example";// ping 的地址
            Process p = Runtime.getRuntime().exec("ping -c 3 -w 100 " + ip);// ping网址3次
            InputStream input = p.getInputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(input));
            StringBuffer stringBuffer = new StringBuffer();
            String content = "";
            // The output is read fully before waitFor, so the child process cannot stall on a full
            // output pipe.
            while ((content = in.readLine()) != null) {
                stringBuffer.append(content);
            }
            Log.d("------ping-----", "result content : " + stringBuffer.toString());
            // ping的状态
            int status = p.waitFor();
            if (status == 0) {
                result = "success";
                return true;
            } else {
                result = "failed";
            }
        } catch (IOException e) {
            result = "IOException";
        } catch (InterruptedException e) {
            result = "InterruptedException";
        } finally {
            Log.d("----result---", "result = " + result);
        }
        return false;
    }

    /**
     * 加载二维码
     */
    private void initQrImg() {

        new Thread(new Runnable() {
            public void run() {
                if (ping()) {
                } else {
                }
            }
        }).start();


        long lastTime = SpUtils.getLong("qrcode_url_time", 0);
        if (((System.currentTimeMillis() - lastTime) / 1000) > 2160000L) {//二维码过期
            imageLoader.clearMemoryCache();
            imageLoader.clearDiskCache();
            File f = new File(CommUtils.saveRootPath, "QRCodeString.jpg");
            if (f.exists()) {
                f.delete();
            }
            EventBus.getDefault().post(new MainPageDealEvent(11));
            showTextToast("二维码过期，重新生成");


        } else {
            File qrCodePicFile = new File(CommUtils.saveRootPath, "QRCodeString.jpg");
            if (!qrCodePicFile.exists()) {
                imageLoaderLoadPic(CommUtils.QRCodeString, null);
            }
        }
    }

    private void imageLoaderLoadPic(String qrCodeUrl, File qrCodePicFile) {

    }

    /**
     * EventBus delivers posted RefreshQrCodeEvent instances here by the onEvent naming rule; an
     * event whose URL is null is ignored.
     */
    public void onEvent(RefreshQrCodeEvent event) {
        if (event.getUrl() != null) {
            Log.i("onEvent", "加载新二维码");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // Menu on ACTION_DOWN closes the menu screen and consumes the key; every other key keeps
        // the default behaviour.
        if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
