/*
 * Runs the player's background upkeep: it mirrors an FTP ad directory to local storage, checks a
 * server flag file to decide whether to upload and then delete local logs, uploads the USB video
 * list, and deletes cached media when storage runs low. It also downloads slideshow images over
 * FTP with resume, installs an APK silently through "pm install", and advances the image
 * slideshow. The image download runs on singleThreadExecutor and writes picAdapterList and the
 * progress fields, which ViewPagerTask reads later. Results go out as numbered messages through
 * messageSend or the update_tip handler, such as 104 for install status, 701 for a new image and
 * 1001, 1002 and 1007 for the slideshow.
 */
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

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

public class MainActivity1 extends BaseActivity {

    /**
     * Images ready for the slideshow, newest at index 0; the download task creates it on first use
     * and ViewPagerTask uses its size to bound the slide position.
     */
    private List<ImgPagerAdapterModel> picAdapterList;
    private boolean powerOnStatus;//系统电源状态
    /**
     * Reset to 0 at the start of each image transfer.
     */
    private int downloadVideoTimeCounts;
    private boolean playUrlTag;//调用播放方法
    private boolean isChannelPlayPause;
    private boolean isReDownloadPicFinish;//图片是否下载完成flag
    /**
     * Progress of the current transfer in 1% steps (currentSize / step); it is not reset when a
     * new transfer starts.
     */
    private long downloadVideoProgress;
    private int mCurrentPlayChannel;
    /**
     * Recomputed on every ViewPagerTask run as the highest slide count allowed.
     */
    private int theBigNumForShowPic;//图片数量
    /**
     * Advanced by one on every ViewPagerTask run while power is on and the channel is not paused.
     */
    private int viewPagerCurrentPosition;//图片播放次序与图片位置
    /**
     * downloadImageByFtp queues each image download here, so the transfer runs off the calling
     * thread.
     */
    private ExecutorService singleThreadExecutor;
    /**
     * When true, older list entries with the same image id are removed before the new one is
     * added, and message 701 carries -1 instead of 0.
     */
    private boolean isImageIdRepeat;
    /**
     * Bytes of the current image now on disk, counting any part kept from an earlier attempt.
     */
    private long currentSize;
    private ImageView iv_show_pic;
    Handler update_tip;

    /**
     * Syncs the server's ad_file directory into CommUtils.saveAdFilePath. A server file is
     * downloaded only when no local file has the same name; sizes are not compared. An empty
     * server listing empties the local directory instead, and any exception is logged.
     */
    private void adFileSave() {
        String functionLogTag = "DOWNLOAD AD: ";
        try {
            String ftpFtpFile = CommUtils.currentFtpServer + "/ad_file";
            int firIndex = ftpFtpFile.indexOf("/");
            ftpFtpFile = ftpFtpFile.substring(firIndex, ftpFtpFile.trim().length());
            recordWindowLog(functionLogTag + "server ad file path = " + ftpFtpFile);
            FTP ftpHandle = new FTP(1);
            FTPClient ftpClient = ftpHandle.getFtpClientHandel();
            ftpHandle.openConnect();
            org.apache.commons.net.ftp.FTPFile[] ftpFiles = ftpClient.listFiles(ftpFtpFile);

            File fileDirectory = new File(CommUtils.saveAdFilePath);
            recordWindowLog(functionLogTag + "server ad num=" + ftpFiles.length);
            // A non-empty listing means fetch missing files; an empty one means clear the local
            // copies.
            if (ftpFiles.length > 0) {
                List<String> localAdFiles = new ArrayList<>();
                // Only local file names are collected, for the contains check below.
                if (fileDirectory.exists()) {
                    File[] localFiles = fileDirectory.listFiles();
                    for (File file : localFiles) {
                        localAdFiles.add(file.getName());
                    }
                }
                for (FTPFile ftpFile : ftpFiles) {
                    String fileName = ftpFile.getName();
                    // Names that resolve outside the ad directory, such as "../x" or an empty
                    // name, are logged and skipped before any path is built from them.
                    if (!isInsideDirectory(fileDirectory, fileName)) {
                        recordWindowLog(functionLogTag + "skip ad file name=" + fileName);
                        continue;
                    }
                    if (!localAdFiles.contains(fileName)) {
                        // Only a return value of 0 is logged as success; other results pass
                        // silently.
                        int downState = ftpHandle.downloadSingleFile2(ftpFtpFile + "/" + fileName, CommUtils.saveAdFilePath + "/", fileName);
                        if (downState == 0) {
                            recordWindowLog(functionLogTag + "Ad file download success name=" + fileName);
                        }
                    }
                }
            } else {
                // An empty server listing deletes every entry in the local ad directory.
                if (fileDirectory.exists()) {
                    File[] files = fileDirectory.listFiles();
                    for (File file : files) {
                        file.delete();
                    }
                }
            }
            ftpHandle.closeConnect();
        } catch (Exception e) {
            recordWindowLog(functionLogTag + "ERROR!!", e);
        }
    }

