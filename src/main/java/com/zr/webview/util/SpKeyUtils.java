/*
 * Defines string constants used as keys for stored settings and state: the current channel,
 * allowed file types, screen orientation and full-screen flags, display intervals and maximum play
 * counts per media type, server and FTP connection settings, comma-separated ID and URL lists for
 * published content, and failed-download records. Callers refer to the Java constant names, but
 * the quoted literal is the key actually written and read.
 */
package com.zr.webview.util;

/**
 * Changing any quoted literal changes the key itself, so a value saved under the old string is no
 * longer found through that constant. Two constants holding the same string would read and
 * overwrite each other's value. Each constant is public, static and final, so the class needs no
 * instance.
 */
public class SpKeyUtils {
    /**上一次播放通道号码 */
    public static final String SpKey_ChannelNum="mCurrentPlayChannel";
    /**播放列表中允许哪些文件类型*/
    public static final String SpKey_ChannelAllowT="channelAllowFileTypes";
    /**通道是否允许显示文字 */
    public static final String SpKey_IsAllowWord="isChannelAllowWord";
    /**是否以全屏模式播放视频 */
    public static final String SpKey_isFullS="isFullScreen";
    /**视频播放角度 */
    public static final String SpKey_VidAngle="videoPlayAngle";
    /**当前播放器名称*/
    public static final String SpKey_PlayerN= "playerName_yj";
    /**播放器GJNO*/
    public static final String SpKey_GJNO="playerGJNO_yj";

    /**文字显示间隔*/
    public static final String SpKey_TexI = "textSettinginterval_yj";
    /**图片显示间隔*/
    public static final String SpKey_ImgI = "imageSettinginterval_yj";
    /**视频最大播放次数*/
    public static final String SpKey_VidMax = "videoSettingnums_yj";
    /**音频最大播放次数*/
    public static final String SpKey_AudMax = "voiceSettingnums_yj";
    /**文字最大播放次数*/
    public static final String SpKey_TexMax = "textSettingnums_yj";
    /**图片最大播放次数*/
    public static final String SpKey_ImgMax = "imageSettingnums_yj";
    /**当前服务器的NettyIP地址*/
    public static final String SpKey_NettyIp="serviceIp";
    /**当前服务器的端口地址*/
    public static final String SpKey_NettyPort = "serverPort_yj";
    /**当前运营商的ID号，多个逗号分割*/
    public static final String SpKey_OfficeIds = "rtOfficeIds";
    /**当前运营商的名字，多个逗号分割*/
    public static final String SpKey_OfficeNames = "rtOfficeNames";
    /**发布的Html网页元素的ID号*/
    public static final String SpKey_UrlIds=  "rtHtmlIds";
    /**对应的URL地址，多个逗号分割*/
    public static final String SpKey_UrlStrs= "rtHtmlUrls";
    /**当前视频的ID号，多个给定逗号分割*/
    public static final String SpKey_VidIds="addrtInfoVideoId_yj";
    /**当前文字的ID号，多个给定逗号分割*/
    public static final String SpKey_TexIds = "addrtInfoTextId_yj";
    /**当前图片的ID号，多个给定逗号分割*/
    public static final String SpKey_ImgIds= "addrtInfoImageId_yj";
    /**当前音频的ID号，多个给定逗号分割*/
    public static final String SpKey_AudIds = "addrtInfoAudioId_yj";
    /**是否竖屏*/
    public static final String SpKey_IsP = "isPortrait";
    /**电源状态*/
    public static final String SpKey_PowerS = "powerstatus_yj";
    /**下载失败的音频记录*/
    public static final String SpKey_LostAud = "downloadFailAudioId";
    /**下载失败的图片记录*/
    public static final String SpKey_LostImg = "picDownloadFailRecord";
    /**FTP的服务器地址*/
    public static final String SpKey_FtpUrl = "ftpserveraddr";
    /**FTP的用户名称*/
    public static final String SpKey_FtpU = "ftpserveruser";
    /**FTP的密码*/
    public static final String SpKey_FtpP = "ftpserverpasswd";
    /**是否发布了二维码*/
    public final static String  isHasScanQrCode="isHasScanQrCode";

}
