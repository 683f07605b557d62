/*
 * Downloads one file over HTTP GET into a local directory. It can run on the calling thread and
 * return whether it succeeded, or run on an AsyncTask whose outcome is not reported back. The
 * private downloadFile fills in a missing directory and file name from the URL, then hands off to
 * dealDownload. dealDownload skips a file already present unless an update is asked for; otherwise
 * it buffers the whole response, writes it to a .tmp file and renames that to the final name.
 */
package com.zr.webview.util;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadFileByHttp {
    private final String TAG = getClass().getSimpleName();

    /**
     * Package-level entry used for page resources, where both the directory and the name come from
     * the URL; returns false at once when isNeedAsync is true.
     */
    boolean downloadFile(String urlStr, boolean isNeedAsync, boolean isNeedUpdate) {
        return downloadFile(urlStr, null, null, isNeedAsync, isNeedUpdate);
    }

    /**
     * Public entry with a caller-chosen directory; the name still comes from the URL, no update is
     * forced, and the result is dropped.
     */
    public void downloadFile(String urlStr, String localPath, boolean isNeedAsync) {
        downloadFile(urlStr, localPath, null, isNeedAsync, false);

    }

    /**
     * @param urlStr  全路径
     * @param isNeedAsync 是否异步下载
     * @param isNeedUpdate  是否需要更新文件
     * @return boolean
     */
    private boolean downloadFile(String urlStr, String localPath, String fileName, boolean isNeedAsync, boolean isNeedUpdate) {
        boolean isDownloadSuccess = false;
        if (JHStringUtils.isEmpty(urlStr)) {
            return isDownloadSuccess;
        }
        if (JHStringUtils.isEmpty(localPath)) {
            // Under the HTML folder, where DownloadHtmlUtil looks for it: host and path of the url.
            localPath = CommUtils.saveHtmlPath + urlStr.substring(urlStr.indexOf("/") + 2, urlStr.lastIndexOf("/"));
        }
        if (JHStringUtils.isEmpty(fileName)) {
            // Takes everything after the last slash, query string included, so ".../b.js?v=2"
            // gives "b.js?v=2".
            fileName = urlStr.substring(urlStr.lastIndexOf("/") + 1);
        }
        if (isNeedAsync) {
            DownFileAsyncTask downloadAsyncTask = new DownFileAsyncTask();
            downloadAsyncTask.execute(urlStr, localPath, fileName, String.valueOf(isNeedUpdate));

        } else {
            isDownloadSuccess = dealDownload(urlStr, localPath, fileName, isNeedUpdate);
        }

        return isDownloadSuccess;
    }

    /**
     *
     * @param localPath 本地存放路径
     * @param fileName  文件名
     * @return boolean
     */
    private boolean dealDownload(String urlStr, String localPath, String fileName, boolean isNeedUpdate) {
        boolean isDownloadSuccess;
        //去掉字符串首尾的空白字符
        urlStr = urlStr.trim();
        HttpURLConnection conn = null;
        InputStream inputStream = null;
        OutputStream os = null;
        try {
            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");

            String pathName = localPath + "/" + fileName;

            // 判断文件是否存在如果不存在就进行下载
            File formalFile = new File(pathName);
            // The request is sent before the existence check, so an unreachable server reports
            // failure even for a file already on disk.
            inputStream = conn.getInputStream();
            if (formalFile.exists() && !isNeedUpdate) {
                Log.d(TAG,urlStr + "已存在");
                isDownloadSuccess = true;
            } else {

                // 先写入临时文件，完成后再重命名
                File tmpFile = new File(pathName + ".tmp");
                // Parent directories are created first, since createNewFile throws when they are
                // missing.
                new File(localPath).mkdirs();
                tmpFile.createNewFile();
                os = new FileOutputStream(tmpFile);
                // 写数据

                byte[] bytes = readInputStream(inputStream);
                os.write(bytes);
                os.close();
                if (inputStream != null) {
                    inputStream.close();
                }

                // The final name appears only after all bytes are written; a failure midway leaves
                // just the .tmp file.
                tmpFile.renameTo(formalFile);
                isDownloadSuccess = true;
                Log.d(TAG,urlStr + "下载成功");

            }

        } catch (Exception e) {
            // Any exception ends here as false, including a bad URL or an HTTP error status that
            // makes getInputStream throw.
            isDownloadSuccess = false;
            Log.d(TAG,urlStr + "下载出错");

        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ignored) {
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

        return isDownloadSuccess;
    }

    private byte[] readInputStream(InputStream inputStream) throws IOException {
        byte[] buffer = new byte[1024];
        int len = 0;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        while ((len = inputStream.read(buffer)) != -1) {

            bos.write(buffer, 0, len);
        }
        bos.close();
        return bos.toByteArray();
    }


    /**
     * 下载文件的异步线程
     */


    private class DownFileAsyncTask extends AsyncTask<String, Integer, Integer> {

        //doInBackground方法内部执行后台任务,不可在此方法内修改UI
        @Override
        protected Integer doInBackground(String... params) {

            String urlStr = params[0];
            String localPath = params[1];
            String fileName = params[2];
            // Parameters arrive in the order given to execute; the fourth is isNeedUpdate as a
            // String, parsed back here, and the download result is discarded.
            dealDownload(urlStr, localPath, fileName, Boolean.parseBoolean(params[3]));


            return null;
        }
    }


}
