/*
 * Wraps an input stream and counts bytes as they are read. The count becomes a whole percent of
 * the local file's length, and the listener is called only when that percent changes.
 */
package com.zr.webview;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Counts the bytes FTP reads for an upload and reports each new percent of the file to the listener. */
public class ProgressInputStream extends FilterInputStream {
    private final FTP.UploadProgressListener listener;
    private final File localFile;
    private long readSize;
    /**
     * Starting at -1 makes the first counted read always report, even when it is 0 percent.
     */
    private long lastPercent = -1;

    public ProgressInputStream(InputStream in, FTP.UploadProgressListener listener, File localFile) {
        super(in);
        this.listener = listener;
        this.localFile = localFile;
    }

    @Override
    public int read() throws IOException {
        int b = super.read();
        if (b != -1) {
            count(1);
        }
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int n = super.read(b, off, len);
        // End of stream (-1) and zero-length reads are not counted. FilterInputStream.read(byte[])
        // delegates to this method, so reads through it are counted too.
        if (n > 0) {
            count(n);
        }
        return n;
    }

    private void count(int n) {
        readSize += n;
        // Integer division truncates, so 512 bytes of a 1000-byte file gives 51. An empty file
        // counts as 100, which avoids dividing by zero. The file length is queried again on every
        // counted read.
        long percent = localFile.length() == 0 ? 100 : readSize * 100 / localFile.length();
        if (percent != lastPercent) {
            lastPercent = percent;
            listener.onUploadProgress("ftp文件正在上传", percent, localFile);
        }
    }
}