    /**
     * Canonicalizes both paths so that "..", "." and links are resolved before the comparison.
     * Appending the separator to the base stops a sibling prefix from matching, e.g. base
     * "/data/ad" against "/data/adx/f". It also rejects "." because that resolves to the base
     * itself.
     */
    private static boolean isInsideDirectory(File dir, String name) throws IOException {
        if (name == null || name.length() == 0) {
            return false;
        }
        String base = dir.getCanonicalPath();
        String target = new File(dir, name).getCanonicalPath();
        return target.startsWith(base + File.separator);
    }

    /**
     * Lists the server flag file and, when the file has a size above zero, uploads the local logs;
     * a missing or empty flag file changes nothing.
     */
    private void checkIfUploadLog() {
        String functionLogTag = "CHECK UPLOAD LOG TAG: ";
        try {
            String ftpFtpFile = CommUtils.currentFtpServer + CommUtils.isUpdateLogTagFile;
            int firIndex = ftpFtpFile.indexOf("/");
            // Same cut as in adFileSave: the address part before the first '/' is dropped.
            ftpFtpFile = ftpFtpFile.substring(firIndex);
            recordWindowLog(functionLogTag + "server tag file path=" + ftpFtpFile);
            FTP ftpHandle = new FTP(1);
            FTPClient ftpClient = ftpHandle.getFtpClientHandel();
            ftpHandle.openConnect();
            FTPFile[] ftpFiles;
            // The listing connection is closed in finally before any upload starts, so it is not
            // held open during the log transfer.
            try {
                ftpFiles = ftpClient.listFiles(ftpFtpFile);
            } finally {
                ftpHandle.closeConnect();
            }
            if (ftpFiles.length == 0) {
                recordWindowLog(functionLogTag + "server tag file not exist");
            } else {
                // Only the first entry returned for the path is checked.
                long serverTagSize = ftpFiles[0].getSize();
                recordWindowLog(functionLogTag + "server tag file size = " + serverTagSize);
                if (serverTagSize > 0) {
                    updateSystemLogDoNotDEL();
                }
            }
        } catch (Exception e) {
            recordWindowLog(functionLogTag + "ERROR!!", e);
        }
    }

    /**
     * Uploads every file in the log directory to a folder for this device, then, in a second pass
     * after all uploads, deletes the files whose names contain "log.". If the directory is
     * missing, listFiles returns null and the loop throws, which the catch logs.
     */
    private void updateSystemLogDoNotDEL() {
        String functionLogTag = getMethodName() + ":本地日志上传";
        recordWindowLog(functionLogTag);
        try {
            FTP ftpUpHandel = new FTP(CommUtils.serverIpForLog, "admin", "FTP_PASSWORD_PLACEHOLDER");
            File logFileDir = new File(CommUtils.saveLogPath + File.separator);
            File[] logFiles = logFileDir.listFiles();
            for (File logFile : logFiles) {
                String localPath = logFile.getCanonicalPath();
                String remoteFileName = logFile.getName();
                recordWindowLog("localPath = " + localPath + " remoteFileName = " + remoteFileName);
                if (!JHStringUtils.isEmpty(localPath) && !JHStringUtils.isEmpty(remoteFileName)) {
                    // Rotated files (name contains ".log.") get the current time appended with no
                    // separator, in the pattern yyyy.MM.dd.HH.mm.ss, so each upload of the same
                    // rotated file gets a new remote name.
                    if (remoteFileName.contains(".log.")) {
                        SimpleDateFormat sf1 = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss", Locale.getDefault());
                        String ends = sf1.format(new Date());
                        remoteFileName = remoteFileName + ends;
                        // Remote folder = syslogserverdir + logFileHead + AppVersion + "_" +
                        // PlayerName + "_" + PlayerDeviceSn + "/".
                        String addFolderName = CommUtils.logFileHead + CommUtils.AppVersion + "_" + CommUtils.PlayerName;
                        ftpUpHandel.uploadSingleFile1(remoteFileName, localPath,
                                CommUtils.syslogserverdir + addFolderName + "_" + CommUtils.PlayerDeviceSn + "/");
                    } else {
                        String addFolderName = CommUtils.logFileHead + CommUtils.AppVersion + "_" + CommUtils.PlayerName;
                        ftpUpHandel.uploadSingleFile1(remoteFileName, localPath,
                                CommUtils.syslogserverdir + addFolderName + "_" + CommUtils.PlayerDeviceSn + "/");
                    }
                }
            }
            for (File logFile : logFiles) {
                String fileName = logFile.getName();
                // Matches rotated names such as "app.log.1"; a name like "app.log" has no "log."
                // and is kept.
                if (!JHStringUtils.isEmpty(fileName) && fileName.contains("log.")) {
                    boolean flag = logFile.delete();
                    recordWindowLog("日志" + fileName + (flag ? "删除成功" : "删除失败"));
                }
            }
        } catch (Exception e) {
            recordWindowLog(getLineNumber() + ":ERROR!!! updateSystemLogDoNotDEL system log --", e);
        }
    }

