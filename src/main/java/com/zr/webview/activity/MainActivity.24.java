package com.zr.webview.activity;
import android.os.Build;
import android.os.Handler;
import android.os.StatFs;
import android.view.View;
import android.widget.ImageView;
import com.zr.webview.FTP;
import com.zr.webview.model.ImgPagerAdapterModel;
import com.zr.webview.util.CommUtils;
import com.zr.webview.util.FileDealUtil;
import com.zr.webview.util.JHStringUtils;
import com.zr.webview.util.RomSpaceUtil;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

public class MainActivity extends BaseActivity {
    private boolean playUrlTag;
    private boolean powerOnStatus;//开机状态
    private ExecutorService singleThreadExecutor;


    private boolean isReDownloadPicFinish;

    private long downloadVideoProgress;
    private long currentSize;
    private int downloadVideoTimeCounts;
    private boolean isImageIdRepeat;							//图片需要重复下载

    private ImageView iv_show_pic;
    private int theBigNumForShowPic;                                 //轮播显示的图片数量上限
    private List<ImgPagerAdapterModel> picAdapterList;
    private int viewPagerCurrentPosition;                          //轮询图片位置
    private boolean isChannelPlayPause;                        //当前播放状态：播放或者暂停

    private int mCurrentPlayChannel;

    Handler update_tip;

    private void updateSystemLogDoNotDEL() {
        String ip = CommUtils.serverIpForLog;

        recordWindowLog(getMethodName() + ":本地日志上传");
        try {
            FTP ftp = new FTP(ip, "admin", "FTP_LOG_PASSWORD");
            File folder = new File(CommUtils.saveLogPath + File.separator);
            File[] files = folder.listFiles();

            //上传
            for (File file : files) {
                String localPath = file.getCanonicalPath();
                String remoteFileName = file.getName();
                recordWindowLog("localPath = " + localPath + " remoteFileName = " + remoteFileName);
                if (!JHStringUtils.isEmpty(localPath) && !JHStringUtils.isEmpty(remoteFileName)) {
                    String fileName = null;
                    String appurlfolder = null;
                    // Names containing ".log." get the current time in "yyyy.MM.dd.HH.mm.ss" form
                    // appended directly, with no separator, so each upload gets a distinct remote
                    // name. Other files keep their own name.
                    if (remoteFileName.contains(".log.")) {
                        //将log文件重命名
                        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss", Locale.getDefault());
                        String date = sDateFormat.format(new Date());
                        fileName = remoteFileName + date;
                        //文件夹名称
                        appurlfolder = CommUtils.logFileHead + CommUtils.AppVersion + "_" + CommUtils.PlayerName;
                        ftp.uploadSingleFile1(fileName, localPath, CommUtils.syslogserverdir + appurlfolder + "_" + CommUtils.PlayerDeviceSn + "/");
                    } else {
                        //文件夹名称
                        appurlfolder = CommUtils.logFileHead + CommUtils.AppVersion + "_" + CommUtils.PlayerName;
                        ftp.uploadSingleFile1(remoteFileName, localPath, CommUtils.syslogserverdir + appurlfolder + "_" + CommUtils.PlayerDeviceSn + "/");
                    }
                }
            }

            //删除上传好的日志
            for (File file : files) {
                String fname = file.getName();
                if (!JHStringUtils.isEmpty(fname)) {
                    if (fname.contains("log.")) {
                        boolean isDeleted = file.delete();
                        recordWindowLog("日志" + fname + (isDeleted ? "删除成功" : "删除失败"));
                    }
                }
            }

        } catch (Exception e) {
            recordWindowLog(getLineNumber() + ":ERROR!!! updateSystemLogDoNotDEL system log --", e);
        }

    }
    private void updateUsbInfo() {
        String upStr = "";
        recordWindowLog("**updateUsbInfo**");
        try {

            File fileOld = new File(CommUtils.uPanVidListPathAll);
            if (!fileOld.exists()) {
                recordWindowLog("fileOld 不存在!!:" + CommUtils.uPanVidListPathAll);
            } else {
                upStr = FileDealUtil.readStringFormFile(CommUtils.uPanVidListPathAll);
                // The copy is written as uPanVidListName + ".cp.txt" under uPanVidListPath, but it
                // is read back as uPanVidListPathAll + ".cp.txt". Both must name the same file.
                FileDealUtil.saveStringFile(upStr, CommUtils.uPanVidListName + ".cp.txt", CommUtils.uPanVidListPath);
                recordWindowLog(":upStr:" + upStr);


                FTP ftpPro = new FTP(CommUtils.currentFtpServer, CommUtils.ftpUserName + "add", CommUtils.ftpPasswd);
                // The remote file is named after the device serial and placed in "/gjno/". The
                // local copy is removed afterwards.
                ftpPro.uploadSingleFile1(CommUtils.PlayerDeviceSn +  ".txt",CommUtils.uPanVidListPathAll + ".cp.txt", "/gjno/");
                File fileCopy = new File(CommUtils.uPanVidListPathAll + ".cp.txt");
                fileCopy.delete();

            }
        } catch (Exception e) {
            recordWindowLog(":ERROR!!! updateUsbInfo system log --", e);

        }
    }

