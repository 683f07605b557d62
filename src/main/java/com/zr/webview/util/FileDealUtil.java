/*
 * Reads and writes UTF-8 text files under CommUtils.saveFileRootPath and walks folder trees. The
 * tree walks delete a tree, find a folder by name, or collect every file with its size. Failures
 * are reported by a false or null result or are ignored, never thrown.
 */
package com.zr.webview.util;

import com.zr.webview.model.UploadListModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Text files under CommUtils.saveFileRootPath, and folder walks.
 */
public class FileDealUtil {

    /** Writes content to saveFileRootPath/dirName/fileName, creating the folder. */
    public static boolean saveStringFile(String content, String fileName, String dirName) {
        File dir = new File(CommUtils.saveFileRootPath + File.separator + dirName);
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(new File(dir, fileName))) {
            // Replaces any existing file of that name. Returns false when the folder cannot be
            // made or the write fails.
            out.write(content.getBytes("UTF-8"));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The whole file as text, or null when it cannot be read. */
    public static String readStringFormFile(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // read only returns 0 for an empty buffer, so > 0 ends the loop at end of file just as
            // != -1 would.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            // Decodes only after all bytes are read, so a multi-byte character split across two
            // 8192-byte reads stays whole.
            return out.toString("UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Deletes children first, because File.delete fails on a non-empty folder. For a plain file
     * listFiles returns null, so only the file itself is deleted. Failed deletes are ignored.
     */
    public static void deleteFolder(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFolder(child);
            }
        }
        file.delete();
    }

    /** The first folder named folderName under root (breadth first, at most 5 levels below depth). */
    public static File searchFolderFromRootFile(File root, String folderName, int depth) {
        File[] children = root.listFiles();
        // The depth limit counts calls, not the levels below it. Starting at depth 0, calls run
        // for depths 0 to 5 and each checks its children, so six levels below root are searched. A
        // call at depth 6 returns null.
        if (children == null || depth > 5) {
            return null;
        }
        for (File child : children) {
            if (child.isDirectory() && child.getName().equals(folderName)) {
                return child;
            }
        }
        // All direct children are checked before any descent. After that, each subfolder's whole
        // subtree is searched in listFiles order, so a match deep under the first subfolder wins
        // over one near the top of a later one.
        for (File child : children) {
            File found = child.isDirectory() ? searchFolderFromRootFile(child, folderName, depth + 1) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Every file below folder, each with its path and size, added to list (a new one when null). */
    public static List<UploadListModel> getAllFilesFromFolder(File folder, List<UploadListModel> list) {
        if (list == null) {
            list = new ArrayList<UploadListModel>();
        }
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    // The recursion adds to the same list, so files from all levels end up in one
                    // list. Folders themselves are never added.
                    getAllFilesFromFolder(child, list);
                } else {
                    UploadListModel model = new UploadListModel();
                    model.setUrl(child.getAbsolutePath());
                    model.setFilesize(child.length());
                    list.add(model);
                }
            }
        }
        return list;
    }
}