    /**
     * Writes a ".cp.txt" copy of the USB video list, uploads it to /gjno/ as
     * "<PlayerDeviceSn>.txt", then deletes the copy. The copy is saved through uPanVidListName and
     * uPanVidListPath but read back through uPanVidListPathAll + ".cp.txt", so both must name the
     * same file.
     */
    private void updateUsbInfo() {
        recordWindowLog("**updateUsbInfo**");
        try {
            File fileOld = new File(CommUtils.uPanVidListPathAll);
            if (!fileOld.exists()) {
                recordWindowLog("fileOld 不存在!!:" + CommUtils.uPanVidListPathAll);
            } else {
                String upStr = FileDealUtil.readStringFormFile(CommUtils.uPanVidListPathAll);
                FileDealUtil.saveStringFile(upStr, CommUtils.uPanVidListName + ".cp.txt", CommUtils.uPanVidListPath);
                recordWindowLog(":upStr:" + upStr);
                //上传列表
                FTP ftpUpHandel = new FTP(CommUtils.currentFtpServer, CommUtils.ftpUserName + "add", CommUtils.ftpPasswd);
                ftpUpHandel.uploadSingleFile1(CommUtils.PlayerDeviceSn + ".txt", CommUtils.uPanVidListPathAll + ".cp.txt", "/gjno/");
                File fileCopy = new File(CommUtils.uPanVidListPathAll + ".cp.txt");
                fileCopy.delete();
            }

        } catch (Exception err) {
            recordWindowLog(":ERROR!!! updateUsbInfo system log --", err);
        }
    }

    /**
     * Measures free and total bytes under CommUtils.saveRootPath. When either figure falls under
     * CommUtils.diskTopSize, it deletes real-time video, then real-time images, then videos.
     * Exceptions are printed and logged.
     */
    private void checkDiskSpaceAndDelete() {
        try {
            long freeDiskSize;
            long totalDiskSize;
            String rootPath = CommUtils.saveRootPath;
            StatFs statFs = new StatFs(rootPath);
            // The long getters exist from API 18 on; older releases use the int getters with a
            // long cast before multiplying, since 4096-byte blocks × 1,000,000 blocks =
            // 4,096,000,000 is above the int range.
            if (Build.VERSION.SDK_INT >= 18) {
                freeDiskSize = statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
                totalDiskSize = statFs.getBlockCountLong() * statFs.getBlockSizeLong();
            } else {
                freeDiskSize = (long) statFs.getAvailableBlocks() * statFs.getBlockSize();
                totalDiskSize = (long) statFs.getBlockCount() * statFs.getBlockSize();
            }

            //获取ROM当前可用空间的大小，注意这里的ROM可能指手机内部的存储，或存储卡。
            long rom_free_size = freeDiskSize / 1024 / 1024;
            //判断ROM空间是否充足
            double rom_free_percentage = (freeDiskSize / totalDiskSize);

            if (rom_free_size < CommUtils.diskTopSize || rom_free_percentage < CommUtils.diskTopSize) {
                recordWindowLog("ROM可用空间大小:" + rom_free_size);
                recordWindowLog("ROM可用空间占比:" + rom_free_percentage);
                delRTVideoFile();
                delRTImageFile();
                delVideoFile();
            }
        } catch (Exception err) {
            err.printStackTrace();
            recordWindowLog(getLineNumber() + ":ERROR!!! Update system log --", err);
        }
    }

