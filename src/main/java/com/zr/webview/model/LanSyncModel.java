/*
 * Message carrying a type code and, when built with the four-argument constructor, a video name,
 * play time, file index and hostGjno. setType can change the code afterwards.
 */
package com.zr.webview.model;

public class LanSyncModel {
    private int type;
    private String videoName;//视频名称
    private int videoTime; //播放的时间
    private String hostGjno;//当前播放的guest编号
    private int fileIndex;//播放的文件索引

    public int getType() {
        return type;
    }

    public int getFileIndex() {
        return fileIndex;
    }

    public String getHostGjno() {
        return hostGjno;
    }

    /**
     * Only sets type; the string fields stay null and the ints stay 0.
     */
    public LanSyncModel(int type) {
        this.type = type;
    }

    /**
     * Fixes type to 0 for this full form; the caller passes no type.
     */
    public LanSyncModel(int videoTime, int fileIndex,String videoName,String hostGjno) {
        type = 0;
        this.videoName = videoName;
        this.videoTime = videoTime;
        this.fileIndex = fileIndex;
        this.hostGjno = hostGjno;
    }



    public void setType(int type) {
        this.type = type;
    }

    public String getVideoName() {
        return videoName;
    }
    public int getVideoTime() {
        return videoTime;
    }
}
