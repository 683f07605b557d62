/*
 * Downloads a URL to a file with OkHttp and reports to the caller's listener: onDownloading with a
 * 0–100 percentage while bytes arrive, then either onDownloadSuccess or onDownloadFailed. get
 * chooses whether the request runs on the calling thread or is queued on OkHttp's dispatcher. Both
 * modes go through the same Callback, so the file handling is written once.
 */
package com.zr.webview.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** HTTP download of one file into a folder, reported to an OnDownloadListener. */
public class DownloadUtil {
    /**
     * Every DownloadUtil shares this one client, and with it the connection pool and dispatcher
     * threads.
     */
    private static final OkHttpClient okHttpClient = new OkHttpClient();
    private final boolean isSync;

    private DownloadUtil(boolean isSync) {
        this.isSync = isSync;
    }

    /** isSync: download on the calling thread; otherwise on OkHttp's threads. */
    public static DownloadUtil get(boolean isSync) {
        return new DownloadUtil(isSync);
    }

    /** Saves url as saveDir/fileName (creating saveDir); an HTTP error status counts as failure. */
    public void download(String url, final String saveDir, final String fileName, final OnDownloadListener listener) {
        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onDownloadFailed(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    // A non-2xx status fails before the folder or file is created.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    File dir = new File(saveDir);
                    dir.mkdirs();
                    // contentLength is -1 when the server gives no length. Progress is then never
                    // reported, only the final result.
                    long total = body.contentLength();
                    long sum = 0;
                    try (InputStream is = body.byteStream(); OutputStream os = new FileOutputStream(new File(dir, fileName))) {
                        byte[] buf = new byte[4096];
                        int len;
                        while ((len = is.read(buf)) != -1) {
                            os.write(buf, 0, len);
                            sum += len;
                            if (total > 0) {
                                // The product is computed in long before dividing, e.g. sum 2048
                                // of total 8192 gives 204800 / 8192 = 25.
                                listener.onDownloading((int) (sum * 100 / total));
                            }
                        }
                    }
                } catch (Exception e) {
                    // Also catches exceptions thrown by the listener's own onDownloading, which
                    // end the download as a failure.
                    listener.onDownloadFailed(e);
                    return;
                }
                listener.onDownloadSuccess();
            }
        };
        Call call = okHttpClient.newCall(new Request.Builder().url(url).build());
        if (!isSync) {
            call.enqueue(callback);
            return;
        }
        try {
            // Blocks the calling thread for the whole transfer. An IOException from execute
            // itself, such as no connection, goes to onFailure like the queued path.
            callback.onResponse(call, call.execute());
        } catch (IOException e) {
            callback.onFailure(call, e);
        }
    }

    public interface OnDownloadListener {
        void onDownloadSuccess();

        void onDownloading(int progress);

        void onDownloadFailed(Exception e);
    }
}
