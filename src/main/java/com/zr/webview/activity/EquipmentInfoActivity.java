/*
 * Shows a device information screen. It lists player details, the server address and the basic
 * equipment map, and it reports internal and external storage usage both as text and as
 * proportional bars. onCreate builds the views and the list, then measures storage with StatFs,
 * filling the size and proportion fields before the texts that read them are set. The bar widths
 * depend on measured layout widths, so they are applied later in onWindowFocusChanged from the
 * proportions stored during onCreate.
 */
package com.zr.webview.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zr.webview.CrashApplication;
import com.zr.webview.R;
import com.zr.webview.util.CommUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EquipmentInfoActivity extends BaseActivity {

    private ListView listView;
    private LinearLayout ll_sd_total_size;
    private LinearLayout ll_sd_available_size;
    /**
     * Fraction of external storage in use, from 0.0 to 1.0; it stays 0 when no card is mounted.
     */
    private double sdProportion;
    private long sdTotalSize;
    private long sdAvailableSize;
    private LinearLayout ll_rom_total_size;
    private LinearLayout ll_rom_available_size;
    private TextView tv_sd_size;
    private TextView tv_rom_size;
    /**
     * Fraction of internal data storage in use, from 0.0 to 1.0, used to size the ROM bar.
     */
    private double romProportion;
    private long romTotalSize;
    private long romAvailableSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equipment_info);

        initView();
        init();
        CrashApplication.getInstance().addActivity(this);
        // Both calculations must run before the setText calls below, which format the size fields
        // they fill.
        calculateROM();
        calculateSD();


        tv_rom_size.setText(String.format("已用：%1$s/剩余：%2$s", Formatter.formatFileSize(getApplicationContext(), romTotalSize - romAvailableSize), Formatter.formatFileSize(getApplicationContext(), romAvailableSize)));
        // Without a mounted card the SD fields are still 0, so this line reports zero used and
        // zero free.
        tv_sd_size.setText(String.format("已用：%1$s/剩余：%2$s", Formatter.formatFileSize(getApplicationContext(), sdTotalSize - sdAvailableSize), Formatter.formatFileSize(getApplicationContext(), sdAvailableSize)));


    }


    private void initView() {
        listView = (ListView) findViewById(R.id.lv);
        TextView tv_title_content = (TextView) findViewById(R.id.tv_title_content);
        ImageView iv_title_icon = (ImageView) findViewById(R.id.iv_title_icon);
        iv_title_icon.setImageResource(R.drawable.ic_launcher_new);
        tv_title_content.setText("软件信息");

        tv_sd_size = (TextView) findViewById(R.id.tv_sd_size);
        tv_rom_size = (TextView) findViewById(R.id.tv_rom_size);

        ll_rom_total_size = (LinearLayout) findViewById(R.id.ll_rom_total_size);
        ll_rom_available_size = (LinearLayout) findViewById(R.id.ll_rom_available_size);
        ll_sd_total_size = (LinearLayout) findViewById(R.id.ll_sd_total_size);
        ll_sd_available_size = (LinearLayout) findViewById(R.id.ll_sd_available_size);
    }

    private void init() {
        // Falls back to CommUtils.currentNettyServer when no "serviceIp" value has been stored.
        String serverIp = sharedPreferences.getString("serviceIp", CommUtils.currentNettyServer);
        sharedPreferences.getString("serverRegistCode_yj", String.valueOf(CommUtils.Server_RegistCode));


        HashMap<String, String> hashMap = getEquipmentInfo.getBasicEquipmentInfo();
        List<String> list = new ArrayList<String>();
        list.add("屏幕名称:\t" + CommUtils.PlayerName);
        list.add("屏幕编号:\t" + CommUtils.PlayerDeviceSn);
        list.add("屏幕版本:\t" + CommUtils.AppVersion);
        list.add("服务器端:\t" + serverIp);
        // Entries come in HashMap iteration order, so their order on screen is not fixed.
        Set<Map.Entry<String, String>> sets = hashMap.entrySet();
        for (Map.Entry<String, String> set : sets) {
            list.add(set.getKey() + ":\t" + set.getValue());
        }

        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_expandable_list_item_1, list));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            int total = ll_rom_total_size.getWidth();
            LinearLayout.LayoutParams layoutLp = (LinearLayout.LayoutParams) ll_rom_available_size.getLayoutParams();
            // Example: a 600 px container with romProportion 0.25 gives a 150 px used bar.
            layoutLp.width = (int) (total * romProportion);
            layoutLp.height = LinearLayout.LayoutParams.MATCH_PARENT;
            ll_rom_available_size.setLayoutParams(layoutLp);
            if (isExistSDCard()) {
                LinearLayout.LayoutParams sdLayoutLp = (LinearLayout.LayoutParams) ll_sd_available_size.getLayoutParams();
                // The SD bar is also scaled against the ROM container's width, not
                // ll_sd_total_size.
                sdLayoutLp.width = (int) (total * sdProportion);
                sdLayoutLp.height = LinearLayout.LayoutParams.MATCH_PARENT;
                ll_sd_available_size.setLayoutParams(sdLayoutLp);
            }

        }
    }

    /**
     * 计算内存大小
     */
    private void calculateROM() {
        File rootFile = Environment.getDataDirectory();
        StatFs statFs = new StatFs(rootFile.getPath());
        long blockSize;
        long totalBlocks;
        long availableBlocks;
        // The long getters exist from API 18; on older levels the int results are widened into
        // long variables, so the multiplication happens in long arithmetic.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = statFs.getBlockSizeLong();
            totalBlocks = statFs.getBlockCountLong();
            availableBlocks = statFs.getAvailableBlocksLong();
        } else {
            blockSize = statFs.getBlockSize();
            totalBlocks = statFs.getBlockCount();
            availableBlocks = statFs.getAvailableBlocks();
        }
        romTotalSize = totalBlocks * blockSize;
        romAvailableSize = availableBlocks * blockSize;
        // Multiplying by 1.0 forces floating-point division; plain long division would give 0 for
        // any partly used disk.
        romProportion = (romTotalSize - romAvailableSize) * 1.0 / romTotalSize;
    }

    /**
     * 计算SD CARD大小
     */
    private void calculateSD() {

        // The same MEDIA_MOUNTED check guards the SD bar in onWindowFocusChanged, so fields left
        // unset here are never drawn as a bar.
        if (isExistSDCard()) {
            File sdRootFile = Environment.getExternalStorageDirectory();
            StatFs statFs = new StatFs(sdRootFile.getPath());
            long blockSize;
            long totalBlocks;
            long availableBlocks;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                blockSize = statFs.getBlockSizeLong();
                totalBlocks = statFs.getBlockCountLong();
                availableBlocks = statFs.getAvailableBlocksLong();
            } else {
                blockSize = statFs.getBlockSize();
                totalBlocks = statFs.getBlockCount();
                availableBlocks = statFs.getAvailableBlocks();
            }
            sdTotalSize = blockSize * totalBlocks;
            sdAvailableSize = blockSize * availableBlocks;
            sdProportion = (sdTotalSize - sdAvailableSize) * 1.0 / sdTotalSize;
        }
    }

    /**
     * 判断是否存在SD卡
     */
    private boolean isExistSDCard() {
        // Only MEDIA_MOUNTED counts; read-only or other states are reported as no card.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            return true;
        } else {

            return false;
        }
    }

}
