/*
 * Holds process-wide settings in static fields. Storage paths start empty until start-up code
 * fills them. Server addresses start at defaults, with current* copies that can be reassigned.
 * Play limits and current-channel state are read and written by other classes. It also builds the
 * registration JSON messages and writes them to the link through sendNettyData. sendNettyData
 * reports failed writes back over EventBus with the same flag constants that MyClientInitializer
 * uses for received lines and dropped links.
 */
package com.zr.webview.util;

import com.google.gson.Gson;
import com.zr.webview.model.eventbus.DataActivityEvent;

import de.greenrobot.event.EventBus;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Random;

/**
 * Shared state of the player: storage paths (set by CrashApplication.getFilePath), server
 * addresses, play settings and the flags that the link's events carry.
 */
public class CommUtils {
    public static boolean isDebug;
    public static String updateApkName = "99viewupdate.apk";

    /**
     * These paths are empty until assigned. FileDealUtil and ConfigureLog4J join them as root +
     * separator + name, so while a root is still empty the path becomes e.g. "/" + "x" = "/x", at
     * the file-system root.
     */
    public static String saveRootPath = "";
    public static String saveFileRootPath = "";
    public static String appworkpath = "";
    public static String saveImgFilePath = "";
    public static String saveVideoFilePath = "";
    public static String saveTextFilePath = "";
    public static String saveAudioFilePath = "";
    public static String saveOfficeFilePath = "";
    public static String saveAdFilePath = "";
    public static String saveUrlPath = "";
    public static String saveLogPath = "";
    public static String saveHtmlPath = "";
    /**
     * Relative folder names with no leading separator, unlike the absolute roots above.
     */
    public static String rtLocalFolderPic = "rt/pic";
    public static String rtLocalFolderVid = "rt/video";
    public static String uPanVidListPath = "rt/upan";
    public static String uPanVidListName = "upanlist.txt";
    public static String uPanVidListPathAll = "";

    /** No run reaches this address: the setting serviceIp points the player at its server. */
    public static final String defaultNettyServer = "203.0.113.10";
    /**
     * Starts equal to the constant but, unlike it, can be reassigned at run time.
     */
    public static String currentNettyServer = defaultNettyServer;
    public static int Server_Port = 15525;
    public static final String defaultFtpServer = "203.0.113.10";
    public static String currentFtpServer = defaultFtpServer;
    public static int ftpPort = 21;
    public static String ftpUserName = "99view";
    public static String ftpPasswd = "99view";
    /**
     * Copied from defaultFtpServer when the class loads. A later change to currentFtpServer does
     * not change this field, because only the reference was copied.
     */
    public static String serverIpForLog = defaultFtpServer;
    public static String syslogserverdir = "/syslog/";
    public static String logFileHead = "log_";
    /** The update package on the FTP server; its version tag is the same path plus updatexmlrightnowtag. */
    public static String updatexml = "/update/99viewupdate.apk";
    public static String updatexmlrightnowtag = "_rightnow.txt";
    public static String isUpdateLogTagFile = "/update/update_log.txt";
    public static String rtFtpPathHead = "/rt";
    public static String STS_SERVER_URL = "http://203.0.113.10/sts";
    public static String BUCKET_NAME = "99view";

    public static String Server_RegistCode0 = "0";
    public static String Server_RegistCode1 = "1";
    public static String Server_RegistCode = Server_RegistCode0;
    /** The player's version: a five-character tag, then the version that the update check compares. */
    public static String AppVersion = "view_2.4.0.0";
    public static String AppChannel = "ROOT";
    public static String PlayerName = "";
    public static String PlayerDeviceSn = "";
    public static String QRCodeString = "";
    public static boolean isPortraitMode = false;
    public static boolean isHasSavePermissions = true;
    public static boolean isHtmlSourceDownloading = false;
    /** Free-space bounds in MB (FTP downloads keep diskSmallSize free; below diskTopSize old media goes). */
    public static int diskTopSize = 200;
    public static int diskSmallSize = 50;
    /**
     * Null until something assigns it.
     */
    public static String[] downloadaddr;

