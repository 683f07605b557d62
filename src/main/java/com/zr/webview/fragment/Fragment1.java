/*
 * Shows the screen name, the version and a QR code image. It chooses one of three paths from a
 * stored timestamp and a cached file. An expired or never-recorded timestamp clears the image
 * caches, deletes the cached file and posts event code 11. Otherwise the image is shown from the
 * cached file or, if that file is absent, from CommUtils.QRCodeString. imageLoaderLoadPic falls
 * back from a failed file load to a network load, and posts event code 7 only after a network load
 * succeeds.
 */
package com.zr.webview.fragment;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zr.webview.R;
import com.zr.webview.model.eventbus.MainPageDealEvent;
import com.zr.webview.util.CommUtils;
import com.zr.webview.util.SpUtils;

import de.greenrobot.event.EventBus;

import java.io.File;

/**
 *    首页,二维码显示
 */
public class Fragment1 extends BaseFragment {

    private ImageLoader imageLoader;

    private ImageView iv_fm1_qr_code;

    @Override
    public View initView() {
        View view = View.inflate(mContext, R.layout.fragment1, null);
        imageLoader = ImageLoader.getInstance();
        iv_fm1_qr_code = (ImageView) view.findViewById(R.id.iv_fm1_qr_code);
        TextView tv_fm1_app_name = (TextView) view.findViewById(R.id.tv_fm1_app_name);
        TextView tv_fm1_app_version = (TextView) view.findViewById(R.id.tv_fm1_app_version);

        tv_fm1_app_name.setText("屏幕名称:" + CommUtils.PlayerName);
        // substring(5) drops the first five characters of AppVersion, so a version string shorter
        // than five characters throws here.
        tv_fm1_app_version.setText("版本号:" + CommUtils.AppVersion.substring(5));
        //　判断二维码图片记录的时间，超过25天则删除后重新生成
        long lastTime = SpUtils.getLong("qrcode_url_time", 0);
        // 2160000 seconds is 25 × 86400, i.e. 25 days. With the default of 0, a timestamp never
        // stored counts as expired, so the first run always takes this branch. This method only
        // reads qrcode_url_time and never writes it.
        if ((System.currentTimeMillis() - lastTime) / 1000 > 2160000L) {
            imageLoader.clearMemoryCache();
            //清理缓存
            imageLoader.clearDiskCache();
            //删除文件
            File f = new File(CommUtils.saveRootPath, "QRCodeString.jpg");
            if (f.exists()) {
                f.delete();
            }
            // In this branch the ImageView is left empty here, and the toast follows the event
            // post.
            EventBus.getDefault().post(new MainPageDealEvent(11));
            //刷新启动二维码
            Toast.makeText(getContext(), "二维码过期，重新生成", Toast.LENGTH_SHORT).show();
        } else {
            // SD卡中的二维码图片判断，存在则加载本地文件，否则从网络加载
            File qrCodePicFile = new File(CommUtils.saveRootPath, "QRCodeString.jpg");
            if (!qrCodePicFile.exists()) {
                imageLoaderLoadPic(CommUtils.QRCodeString, null);
            } else {
                imageLoaderLoadPic("file://" + CommUtils.saveRootPath + File.separator + "QRCodeString.jpg", qrCodePicFile);
            }
        }
        return view;
    }

    /**
     * 加载二维码图片，qrCodePicFile为null时从网络加载
     */
    private void imageLoaderLoadPic(final String qrCodeUrl, final File qrCodePicFile) {
        // A null file marks a network load, and the listener below branches on this flag.
        final boolean isOnlineLoad = qrCodePicFile == null;
        imageLoader.displayImage(qrCodeUrl, iv_fm1_qr_code, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
            }

            //从本地文件加载失败时删除本地图片，重新从网络加载
            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                // Only a failed file load retries. The retry passes null, so a failed network load
                // does nothing further and cannot loop.
                if (!isOnlineLoad) {
                    //删除本地图片
                    if (qrCodePicFile.exists()) {
                        qrCodePicFile.delete();
                    }
                    //传null，从网络加载
                    imageLoaderLoadPic(CommUtils.QRCodeString, null);
                }
            }

            //网络加载成功时发送事件
            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                if (isOnlineLoad) {
                    // Only network loads report success, passing the URL that was loaded.
                    EventBus.getDefault().post(new MainPageDealEvent(7, qrCodeUrl));
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
            }
        });
    }
}
