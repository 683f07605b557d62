/*
 * Writes an input stream to a file on storage and checks whether a path exists. Any write failure
 * gives null and removes the partial file.
 */
package com.zr.webview.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    public boolean isFileExist(String fileName) {
        // Also true for a folder.
        return new File(fileName).exists();
    }

    /** Writes the stream to path + fileName (creating path); null when it fails, leaving no file. */
    public File write2SDFromInput(String path, String fileName, InputStream input) {
        new File(path).mkdirs();
        // path and fileName are joined with no separator, so path must end with one: "/a/" +
        // "b.txt" gives "/a/b.txt", while "/a" gives "/ab.txt".
        File file = new File(path + fileName);
        // The input stream is not closed here, so the caller still owns it.
        try (OutputStream output = new FileOutputStream(file)) {
            byte[] buffer = new byte[4096];
            int len;
            while ((len = input.read(buffer)) != -1) {
                output.write(buffer, 0, len);
            }
            output.flush();
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
            return null;
        }
    }
}