    public static HashMap<String, String> channelIdToName = new HashMap<String, String>();
    public static String channelAllExtraAdd = "";
    public static String nowchannelInfoType = "";
    public static String nowchannelMediaIds = "";
    public static int nowchannelMediaId = -1;
    public static long nowchannelMediaStartTime = -1;
    public static boolean nowchannelMediaCyclePlayTag = false;

    public static int imageSettingnums = 50;
    public static int imageSettinginterval = 10;
    public static int videoSettingnums = 20;
    public static int voiceSettingnums = 20;
    public static int textSettingnums = 10;
    public static int textSettinginterval = 3;
    public static int officeMaxNums = 10;
    public static int officeSettingInterval = 10;
    public static int htmlMaxNums = 10;
    public static int htmlSettingInterval = 30;

    public static String addrtInfoImageId = "";
    public static String addrtInfoImageUrl = "";
    public static String addrtInfoVideoId = "";
    public static String addrtInfoVideoUrl = "";
    public static String addrtInfoTextId = "";
    public static String addrtInfoTextUrl = "";
    public static String addrtInfoAudioId = "";
    public static String addrtInfoAudioUrl = "";
    public static String rtInfoImageUrl = "";
    public static String rtInfoVideoUrl = "";
    public static String rtInfoTextUrl = "";

    /**
     * Receivers tell events apart by comparing getFlag() with these constants. Each value must
     * stay distinct, or two kinds of event would be handled as one.
     */
    public static final String Socket_Flag_Data = "socket_data";
    public static final String Socket_Flag_Inactive = "socket_inactive";
    public static final String Socket_Flag_SendError = "socket_send_error";
    public static final String Socket_Flag_Heart = "socket_heart";
    public static final String Socket_Flag_Reboot = "socket_reboot";
    public static final String Socket_Flag_Plan = "socket_plan";
    public static final String Socket_Flag_NewPlan = "socket_new_plan";
    public static final String Socket_Flag_MediaUpdatePlan = "socket_media_update_plan";
    public static final String Socket_Flag_NewControl = "socket_new_control";

    public static void isDebugVersion(boolean debug) {
        isDebug = debug;
    }

    public static void changeUpdateApkName(String name) {
        // Appends the extension unconditionally: "update" becomes "update.apk", and "a.apk"
        // becomes "a.apk.apk".
        updateApkName = name + ".apk";
    }

    /** Lower-case hex MD5 of the UTF-8 bytes, 32 characters. */
    public static String get32MD5(String str) {
        // Any failure, including a null str, returns "" rather than throwing.
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns a negative byte such as -1 into 255 ("ff"), and %02x pads 10 to
                // "0a". Each of the 16 digest bytes therefore gives exactly two characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static int getRandomInt() {
        // Gives a value from 0 to Integer.MAX_VALUE - 1, never negative. A new Random is made on
        // each call.
        return new Random().nextInt(Integer.MAX_VALUE);
    }