    /**
     * 动态检测磁盘剩余空间
     * 当磁盘剩余空间或剩余空间占比低于 CommUtils.diskTopSize 时，删除rt中视频图片以及视频
     */
    private void checkDiskSpaceAndDelete() {
        try {
            String path = CommUtils.saveRootPath;
            long blockSize = 0;
            long blockCount = 0;
            long availableCount = 0;
            //磁盘根目录
            StatFs mImsStatFs = new StatFs(path);
            // The long getters exist from API 18 on. The older int getters are kept for earlier
            // versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                availableCount = mImsStatFs.getAvailableBlocksLong();
                blockSize = mImsStatFs.getBlockSizeLong();
                blockCount = mImsStatFs.getBlockCountLong();
            } else {//API18以下
                availableCount = mImsStatFs.getAvailableBlocks();
                blockSize = mImsStatFs.getBlockSize();
                blockCount = mImsStatFs.getBlockCount();
            }
            //磁盘剩余可用空间大小
            long availableRomSize = (availableCount * blockSize / 1024 / 1024);
            double diskFullSize = availableCount/blockCount;
            if (availableRomSize < CommUtils.diskTopSize || diskFullSize <  CommUtils.diskTopSize) {
                recordWindowLog("ROM可用空间大小:" + availableRomSize);//MB
                recordWindowLog("ROM可用空间占比:" + diskFullSize);
                // Cleanup order is RT videos, then RT images, then videos.
                delRTVideoFile();
                delRTImageFile();
                delVideoFile();
            }

        } catch (Exception e) {
            e.printStackTrace();
            recordWindowLog(getLineNumber() + ":ERROR!!! Update system log --",  e);
        }
    }

    private void downloadImageByFtp(String imgUrl, final String imgId, final boolean isHaibao) {
        if (JHStringUtils.isEmpty(imgUrl) || JHStringUtils.isEmpty(imgId)) {
            recordWindowLog("值为空: imgUrl=" + imgUrl + "  imgId=" + imgId);
            return;
        }
        singleThreadExecutor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    // The flag is cleared here and set again in finally, so it is true after every
                    // exit, including the early returns.
                    isReDownloadPicFinish = false;
                    showDownloadViewIcon();
                    FTP ftp = new FTP(2);
                    FTPClient ftpClient = ftp.getFtpClientHandel();

                    /* 由图片地址得到FTP服务器上的相对路径 */
                    String retrieveurl = "";
                    if (!imgUrl.contains("_999_")) {
                        retrieveurl = imgUrl.substring(imgUrl.indexOf("/upload") + 7);
                    } else {
                        retrieveurl = imgUrl.substring(imgUrl.indexOf("/upload") + 7, imgUrl.lastIndexOf("_999_"));
                    }

                    recordWindowLog("图片在FTP服务器上路径:" + retrieveurl);


                    ftp.openConnect();//连接
                    // 如果连接不可用
                    if (!ftpClient.isConnected()) {
                        return;
                    }
                    //得到的本地要保存的文件名
                    String tmpFileName = parseNameByUrl(imgUrl);
                    recordWindowLog("tmpFileName="+tmpFileName);

                    /* 查询服务器文件 */
                    FTPFile[] ftpFiles = ftpClient.listFiles(retrieveurl);

                    if (ftpFiles.length == 0) {
                        recordWindowLog("图片加载错误ftp重下载:该文件在FTP服务器上不存在");
                        return;
                    }

                    File mkFile = new File(CommUtils.saveImgFilePath);
                    if (!mkFile.exists()) {
                        mkFile.mkdirs();
                    }

                    if (!RomSpaceUtil.isSpaceEnough(100, 0L)) {
                        // This runs on the executor thread, so the low-space notice is posted to
                        // update_tip's thread.
                        update_tip.post(new Runnable() {

                            @Override
                            public void run() {
                                romSizeNotEnough(100);
                            }

                        });
                        return;
                    }

                    long serverFileSize;//服务器文件大小
                    long localSize = 0L;

                    // Only the first listing entry's size is used for the resume comparison.
                    FTPFile fftppp = ftpFiles[0];
                    serverFileSize = fftppp.getSize();

                    recordWindowLog(getLineNumber()+":CommUtils.appworkpath:" + CommUtils.appworkpath);

                    //检查本地相同名称的图片文件是否存在
                    File localFile = new File(CommUtils.saveImgFilePath + File.separator + tmpFileName);
                    // The local name comes from the URL, so a name that resolves outside
                    // saveImgFilePath (for example one holding "../") is refused before anything
                    // is written.
                    if (!isInsideFolder(mkFile, localFile)) {
                        recordWindowLog("图片文件名无效:" + tmpFileName);
                        return;
                    }

                    // Resume rule: a local file larger than the server copy is deleted and
                    // downloaded from 0. An equal size counts as already complete. A smaller file
                    // is continued from its current length.
                    boolean localFileExists = false;
                    if (localFile.exists()) {
                        localSize = localFile.length();
                        if (localSize > serverFileSize) {
                            localFile.delete();
                            localSize = 0L;
                        } else if (localSize == serverFileSize) {
                            localFileExists = true;
                        }
                        recordWindowLog("bad picture re-download : localSize=" + localSize);
                    }

                    if (!localFileExists) {//开始下载数据
                        // currentSize / step gives a percentage. For a 50,000-byte file, step is
                        // 500, so 25,000 bytes read gives 50.
                        long step = serverFileSize / 100;
                        boolean isShowDownloadIcon = false;
                        if (serverFileSize >= 1024) {
                        	isShowDownloadIcon = true;
                        }

                        // Append mode has to match setRestartOffset(localSize), so the resumed
                        // bytes land after the ones already on disk.
                        OutputStream out = new FileOutputStream(localFile, true);// 已经下载的文件

                        // The restart offset must be set before retrieveFileStream, because it is
                        // sent with that retrieve command.
                        ftpClient.setRestartOffset(localSize);//断点续传数据开始位置
                        InputStream input = ftpClient.retrieveFileStream(retrieveurl);
                        byte[] b = new byte[1024];
                        downloadVideoTimeCounts = 0;

                        currentSize = localSize;
                        int c;
                        while ((c = input.read(b)) != -1) {
                            out.write(b, 0, c);
                            currentSize += c;
                            if (currentSize / step != downloadVideoProgress) {
                                downloadVideoProgress = currentSize / step;
                            }
                            if (isShowDownloadIcon && downloadVideoProgress % 10 == 0) {
                                // Maps 0..100 percent onto 0..90, so 50 becomes 45. Updates are
                                // sent only on multiples of 10, and only for files of at least
                                // 1024 bytes.
                                int h = (int) (90 * downloadVideoProgress / 100);
                                changeDownloadViewProgress(h, 1);
                            }
                        }
                        // Both streams are closed before completePendingCommand, which reads the
                        // server's final reply for the transfer. Skipping it leaves that reply
                        // unread for the next command on this client.
                        out.flush();
                        out.close();
                        input.close();

                        // 确认传输已完成
                        if (ftpClient.completePendingCommand()) {
                            imgDownloadFinishLogic(imgUrl, isHaibao, imgId);
                        } else {
                            recordWindowLog("FTP 下载图片结束错误");
                        }
                    } else {
                        recordWindowLog("下载完成："+imgUrl);

                        String mediaUrlFinal = imgUrl;
                        if (isHaibao) {
                        	mediaUrlFinal = imgUrl+"#";
                        }
                        
                        // The image is only added to the pager while its id is still recorded in
                        // sp. clearSingleErrImg runs in both cases.
                        if (ifImageIdExistForSp(imgId)) {
                            if (mediaUrlFinal.length() < 1) {
                                return;
                            }
                            String picName = parseNameByUrl(mediaUrlFinal);
                            String localImagePath = "./../rt/img/" + picName;
                            View view = selectViewPagerView();
                            if (picAdapterList == null) {
                                picAdapterList = new ArrayList<>();
                            }
                            // For a repeated id, older entries with that id are dropped before the
                            // new one is put at the front.
                            if (isImageIdRepeat) {
                                for (int i = 0; i < picAdapterList.size(); i++) {
                                    if (picAdapterList.get(i).getMediaId().equals(imgId)) {
                                        picAdapterList.remove(i);
                                    }
                                }
                            }
                            picAdapterList.add(0, new ImgPagerAdapterModel(CommUtils.saveImgFilePath + File.separator + picName, view, imgId));
                            if (judgePicturesAllowable()) {
                            	playUrlTag = false;
                                // The second message argument is -1 for a repeated id and 0
                                // otherwise.
                                if (isImageIdRepeat) {
                                    messageSend(701, -1, localImagePath);
                                } else {
                                    messageSend(701, 0, localImagePath);
                                }
                            } else {
                                update_tip.sendEmptyMessage(1002);
                                update_tip.sendEmptyMessage(1007);
                            }
                        } else {
                            recordWindowLog("此imageId已在sp中删除记录 " + imgId);
                        }

                        clearSingleErrImg(imgId);
                    }
                    ftp.closeConnect();

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    isReDownloadPicFinish = true;
                    hideDownloadViewIcon();
                }

            }
        });

    }

    /**
     * Canonical paths resolve "..", "." and symbolic links before comparing. The separator is
     * appended so that a sibling such as "/x/img2/a.jpg" does not pass as inside "/x/img".
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        String path = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.startsWith(prefix);
    }

    private class ViewPagerTask implements Runnable {
        @Override
        public void run() {
            // The position only advances while powered on and not paused. It advances even when
            // the picture view is hidden.
            if(powerOnStatus && !isChannelPlayPause) { 
                viewPagerCurrentPosition++;//播放位置  
                try {
                    if (iv_show_pic.getVisibility() == View.VISIBLE) {
                        if (picAdapterList != null && picAdapterList.size() >= 1) {
                            // The count shown is capped at imageSettingnums, except on channel 1,
                            // where every loaded image is shown.
                            if (picAdapterList.size() > CommUtils.imageSettingnums) {
                            	theBigNumForShowPic = CommUtils.imageSettingnums;					//如果本地图片数量大于配置的数量 则等于配置的数量
                            } else {
                            	theBigNumForShowPic = picAdapterList.size();
                            }
                            if (mCurrentPlayChannel == 1) {
                            	theBigNumForShowPic = picAdapterList.size();
                            }
                            // Valid positions run from 0 to count-1. With 5 images and a setting
                            // of 3, positions 0 to 2 are shown, and position 3 sends 1002 then
                            // 1007, the same as an empty list.
                            if (viewPagerCurrentPosition <= theBigNumForShowPic-1) {
                                messageSend(1001, viewPagerCurrentPosition, null);
                            } else {
                                update_tip.sendEmptyMessage(1002);
                                update_tip.sendEmptyMessage(1007);
                            }
                        } else {
                            update_tip.sendEmptyMessage(1002);
                            update_tip.sendEmptyMessage(1007);
                        }
                    }
                } catch (Exception e) {
                	recordWindowLog("ERROR!! ViewPagerTask -- ", e);
                    e.printStackTrace();
                }
            }
        }
    }

}
