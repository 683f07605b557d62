/*
 * Wraps a picture player service in the same command scheme: each method joins a command name from
 * SkyPicturePlayerCmd to CMD_HEADER and passes it, with the stored listener, to the application
 * object. The current-item and autoplay queries use execCommand and decode the reply. Stop and
 * exit use sendCommand and do not look at any answer. A URI error is printed and yields null or
 * false.
 */
package com.elraro.framework.player.api.external;

import com.obbetia.framework.skysdk.ipc.SkyApplication;
import com.obbetia.framework.skysdk.ipc.SkyCmdURI;
import com.obbetia.framework.skysdk.util.SkyData;
import com.elraro.framework.player.data.SkyPicturePlayerItem;
import com.elraro.framework.player.define.SkyPicturePlayerCmd;

import java.net.URISyntaxException;

/**
 * 图片播放器API 1、支持图片播放和控制
 */

public class SkyPicturePlayerApi {

    private static final String CMD_HEADER = "elraro://com.elraro.localmedia/com.elraro.pictureplayer.PicturePlayerService?cmd=";

    private static SkyPicturePlayerApi sInstance = null;
    private SkyApplication.SkyCmdConnectorListener mListener = null;

    /**
     * The same service address as CMD_HEADER, without the command query part.
     */
    public static final String PICTURE_PLAYER_TARGET = "elraro://com.elraro.localmedia/com.elraro.pictureplayer.PicturePlayerService";

    public SkyPicturePlayerApi(SkyApplication.SkyCmdConnectorListener l) {
        mListener = l;
    }

    /**
     * 图片播放器API单例
     */
    public static SkyPicturePlayerApi getInstance(SkyApplication.SkyCmdConnectorListener listener) {
        // The outer check skips the lock once the instance exists, and the inner check keeps two
        // first callers from each creating one; only the first caller's listener is kept.
        if (sInstance == null) {
            synchronized (SkyPicturePlayerApi.class) {
                if (sInstance == null) {
                    sInstance = new SkyPicturePlayerApi(listener);
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns null until the one-argument getInstance has run.
     */
    public static SkyPicturePlayerApi getInstance() {
        return sInstance;
    }

    /**
     * 获取当前播放图片Item信息
     */
    public SkyPicturePlayerItem getCurrentPlayerItem() {
        try {
            SkyCmdURI cmdUrl = new SkyCmdURI(CMD_HEADER + SkyPicturePlayerCmd.GetFunctionEnum
                    .get_current_player_item.toString());
            byte[] res = SkyApplication.getApplication().execCommand(mListener, cmdUrl, null);
            // A null or empty reply gives null rather than an item with default fields.
            if (res != null && res.length > 0) {
                return new SkyPicturePlayerItem(res);
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (SkyCmdURI.SkyCmdPathErrorException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 查询播放器是否正在自动播放相簿
     */
    public boolean isAutoPlaying() {
        try {
            SkyCmdURI cmdUrl = new SkyCmdURI(CMD_HEADER + SkyPicturePlayerCmd.GetFunctionEnum.is_autoplay.toString());
            byte[] res = SkyApplication.getApplication().execCommand(mListener, cmdUrl, null);
            // Reads the boolean stored under "value" in the reply.
            return new SkyData(res).getBoolean("value");
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (SkyCmdURI.SkyCmdPathErrorException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 停止播放器
     */
    public void stopPlayer() {
        try {
            SkyCmdURI cmdUrl = new SkyCmdURI(CMD_HEADER + SkyPicturePlayerCmd.ControlEnum.stop.toString());
            SkyApplication.getApplication().sendCommand(mListener, cmdUrl, null);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (SkyCmdURI.SkyCmdPathErrorException e) {
            e.printStackTrace();
        }
    }

    /**
     * 退出播放器
     */
    public void exitPlayer() {
        try {
            SkyCmdURI cmdUrl = new SkyCmdURI(CMD_HEADER + SkyPicturePlayerCmd.ControlEnum.exit.toString());
            SkyApplication.getApplication().sendCommand(mListener, cmdUrl, null);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (SkyCmdURI.SkyCmdPathErrorException e) {
            e.printStackTrace();
        }
    }
}