    public static String getCurrentTime() {
        // A new formatter on each call means no SimpleDateFormat instance, which is not
        // thread-safe, is shared between threads. It uses the device locale and default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }

    /**
     * Writes one message on the link (MyClientInitializer ends it with a newline). Nothing is
     * sent without a channel; a failed write is posted as Socket_Flag_SendError if isReportError.
     */
    public static void sendNettyData(Channel channel, String data, final boolean isReportError) {
        if (channel == null) {
            // A missing channel drops the message silently, with no SendError event even when
            // isReportError is true.
            return;
        }
        // writeAndFlush returns at once. The listener runs on the channel's event loop when the
        // write finishes, and a write to a closed channel completes as failed.
        channel.writeAndFlush(data).addListener(new ChannelFutureListener() {
            @Override
            public void operationComplete(ChannelFuture future) {
                // Success posts nothing. Callers passing false accept silent loss of this message.
                if (!future.isSuccess() && isReportError) {
                    EventBus.getDefault().post(new DataActivityEvent(Socket_Flag_SendError, null));
                }
            }
        });
    }

    /**
     * The order is the contract with registJson: value i is stored under key i. Adding a field
     * means adding its key here and its argument at the same position in both getRegistToServer
     * methods.
     */
    private static final String[] REGIST_KEYS = {"name", "gjno", "status", "volume", "url", "urltype",
            "devicesn", "videoUrl", "registerCode", "versionString", "imei", "imsi", "board", "bootloader",
            "cpu", "cpu2", "brand", "device", "display", "model", "mac", "hardware", "serial", "sdk",
            "totalmemory", "release", "manufacturer", "sdtotalsize", "sdavailsize", "romtotalsize",
            "romavailsize", "media_id", "media_updatetime", "isHasOwner", "channel", "is_snapshot",
            "register_flag", "video_angle"};

    /**
     * values needs at least REGIST_KEYS.length (38) entries. Fewer throw
     * ArrayIndexOutOfBoundsException, and extra entries are ignored. Primitive arguments are
     * boxed, so gjno 3 becomes the JSON number 3 and isSnapshot the JSON boolean.
     */
    private static String registJson(String type, Object... values) {
        // LinkedHashMap keeps insertion order, so the JSON starts with "type" and then lists the
        // keys in array order, e.g. {"type":"register","name":...,"gjno":...}.
        LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("type", type);
        for (int i = 0; i < REGIST_KEYS.length; i++) {
            map.put(REGIST_KEYS[i], values[i]);
        }
        return new Gson().toJson(map);
    }

    /** The registration message: the player's state and the device's details as one JSON object. */
    public static String getRegistToServer(String name, int gjno, int status, int volume, String url, int urltype,
            String devicesn, String videoUrl, String registerCode, String versionString, String imei, String imsi,
            String board, String bootloader, String cpu, String cpu2, String brand, String device, String display,
            String model, String mac, String hardware, String serial, int sdk, long totalmemory, String release,
            String manufacturer, String sdtotalsize, String sdavailsize, String romtotalsize, String romavailsize,
            String mediaId, String mediaUpdateTime, int isHasOwner, String channel, boolean isSnapshot,
            int registerFlag, int videoAngle) {
        // Passes its 38 parameters in REGIST_KEYS order. Differs from getRegistToServer1 only in
        // the type value.
        return registJson("register", name, gjno, status, volume, url, urltype, devicesn, videoUrl, registerCode,
                versionString, imei, imsi, board, bootloader, cpu, cpu2, brand, device, display, model, mac, hardware,
                serial, sdk, totalmemory, release, manufacturer, sdtotalsize, sdavailsize, romtotalsize, romavailsize,
                mediaId, mediaUpdateTime, isHasOwner, channel, isSnapshot, registerFlag, videoAngle);
    }

    /** The same details as a request for a new QR code (answered with "qrcodereload"). */
    public static String getRegistToServer1(String name, int gjno, int status, int volume, String url, int urltype,
            String devicesn, String videoUrl, String registerCode, String versionString, String imei, String imsi,
            String board, String bootloader, String cpu, String cpu2, String brand, String device, String display,
            String model, String mac, String hardware, String serial, int sdk, long totalmemory, String release,
            String manufacturer, String sdtotalsize, String sdavailsize, String romtotalsize, String romavailsize,
            String mediaId, String mediaUpdateTime, int isHasOwner, String channel, boolean isSnapshot,
            int registerFlag, int videoAngle) {
        // Same argument order as getRegistToServer. Only the type value differs.
        return registJson("qrcodereload", name, gjno, status, volume, url, urltype, devicesn, videoUrl, registerCode,
                versionString, imei, imsi, board, bootloader, cpu, cpu2, brand, device, display, model, mac, hardware,
                serial, sdk, totalmemory, release, manufacturer, sdtotalsize, sdavailsize, romtotalsize, romavailsize,
                mediaId, mediaUpdateTime, isHasOwner, channel, isSnapshot, registerFlag, videoAngle);
    }
}
