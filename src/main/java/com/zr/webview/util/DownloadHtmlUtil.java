package com.zr.webview.util;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.zr.webview.FTP;
import com.zr.webview.activity.MainActivity;
import com.zr.webview.model.UploadListModel;
import com.zr.webview.model.eventbus.ScreenLogEvent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class DownloadHtmlUtil {
    private final String TAG = getClass().getSimpleName();
    /**
     * Maps each collected reference to whether it has been fetched; the tasks read this field, not
     * a copy, so they see whichever map the latest findAvailableFile call created.
     */
    private HashMap<String, Boolean> hashMap;
    /**
     * Page address from the latest findAvailableFile call, used as the SpUtils key for its
     * completion flag and appended to each resource's "_wi" entry.
     */
    private String url;
    private MainActivity mainActivity;
    /**
     * When true, findAvailableFile waits for the download task before returning the html.
     */
    private boolean isNeedOrder = false;
    /**
     * When true, findAvailableFile deletes the page's local resources instead of downloading them,
     * and returns null.
     */
    private boolean isNeedDelete = false;
    /**
     * Opened for each downloadResourceLogic run and used by downloadHtmlByFtp, which needs it
     * connected.
     */
    private FTPClient ftpClient;
    /**
     * Runs downloadResourceLogic again ten seconds after each failed FTP connect; cancelled and
     * cleared once a connect succeeds.
     */
    private Timer retryTimer;


    public DownloadHtmlUtil(MainActivity mainActivity) {
        this.isNeedOrder = false;
        this.isNeedDelete = false;
        this.mainActivity = mainActivity;
    }

    /**
     * The two boolean constructors differ only in argument order: a boolean second selects waiting
     * for downloads, a boolean first selects delete mode.
     */
    public DownloadHtmlUtil(MainActivity mainActivity, boolean isNeedOrder) {
        this.isNeedOrder = isNeedOrder;
        this.isNeedDelete = false;
        this.mainActivity = mainActivity;
    }

    public DownloadHtmlUtil(boolean isNeedDelete, MainActivity mainActivity) {
        this.isNeedOrder = false;
        this.isNeedDelete = isNeedDelete;
        this.mainActivity = mainActivity;
    }

    public String findAvailableFile(String xmlStr, String url) {
        return findAvailableFile(xmlStr, url, false);
    }


    /**
     * 查找网页可用的css文件/js文件并下载
     *
     * @param xmlStr htm或者html文件的String
     */

    public String findAvailableFile(String xmlStr, String url, boolean isNeedUpdate) {
        String result;
        this.url = url;
        // A new map for each call; entries start false and turn true only when a download
        // succeeds.
        hashMap = new HashMap<>();
        EventBus.getDefault().post(new ScreenLogEvent("DownloadHtmlUtil>>findAvailableFile url=" + url + "\tisNeedUpdate=" + isNeedUpdate));

        // Holds the same references as hashMap's keys, deduplicated, and is the set the tasks
        // iterate over.
        HashSet<String> hashSet = new HashSet<>();
        Document htmlDoc = Jsoup.parse(xmlStr);

        //获取单个属性的所有标签
        Elements srcMedia = htmlDoc.getElementsByAttribute("src");
        Elements linkMedia = htmlDoc.getElementsByTag("link");
        Elements inputMedia = htmlDoc.getElementsByTag("input");
        String srcStr;
        //循环添加js文件/css文件 ru:<script type="text/javascript" class="lazydel" src="/Public/media/js/jquery.js"></script>
        for (Element src : srcMedia) {
            srcStr = src.attr("src");
            Log.e(TAG, srcStr);
            // Only references containing "Public" are collected, and they are stored in their
            // original form, before the rewrite below.
            if (srcStr.contains("Public")) {
                hashSet.add(srcStr);
                hashMap.put(srcStr, false);
            }
            //库中存的地址是以 http:// 开头，改为本地相对路径
            if (srcStr.contains("http://") && !srcStr.contains("api")) {
                src.attr("src", srcStr.replace("http:/", "."));
            }
        }
        //循环添加link标签引用的文件
        for (Element link : linkMedia) {
            srcStr = link.attr("href");
            if (srcStr.contains("Public")) {
                hashSet.add(srcStr);
                hashMap.put(srcStr, false);
            }
            //库中存的地址是以 http:// 开头，改为本地相对路径
            if (srcStr.contains("http://") && !srcStr.contains("api")) {
                link.attr("href", srcStr.replace("http:/", "."));
            }

        }
        //循环添加音乐文件url  ru:<input  type="hidden" id="url" name="url" value="{&quot;active&quot;:true,&quot;path&quot;:&quot;/Public\/media\/music\/00740fb?? 36K.mp3&quot;,&quot;url&quot;:&quot;/Public/media/musi" class="lazydel">
        for (Element inputTag : inputMedia) {
            String value = inputTag.attr("value");
            // Example: a value containing "path":"/Public\/media\/music\/song.mp3" gives
            // transferStr from "path" through the first "mp3", then, from its first slash with
            // backslashes removed, "/Public/media/music/song.mp3"; this relies on "path" coming
            // before the first "mp3".
            if (value.contains("music") && value.contains("path") && value.contains("mp3")) {
                String transferStr = value.substring(value.indexOf("path"), value.indexOf("mp3") + 3);
                String targetStr = transferStr.substring(transferStr.indexOf("/")).replaceAll("\\\\", "");
                hashSet.add(targetStr);
                hashMap.put(targetStr, false);
            }
            //获取href中的文件路径
            String href = inputTag.attr("href");
            // Input tags can also carry Public file paths in an href attribute.
            if (href.contains("Public")) {
                hashSet.add(href);
                hashMap.put(href, false);
            }
        }

        if (isNeedDelete) {
            DeleteAsyncTask deleteAsyncTask = new DeleteAsyncTask();
            deleteAsyncTask.execute(hashSet);
            result = null;
        } else {
            DownloadAsyncTask downloadAsyncTask = new DownloadAsyncTask();
            downloadAsyncTask.execute(hashSet, isNeedUpdate);
            if (isNeedOrder) {
                try {
                    // Blocks the calling thread until every download attempt has finished; an
                    // exception here is only logged, and the html is still returned.
                    downloadAsyncTask.get();
                } catch (Exception e) {
                    EventBus.getDefault().post(new ScreenLogEvent("ERROR!!DownloadHtmlUtil>>findAvailableFile asyncTask.get()", e));
                    e.printStackTrace();
                }

                // Both branches return the rewritten html; with isNeedOrder the files have already
                // been attempted when it is returned.
                result = htmlDoc.html();
            } else {
                result = htmlDoc.html();
            }
        }


        return result;

    }


    /**
     * 异步下载资源
     */
    private class DownloadAsyncTask extends AsyncTask<Object, Integer, String> {
        //doInBackground方法内部执行后台任务,不可在此方法内修改UI
        @Override
        protected String doInBackground(Object... param) {
            // Set on the worker thread and cleared in onPostExecute, so it stays true while the
            // list report and the downloads run.
            CommUtils.isHtmlSourceDownloading = true;
            HashSet<String> hashSet = (HashSet<String>) param[0];
            boolean isNeedUpdate = (boolean) param[1];

            //将列表上报服务器
            sendListDataToServer(hashSet);

            //核心下载方法
            downloadResourceLogic(hashSet, isNeedUpdate);

            return null;
        }

        //onPreExecute方法用于在执行后台任务前做一些UI操作
        @Override
        protected void onPreExecute() {
        }

        //onProgressUpdate方法用于更新进度信息
        @Override
        protected void onProgressUpdate(Integer... progresses) {
        }

        //onPostExecute方法用于在执行完后台任务后更新UI,显示结果
        @Override
        protected void onPostExecute(String result) {
            CommUtils.isHtmlSourceDownloading = false;
            // The page counts as complete only when no entry is false, so a page with no collected
            // resources is complete. When the FTP connect fails, downloadResourceLogic returns at
            // once, so false is recorded here while the timer keeps retrying with no later
            // onPostExecute.
            if (!hashMap.containsValue(false)) {
                SpUtils.put(url, true);
                Log.d(TAG, "资源全部下载完成--" + url);
            } else {
                SpUtils.put(url, false);
            }
            String log = "heartEvent--download html resources finish" + (!hashMap.containsValue(false) ? "全部下载" : "未全部下载");
            if (hashMap.containsValue(false)) {
                EventBus.getDefault().post(new ScreenLogEvent(log, false, url));
            } else {
                EventBus.getDefault().post(new ScreenLogEvent(log, true));
            }

        }
    }

    /**
     * Opens one FTP connection for the whole set, then fetches each reference in turn on the
     * calling background thread, marking hashMap on success.
     */
    private void downloadResourceLogic(HashSet<String> hashSet, boolean isNeedUpdate) {
        DownloadFileByHttp downloadFileByHttp = new DownloadFileByHttp();
        //遍历集合，对每一个文件进行下载
        FTP ftp = new FTP(2);

        // Assigned before connecting; downloadHtmlByFtp and the closing block below both use this
        // instance.
        ftpClient = ftp.getFtpClientHandel();
        try {
            ftp.openConnect();
        } catch (IOException e) {
            //说明有可能网断开了，10秒后重试
            if (retryTimer == null) { retryTimer = new Timer(); }

            // The retry runs on the Timer thread and calls this method again with the same set, so
            // it repeats every ten seconds (1000 * 10 ms) until a connect succeeds.
            retryTimer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        downloadResourceLogic(hashSet, isNeedUpdate);
                                    }
                                }
                    ,  1000 * 10);
            e.printStackTrace();
            EventBus.getDefault().post(new ScreenLogEvent("DownloadHtmlUtil>>DownloadAsyncTask>>doInBackground", e));
            return;
        }
        //网没问题的情况下直接取消这个定时器
        if (retryTimer != null) {
            // A successful retry cancels its own timer, which stops further retries; a later
            // failure creates a new Timer.
            retryTimer.cancel();
            retryTimer = null;

        }
        try {
        for (String aHashSet : hashSet) {
            // Records which pages use this resource under the key resource + "_wi": the first page
            // stores "p1", and a second page turns it into "p1|p2".
            String webIds = SpUtils.getString(aHashSet + "_wi");
            if (JHStringUtils.isEmpty(webIds)) {
                SpUtils.put(aHashSet + "_wi", url);
            } else if (!webIds.contains(url)) {
                webIds = webIds + "|" + url;
                SpUtils.put(aHashSet + "_wi", webIds);
            }


            //判断是http地址还是FTP服务端文件
            if (aHashSet.contains("//")) {
                //核心下载方法
                boolean isSuccess = downloadFileByHttp.downloadFile(aHashSet, false, isNeedUpdate);
                // HTTP resources are marked done but not reported one by one; only FTP downloads
                // send a filedown message.
                if (isSuccess) {
                    Log.d(TAG, aHashSet + "下载成功");
                    hashMap.put(aHashSet, true);
                }
            } else {//文件类型上报
                //核心下载方法
                boolean isDownloadSuccess = downloadHtmlByFtp(aHashSet, isNeedUpdate);
                if (isDownloadSuccess) {
                    Log.d(TAG, aHashSet + "下载成功");
                    hashMap.put(aHashSet, true);
                    // Rebuilds the local path the way downloadHtmlByFtp does, to report the size
                    // on disk: "/Public/a/b.png?v=1" gives saveHtmlPath + "/Public/a" + separator
                    // + "b.png".
                    String  localFileName = aHashSet.substring(aHashSet.lastIndexOf("/") + 1, aHashSet.length());
                    if (localFileName.contains("?")) {
                        localFileName = localFileName.substring(0, localFileName.indexOf("?"));
                    }
                    String parentFile = aHashSet.substring(0, aHashSet.lastIndexOf("/"));

                    String localFilePath = CommUtils.saveHtmlPath + parentFile + File.separator + localFileName;
                    File localFile = new File(localFilePath);
                    sendSingleDataToServer(aHashSet, localFile.length());


                } else {
                    // The entry stays false, so the page is recorded as incomplete.
                    Log.e(TAG, aHashSet + "未下载成功");
                }
            }
        }
        } finally {
        try {
            // Logout runs even if the loop throws, and the nested finally disconnects even if
            // logout fails.
            ftpClient.logout();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (ftpClient.isConnected()) {
                    ftpClient.disconnect(); //disconnect to ftp
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        }
    }

    private class DeleteAsyncTask extends AsyncTask<Object, Integer, String> {
//doInBackground方法内部执行后台任务,不可在此方法内修改UI
        @Override
        protected String doInBackground(Object... param) {
            // Builds each local path with the same rules as the download side and deletes that
            // file.
            HashSet<String> hashSet = (HashSet<String>) param[0];
            for (String s : hashSet) {

                String localPath;
                String fileName;
                //判断是http地址还是FTP服务端文件
                if (s.contains("//")) {

                    localPath = s.substring(s.indexOf("/") + 2, s.lastIndexOf("/"));
                    fileName = s.substring(s.lastIndexOf("/") + 1);
                    if (fileName.contains("?")) {
                        fileName = fileName.substring(0, fileName.indexOf("?"));
                    }
                    String localFilePath = CommUtils.saveHtmlPath + localPath + File.separator + fileName;
                    //根据url及路径进行删除动作
                    deleteFileLogic(new File(localFilePath), s);
                } else {


                    // FTP references map to their server path under the save folder, with the
                    // query removed.
                    String parentFile = s.substring(0, s.lastIndexOf("/"));
                    localPath = parentFile;
                    fileName = s.substring(s.lastIndexOf("/") + 1, s.length());
                    if (fileName.contains("?")) {
                        fileName = fileName.substring(0, fileName.indexOf("?"));
                    }
                    String localFilePath = CommUtils.saveHtmlPath + localPath + File.separator + fileName;
                    //根据url及路径进行删除动作
                    deleteFileLogic(new File(localFilePath), s);
                }
            }
            return null;
        }

        //onPreExecute方法用于在执行后台任务前做一些UI操作
        @Override
        protected void onPreExecute() {
        }

        //onProgressUpdate方法用于更新进度信息
        @Override
        protected void onProgressUpdate(Integer... progresses) {
        }

        //onPostExecute方法用于在执行完后台任务后更新UI,显示结果
        @Override
        protected void onPostExecute(String result) {
            Log.i(TAG, "资源全部删除成功");
        }
    }

    /* 执行删除操作
     */
    private void deleteFileLogic(File file, String url) {
        // Files outside the save folder, and js, css and font-type files (see judgeRule), are
        // never deleted; a filedel message is sent only when a file existed.
        if (file != null && isInsideSaveDir(file)) {
            String fileName = file.getName();
            if (!judgeRule(fileName)) {
                if (file.exists()) {
                    file.delete();
                    UploadListModel model = new UploadListModel();
                    model.setDevicesn(CommUtils.PlayerDeviceSn);
                    model.setType("filedel");
                    model.setUrl(url);
                    String jsonStr = new Gson().toJson(model);
                    mainActivity.sendDataToServer(jsonStr);
                    Log.i(TAG, url+"删除成功");

                }
            }
        }
    }

    /**
     * Requires ftpClient to be connected. Returns true when the local copy already has the remote
     * size or the transfer completes, and false otherwise.
     */
    private boolean downloadHtmlByFtp(String url, boolean isNeedUpdate) {
        if (url == null) {
            return false;
        }
        if (!url.contains("/")) {
            return false;
        }

        String  localFileName = url.substring(url.lastIndexOf("/") + 1, url.length());
        String parentFile = url.substring(0, url.lastIndexOf("/"));

        if (localFileName.contains("?")) {
            localFileName = localFileName.substring(0, localFileName.indexOf("?"));
        }
        String saveFileName = parentFile + "/" + localFileName;
        // Rejects references whose resolved local path leaves the save folder, for example through
        // "../" segments.
        if (!isInsideSaveDir(new File(CommUtils.saveHtmlPath + parentFile + File.separator + localFileName))) {
            return false;
        }
        // Starting from an empty array makes a listFiles failure take the not-on-server branch
        // below.
        FTPFile[] remoteFile = new FTPFile[0];
        try {
            remoteFile = ftpClient.listFiles(saveFileName);
        } catch (IOException e) {
            e.printStackTrace();
            EventBus.getDefault().post(new ScreenLogEvent("ERROR!!DownloadHtmlUtil>>downloadHtmlByFtp", e));
        }
        if (remoteFile.length == 0) {
            EventBus.getDefault().post(new ScreenLogEvent(TAG + ":服务端文件不存在 ftpFilePath=" + saveFileName));
            return false;
        }
        File mkFile = new File(CommUtils.saveHtmlPath + parentFile);
        if (!mkFile.exists()) {
            boolean isCreateDir = mkFile.mkdirs();//目录不存在的时候创建该目录
            Log.d(TAG, "isCreateDir==" + isCreateDir);
        }


        long ftpFileSize = remoteFile[0].getSize();
        String localFilePath = CommUtils.saveHtmlPath + parentFile + File.separator + localFileName;

        File localFile = new File(localFilePath);
        long localSize = 0;
        // A forced update removes the local copy, so the size check below cannot skip the
        // download.
        if (isNeedUpdate && localFile.exists()) {
            localFile.delete();
            Log.i(TAG, "文件更新");
        }
        // A file of the same size counts as already downloaded; a file of any other size is
        // deleted and fetched again.
        if (localFile.exists()) {
            if (localFile.length() == ftpFileSize) {

                Log.d(TAG, localFileName + "已下载");
                return true;
            } else {
                boolean isDeleteFile = localFile.delete();
                Log.d(TAG, "isDeleteFile==" + isDeleteFile);
            }

        } else {
            try {
                localFile.createNewFile();
            } catch (IOException e) {
                EventBus.getDefault().post(new ScreenLogEvent("ERROR!!DownloadHtmlUtil>>downloadHtmlByFtp createNewFile", e));

                e.printStackTrace();

            }
        }
        OutputStream out = null;
        InputStream in = null;
        try {
            // localSize is always 0 here, so the transfer starts at the beginning of the remote
            // file and appends onto a local file that is empty or absent.
            out = new FileOutputStream(localFilePath, true);
            ftpClient.setRestartOffset(localSize);
            in = ftpClient.retrieveFileStream(saveFileName);
            // A null stream means the server did not start the transfer; the finally block still
            // closes the output file.
            if (in == null) {
                //FTP服务端文件路径有问题。。。
                return false;
            }

            int countRead = 0;
            byte[] bytes = new byte[1024];
            while ((countRead = in.read(bytes)) != -1) {
                out.write(bytes, 0, countRead);
            }
            out.flush();
            // commons-net needs completePendingCommand after reading a retrieveFileStream stream
            // before the client can send its next command, which the next file in the loop needs.
            ftpClient.completePendingCommand();

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            EventBus.getDefault().post(new ScreenLogEvent("ERROR!!DownloadHtmlUtil>>downloadHtmlByFtp OutputStream", e));
            return false;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }


        }
    }


    /**
     * Sends one "filelist" message with every FTP-side reference that judgeRule does not exclude;
     * it is sent even when the list is empty.
     */
    private void sendListDataToServer(HashSet<String> hashSet) {
        List<String> list = new ArrayList<>();
        for (String s : hashSet) {
            if (!judgeRule(s)) {
                //判断是网站文件才会上传到服务器
                if (!s.contains("//")) {
                    list.add(s);
                }
            }
        }
        UploadListModel allModel = new UploadListModel();

        allModel.setType("filelist");
        allModel.setDevicesn(CommUtils.PlayerDeviceSn);
        allModel.setList(list);
        String jsonStr = new Gson().toJson(allModel);

        mainActivity.sendDataToServer(jsonStr);
    }

    private void sendSingleDataToServer(String s, long fileLength) {

        // Excluded types and empty references send nothing; otherwise the download is reported as
        // 100 percent, with its size on disk.
        if (!judgeRule(s)) {
            if (!JHStringUtils.isEmpty(s)) {
                UploadListModel model = new UploadListModel();
                model.setDevicesn(CommUtils.PlayerDeviceSn);
                model.setType("filedown");
                model.setUrl(s);
                model.setProgress(100);
                model.setFilesize(fileLength);
                String jsonStr2 = new Gson().toJson(model);
                mainActivity.sendDataToServer(jsonStr2);
            }
        }
    }

    /**
     * 此方法判断这些后缀的文件不需要上传到服务器
     */

    private boolean judgeRule(String s) {
        // Matches by substring anywhere in the string, so "data.json" also counts because it
        // contains ".js"; null never matches.
        return s != null && (s.contains(".js") || s.contains(".css") || s.contains(".eot") || s.contains(".svg") || s.contains(".ttf") || s.contains(".woff"));
    }

    /**
     * 判断文件是否位于本地网页资源目录之内
     */
    private boolean isInsideSaveDir(File file) {
        // With no save folder configured, every file is accepted.
        if (JHStringUtils.isEmpty(CommUtils.saveHtmlPath)) {
            return true;
        }
        try {
            String base = new File(CommUtils.saveHtmlPath).getCanonicalPath();
            // Canonical paths resolve ".." first, and the trailing separator keeps a sibling such
            // as "/sd/html2/x" from passing for base "/sd/html".
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return file.getCanonicalPath().startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 取得文件大小
     *
     * @param f 　f 为文件
     * @return 　　　　return 为文件大小 返回字节
     */
    private long getFileSize(File f) {
        // Uses FileInputStream.available as the size; a missing file is created empty and 0 is
        // returned, as it is after an IOException.
        long size = 0;
        try {
            if (f.exists()) {
                FileInputStream fis = null;
                fis = new FileInputStream(f);
                //以byte计算文件大小
                size = fis.available();
            } else {
                f.createNewFile();
                Log.e("获取文件大小", "文件不存在!");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return size;
    }


}
