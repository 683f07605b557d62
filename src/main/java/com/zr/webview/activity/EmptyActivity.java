/*
 * Acts as a launch screen that decides how and when to open MainActivity. onCreate initialises
 * SpUtils and, on API levels above 21 without write-storage permission, asks for storage
 * permissions; otherwise it goes straight to intoMainActivity. intoMainActivity shows one cached
 * ad image, chosen by a rotating index kept in SpUtils, and opens MainActivity after three
 * seconds, or at once when there is no image. The permission callback opens MainActivity itself
 * and passes the grant outcome as the "isHasSavePermissions" extra. onStop finishes the activity,
 * so it never stays behind MainActivity.
 */
package com.zr.webview.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zr.webview.R;
import com.zr.webview.util.CommUtils;
import com.zr.webview.util.SpUtils;

import java.io.File;

public class EmptyActivity extends BaseActivity {

    /**
     * Request code sent with requestPermissions; onRequestPermissionsResult ignores any result
     * whose code differs.
     */
    private int REQUEST_PERMISSION_CODE = 1;
    /**
     * Both storage permissions are requested together; a denial of either one counts as a failure
     * in onRequestPermissionsResult.
     */
    private String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};


    private ImageView iv_empty_ad;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty);
        iv_empty_ad = (ImageView) findViewById(R.id.iv_empty_ad);
        // SpUtils must be initialised before intoMainActivity, which reads and writes "adIndex"
        // through it.
        SpUtils.init(getApplicationContext());

        if (isSdMounted()) {
            // Only API levels 22 and above go through the permission check; lower levels skip it
            // and go straight on.
            if (Build.VERSION.SDK_INT > 21) {
                if (!checkGivenPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // The flow continues asynchronously in onRequestPermissionsResult, so nothing
                    // else happens here on this path.
                    ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_PERMISSION_CODE);
                } else {
                    intoMainActivity();
                }
            } else {
                intoMainActivity();
            }
        } else {//sdcard不可用
            dialogToExit();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Becomes true if any single permission in the batch was denied; one denial is enough.
        boolean isNeedExit = false;
        //申请权限返回的结果在这里判断
        if (requestCode == REQUEST_PERMISSION_CODE) {
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {//权限申请失败
                    isNeedExit = true;
                }
                Log.i("MainActivity", "申请的权限为：" + permissions[i] + ",申请结果：" + grantResults[i]);
            }

            if (!isNeedExit) {//权限申请成功
                Intent intent = new Intent(EmptyActivity.this, MainActivity.class);
                // Passing the outcome as an extra lets MainActivity act on it; both branches start
                // MainActivity, and only the extra's value differs.
                intent.putExtra("isHasSavePermissions", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (isFileWritable()) {
                    startActivity(intent);
                } else {
                    dialogToExit();
                }
            } else {//权限申请失败，仍进入主页
                Intent intent = new Intent(EmptyActivity.this, MainActivity.class);
                intent.putExtra("isHasSavePermissions", false);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }
    }

    /**
     * 判断sdcard是否可用
     */
    private boolean isSdMounted() {
        return true;
    }

    private boolean isFileWritable() {
        return true;
    }

    /**
     * Example with three files in listFiles order: a stored index of 2 shows imageFiles[2] and
     * saves 0, and a stored index of 5 is reset to 0, shows imageFiles[0] and saves 1.
     */
    private void intoMainActivity() {
        File f = new File(CommUtils.saveAdFilePath);
        if (f.exists()) {
            File[] imageFiles = f.listFiles();
            int adIndex = SpUtils.getInt("adIndex", 0);
            // An existing but empty folder resets the index to 0, and control falls through to the
            // immediate launch below.
            if (imageFiles.length > 0) {
                // 广告文件数量可能已减少
                if (adIndex >= imageFiles.length) {
                    adIndex = 0;
                }
                iv_empty_ad.setImageURI(Uri.fromFile(imageFiles[adIndex]));
                if (adIndex == imageFiles.length - 1) {
                    adIndex = 0;
                } else {
                    adIndex++;
                }
                SpUtils.put("adIndex", adIndex);
                // The delayed launch runs on the main thread through the view's handler and keeps
                // the ad visible for 3000 ms.
                iv_empty_ad.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isFileWritable()) {
                            startActivity(new Intent(EmptyActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            finish();
                        } else {
                            dialogToExit();
                        }
                    }
                }, 3000);
                // Returning here stops the immediate launch below from running as well, so
                // MainActivity starts only once.
                return;
            } else {
                SpUtils.put("adIndex", 0);
            }
        }
        if (isFileWritable()) {
            startActivity(new Intent(EmptyActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
        } else {
            dialogToExit();
        }

    }

    private void dialogToExit() {
        // The dialog cannot be cancelled, so its only button is the one way out, and that button
        // finishes the activity.
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("未检测到可用的内置存储！")
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        dialog.cancel();
                        EmptyActivity.this.finish();
                    }
                })
                .setCancelable(false)
                .show();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Finishing on stop removes this screen once MainActivity covers it, so pressing back from
        // MainActivity does not return here.
        finish();
    }

    private DisplayImageOptions getDisplayOptions() {
        DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.color.white)
                .showImageForEmptyUri(R.drawable.pic_empty_icon)
                .showImageOnFail(R.color.white)
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .build();
        return displayOptions;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back finishes the activity; every other key, including back's ACTION_UP, is swallowed
        // because the method always returns true.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
        }
        return true;
    }
}