    /**
     * 通过FTP下载图片到本地
     */
    private void downloadImageByFtp(final String imgUrl, final String imgId, final boolean isHaibao) {
        // A missing URL or id is logged and nothing is queued.
        if (JHStringUtils.isEmpty(imgUrl) || JHStringUtils.isEmpty(imgId)) {
            recordWindowLog("值为空: imgUrl=" + imgUrl + "  imgId=" + imgId);
            return;
        }

        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                FTP ftpPicHandel = null;
                try {
                    // Stays false for the whole task; the finally block sets it back to true and
                    // hides the icon on every exit, early returns included.
                    isReDownloadPicFinish = false;
                    showDownloadViewIcon();
                    ftpPicHandel = new FTP(2); //加载图片FTP配置
                    FTPClient ftpClient = ftpPicHandel.getFtpClientHandel();
                    //图片在FTP服务器上路径
                    String pathPicFile;
                    if (imgUrl.contains("_999_")) {
                        pathPicFile = imgUrl.substring(imgUrl.indexOf("/upload") + 7, imgUrl.lastIndexOf("_999_"));
                    } else {
                        pathPicFile = imgUrl.substring(imgUrl.indexOf("/upload") + 7);
                    }
                    recordWindowLog("图片在FTP服务器上路径:" + pathPicFile);

                    ftpPicHandel.openConnect();
                    // If the connection failed, the task stops; the finally block still runs.
                    if (!ftpClient.isConnected()) {
                        return;
                    }
                    String tmpFileName = parseNameByUrl(imgUrl);
                    recordWindowLog("tmpFileName=" + tmpFileName);
                    FTPFile[] ftpFiles = ftpClient.listFiles(pathPicFile);
                    // An empty listing means the file is not on the server, so nothing is written.
                    if (ftpFiles.length == 0) {
                        recordWindowLog("图片加载错误ftp重下载:该文件在FTP服务器上不存在");
                        return;
                    }

                    File mkFile = new File(CommUtils.saveImgFilePath);
                    if (!mkFile.exists()) {
                        mkFile.mkdirs();
                    }
                    // When space is short, the warning runs on update_tip's thread and the
                    // download is abandoned.
                    if (!RomSpaceUtil.isSpaceEnough(100, 0L)) {
                        update_tip.post(new Runnable() {
                            @Override
                            public void run() {
                                romSizeNotEnough(100);
                            }
                        });
                        return;
                    }
                    long serverFileSize = ftpFiles[0].getSize();//目标文件大小
                    long localSize = 0L; //本地文件文件大小
                    boolean isComplete = false;
                    recordWindowLog(getLineNumber() + ":CommUtils.appworkpath:" + CommUtils.appworkpath);
                    File picLocalFile = new File(CommUtils.saveImgFilePath + File.separator + tmpFileName);
                    // Resume rule: a local file larger than the server copy is deleted and fetched
                    // again from 0, an equal size counts as complete, and a smaller size resumes
                    // from its length.
                    if (picLocalFile.exists()) {
                        localSize = picLocalFile.length();
                        if (localSize > serverFileSize) {//当前已下载大于需要下载的图片，说明该图片跟下载到本地的不一样，需要重下
                            picLocalFile.delete();
                            localSize = 0;
                        } else if (localSize == serverFileSize) {
                            isComplete = true;
                        }
                        recordWindowLog("bad picture re-download : localSize=" + localSize);
                    }
                    if (!isComplete) {    //如果未下载完成，继续下载
                        // One step is 1% of the file, at least 1 byte so the division never hits
                        // zero, e.g. 250,000 bytes gives step 2,500 and a 50-byte file gives step
                        // 1.
                        long step = Math.max(serverFileSize / 100, 1L);
                        // Files under 1024 bytes never update the progress view.
                        boolean isShowDownloadIcon = serverFileSize >= 1024L;//图片本身是否不小于1kb
                        // Opened in append mode so the new bytes follow the kept part, matching
                        // the restart offset set below.
                        OutputStream out = new FileOutputStream(picLocalFile, true);
                        InputStream input = null;
                        try {
                            // Sets the REST offset so the server starts sending at localSize; it
                            // must be set before retrieveFileStream opens the transfer.
                            ftpClient.setRestartOffset(localSize);  //设置断点续传
                            input = ftpClient.retrieveFileStream(pathPicFile);
                            byte[] b = new byte[1024];
                            int length;
                            downloadVideoTimeCounts = 0;
                            currentSize = localSize;//初始进度 单位：byte
                            while ((length = input.read(b)) != -1) {
                                out.write(b, 0, length);
                                currentSize = currentSize + length;
                                // E.g. 125,000 bytes read with step 2,500 gives progress 50.
                                if (currentSize / step != downloadVideoProgress) {//若读取大小/整体步幅 != 当前进度
                                    downloadVideoProgress = currentSize / step; //每隔 1% 更新一次进度
                                }
                                if (isShowDownloadIcon) {//控制刷新频率，每隔10%刷新一次
                                    // The view changes only at multiples of 10, scaled into 0–90,
                                    // e.g. progress 50 shows 45. The check runs on each 1 KB read,
                                    // so the same value can be sent more than once.
                                    if (downloadVideoProgress % 10 == 0) {
                                        int durationProgress = (int) (90L * downloadVideoProgress / 100);
                                        changeDownloadViewProgress(durationProgress, 1);
                                    }
                                }
                            }
                            out.flush();
                        } finally {
                            out.close();
                            if (input != null) {
                                input.close();
                            }
                        }

                        // After the streams are closed, completePendingCommand reads the server's
                        // final reply; only a positive reply starts the finish logic.
                        if (ftpClient.completePendingCommand()) {
                            imgDownloadFinishLogic(imgUrl, isHaibao, imgId);
                        } else {
                            recordWindowLog("FTP 下载图片结束错误");
                        }
                    } else { // 图片已下载完成
                        // Reached when the local file already matched the server size, so no
                        // transfer took place.
                        String mediaUrlFinal = imgUrl;
                        recordWindowLog("下载完成：" + mediaUrlFinal);
                        if (isHaibao) {
                            // Poster images carry a trailing '#' on their URL.
                            mediaUrlFinal = imgUrl + "#";
                        }
                        // The image is shown only if its id is still recorded; otherwise the
                        // removal is only logged.
                        if (ifImageIdExistForSp(imgId)) {//判断图片id是否存在，不存在，不显示
                            if (mediaUrlFinal.length() < 1) {
                                return;
                            }
                            String picName = parseNameByUrl(mediaUrlFinal);
                            // Relative path sent with message 701.
                            String sourcePath = "./../rt/img/" + picName;
                            //动态按需创建主线程使用的view
                            View view = selectViewPagerView();
                            if (picAdapterList == null) {
                                picAdapterList = new ArrayList<>();
                            }
                            // Removes older entries with the same id; i-- re-checks the index
                            // after the list shifts left.
                            if (isImageIdRepeat) {//判断图片id是否重复
                                for (int i = 0; i < picAdapterList.size(); i++) {
                                    if (picAdapterList.get(i).getMediaId().equals(imgId)) {
                                        picAdapterList.remove(i);
                                        i--;
                                    }
                                }
                            }
                            String localPath = CommUtils.saveImgFilePath + File.separator + picName;
                            // The new image goes to the head, so it is the first slide.
                            picAdapterList.add(0, new ImgPagerAdapterModel(localPath, view, imgId));
                            // If pictures are allowed, sends 701 with -1 for a repeated id and 0
                            // otherwise; if not, sends 1002 and then 1007 to update_tip.
                            if (judgePicturesAllowable()) {
                                playUrlTag = false;
                                if (isImageIdRepeat) {
                                    messageSend(701, -1, sourcePath);
                                } else {
                                    messageSend(701, 0, sourcePath);
                                }
                            } else {
                                update_tip.sendEmptyMessage(1002);
                                update_tip.sendEmptyMessage(1007);
                            }
                        } else {
                            recordWindowLog("此imageId已在sp中删除记录 " + imgId);
                        }
                        // Runs whether or not the id was still recorded, unless the empty-URL
                        // return above was taken.
                        clearSingleErrImg(imgId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    recordWindowLog("ERROR!!! FTP下载图片失败 imgId=" + imgId, e);
                } finally {
                    // Closing in finally covers every path after the FTP handle exists; errors
                    // from the close are only printed.
                    if (ftpPicHandel != null) {
                        try {
                            ftpPicHandel.closeConnect();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    isReDownloadPicFinish = true;
                    hideDownloadViewIcon();
                }
            }
        });
    }

    /**
     * 静默安装
     */
    private int installSilent(String filePath) {
        // Returns 0 on success, 1 when the package file is unusable, and 2 for any other failure.
        // "pm install -r" replaces an installed app, and each stage is reported as a message 104.
        int silenceInstallResult;
        File file = new File(filePath);
        // An empty path, a missing file, a directory or a zero-length file all give result 1
        // without starting a process.
        if (filePath.length() == 0 || !file.exists() || !file.isFile() || file.length() <= 0) {
            messageSend(104, 0, "安装文件不存在");
            silenceInstallResult = 1;   // 安装包不存在
        } else {
            messageSend(104, 0, "正在执行升级");
            String[] args = {"pm", "install", "-r", filePath};
            ProcessBuilder processBuilder = new ProcessBuilder(args);
            Process process = null;
            BufferedReader successResult = null;
            BufferedReader errorResult = null;
            StringBuilder successMsg = new StringBuilder();
            StringBuilder errorMsg = new StringBuilder();
            silenceInstallResult = 2;
            try {
                process = processBuilder.start();
                successResult = new BufferedReader(new InputStreamReader(process.getInputStream()));
                errorResult = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                String s;
                // Standard output is read to its end before standard error, and each is joined
                // without line breaks.
                while ((s = successResult.readLine()) != null) {
                    successMsg.append(s);
                }
                while ((s = errorResult.readLine()) != null) {
                    errorMsg.append(s);
                }
            } catch (Exception e) {
                recordWindowLog("ERROR!!! 静默安装", e);
                messageSend(104, 0, "安装出现错误");
            } finally {
                try {
                    if (successResult != null) {
                        successResult.close();
                    }
                    if (errorResult != null) {
                        errorResult.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (process != null) {
                    // The process is destroyed only after both streams have been read and closed.
                    process.destroy();
                }
            }

            // Success is judged from the text pm prints ("Success" or "success"), not from its
            // exit code.
            if ((successMsg.toString().contains("Success") || successMsg.toString().contains("success"))) {
                silenceInstallResult = 0;   //安装成功
            } else {
                messageSend(104, 0, "安装解析失败");
            }
            recordWindowLog("静默安装  successMsg:" + successMsg + ", ErrorMsg:" + errorMsg);
        }
        return silenceInstallResult;
    }


    /**
     * Advances the slideshow by one each time it runs. With the image view visible, it sends 1001
     * with the new position while that position is below the limit, and otherwise sends 1002 and
     * then 1007. The limit is the list size capped at CommUtils.imageSettingnums, except channel
     * 1, which uses the full size. E.g. 8 images with a setting of 5 show positions 0–4, and
     * position 5 triggers 1002 and 1007.
     */
    private class ViewPagerTask implements Runnable {

        @Override
        public void run() {
            if (powerOnStatus && !isChannelPlayPause) {
                // The position advances even when the image view is hidden.
                viewPagerCurrentPosition++;
                try {
                    if (iv_show_pic.getVisibility() == View.VISIBLE) {
                        // An empty or missing list sends 1002 and 1007 at once.
                        if (picAdapterList == null || picAdapterList.size() < 1) {
                            update_tip.sendEmptyMessage(1002);
                            update_tip.sendEmptyMessage(1007);
                            return;
                        }
                        if (picAdapterList.size() > CommUtils.imageSettingnums) {
                            theBigNumForShowPic = CommUtils.imageSettingnums;
                        } else {
                            theBigNumForShowPic = picAdapterList.size();
                        }
                        if (mCurrentPlayChannel == 1) {
                            theBigNumForShowPic = picAdapterList.size();
                        }
                        if (viewPagerCurrentPosition <= theBigNumForShowPic - 1) {
                            messageSend(1001, viewPagerCurrentPosition, null);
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
